/*
 * Hosts the label editor: a ViewPager fed by MyLabelFragment with a tab indicator, a label preview
 * (the DragView with id main inside LinearLayout l) and a line showing the label size. On start a
 * size dialog converts the label's millimetre width and height to pixels, caps them at the screen
 * width and resizes the preview. Pictures arrive in onActivityResult after GetGrant has requested
 * permissions and opened an image picker. They are rescaled against a 380 px width and added to
 * the preview. tscSettings, vpager and bitmap are static, so they are shared at class level.
 */
package com.melvivia.printer.views;

import Utils.PictureHelper;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivia.printer.R;

import entity.TscSettings;

/*标签打印主页*/
public class LabelPrintActivity extends MyPermission {
	private static final String TAG = "LabelPrintActivity";
	public static TscSettings tscSettings;
	public static ViewPager vpager;
	private TabMenuLayout alphaTabsIndicator;
	public static Bitmap bitmap;
	private DragView mDragView;
	private LinearLayout l;

	public static final int PAGE_ONE = 0;
	public static final int PAGE_TWO = 1;
	private String labelSize="";
	private TextView textView;
	private MyLabelFragment mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lable_print);
		// Created before bindViews, which hands it to the ViewPager.
		mAdapter=new MyLabelFragment(getSupportFragmentManager());
		bindViews();
		addListener();
	}

	private void bindViews() {
		vpager= (ViewPager) findViewById(R.id.vpager);
		vpager.setAdapter(mAdapter);
		vpager.setCurrentItem(PAGE_ONE);
		alphaTabsIndicator = (TabMenuLayout) findViewById(R.id.alphaIndicator);
		alphaTabsIndicator.setViewPager(vpager);
		// A new TscSettings replaces the static instance each time the activity is created. Its
		// sizes feed the label text and both dialog buttons.
		tscSettings = new TscSettings();
		labelSize=getResources().getStringArray(R.array.label_size)[tscSettings.getLabelSize()];
		textView= (TextView) findViewById(R.id.textView);
		textView.setText("Label Size:"+ tscSettings.getmSize()+"*"+ tscSettings.getnSize()+"mm");
		mDragView= (DragView) findViewById(R.id.main);
		l= (LinearLayout) findViewById(R.id.l);
		WindowManager manager = this.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Of these metrics only the screen width is used below, as the cap for the preview's pixel
		// width.
		manager.getDefaultDisplay().getMetrics(outMetrics);
		// 获取分辨率宽度
		int width = outMetrics.widthPixels;
		// 获取分辨率高度
		int height = outMetrics.heightPixels;
		// 获取屏幕密度
		float density = outMetrics.density;
		// 获取屏幕密度dpi
		int densityDpi = outMetrics.densityDpi;

		//自定义dialog
        final LabelSizeInputDialog.Builder builder = new LabelSizeInputDialog.Builder(LabelPrintActivity.this,R.style.input_dialog_style);
        // Shown on every onCreate with outside touches ignored. The argument-less listener resizes
        // the preview from the stored sizes. The two-string listener first stores new sizes and
        // then does the same resize.
        builder.setCanceledOnTouchOutside(false)
                .setonlick(new LabelSizeInputDialog.OnDialogButtonClickListener2() {
                    @Override
                    public void onDialogButtonClick2() {
						int m= 0;
						m = tscSettings.getmSize();
						int n= 0;
						n = tscSettings.getnSize();

						// COMPLEX_UNIT_MM turns label millimetres into screen
						// pixels. For example, 40 mm at 160 dpi gives about 252 px.
						int mm=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, m,getResources().getDisplayMetrics());
						int nn=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, n,getResources().getDisplayMetrics());
						int tempm=mm;//计算图片的长宽比
						int tempn=nn;
						// Keeps the aspect ratio when the label is wider than the screen. With
						// width 1080, mm 1500 and nn 1000, nn becomes 1000 * 1080 / 1500 = 720 and
						// mm becomes 1080. Integer division rounds the height down.
						if (tempm>width){
							nn=tempn*width/tempm;
                            mm=width;
						}
                        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mm,nn);
                        // updateViewLayout requires mDragView to be a direct child of l; the new
                        // params replace its width and height.
                        l.updateViewLayout(mDragView,params);
						//刷新标签尺寸
						textView.setText("Label Size:"+ tscSettings.getmSize()+"*"+ tscSettings.getnSize()+"mm");
                        builder.dismiss();
                    }
                })
                .setOnDialogButtonClickListener(new LabelSizeInputDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(String inputString1, String inputString2) {
                        // Both fields must be non-empty for new sizes to be stored. Otherwise the
                        // previous sizes are kept and the preview is still resized with them. Text
                        // that is not a whole number makes Integer.parseInt throw
                        // NumberFormatException.
                        if (!inputString1.isEmpty()&& !inputString2.isEmpty()) {
                            tscSettings.setmSize(Integer.parseInt(inputString1));
                            tscSettings.setnSize(Integer.parseInt(inputString2));
                        }
						int m= 0;
						m = tscSettings.getmSize();
						int n= 0;
						n = tscSettings.getnSize();
						// Same millimetre-to-pixel conversion and width cap as the other button,
						// now using the values just stored.
						int mm=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, m,getResources().getDisplayMetrics());
						int nn=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, n,getResources().getDisplayMetrics());
						int tempm=mm;//计算图片的长宽比
						int tempn=nn;
						if (tempm>width){
							nn=tempn*width/tempm;
							mm=width;
						}
                        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mm,nn);
                        l.updateViewLayout(mDragView,params);
						//刷新标签尺寸
						textView.setText("Label Size:"+ tscSettings.getmSize()+"*"+ tscSettings.getnSize()+"mm");
                        builder.dismiss();
                    }
                }).show();
		//endof 自定义dialog

	}

	public void addListener(){
	}



	//获得相册权限成功后执行的操作 （GetGrant）
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared first so that a cancelled or unrelated result adds nothing and an earlier
		// picture is not added again.
		bitmap = null;
		// 101 is the request code GetGrant uses on KitKat and later; the file path is resolved
		// from the returned Uri by PictureHelper.
		if (requestCode == 101 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			bitmap = BitmapFactory.decodeFile(PictureHelper.getPath(getApplicationContext(), selectedImage));
		}
		//4.4以下的版本，也就是4.4系统前
		else if (requestCode==102 && resultCode==RESULT_OK && data!=null){
			// For 102 the file path is read from the MediaStore DATA column of the cursor's first
			// row.
			Uri selectedImage=data.getData();
			String[]filePathColumn={MediaStore.Images.Media.DATA};
			Cursor cursor=getContentResolver().query(selectedImage,filePathColumn,null,null,null);
			cursor.moveToFirst();
			String picturePath=cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
			cursor.close();
			bitmap = BitmapFactory.decodeFile(picturePath);

		}//以下是跳转系统相机
		else if (requestCode==100 && resultCode==RESULT_OK) {
			// For request code 100, a bitmap in the "data" extra is used when present. With no
			// Intent at all, the image is decoded from the file at uri instead.
			if (data != null) {
				if (data.hasExtra("data")) {
					bitmap = data.getParcelableExtra("data");
				}
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the dimensions, so no pixels are allocated.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(uri.getPath(), opts);
				int width = opts.outWidth;
				int height = opts.outHeight;
				// Subsample factor is the smaller of the two sides divided by 100: a 4000 by 3000
				// image gives min(40, 30) = 30. The decoder rounds this down to a power of two (16
				// here), and values below 1 act as 1.
				int scale = Math.min(width / 100, height / 100);
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = scale;
				bitmap = BitmapFactory.decodeFile(uri.getPath(), opts);
			}
		}
		if (bitmap!=null) {
			// Images wider than 380 px are scaled to 380 wide (760 gives ratio 0.5). Narrower ones
			// are scaled by width / 380, so a 190 px image becomes 95 px wide.
			if (bitmap.getWidth()>380) {
				bitmap = scaleBitmap(bitmap,(float)380/bitmap.getWidth());
			}else {
				bitmap = scaleBitmap(bitmap,(float)bitmap.getWidth()/380);
			}
			// Passes 3 as the last argument, where the fragment's barcode, QR and text items pass
			// 0, 1 and 2. The bottom is the bitmap height plus 400, like theirs.
			mDragView.addDragView(R.layout.my_self_view,0,400,bitmap.getWidth(),bitmap.getHeight()+400,false,true,3);
		}
	}
	/**
	 * Scales both axes by the same ratio through a Matrix and returns the new bitmap, recycling
	 * the source; null input returns null.
	 */
	private Bitmap scaleBitmap(Bitmap origin, float ratio) {
		if (origin == null) {
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(ratio, ratio);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
		// createBitmap can hand back the source itself when nothing changes (ratio 1). That bitmap
		// is the result, so it must not be recycled.
		if (newBM.equals(origin)) {
			return newBM;
		}
		origin.recycle();
		return newBM;
	}
	private Uri uri;

	//获取相册权限，并完成后续图片选择操作（相册）
	public void GetGrant(){
		//请求权限
		requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},
				new RequestPermissionCallBack()
		{
			// Runs on grant: shows a short toast and opens a picker for any openable image.
			@Override
			public void granted() {
				Toast.makeText(LabelPrintActivity.this, "\u6743\u9650\u83b7\u53d6\u6210\u529f\uff0c\u6267\u884c\u4e0b\u4e00\u6b65\u64cd\u4f5c", Toast.LENGTH_SHORT)
						.show();
				//取得相片后返回本画面
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// The request code tells onActivityResult how to resolve the returned Uri: 101
				// goes through PictureHelper, 102 through a MediaStore query.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4及以上使用101，以下使用102
					startActivityForResult(intent, 101);
				} else {
					startActivityForResult(intent, 102);
				}
			}
			@Override
			public void denied() {
				// On denial only a toast is shown and no picker opens.
				Toast.makeText(LabelPrintActivity.this, "\u76f8\u518c\u6743\u9650\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_LONG)
						.show();
			}
		});
	}


}
