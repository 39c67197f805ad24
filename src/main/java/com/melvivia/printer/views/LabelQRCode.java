/*
 * Lets the user type content, choose a 2D symbology from a spinner, preview it as a bitmap and
 * print it on a TSC label printer. The spinner position kept in pos drives both paths.
 * createBmpD2code renders the preview with a ZXing-based encoder. printD2Code builds a list of TSC
 * commands (size, gap or black mark, symbol, print) and sends it through MyApplication.binder when
 * PortSelectFra reports a connection. Label size and media settings come from the static
 * PosPrintSelect.tscSettings.
 */
package com.melvivia.printer.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.DataForSendToPrinterTSC;

import zxing.encoding.EncodingHandler;

public class LabelQRCode extends AppCompatActivity {

    private Button btn_ok,btn_print;
    private ImageView imageView;
    private EditText et;
    private int pos;/*Spinner的位置*/
    private String content="";//打印内容
    private Bitmap bitmap;
    /**
     * Read once in setUpViews, so a size change made after this screen opens is not seen here.
     */
    private String labelSize="";
    private TextView tv;
    private TopBar mTopBar;
    private Spinner spinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsc_d2code_activity);
        setUpViews();
        addListener();
    }

    private void addListener(){
        btn_print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    printD2Code();
                }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createBmpD2code();
            }
        });
        // The top bar's right button prints just like btn_print, and the left one closes the
        // screen.
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {//mtopbar右键进行打印操作
                printD2Code();
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Only remembered here; nothing is redrawn or sent until OK or print is pressed.
				pos = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    //TSC二维码打印
    private void printD2Code() {
        content = et.getText().toString();
        // Empty content only shows a toast. With content but no connection, a different toast is
        // shown and nothing is sent.
        if (content.equals("")) {
            Toast.makeText(getApplicationContext(),
                    "\u6253\u5370\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
        }else if (PortSelectFra.isConnected){
				// The commands come from the ProcessData callback given here; success or failure
				// is reported through UiExecute as a short toast.
				MyApplication.binder.writeDataByYouself(new UiExecute() {
					@Override
					public void onsucess() {
						Toast.makeText(getApplicationContext(),"Send Data Successed!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onfailed() {
						Toast.makeText(getApplicationContext(),"Send Data Failed!", Toast.LENGTH_SHORT).show();
					}
				}, new ProcessData() {
					@Override
					public List<byte[]> processDataBeforeSend() {
						List<byte[]> list=new ArrayList<>();
						// Expects a size string whose width is its first two characters and whose
						// height starts at index 3: "40*30" gives 40 and 30. Other layouts make
						// substring or parseDouble throw.
						list.add(DataForSendToPrinterTSC.sizeBymm(Double.parseDouble(labelSize.substring(0,2)),Double.parseDouble(labelSize.substring(3))));//标签尺寸
						// Gap and black-mark commands take the same mSize and nSize values; isGap
						// picks which one is sent.
						if(PosPrintSelect.tscSettings.isGap()){
							list.add(DataForSendToPrinterTSC.gapBymm(PosPrintSelect.tscSettings.getmSize(),PosPrintSelect.tscSettings.getnSize()));//间隙尺寸Gap
						}else {
							list.add(DataForSendToPrinterTSC.blineBymm(PosPrintSelect.tscSettings.getmSize(),PosPrintSelect.tscSettings.getnSize()));//黑标尺寸
						}
						//条码，二维码指令封装
						switch (pos) {/*start of Switch pos*/
							// Positions 0 and 1 fall through to the same QR command. Any other
							// position adds no symbol, so only the size, media and print commands
							// are sent.
							case 0://TSC D2code
							case 1://QR code
								list.add(DataForSendToPrinterTSC.qrCode(80, 20, "H", 8, "A", 0, content));
								break;
							case 2://PDF417
								list.add(DataForSendToPrinterTSC.pdf417(80, 20, 400, 200, 0, "E3", content));
								break;
							case 3://DataMatrix
								list.add(DataForSendToPrinterTSC.dmatrix(80, 20, 400, 400, "x12", content));
								break;
							default:
								break;
						}/*end of Switch pos*/
						//打印数量Rep
						list.add(DataForSendToPrinterTSC.print(PosPrintSelect.tscSettings.getRep()));
						// The print command, with the repeat count from the settings, is added
						// last, after the size, media and symbol commands.
						return list;
					}
				});
        } else {
            Toast.makeText(getApplicationContext(),
                    "\u8bf7\u8fde\u63a5\u6253\u5370\u673a\uff01", Toast.LENGTH_SHORT).show();
        }

    }


	//创建二维码编码图片
    private void createBmpD2code() {

        content = et.getText().toString();
        if (!content.equals("")) {
            // Positions 0 and 1 share the QR encoder from zxing.encoding. Positions 2 and 3 use
            // Utils.EncodingHandler with the PDF_417 or DATA_MATRIX format, each at size 350.
            switch (pos) {/*start of Switch pos*/
                case 0://TSC D2code
                case 1://QR code
                    bitmap = EncodingHandler.createQRCode(content, 350);
                    break;
                case 2://PDF417
                    bitmap = Utils.EncodingHandler.created2Code(content, BarcodeFormat.PDF_417, 350);
                    break;
                case 3://DataMatrix
                    bitmap = Utils.EncodingHandler.created2Code(content, BarcodeFormat.DATA_MATRIX, 350);
                    break;
                default:
                    break;
            }/*end of Switch pos*/
            // A null bitmap from the encoder shows a toast instead of a preview.
            if (bitmap!=null) {
                imageView.setImageBitmap(bitmap);
            }else {
                Toast.makeText(getApplicationContext(),
                        "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u4e8c\u7ef4\u7801\u5185\u5bb9\uff01", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "\u6253\u5370\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
        }
    }

    private void setUpViews() {
		mTopBar = findViewById(R.id.topbar_d2code);
        spinner = findViewById(R.id.spinner_d2code);
        tv = findViewById(R.id.textView3);
		// Reads the settings held by PosPrintSelect, not LabelPrintActivity.
		labelSize=PosPrintSelect.tscSettings.getLabelSize();
		tv.setText("Label Size:"+labelSize);
        imageView = findViewById(R.id.imageView3);
        et = findViewById(R.id.editText_d2);
        btn_ok = findViewById(R.id.button_ok_d2);
        btn_print = findViewById(R.id.button_d2code_print);
    }
}
