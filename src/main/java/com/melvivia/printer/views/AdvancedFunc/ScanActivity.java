/*
 * Starts the capture screen from either the scan button or the top bar's right button and displays
 * what it returns: the decoded text after a prefix, the captured bitmap, and the text's bytes in
 * hex. Both triggers go through scan, and onActivityResult matches its request code; other codes
 * and cancelled results change nothing.
 */
package com.melvivia.printer.views.AdvancedFunc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.ThermalPrint.CaptureActivity;

public class ScanActivity extends BaseAndPermission {
	private TopBar mTopBar;
	private ButtonBgUi btn_scan;
	private ImageView iv;
	private TextView tv;
	private EditText resultByte;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sacn_activity);
		setUpViews();
		addListener();
	}
	private void addListener() {
		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				scan();
			}
		});
		mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
			@Override
			public void clickRightButton() {
				scan();
			}
			@Override
			public void clickLeftButton() {
				finish();	
			}
		});
	}

	private void scan(){
		Intent i = new Intent(ScanActivity.this, CaptureActivity.class);
		// Request code 111 must stay equal to the value checked in onActivityResult.
		startActivityForResult(i, 111);
	}
	private void setUpViews() {
		mTopBar = findViewById(R.id.topbar_scan);
		btn_scan = findViewById(R.id.scan_btn);
		iv = findViewById(R.id.scan_image);
		tv = findViewById(R.id.scan_tv);
		resultByte = findViewById(R.id.resultByte);
		// The hex field is filled on every successful scan but stays hidden, since nothing here
		// makes it visible again.
		resultByte.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 111) {
			if (resultCode == Activity.RESULT_OK) {
				// A successful result must carry extras holding a "result" string and a "bitmap"
				// parcelable, which are read below.
				Bundle bundle = intent.getExtras();
                
				tv.setText("扫描结果：" +bundle.getString("result"));

				Bitmap mBitmap = (Bitmap) bundle.getParcelable("bitmap");

                iv.setImageBitmap(mBitmap);
				// getBytes uses the default charset; e.g. "AB" becomes the bytes 0x41 0x42 before
				// the hex conversion.
				resultByte.setText(StringConvert.bytes2HexString(bundle.getString("result").getBytes()));
                
			}
		}
	}

}
