/*
 * Builds and prints a three-line text label on a TSC-command printer: a centered double-size title
 * over two left-aligned normal rows, taken from three input fields. Both the button and the top
 * bar's right button call printTemp1. printTemp1 copies the fields into pls. Only while
 * PortSelectFra.isConnected is set, it hands MyApplication.binder a ProcessData and a
 * TaskCallback. The ProcessData turns pls into a command list, and the TaskCallback toasts the
 * outcome. The label size is read once in setUpViews and shown in tv, while the gap or mark sizes
 * and the copy count come from LabelPrintActivity.tscSettings each time the commands are built.
 */
package com.melvivia.printer.views.LabelPrint.tsc;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class TscTemp1Activity extends AppCompatActivity {
    private TopBar mTopBar;
    private EditText et1,et2,et3;
    private Button btn;
    /**
     * Rows of the next label in print order, with the title always first; rebuilt on every print
     * and read back by processDataBeforeSend.
     */
    private List<PrintContent> pls;
    private TextView tv;
    private String labelSize;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template1);
        // setUpViews must run before addListener, because the listeners are attached to the views
        // it looks up.
        setUpViews();
        addListener();
    }

    private void addListener()
    {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printTemp1();
            }
        });

        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {
                printTemp1();
            }
        });
    }
    /**
     * 打印模板1
     */
    private void printTemp1()
    {
        // Cleared first so a repeated print does not append to the previous label's rows.
        pls.clear();
        String temp1str1=et1.getText().toString();
        // No field is checked for emptiness, so an empty input still becomes a text row with no
        // characters.
        PrintContent r1=new PrintContent(PrintContent.ContentType.Text,temp1str1, PrintContent.Alignment.Center,PrintContent.Font.doubel);
        pls.add(r1);
        String temp1str2=et2.getText().toString();
        PrintContent r2=new PrintContent(PrintContent.ContentType.Text,temp1str2, PrintContent.Alignment.Left,PrintContent.Font.nolmar);
        pls.add(r2);
        String temp1str3=et3.getText().toString();
        PrintContent r3=new PrintContent(PrintContent.ContentType.Text,temp1str3, PrintContent.Alignment.Left,PrintContent.Font.nolmar);
        pls.add(r3);


        // When the flag is unset nothing is queued and only a toast is shown.
        if (PortSelectFra.isConnected)
        {
            // The command bytes are built inside processDataBeforeSend, so they use pls and the
            // settings as they stand when the binder calls it.
            MyApplication.binder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(getApplicationContext(),"Send Data Sucess!",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    Toast.makeText(getApplicationContext(),"Send Data Failed!",Toast.LENGTH_SHORT).show();
                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list=new ArrayList<>();

                    //设置标签尺寸，按照实际尺寸设置
                    String m=labelSize.substring(0,2);
                    // labelSize must hold two width digits at indices 0 and 1, one separator
                    // character at index 2 and the height from index 3 on; any other layout makes
                    // parseDouble throw or reads the wrong numbers.
                    double width= Double.parseDouble(m);
                    double height= Double.parseDouble(labelSize.substring(3));

                    // Size and gap or black-mark setup go first. Then cls empties the image buffer
                    // so no earlier drawing remains. The rows are drawn next, and print is
                    // appended last.
                    list.add(DataForSendToPrinterTSC.sizeBymm(width, height));
                    //设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
                    if (LabelPrintActivity.tscSettings.isGap())
                        list.add(DataForSendToPrinterTSC.gapBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));
                    else
                        list.add(DataForSendToPrinterTSC.blineBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));

                    //清除打印缓冲区
                    list.add(DataForSendToPrinterTSC.cls());

                    // V is the running top edge of the next row in dots; y keeps that edge for the
                    // current row and offset moves the text down inside it.
                    int alignment=0; int V=0; String font="TSS24.BF2";  int fontMul=1; int y=0; int offset=0;
                    for (int i = 0; i < pls.size(); i++) {
                        PrintContent cd = pls.get(i);
                        switch (cd.getFont())//字体设置于此根本
                        {
                            // A normal row takes 40 dots with its text 8 below the row top; a
                            // double row takes 80 with its text 16 below. For these three rows the
                            // text lands at y 16, 88 and 128, and V ends at 160.
                            case nolmar:
                                y=V;
                                V=V+40;
                                offset=8;
                                fontMul=1;
                                font="TSS24.BF2";
                                break;
                            case doubel:
                                y=V;
                                V=V+80;
                                offset=16;
                                fontMul=2;
                                font="TSS24.BF2";
                                break;
                        }
                        switch (cd.getAlignment())
                        {
                            case Center:
                                // Width in dots is mm times 8, and each countstr unit is taken as
                                // 12 dots wide, times the font's scale. Example: 40 mm and "HELLO"
                                // at double size gives (320 - 120) / 2 = 100.
                                alignment=((int)width*8-countstr(cd.getContent())*12*fontMul)/2;break;
                            // Left rows start 8 dots in from the edge whatever their length.
                            case Left:alignment=8;break;
                            case Right:
                                alignment=(int)width*8-2*8-countstr(cd.getContent())*12;break;
                        }
                        // The same fontMul is passed for both scale arguments, so double rows grow
                        // equally in width and height.
                        list.add(DataForSendToPrinterTSC.text(alignment,y+offset,font,0,fontMul,fontMul,cd.getContent()));

                    }


                    //设置打印份数
                    list.add(DataForSendToPrinterTSC.print(LabelPrintActivity.tscSettings.getRep()));

                    return list;
                }
            });
        }else
        {
            Toast.makeText(getApplicationContext(),"当前连接已断开,请重新连接打印机！",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Counts width units for the alignment math: each char up to 255 counts 1 and each char above
     * 255 counts 2, so "AB" followed by two characters above 255 gives 6, and an empty string
     * gives 0.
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

    private void setUpViews()
    {
        mTopBar= findViewById(R.id.topbar_temp1);
        et1= findViewById(R.id.temp1_et1);
        et2= findViewById(R.id.temp1_et2);
        et3= findViewById(R.id.temp1_et3);
        tv= findViewById(R.id.temp1_tv);

         // Read once when the screen is created, so a size changed in the settings later is not
         // seen until this activity is created again.
         labelSize= LabelPrintActivity.tscSettings.getLabelSize();
        tv.setText("Label Size:"+labelSize);

        btn= findViewById(R.id.temp1_btn);
        // Created once here and only cleared afterwards, so the same list object serves every
        // print.
        pls=new ArrayList<>();
    }
}
