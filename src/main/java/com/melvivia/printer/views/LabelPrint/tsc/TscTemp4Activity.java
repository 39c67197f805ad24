/*
 * Prints a five-line text label on a TSC-command printer: a centered double-size title and four
 * left-aligned normal rows from five input fields. setUpViews caps each field's length from the
 * label width, read once from LabelPrintActivity.tscSettings, so the number of characters that can
 * be typed grows with the label width. The button or the top bar's right button calls printTemp4,
 * which fills pls. When PortSelectFra.isConnected is set, it gives MyApplication.binder two
 * objects. One is a ProcessData that turns pls into size, gap or mark, buffer clear, text and
 * print commands. The other is a TaskCallback that toasts the result.
 */
package com.melvivia.printer.views.LabelPrint.tsc;

import android.os.Bundle;
import android.text.InputFilter;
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

public class TscTemp4Activity extends AppCompatActivity {
    private TopBar mTopBar;
    private EditText et1,et2,et3,et4,et5;
    private Button btn;
    /**
     * Rows in print order, title first; rebuilt by printTemp4 and read by processDataBeforeSend.
     */
    private List<PrintContent> pls;
    private TextView tv;
    private String labelSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template4);
        setUpViews();
        // setUpViews must run first, because it assigns the views that addListener attaches to.
        addListener();
    }

    private void addListener()
    {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printTemp4();
            }
        });

        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                 finish();
            }

            @Override
            public void clickRightButton() {
                printTemp4();
            }
        });
    }

    private void setUpViews() {
        mTopBar = findViewById(R.id.topbar_temp4);
        et1 = findViewById(R.id.temp4_et1);
        et2 = findViewById(R.id.temp4_et2);
        et3= findViewById(R.id.temp4_et3);
        et4= findViewById(R.id.temp4_et4);
        et5= findViewById(R.id.temp4_et5);
        tv = findViewById(R.id.temp4_tv);

         // Read once at creation; this parse and the one at print time both assume the width is
         // the first two characters.
         labelSize= LabelPrintActivity.tscSettings.getLabelSize();
        tv.setText("Label Size:"+labelSize);

        //限制输入框输入字符的长度
        int labelWidth=Integer.parseInt(labelSize.substring(0,2)); //标签宽度
        // Integer division runs left to right: a 40 mm label gives 40*8/24 = 13 characters for
        // rows two to five and 13/2 = 6 for the title, which prints at double size.
        int editTetx1Len=labelWidth*8/24/2; int editTetxtLen=labelWidth*8/24;
        // LengthFilter counts chars, not countstr units, so a character above 255 takes one place
        // here although the centering math measures it as two units.
        et1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editTetx1Len)});
        et2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editTetxtLen)});
        et3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editTetxtLen)});
        et4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editTetxtLen)});
        et5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editTetxtLen)});

        btn = findViewById(R.id.temp4_btn);
        // Created once and only cleared later, so every print reuses this list object.
        pls = new ArrayList<>();
    }

    /**
     * 获取字符串长度
     */
    private static int countstr(String param) {
        // Width units for centering: 1 per char up to 255, 2 per char above, 0 for an empty
        // string; "Ab" plus one character above 255 gives 4.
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

    /**
     * 打印模板4
     */
    private void printTemp4() {
        // Cleared so each print starts from the five current fields only.
        pls.clear();
        String temp4str1 = et1.getText().toString();
        // Empty fields are still added, producing text commands with no characters.
        PrintContent r1 = new PrintContent(PrintContent.ContentType.Text, temp4str1, PrintContent.Alignment.Center, PrintContent.Font.doubel);
        pls.add(r1);

        String temp4str2 = et2.getText().toString();
        PrintContent r2 = new PrintContent(PrintContent.ContentType.Text, temp4str2, PrintContent.Alignment.Left, PrintContent.Font.nolmar);
        pls.add(r2);

        String temp4str3=et3.getText().toString();
        PrintContent r3 = new PrintContent(PrintContent.ContentType.Text, temp4str3, PrintContent.Alignment.Left, PrintContent.Font.nolmar);
        pls.add(r3);

        String temp4str4=et4.getText().toString();
        PrintContent r4 = new PrintContent(PrintContent.ContentType.Text, temp4str4, PrintContent.Alignment.Left, PrintContent.Font.nolmar);
        pls.add(r4);

        String temp4str5=et5.getText().toString();
        PrintContent r5 = new PrintContent(PrintContent.ContentType.Text, temp4str5, PrintContent.Alignment.Left, PrintContent.Font.nolmar);
        pls.add(r5);


        if (pls.size() != 0) {
            // When the flag is unset nothing is built or sent.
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
                        // Built when the binder calls this method, so it reflects pls and the
                        // settings at that moment.
                        List<byte[]> list = new ArrayList<>();

                        //设置标签尺寸，按照实际尺寸设置
                        double width = Double.parseDouble(labelSize.substring(0, 2));
                        // Width is the first two characters and height everything from index 3, so
                        // labelSize must start with two width digits and one separator.
                        double height = Double.parseDouble(labelSize.substring(3));

                        // Size and gap or mark setup come before cls, cls clears the buffer before
                        // any text is drawn, and print is appended only after every row.
                        list.add(DataForSendToPrinterTSC.sizeBymm(width, height));

                        //设置标签间隙，按照实际尺寸设置，如果为无间隙纸则设置为0
                        if (LabelPrintActivity.tscSettings.isGap())
                            list.add(DataForSendToPrinterTSC.gapBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));
                        else
                            list.add(DataForSendToPrinterTSC.blineBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));
                        //清除打印缓冲区
                        list.add(DataForSendToPrinterTSC.cls());

                        int alignment = 0;
                        // V is the running top edge of the next row in dots; y keeps the current
                        // row's edge and offset moves the text down inside it.
                        int V = 0;
                        String font = "TSS24.BF2";
                        int fontMul = 1;
                        int y = 0;
                        int offset = 0;
                        for (int i = 0; i < pls.size(); i++) {
                            PrintContent cd = pls.get(i);
                            switch (cd.getFont())//字体设置于此根本
                            {
                                // A normal row takes 40 dots with text 8 below its top, a double
                                // row 80 with text 16 below: the title prints at y 16, the four
                                // rows at 88, 128, 168 and 208, and V ends at 240.
                                case nolmar:
                                    y = V;
                                    V = V + 40;
                                    offset = 8;
                                    fontMul = 1;
                                    font = "TSS24.BF2";
                                    break;
                                case doubel:
                                    y = V;
                                    V = V + 80;
                                    offset = 16;
                                    fontMul = 2;
                                    font = "TSS24.BF2";
                                    break;
                            }
                            switch (cd.getAlignment()) {
                                case Center:
                                    // (width mm * 8 - units * 12 * fontMul) / 2. Example: 40 mm and 4
                                    // units at double size gives (320 - 96) / 2 = 112.
                                    alignment = ((int) width * 8 - countstr(cd.getContent()) * 12 * fontMul) / 2;
                                    break;
                                case Left:
                                    // Left rows start 8 dots in from the edge whatever their
                                    // length.
                                    alignment = 8;
                                    break;
                                case Right:
                                    alignment = (int) width * 8 - 2 * 8 - countstr(cd.getContent()) * 12;
                                    break;
                            }
                            // The same fontMul is passed for both scale arguments, so the title
                            // grows equally in width and height.
                            list.add(DataForSendToPrinterTSC.text(alignment, y + offset, font, 0, fontMul, fontMul, cd.getContent()));
                        }


                        //设置打印份数
                        list.add(DataForSendToPrinterTSC.print(LabelPrintActivity.tscSettings.getRep()));

                        return list;
                    }
                });
            }
        }else
        {
            Toast.makeText(getApplicationContext(), "打印内容不能为空", Toast.LENGTH_SHORT).show();
        }

    }
}
