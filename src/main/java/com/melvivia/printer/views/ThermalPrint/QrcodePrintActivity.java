/*
 * Lets the user type text and render it as a QR bitmap in the image view. From there the user can
 * save that image as a JPEG, send a QR print command for the same text to the connected POS
 * printer, or send a paper-cut command. Generating and printing each re-read the EditText into the
 * shared content field, so printing uses the current text even when the preview was not
 * regenerated. Both printer actions go through MyApplication.binder and depend on the static
 * PortSelectFra.isConnected flag. setUpViews must run before anything else touches the views.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.InputDialog;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.oss.app.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.DataForSendToPrinterPos80;

import zxing.encoding.EncodingHandler;

public class QrcodePrintActivity extends BaseAndPermission {

	private TopBar mTopBar;
	private ImageView iv;
	private EditText et;
	private ButtonBgUi btn_print;
	private ButtonBgUi btn_generate;
	private ButtonBgUi btn_save;
	private ButtonBgUi btn_clear;
	private ButtonBgUi btn_cut;
	private CheckBox checkBox;
	private Spinner spinner;
	/**
	 * Holds the last text read from the EditText. creatQRcodeBmp and printPosQRcode write it, and
	 * the print ProcessData callback reads it later, when the binder builds the data to send.
	 */
	private String content = "";

	/**
	 * Holds the most recent generated QR bitmap. Saving reads the image view's drawable instead,
	 * so it also covers an image passed in through the intent.
	 */
	private Bitmap bitmap;
    private int pos;
	private Boolean isChecked = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_activity_qrcode);
		// Binds the view fields, which the intent handling, listener setup and first QR generation
		// below all use.
		setUpViews();
		Intent intent = getIntent();
		if (intent != null) {
			// Reads an optional file path extra. When nothing can be decoded from it, the image
			// view stays as the layout set it.
			String picPath = intent.getStringExtra("hh");
			Bitmap bitmap = BitmapFactory.decodeFile(picPath);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}
		}
		addListener();
		// Runs after the intent image is shown. Non-empty starting text replaces that image with a
		// QR code, while empty text shows the contentNull toast at startup.
		creatQRcodeBmp();
	}

	private void addListener() {
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Storage permissions are requested first. Saving only proceeds from granted(),
				// and denial only shows a toast.
				requestPermissions(QrcodePrintActivity.this, new String[] {
				                Manifest.permission.WRITE_EXTERNAL_STORAGE,
				                Manifest.permission.READ_EXTERNAL_STORAGE }, getString(R.string.File_Permission),
		                new RequestPermissionCallBack() {
			                @Override
			                public void granted() {
				                if (iv.getDrawable() == null) {
					                Toast.makeText(QrcodePrintActivity.this, R.string.contentNull, Toast.LENGTH_SHORT).show();
					                return;
				                }
				                iv.setDrawingCacheEnabled(true);
				                // The cast relies on the drawable being a BitmapDrawable, which is
				                // what setImageBitmap installs in both onCreate and
				                // creatQRcodeBmp.
				                Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
				                iv.setDrawingCacheEnabled(false);
				                // The dialog has two outcomes: the setonlick button saves under a
				                // timestamp name, and the input button saves under the text the
				                // user typed. Both dismiss the dialog afterwards.
				                InputDialog.Builder builder = new InputDialog.Builder(
						                QrcodePrintActivity.this, R.style.input_dialog_style);
				                builder.setCanceledOnTouchOutside(false)
						                
						                .setonlick(new InputDialog.OnDialogButtonClickListener2() {
							                @Override
							                public void onDialogButtonClick2() {
								                // Uses hyphens instead of colons in the time part so
								                // the result works as a file name, giving names
								                // shaped like yyyy-MM-dd HH-mm-ss.jpg.
								                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
								                saveBitmapFile(bitmap, sdf.format(new Date()));
								                builder.dismiss();
							                }
						                })
						                .setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {

							                // The typed text becomes the base file name as is.
							                // saveBitmapFile appends .jpg, so reusing a name
							                // overwrites the earlier file.
							                @Override
							                public void onDialogButtonClick(String inputString) {
								                // 将获取的二维码对象保存到指定路径
								                saveBitmapFile(bitmap, inputString);
								                builder.dismiss();
							                }
						                })
						                .show();
			                }
	
			                @Override
			                public void denied() {
				                Toast.makeText(QrcodePrintActivity.this, getString(R.string.permissionFailed),
						                Toast.LENGTH_LONG).show();
			                }
		                });
			}
		});

		btn_print.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				printPosQRcode();
			}
		});

		btn_generate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				creatQRcodeBmp();
			}
		});

		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				et.setText("");
			}
		});

        btn_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no connection the click does nothing and shows no message, unlike printing,
                // which shows plsConPrinter.
                if (PortSelectFra.isConnected) {
                    MyApplication.binder.WriteSendData(new TaskCallback() {

                        @Override
                        public void OnSucceed() {

                        }

                        @Override
                        public void OnFailed() {

                        }
                    }, new ProcessData() {

                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            // The list is built only when the binder asks for data after
                            // WriteSendData. It holds two arrays: the initialize command, then the
                            // cut command with its arguments passed straight to the library. The
                            // empty callbacks mean a failed cut goes unreported.
                            List<byte[]> list = new ArrayList<byte[]>();
                            // 初始化打印机
                            list.add(DataForSendToPrinterPos80.initializePrinter());
                            // 切刀指令
                            list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66, 5));//选择切纸模式并切纸
                            return list;
                        }
                    });

                }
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
	 * Writes the bitmap as a JPEG at quality 100 into the Qrcode folder under Config.RootFilePath,
	 * creating the folder when it is missing. It is static and uses no activity state. For the
	 * name label the file is Qrcode/label.jpg, and an existing file of that name is overwritten.
	 */
	public static void saveBitmapFile(final Bitmap bitmap, String string) {
		// /melvivia/image/thermal/Qrcode
		File file = new File(Config.RootFilePath + "/melvivia/image/thermal/Qrcode");
		// If the folders cannot be made, opening the stream below throws FileNotFoundException,
		// which is an IOException and is caught below.
		if (file != null && !file.exists()) {
			file.mkdirs();
		}

		file = new File(file + "/" + string + ".jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			// Errors are only printed and nothing is returned, so the user sees no failure
			// message.
			e.printStackTrace();
		}
	}

	/**
	 * Prints the current EditText text as a QR code on the connected printer, without using the
	 * preview bitmap.
	 */
	private void printPosQRcode() {
		content = et.getText().toString();
		// Empty text stops here with a toast, before any connection check.
		if (content.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.contentNull,
					Toast.LENGTH_SHORT).show();
		} else {
			if (PortSelectFra.isConnected) {

				MyApplication.binder.WriteSendData(new TaskCallback() {

					@Override
					public void OnSucceed() {

					}

					@Override
					public void OnFailed() {

					}
				}, new ProcessData() {

					@Override
					public List<byte[]> processDataBeforeSend() {
						// Built when the binder asks for data, so it reads content at that moment.
						// It adds initialize, then alignment 0, then the QR command, with the
						// library's arguments passed through unchanged. The callbacks ignore
						// success and failure.
						List<byte[]> list = new ArrayList<byte[]>();
						// 初始化打印机
						list.add(DataForSendToPrinterPos80.initializePrinter());
						// 选择对齐方式
						list.add(DataForSendToPrinterPos80.selectAlignment(0));
						// 打印二维码
						list.add(DataForSendToPrinterPos80.printQRcode(10, 73,
								content));
						list.add(new byte[] {});
						if (isChecked) {
						}
						System.out.println(list.toString());
						return list;
					}
				});

			} else {
				Toast.makeText(getApplicationContext(), R.string.plsConPrinter,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Renders the EditText text with EncodingHandler using size argument 300 and shows the result.
	 * A null result leaves the previous image in place, and empty text shows contentNull instead.
	 */
	private void creatQRcodeBmp() {
		content = et.getText().toString();
		if (content.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.contentNull,
					Toast.LENGTH_SHORT).show();
		} else {
			bitmap = EncodingHandler.createQRCode(content, 300);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Binds the widgets declared in pos_activity_qrcode to the fields used by the listeners.
	 */
	private void setUpViews() {
		mTopBar = findViewById(R.id.topbar_pos_qrcode);
		iv = findViewById(R.id.imageView_qrcode);
		et = findViewById(R.id.et_qrcode);
		btn_clear = findViewById(R.id.btn_qk);
		btn_generate = findViewById(R.id.btn_sc);
		btn_print = findViewById(R.id.btn_fs);
		btn_save = findViewById(R.id.btn_save);
		btn_cut = findViewById(R.id.btn_cut_qr);
	}

}
