/*
 * Prints a label holding a double-size centred title and a QR code on a TSC printer. Tapping the
 * preview image opens a dialog whose OK handler, listener1, stores the entered text in content and
 * draws a 350-pixel preview with EncodingHandler. printTemp2 is reached from the page button or
 * the top bar's right button and puts the title and content into pls. It refuses with a toast when
 * either is empty; otherwise, when connected, it gives MyApplication.binder a callback that builds
 * size, spacing, clear, title, QR code and print commands. Label size is read once in setUpViews,
 * while spacing and copies come from PosPrintSelect.tscSettings when the job is built.
 */
package com.melvivia.printer.views;

import Utils.EncodingHandler;

import android.app.AlertDialog;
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

import application.MyApplication;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import entity.PrintContent;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class TscTemp2Activity extends AppCompatActivity {
    private Button btn;
    private EditText et1,et_rename;
    private TextView tv;
    private String labelSize;
    private TopBar mTopBar;
    private List<PrintContent> pls;
    private ImageView iv;
    private View dialogView;
    /**
     * Starts empty, so printTemp2 refuses to print until QR text has been confirmed.
     */
    private String content="";
    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // content is replaced even by an empty entry. In that case the preview keeps its
            // previous image, but printing is refused until non-empty text is entered again.
            content=et_rename.getText().toString();
            if (!content.equals("")) {
                Bitmap qrCode = EncodingHandler.createQRCode(content, 350);
                iv.setImageBitmap(qrCode);
            }
        }
    };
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
                TscTemp2Activity.this.finish();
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

                LayoutInflater factory = LayoutInflater.from(TscTemp2Activity.this);//提示框
                // A fresh dialog view is inflated on each tap and et_rename is pointed at its
                // field, so listener1 reads the field of the latest dialog.
                dialogView = factory.inflate(R.layout.dialog_view, null);
                et_rename = dialogView.findViewById(R.id.editText_1);//获得输入框对象
                //创建对话框
                AlertDialog dg = new AlertDialog.Builder(TscTemp2Activity.this)

                        .setTitle("请输入二维码内容")
                        .setView(dialogView)//设置View
                        .setPositiveButton("确定", listener1)
                        .setNegativeButton("取消", null)
                        .create();
                dg.show();
            }
        });
    }
    private void setUpViews() {
        mTopBar= findViewById(R.id.topbar_temp2);
        et1 = findViewById(R.id.temp2_et1);
        iv = findViewById(R.id.temp2_imageView);
        tv = findViewById(R.id.temp2_tv);
        labelSize = PosPrintSelect.tscSettings.getLabelSize();
        tv.setText("Label Size:" + labelSize);
        btn= findViewById(R.id.temp2_btn);
        pls=new ArrayList<>();


    }

    private static int countstr(String s) {
        int count = 0;
        // Same rule as the text template's helper: characters above 0xFF count 2 and others 1, so
        // "QR码" counts 4.
        if (s.length() == 0 || s == null) {
            return 0;
        } else {
            char[] ch = s.toCharArray();
            for (int j = 0; j < ch.length; j++) {
                if (ch[j] > '\u00ff') {
                    count += 2;
                } else {
                    count += 1;
                }
            }
        }
        return count;
    }

    private void printTemp2() {
        // Cleared and refilled on each call, so pls.get(0) is the title and pls.get(1) the QR
        // text; the command builder below relies on that order.
        pls.clear();//清空集合列表
        //存储打印内容 title
        pls.add(new PrintContent(PrintContent.ContentType.Text, et1.getText().toString(), PrintContent.Alignment.Center, PrintContent.Font.doubel));//title
        pls.add(new PrintContent(PrintContent.ContentType.D2Code, content, PrintContent.Alignment.Center, PrintContent.Font.nolmar));//二维码

        // Both checks use the values just stored in pls, so an empty title or missing QR text
        // stops the job before the connection is checked.
        if (content.equals("") || (et1.getText().toString().equals(""))){
            Toast.makeText(TscTemp2Activity.this.getApplicationContext(),"打印内容不能为空！",Toast.LENGTH_SHORT).show();
        }
        else {
            if (PortSelectFra.isConnected) {
                MyApplication.binder.writeDataByYouself(new UiExecute() {
                    @Override
                    public void onsucess() {
                        Toast.makeText(TscTemp2Activity.this.getApplicationContext(), "Send Data Sucess!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onfailed() {
                        Toast.makeText(TscTemp2Activity.this.getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                    }
                }, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> pringdata = new ArrayList<byte[]>();
                        // As in the text template, width is the first two characters and length
                        // everything from index 3; a value like 50x30 gives 50 by 30.
                        double width = Double.parseDouble(labelSize.substring(0, 2));
                        double length = Double.parseDouble(labelSize.substring(3));
                        pringdata.add(DataForSendToPrinterTSC.sizeBymm(width, length));//标签大小
                        //间隙
                        if (PosPrintSelect.tscSettings.isGap()) {
                            pringdata.add(DataForSendToPrinterTSC.gapBymm(PosPrintSelect.tscSettings.getmSize(), PosPrintSelect.tscSettings.getnSize()));//间隙纸
                        } else {
                            pringdata.add(DataForSendToPrinterTSC.blineBymm(PosPrintSelect.tscSettings.getmSize(), PosPrintSelect.tscSettings.getnSize()));//连续纸
                        }
                        // Size and spacing come before the clear, and the clear comes before any
                        // drawing.
                        pringdata.add(DataForSendToPrinterTSC.cls());//清除打印缓冲区
                        //具体的标签内容解析
                        PrintContent pc = pls.get(0);
                        // Only the title's character count is used for centring, at 8 dots per mm
                        // and 12 dots per width unit, twice for the double-size title. For a 50 mm
                        // label and a 5-character title, x = (400 - 120) / 2 = 140.
                        int x = ((int) width * 8 - countstr(pc.getContent())*12*2) / 2;
                        // The title is drawn at y 16 with font TSS24.BF2, rotation 0 and scale 2
                        // in both directions.
                        pringdata.add(DataForSendToPrinterTSC.text(x, 16, "TSS24.BF2", 0, 2, 2, pc.getContent()));

                        // The QR code sits at x 100, y 96, below the title. H, 4, A and 0 are
                        // passed through as the QR options, and its data is the dialog text stored
                        // in pls.
                        pringdata.add(DataForSendToPrinterTSC.qrCode(100, 96, "H", 4, "A", 0, pls.get(1).getContent()));//二维码


                        // The copy count from the settings screen closes the job.
                        pringdata.add(DataForSendToPrinterTSC.print(PosPrintSelect.tscSettings.getRep()));//打印
                        return pringdata;
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "当前连接已断开,请重新连接打印机！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
