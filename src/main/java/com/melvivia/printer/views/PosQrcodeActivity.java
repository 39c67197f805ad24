/*
 * Turns typed text into a QR code: it shows a preview image, prints the code on a connected POS
 * printer, and saves the previewed image as a JPEG. The generate button renders the text into the
 * bitmap field and the ImageView. Printing sends the same text for the printer to encode, so it
 * does not need generation first. Saving first requests storage permissions through MyPermission
 * and then reads whatever the ImageView shows.
 */
package com.melvivia.printer.views;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import net.posprinter.utils.DataForSendToPrinterPos80;

import zxing.encoding.EncodingHandler;

public class PosQrcodeActivity extends MyPermission {
	private TopBar mTopBar;
	private ImageView iv;
	private Spinner spinner;
	private CheckBox checkBox;
	private ButtonBgUi btn_generate, btn_clear, btn_print, btn_save;
	private EditText et;
	/**
	 * A Boolean that starts true, so each print ends with a cut command unless something sets it
	 * false.
	 */
	private Boolean isChecked = true;
	private Bitmap bitmap;
	/**
	 * Shared by printing and generation; each overwrites it from the EditText before use, and the
	 * print callback reads it while building commands.
	 */
	private String content = "";
	private int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_activity_qrcode);
		setUpViews();
		// A decodable image at the "hh" path is shown but held only in a local, not in the bitmap
		// field.
		Intent intent=getIntent();
		if(intent!=null){
			String path=intent.getStringExtra("hh");
			Bitmap bitmap=BitmapFactory.decodeFile(path);
			if(bitmap!=null){
				iv.setImageBitmap(bitmap);
			}
		}
		addListener();
	}

	private void addListener() {

		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Write and read storage are requested before every save, and the drawable check
				// runs only after permission is granted.
				requestPermissions(PosQrcodeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.File_Permission), new RequestPermissionCallBack() {
					@Override
					public void granted() {
						Toast.makeText(PosQrcodeActivity.this,"权限获取成功，执行下一步操作",Toast.LENGTH_SHORT).show();
						if (iv.getDrawable() == null) {
							Toast.makeText(PosQrcodeActivity.this, R.string.contentNull, Toast.LENGTH_SHORT).show();
							return;
						}
						iv.setDrawingCacheEnabled(true);
						// Takes the displayed bitmap, so the file holds the last generated code or
						// the "hh" image, not the current text.
						final Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
						iv.setDrawingCacheEnabled(false);

						final InputDialog.Builder builder = new InputDialog.Builder(PosQrcodeActivity.this, R.style.input_dialog_style);
						builder.setCanceledOnTouchOutside(false)
								.setonlick(new InputDialog.OnDialogButtonClickListener2() {
									@Override
									public void onDialogButtonClick2() {
										// This timestamp name is used when the user takes the
										// dialog's plain button instead of typing a name.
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

					@Override
					public void denied() {
						Toast.makeText(PosQrcodeActivity.this,"部分权限获取失败，正常功能受到影响,2秒钟之后自动退出",Toast.LENGTH_LONG).show();
						// After denial the activity finishes after 2000 ms.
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

		btn_print.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printPosQRcode();

			}
		});
		btn_generate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				creatQRcodeBmp();
			}
		});
		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only the text; the preview image and the bitmap field stay as they were.
				et.setText("");
			}
		});
		mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
			@Override
			public void clickLeftButton() {
				finish();

			}

			@Override
			public void clickRightButton() {

			}

		});
	}
	/**
	 * Works like the save in PosNvActivity but targets a Qrcode folder: a quality-100 JPEG named
	 * file plus ".jpg", with the folder created if missing and failures only printed.
	 */
	public static void saveBitmapFile(Bitmap bitmap,String file){
		File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/melvivia/image/thermal/Qrcode");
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

	/**
	 * pos二维码
	 */
	private void printPosQRcode() {
		content = et.getText().toString();
		// Empty text stops here with a toast, before the connection is checked.
		if(!content.equals("")){
			if (PortSelectFra.isConnected) {
				// Both result callbacks are empty, so success or failure of the write is not
				// reported.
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
						list.add(DataForSendToPrinterPos80.selectAlignment(0));
						// The printer receives content itself rather than the preview bitmap, so
						// what prints always reflects the current text.
						byte[] bytes = DataForSendToPrinterPos80.printQRcode(10, 73, content);
							list.add(bytes);
						if (isChecked) {
							// The cut is appended last, after the code, with arguments 66 and 5.
							list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66, 5));
						}
						return list;
					}
				});

			} else {
				Toast.makeText(getApplicationContext(), "请先连接打印机！", Toast.LENGTH_SHORT).show();

			}
		}else{
			Toast.makeText(getApplicationContext(), "打印内容不能为空！", Toast.LENGTH_SHORT).show();
		}
	}


	private void creatQRcodeBmp() {
		content = et.getText().toString();
		if(!content.equals("")){
			// A null result from EncodingHandler is reported with a toast, and the previous
			// preview stays in place.
			bitmap = EncodingHandler.createQRCode(content, 350);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			} else {
				Toast.makeText(getApplicationContext(), "请输入正确的二维码内容！",Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getApplicationContext(), "打印内容不能为空！", Toast.LENGTH_SHORT).show();
		}

	}

	private void setUpViews() {
		// The top bar, image, text field and four buttons looked up here are exactly the views
		// addListener and the print and generate methods use.
		mTopBar = findViewById(R.id.topbar_pos_qrcode);
		iv = findViewById(R.id.imageView_qrcode);
		et = findViewById(R.id.et_qrcode);

		btn_clear = findViewById(R.id.btn_qk);
		btn_generate = findViewById(R.id.btn_sc);
		btn_print = findViewById(R.id.btn_fs);
		btn_save = findViewById(R.id.btn_save);


	}

}
