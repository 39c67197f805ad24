/*
 * Prints a label with a double-size centered title and a QR code on a TSC-command printer. Tapping
 * the image view opens a dialog for the QR text. The dialog's listener1 stores that text in
 * content and shows a preview bitmap in the same view. The button or the top bar's right button
 * calls printTemp2, which refuses to send while the title or the QR text is empty. Then, if
 * PortSelectFra.isConnected is set, it gives MyApplication.binder a ProcessData that encodes size,
 * gap or mark, buffer clear, title, QR code and copy count.
 */
package com.melvivia.printer.views.LabelPrint.tsc;

import Utils.EncodingHandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.LabelPrint.LabelPrintActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import entity.PrintContent;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class TscTemp2Activity extends AppCompatActivity {
    private TopBar mTopBar;
    private EditText et1;
    private ImageView iv;
    private Button btn;
    private List<PrintContent> pls;
    private TextView tv;
    private String labelSize;
    /**
     * QR text; it starts empty, so printing is refused until the dialog has been confirmed with
     * some text.
     */
    private String content = "";
    /**
     * dialogView and et_rename are replaced on every tap of the image, and listener1 reads the
     * et_rename of the most recently opened dialog.
     */
    private View dialogView;

    private EditText et_rename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template2);
        setUpViews();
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
                printTemp2();
            }
        });


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printTemp2();
            }
        });

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflaterin = LayoutInflater.from(TscTemp2Activity.this);
                // Inflated with a null parent; setView then places it in the dialog.
                dialogView = layoutInflaterin.inflate(R.layout.dialog_view, null);
                et_rename = dialogView.findViewById(R.id.editText_1);
                // Only the positive button has a handler; the negative one passes null, so it just
                // closes the dialog.
                Dialog alertDialog = new AlertDialog.Builder(TscTemp2Activity.this).
                        setTitle("请输入二维码内容").
                        setView(dialogView).
                        setPositiveButton("确定", listener1).
                        setNegativeButton("取消", null).
                        create();
                alertDialog.show();
            }
        });
    }

    /**
     * Positive-button handler of the QR dialog.
     */
    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            content = et_rename.getText().toString();
            // Empty input is ignored, so content and the preview keep their previous values
            // instead of being cleared.
            if (!content.equals("")) {
                // 350 is passed only for this on-screen bitmap; the printed code is built
                // separately from content in processDataBeforeSend.
                Bitmap bitmap = EncodingHandler.createQRCode(content, 350);
                iv.setImageBitmap(bitmap);
            }


        }
    };

    private void setUpViews() {
        mTopBar = findViewById(R.id.topbar_temp2);
        et1 = findViewById(R.id.temp2_et1);
        iv = findViewById(R.id.temp2_imageView);

        tv = findViewById(R.id.temp2_tv);

         // Read once at creation, so later changes to the label size are not seen until this
         // activity is created again.
         labelSize= LabelPrintActivity.tscSettings.getLabelSize();
        tv.setText("Label Size:"+labelSize);

        btn = findViewById(R.id.temp2_btn);
        pls = new ArrayList<>();
    }

    /**
     * Width units for centering: 1 per char up to 255 and 2 per char above, 0 for an empty string;
     * here only the title is measured.
     */
    private static int countstr(String param) {
        if (param.length() == 0 || param == null)
            return 0;
        int count = 0;
        char[] ch = param.toCharArray();//把字符串转化成数组
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] > 255)
                count += 2;
            else {
                count += 1;
            }
        }
        return count;
    }

    private void printTemp2() {
        // Rebuilt each time with the title at index 0 and the QR entry at index 1, the positions
        // processDataBeforeSend reads them from.
        pls.clear();
        String text = et1.getText().toString();
        PrintContent txt = new PrintContent(PrintContent.ContentType.Text, text, PrintContent.Alignment.Center, PrintContent.Font.doubel);
        pls.add(txt);

        PrintContent qrcode = new PrintContent(PrintContent.ContentType.D2Code, content, PrintContent.Alignment.Center, PrintContent.Font.nolmar);
        pls.add(qrcode);

        // Both inputs are checked before the connection, so an empty field shows the contentNull
        // text even while the printer is connected.
        if (content.equals("") || et1.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), R.string.contentNull, Toast.LENGTH_SHORT).show();
        } else {
            // When the flag is unset only a toast is shown and nothing is queued.
            if (PortSelectFra.isConnected) {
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
                        // Built when the binder calls this method, so it uses pls and the settings
                        // as they are at that moment.
                        List<byte[]> list = new ArrayList<>();
                        //设置标签尺寸，按照实际尺寸设置
                        double width = Double.parseDouble(labelSize.substring(0, 2));

                        // Only the width is kept in a variable, since the title centering needs
                        // it. The height is parsed inline from index 3 onward, so labelSize must
                        // start with exactly two width digits and one separator.
                        list.add(DataForSendToPrinterTSC.sizeBymm(width, Double.parseDouble(labelSize.substring(3))));
                        //设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
                        if (LabelPrintActivity.tscSettings.isGap())
                            list.add(DataForSendToPrinterTSC.gapBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));
                        else
                            list.add(DataForSendToPrinterTSC.blineBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));
                        //清除打印缓冲区
                        list.add(DataForSendToPrinterTSC.cls());
                        //设置打印内容

                        PrintContent pc = pls.get(0);
                        // The title is centered like in the other templates: (width mm * 8 - units
                        // * 12 * 2) / 2, as it is drawn at 2x scale. It sits at y 16.
                        list.add(DataForSendToPrinterTSC.text(((int) width * 8 - countstr(pc.getContent()) * 12 * 2) / 2, 16, "TSS24.BF2", 0, 2, 2, pc.getContent()));

                        // The QR code is placed at the fixed point x 100, y 96, unlike the title
                        // it does not follow the label width.
                        PrintContent pc1 = pls.get(1);
                        list.add(DataForSendToPrinterTSC.qrCode(100, 96, "H", 4, "A", 0, pc1.getContent()));

                        //设置打印份数
                        list.add(DataForSendToPrinterTSC.print(LabelPrintActivity.tscSettings.getRep()));

                        // The print command with the configured copy count stays last, after the
                        // title and the QR code have been drawn into the cleared buffer.
                        return list;
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "当前连接已断开,请重新连接打印机！", Toast.LENGTH_SHORT).show();
            }
        }


    }

}
