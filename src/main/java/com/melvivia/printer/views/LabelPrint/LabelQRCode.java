/*
 * Lets the user type text, preview it as a 2D code image and send it to a connected label printer
 * as TSC commands. The spinner position kept in pos drives both the preview encoder and the
 * printed symbol: QR code, PDF417 or DataMatrix. Label size, gap or black-line mode and copy count
 * come from the shared LabelPrintActivity.tscSettings. Printing goes through MyApplication.binder
 * and is attempted only while PortSelectFra.isConnected is true.
 */
package com.melvivia.printer.views.LabelPrint;

import Utils.EncodingHandler;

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

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.google.zxing.BarcodeFormat;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class LabelQRCode extends AppCompatActivity {

    private Spinner spinner;
    /**
     * Spinner index chosen by the user; it stays 0 until a selection event arrives, and 0 maps to
     * a QR code in both preview and print.
     */
    private int pos;
    private ImageView imageView;
    private Button btn_print,btn_ok;
    /**
     * Last generated preview; it is not cleared between clicks, so an unmatched pos leaves the
     * previous image in place.
     */
    private Bitmap bitmap;
    private EditText et;
    private String content = "";
    private TopBar mTopBar;
    private TextView tv;
    /**
     * Label size text read once in setUpViews and parsed into millimetres when print data is
     * built.
     */
    private String labelSize = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsc_d2code_activity);
        // Views must be looked up first because addListener attaches handlers to the fields set
        // there.
        setUpViews();
        addListener();
    }

    private void addListener() {
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printD2Code();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createBmpD2code();
            }
        });
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            // The top bar's right button prints exactly like the print button.
            @Override
            public void clickRightButton() {
                printD2Code();
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                pos = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Rereads the text box each time; empty text shows a toast, no connection shows a toast,
     * otherwise a command list is queued on the binder and the callbacks report success or failure
     * by toast.
     */
    private void printD2Code() {
        content=et.getText().toString();
        if(content.equals("")){
            Toast.makeText(getApplicationContext(), R.string.contentNull, Toast.LENGTH_SHORT).show();
        }
        else if(PortSelectFra.isConnected){
            MyApplication.binder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {

                    Toast.makeText(getApplicationContext(),"Send Data Successed!", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void OnFailed() {
                    Toast.makeText(getApplicationContext(),"Send Data Failed!", Toast.LENGTH_SHORT).show();
                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    // Command order is SIZE, then GAP or BLINE, then one barcode, then PRINT last,
                    // so the print command runs after the label is set up and drawn.
                    List<byte[]> list=new ArrayList<>();
                    // Width comes from the first two characters and height from everything after
                    // index 3, so the text must be a two-character width plus one separator, e.g.
                    // "40x30" gives 40.0 and 30.0 mm; a non-numeric part throws
                    // NumberFormatException here.
                    list.add(DataForSendToPrinterTSC.sizeBymm(Double.parseDouble(labelSize.substring(0,2)),Double.parseDouble(labelSize.substring(3))));
                    // Gap and black-line modes take the same two size values from the settings.
                    if (LabelPrintActivity.tscSettings.isGap())
                    {
                        list.add(DataForSendToPrinterTSC.gapBymm(LabelPrintActivity.tscSettings.getmSize(),LabelPrintActivity.tscSettings.getnSize()));
                    }else
                    {
                        list.add(DataForSendToPrinterTSC.blineBymm(LabelPrintActivity.tscSettings.getmSize(),LabelPrintActivity.tscSettings.getnSize()));
                    }

                    // Positions 0 and 1 both send a QR code; any other value adds no barcode but
                    // PRINT is still sent.
                    switch (pos){
                        case 0:
                        case 1:
                            // All three symbols start at x 80, y 20 in printer dots.
                            list.add(DataForSendToPrinterTSC.qrCode(80, 20, "H", 8, "A", 0, content));
                            break;
                        case 2:
                            list.add(DataForSendToPrinterTSC.pdf417(80, 20, 400, 200, 0, "E3", content));
                            break;
                        case 3:
                            list.add(DataForSendToPrinterTSC.dmatrix(80, 20, 400, 400, "x12", content));
                            break;
                        default:
                            break;
                    }
                    // Copy count comes from getRep in the shared settings.
                    list.add(DataForSendToPrinterTSC.print(LabelPrintActivity.tscSettings.getRep()));
                    return  list;
                }
            });
        }
        else {

            Toast.makeText(getApplicationContext(), "\u8bf7\u8fde\u63a5\u6253\u5370\u673a\uff01", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Builds a 350-pixel preview for the selected symbol type; the QR path uses
     * zxing.encoding.EncodingHandler while the other two use the imported Utils.EncodingHandler.
     */
    private void createBmpD2code() {
        content=et.getText().toString();
        if(!content.equals("")){
            switch (pos){
                case 0:
                case 1:
                    bitmap= zxing.encoding.EncodingHandler.createQRCode(content, 350);
                    break;
                case 2:
                    bitmap= EncodingHandler.created2Code(content, BarcodeFormat.PDF_417,350);
                    break;
                case 3:
                    bitmap= EncodingHandler.created2Code(content,BarcodeFormat.DATA_MATRIX,350);
                    break;
                default:
                    break;
            }

            // A null bitmap means the encoder could not build the symbol from this text.
            if(bitmap!=null){

                imageView.setImageBitmap(bitmap);
            }else{
                Toast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u4e8c\u7ef4\u7801\u5185\u5bb9\uff01", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getApplicationContext(), R.string.contentNull, Toast.LENGTH_SHORT).show();
        }

    }

    private void setUpViews() {
        mTopBar=findViewById(R.id.topbar_d2code);
        spinner= findViewById(R.id.spinner_d2code);
        tv = findViewById(R.id.textView3);
        // Read only here, so a settings change made while this screen is open is not seen until it
        // is created again.
        labelSize = LabelPrintActivity.tscSettings.getLabelSize();
        tv.setText("Label Size:" + labelSize);
        imageView=findViewById(R.id.imageView3);
        et= findViewById(R.id.editText_d2);

        btn_ok=findViewById(R.id.button_ok_d2);
        btn_print=findViewById(R.id.button_d2code_print);

    }
}
