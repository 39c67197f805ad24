/*
 * Lets the user fill in two text lines and a barcode payload, then sends one TSC label job to the
 * connected printer. onCreate loads the template3 layout, then setUpViews looks up the views and
 * reads the label size from LabelPrintActivity.tscSettings, and addListener wires the controls.
 * Tapping the image opens a dialog whose OK button stores the payload in content and shows a Code
 * 128 preview. Printing reads both text fields, refuses to continue if any of the three values is
 * empty, and queues the command list through MyApplication.binder only while
 * PortSelectFra.isConnected is true.
 */
package com.melvivia.printer.views.LabelPrint;

import Utils.EncodingHandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.google.zxing.BarcodeFormat;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class LabelBarcode extends AppCompatActivity {
    private TopBar mTopBar;
    private ButtonBgUi btn;
    private EditText et1, et2;
    private TextView tv;
    private ImageView iv;
    /**
     * Copied once in setUpViews and later split by position in printTemp3: characters 0–1 are the
     * width and everything from index 3 is the height, so a value like "40*30" gives 40 and 30.
     */
    private String labelSize = "";
    private EditText et_rename;
    private View dialogView;
    /**
     * Set only by the dialog's OK button; while it is empty, printTemp3 refuses to print.
     */
    private String content = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.template3);

        // Must run before addListener, because the listeners are attached to the views this call
        // looks up.
        this.setUpViews();
        addListener();

    }

    private void addListener() {
        //打印
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printTemp3();
            }
        });

        //获取条码内容
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取条码内容
                LayoutInflater inflater = LayoutInflater.from(LabelBarcode.this);
                // A new dialog view is inflated on each tap, and et_rename is repointed to it, so
                // listener1 always reads the latest dialog.
                dialogView = inflater.inflate(R.layout.dialog_view, null);
                et_rename = dialogView.findViewById(R.id.editText_1);
                // This reassigns the tv field from the label-size text to the dialog's caption.
                tv = dialogView.findViewById(R.id.textView1);
                tv.setText("请输入条码内容");

                AlertDialog dialog1 = new AlertDialog.Builder(LabelBarcode.this)
                        .setTitle("请输入条码内容")
                        .setView(dialogView)
                        .setPositiveButton("确定", listener1)
                        .setNegativeButton("取消", null)
                        .create();
                dialog1.show();
            }
        });


        // The left button closes the screen; the right button prints exactly like btn.
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {
                printTemp3();
            }
        });
    }


    private void printTemp3() {
        String cont1 = et1.getText().toString();
        String cont2 = et2.getText().toString();
        // All three inputs are required: the two text lines and the barcode payload from the
        // dialog.
        if (cont1.equals("") || cont2.equals("") || content.equals("")) {
            Toast.makeText(getApplicationContext(), "打印内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (PortSelectFra.isConnected) {
            // The ProcessData callback builds the byte commands to send, and TaskCallback reports
            // the outcome of the send with a toast.
            MyApplication.binder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(getApplicationContext(), "Send Data Sucess!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list = new ArrayList<>();
                    // labelSize must hold two digits at indexes 0–1 and a number from index 3 on;
                    // otherwise substring or parseDouble throws.
                    list.add(DataForSendToPrinterTSC.sizeBymm(Double.parseDouble(labelSize.substring(0, 2)), Double.parseDouble(labelSize.substring(3))));

                    // Gap mode and black-mark mode both take the same two values, getmSize and
                    // getnSize, from the shared settings.
                    if (LabelPrintActivity.tscSettings.isGap())
                        list.add(DataForSendToPrinterTSC.gapBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));
                    else
                        list.add(DataForSendToPrinterTSC.blineBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));

                    // CLS comes after the size and gap setup and before any drawing, so the label
                    // buffer is empty when the text and barcode are drawn.
                    list.add(DataForSendToPrinterTSC.cls());

                    // Both lines use the TSS24.BF2 font at x 10; they sit 60 dots apart (y 18 and
                    // y 78), and the barcode below them starts at y 120.
                    list.add(DataForSendToPrinterTSC.text(10, 18, "TSS24.BF2", 0, 1, 1, cont1));
                    list.add(DataForSendToPrinterTSC.text(10, 78, "TSS24.BF2", 0, 1, 1, cont2));
                    // Code 128 at (100, 120), 100 dots high, encoding the payload stored by the
                    // dialog.
                    list.add(DataForSendToPrinterTSC.barCode(100, 120, "128", 100, 1, 0, 2, 6, content));
                    // PRINT comes last; its count is the repeat value from the shared settings.
                    list.add(DataForSendToPrinterTSC.print(LabelPrintActivity.tscSettings.getRep()));

                    return list;
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "当前连接已断开，请重连打印机！", Toast.LENGTH_SHORT).show();
        }
    }

    private void setUpViews() {
        mTopBar = this.findViewById(R.id.topbar_temp3);

        et1 = this.findViewById(R.id.temp3_et2);
        et2 = this.findViewById(R.id.temp3_et3);
        iv = this.findViewById(R.id.temp3_imageView);
        tv = this.findViewById(R.id.temp3_tv);
        // A snapshot of the setting; later changes are not seen until the activity is created
        // again.
        labelSize = LabelPrintActivity.tscSettings.getLabelSize();
        tv.setText("Label Size:" + labelSize);
        btn = this.findViewById(R.id.temp3_btn);
    }

    /**
     * An empty entry still overwrites content with "", which blocks printing, while the previous
     * preview image stays on screen.
     */
    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            content = et_rename.getText().toString();
            if (!content.equals("")) {
                // Renders a 300×150 preview; if the result is null, the old image is kept.
                Bitmap bitmap = EncodingHandler.creatBarcode(getApplicationContext(), content, BarcodeFormat.CODE_128, 300, 150, true);
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
            }

        }
    };
}
