/*
 * Lets the user pick an image, upload it to a connected POS printer with definedFlashBmp, print it
 * back with printBmpInFLASH, send a fixed raw command from the clear button, and save the
 * on-screen image as a JPEG. Button listeners wired in addListener drive everything. The picker
 * result reaches the bitmap field through onActivityResult, downLoadBmp shrinks and sends that
 * field, and printFlashBmp reads printMode and isChecked as the radio group and checkbox set them.
 * Each printer action first checks the static PortSelectFra.isConnected flag, then hands a
 * command-building callback to MyApplication.binder.writeDataByYouself.
 */
package com.melvivia.printer.views;

import Utils.PictureHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.InputDialog;
import com.melvivia.printer.views.CustomController.MyPermission;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

public class PosNvActivity extends MyPermission {
	private TopBar mTopBar;
	private ImageView iv;
	private RadioGroup radioGroup;
	/**
	 * Starts at 48, the value the radio group's first and default cases assign, so printing before
	 * any radio change uses that mode.
	 */
	private int printMode = 48;
	private ButtonBgUi btn_open, btn_down, btn_clear, btn_print, btn_save;
	private CheckBox checkBox;
	/**
	 * Mirrors the checkbox and is false until the user ticks it, so by default no cut command is
	 * sent.
	 */
	private boolean isChecked = false;
	/**
	 * Holds only the image chosen in the picker through onActivityResult; downLoadBmp reads it and
	 * refuses to send while it is null.
	 */
	private Bitmap bitmap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_activity_nv);
		setUpViews();
		// An optional "hh" extra carries a file path whose image is shown if it decodes. It goes
		// into a local, not the bitmap field, so it can be saved but not uploaded until a picture
		// is picked.
		Intent intent=getIntent();
		if(intent!=null){
			String path=intent.getStringExtra("hh");
			Bitmap bitmap=BitmapFactory.decodeFile(path);
			if(bitmap!=null){
				iv.setImageBitmap(bitmap);
			}
		}
		// Listeners are attached last, after setUpViews has found every view they use.
		addListener();
	}

	private void addListener() {
		mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
			@Override
			public void clickLeftButton() {
				finish();

			}

			@Override
			public void clickRightButton() {

			}

		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Qualified with the outer class because the parameter shadows the field of the
				// same name.
				PosNvActivity.this.isChecked = isChecked;

			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Unknown ids fall back to the first mode, 48.
				switch (checkedId) {
					case R.id.radio0:
						printMode = 48;
						break;
					case R.id.radio1:
						printMode = 49;
						break;
					case R.id.radio2:
						printMode = 50;
						break;
					case R.id.radio3:
						printMode = 51;
						break;
					default:
						printMode = 48;
						break;
				}
			}
		});

		btn_print.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printFlashBmp();

			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving reads the drawable shown in the ImageView, not the bitmap field, so an
				// image passed in through the "hh" extra can be saved too; with nothing shown it
				// stops with a toast.
				if (iv.getDrawable() == null) {
					Toast.makeText(PosNvActivity.this, R.string.contentNull, Toast.LENGTH_SHORT).show();
					return;
				}
				iv.setDrawingCacheEnabled(true);
				// The cast relies on the view holding a BitmapDrawable, which is what
				// setImageBitmap calls in this class produce.
				final Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
				iv.setDrawingCacheEnabled(false);
				// The dialog has two outcomes: the plain button saves under a timestamp name and
				// the input callback saves under the user's text; both dismiss the dialog
				// afterwards.
				final InputDialog.Builder builder = new InputDialog.Builder(PosNvActivity.this, R.style.input_dialog_style);
				builder.setCanceledOnTouchOutside(false)
						.setonlick(new InputDialog.OnDialogButtonClickListener2() {

							@Override
							public void onDialogButtonClick2() {

								// The pattern puts hyphens between the time fields, so the
								// generated name contains no colons or slashes.
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
								String datetime=sdf.format(new Date()).toString();
								saveBitmapFile(bitmap,datetime);
								builder.dismiss();
							}
						})
						.setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(String filename) {
								saveBitmapFile(bitmap, filename);
								builder.dismiss();
							}

						}).show();

			}
		});
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFlashBmp();

			}
		});
		btn_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downLoadBmp();

			}
		});
		btn_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks through MyPermission for camera and storage read access; only the granted
				// callback opens the picker.
				requestPermissions(PosNvActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.Camera_Permission), new RequestPermissionCallBack() {
					@Override
					public void granted() {
						Toast.makeText(PosNvActivity.this,"权限获取成功，执行下一步操作",Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						// The request code records which API level launched the picker, because
						// onActivityResult resolves the returned Uri differently for 101 and 102.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							startActivityForResult(intent, 101);
						} else {
							startActivityForResult(intent, 102);

						}

					}

					@Override
					public void denied() {
						Toast.makeText(PosNvActivity.this,"部分权限获取失败，正常功能受到影响,2秒钟之后自动退出",Toast.LENGTH_LONG).show();

						// On denial the screen closes itself after 2000 ms, which leaves time for
						// the long toast to appear.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						},2000);
					}
				});
			}
		});

	}
	/**
	 * Writes a quality-100 JPEG into the nvlogo folder under external storage, creating the folder
	 * first. The name is the given text plus ".jpg", so an existing file of that name is
	 * overwritten. An IOException is only printed, so the caller gets no sign of failure.
	 */
	public static void saveBitmapFile(Bitmap bitmap,String file){
		File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/melvivia/image/thermal/nvlogo");
		if (!path.exists()) {
			path.mkdirs();
		}
		File f = new File(path + "/"+file+".jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void printFlashBmp() {
		// When the flag is false only a toast is shown and nothing is queued.
		if (PortSelectFra.isConnected) {
			// Both UiExecute callbacks are empty, so the user gets no feedback on whether the
			// write succeeded.
			MyApplication.binder.writeDataByYouself(new UiExecute() {

				@Override
				public void onsucess() {
					}
				@Override
				public void onfailed() {
				}
			}, new ProcessData() {

				@Override
				public List<byte[]> processDataBeforeSend() {
					// Order matters: the printer is reset first, alignment and the raw two-byte
					// command come before the image print, and the feed and the optional cut come
					// last.
					List<byte[]> list = new ArrayList<>();
					list.add(DataForSendToPrinterPos80.initializePrinter());
					list.add(DataForSendToPrinterPos80.selectAlignment(1));
					list.add(new byte[]{0x1D, 0x54});
					// printMode holds 48 to 51 from the radio group and is passed straight
					// through as the print mode argument.
					list.add(DataForSendToPrinterPos80.printBmpInFLASH(1, printMode));
					list.add(DataForSendToPrinterPos80.printAndFeedLine());
					// The cut is added only while the checkbox is ticked.
					if(isChecked){list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(1));}

					return list;
				}
			});

		} else {
			Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
		}
	}


	private void clearFlashBmp() {
		if (PortSelectFra.isConnected) {
			MyApplication.binder.writeDataByYouself(new UiExecute() {

				@Override
				public void onsucess() {

					}@Override
				public void onfailed() {
				}
			}, new ProcessData() {

				@Override
				public List<byte[]> processDataBeforeSend() {
					List<byte[]> list = new ArrayList<>();
					// A fixed byte sequence sent on its own, with no initialize command before it.
					list.add(new byte[]{0x1c, 0x71, 0x01, 0x01, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
					return list;
				}
			});

		} else {
			Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();

		}
	}
	private void downLoadBmp() {
		// The image check comes before the connection check, so an empty picture is reported even
		// when no printer is connected.
		if (bitmap != null) {
			if (PortSelectFra.isConnected) {
				MyApplication.binder.writeDataByYouself(new UiExecute() {

					@Override
					public void onsucess() {
					}
					@Override
					public void onfailed() {
					}
				}, new ProcessData() {

					@Override
					public List<byte[]> processDataBeforeSend() {
						List<byte[]> list = new ArrayList<>();
						list.add(DataForSendToPrinterPos80.initializePrinter());
						List<Bitmap> bitmaps = new ArrayList<>();
						// Shrinks the picked image to at most 40000 pixels before threshold
						// conversion; the list holds just this one image, defined under number 1.
						Bitmap bm=compressBmpForPrintTscImage(bitmap,40000);
						bitmaps.add(bm);
						byte[] bytes = DataForSendToPrinterPos80.definedFlashBmp(bitmaps, 1, BitmapToByteData.BmpType.Threshold);
						list.add(bytes);
						return list;
					}
				});

			} else {
				Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();

			}
		} else {
			Toast.makeText(getApplicationContext(), "发送的图片不能为空！", Toast.LENGTH_SHORT).show();

		}
	}
	/**
	 * 对bitmap进行等比例压缩
	 * @param bitmap 等待被压缩的bitmap
	 * @param maxPixel 最大象素
	 * @return 压缩后的bitmap
	 */
	private Bitmap compressBmpForPrintTscImage(Bitmap bitmap,int maxPixel){
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		Bitmap bm;
		// Example: a 400x300 image has 120000 pixels, so needRate is 1/3 and the scale is about
		// 0.577, giving roughly 231x173, or 39963 pixels. A 200x200 image, exactly 40000 pixels,
		// is returned as it is.
		int realPixel = bitmapHeight*bitmapWidth;
		if(realPixel <= maxPixel){
			// Returns the caller's own object when no scaling is needed.
			return bitmap;
		}else{
			float needRate = (float)maxPixel/(float)realPixel;
			// Scaling each side by the square root of the pixel ratio scales the area by that
			// ratio.
			float wh = (float) Math.sqrt(needRate);
			Matrix m = new Matrix();
			m.postScale(wh,wh);
			 // The final true asks for filtering while scaling.
			 bm = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, m, true);
		}
		return bm;
	}
	private void setUpViews() {
		// Every id looked up here must exist in pos_activity_nv, because addListener attaches to
		// these views directly.
		mTopBar = findViewById(R.id.topbar_pos_nv);
		iv = findViewById(R.id.imageView_nv);
		radioGroup = findViewById(R.id.radioGroup1);

		btn_open = findViewById(R.id.btn_dk);
		btn_down = findViewById(R.id.btn_xz);
		btn_clear = findViewById(R.id.btn_qc);

		checkBox = findViewById(R.id.che_qz);
		btn_print = findViewById(R.id.btn_dy);
		btn_save = findViewById(R.id.btn_save);



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 resolves the Uri to a path through PictureHelper.getPath; request 102
		// queries the MediaStore DATA column directly.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				bitmap = BitmapFactory.decodeFile(PictureHelper.getPath(getApplicationContext(), uri));
			}
		} else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				bitmap = BitmapFactory.decodeFile(picturePath);
			}
		}
		// If decoding fails, the field becomes null while the view keeps its earlier image, so a
		// later upload reports an empty picture. On cancel or any other code the field is
		// untouched.
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}
	}

}
