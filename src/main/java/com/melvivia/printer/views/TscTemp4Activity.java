/*
 * Takes five lines of text from input fields and sends them to a connected TSC label printer as
 * one label. setUpViews reads the label size from the shared PosPrintSelect.tscSettings and caps
 * each field's length by the label width. printTemp4 runs from the button or the top bar's right
 * button. It rebuilds pls from the fields and gives MyApplication.binder a ProcessData callback
 * that builds the command list in order: size, gap or black line, clear, one text command per
 * line, then print. Success or failure is shown through UiExecute toasts.
 */
package com.melvivia.printer.views;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/*
 * TSC打印机模板四
 */
public class TscTemp4Activity extends AppCompatActivity {
    private TopBar mTopBar;
    private EditText et1, et2, et3, et4, et5;
    private TextView tv;
    private Button btn;
    /**
     * The first two characters are parsed as the width and everything from index 3 on as the
     * height, so "40*30" gives 40 and 30.
     */
    private String labelSize;
    /**
     * The list order of the print lines sets their vertical order on the label.
     */
    private List<PrintContent> pls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template4);
        setUpViews();
        addListener();
    }

    private void addListener() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printTemp4();
            }
        });

        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                TscTemp4Activity.this.finish();
            }

            @Override
            public void clickRightButton() {
                TscTemp4Activity.this.printTemp4();
            }
        });
    }

    private void setUpViews() {
        mTopBar = findViewById(R.id.topbar_temp4);
        et1 = findViewById(R.id.temp4_et1);
        et2 = findViewById(R.id.temp4_et2);
        et3 = findViewById(R.id.temp4_et3);
        et4 = findViewById(R.id.temp4_et4);
        et5 = findViewById(R.id.temp4_et5);
        tv = findViewById(R.id.temp4_tv);
        //获取标签尺寸
        labelSize=PosPrintSelect.tscSettings.getLabelSize();
        tv.setText("Label Size:"+labelSize);
        // Only two characters are read, so a three-digit width is taken as its first two digits
        // and a non-digit prefix throws NumberFormatException.
        int size=Integer.parseInt(labelSize.substring(0,2));
        // For width 40: 8*40/24 = 13 characters per normal line after integer division; the first
        // field gets 13/2 = 6 because it prints at double size.
        int max=8*size/24;//每行字符不超过的最大值
        et1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max/2)});
        et2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        et3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        et4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        et5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        btn = findViewById(R.id.temp4_btn);

        pls=new ArrayList<PrintContent>();
    }

    /**
     * Counts single-width cells: characters above 0xFF, such as CJK text, count two and all others
     * one, so "A中" gives 3; centring and right alignment use this count.
     */
    private static int countstr(String str) {
        if (str.length() == 0 || str == null) {
            return 0;
        }
        char[] chars = str.toCharArray();
        int count = 0;
        for (int i = 0; i < chars.length; i++) {//大于0xFF的字符按两个字符计算
            if (chars[i] > 0xFF) {
                count += 2;
            } else {
                count += 1;
            }
        }
        return count;
    }

    //有文本长度限制
    private void printTemp4() {
        // Clearing first stops earlier presses from stacking lines; all five fields are added each
        // time, empty text included.
        pls.clear();
        String et1text=et1.getText().toString();
        PrintContent com1=new PrintContent(PrintContent.ContentType.Text,et1text, PrintContent.Alignment.Center, PrintContent.Font.doubel);
        pls.add(com1);
        String et2text=et2.getText().toString();
        PrintContent com2=new PrintContent(PrintContent.ContentType.Text,et2text, PrintContent.Alignment.Left, PrintContent.Font.nolmar);
        pls.add(com2);
        String et3text=et3.getText().toString();
        PrintContent com3=new PrintContent(PrintContent.ContentType.Text,et3text, PrintContent.Alignment.Left, PrintContent.Font.nolmar);
        pls.add(com3);
        String et4text=et4.getText().toString();
        PrintContent com4=new PrintContent(PrintContent.ContentType.Text,et4text, PrintContent.Alignment.Left, PrintContent.Font.nolmar);
        pls.add(com4);
        String et5text=et5.getText().toString();
        PrintContent com5=new PrintContent(PrintContent.ContentType.Text,et5text, PrintContent.Alignment.Left, PrintContent.Font.nolmar);
        pls.add(com5);
        if(pls.size()==0){
            Toast.makeText(getApplicationContext(),"打印内容不能为空", Toast.LENGTH_SHORT).show();
        }else {
            // Data is built and sent only while PortSelectFra.isConnected is true.
            if (PortSelectFra.isConnected) {
                MyApplication.binder.writeDataByYouself(new UiExecute() {
                    @Override
                    public void onsucess() {
                        Toast.makeText(getApplicationContext(), "Send Data Sucess!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onfailed() {
                        Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                    }
                }, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> data = new ArrayList<>();
                        //y axis
                        int j=0;
                        //size
                        double width = Double.parseDouble(labelSize.substring(0, 2));
                        double height = Double.parseDouble(labelSize.substring(3));
                        data.add(DataForSendToPrinterTSC.sizeBymm(width, height));
                        // Gap and black-line modes take the same two tscSettings values; only the
                        // command differs.
                        if(PosPrintSelect.tscSettings.isGap()){
                            //gap
                            data.add(DataForSendToPrinterTSC.gapBymm(PosPrintSelect.tscSettings.getmSize(),PosPrintSelect.tscSettings.getnSize()));
                        }else {
                            //bline
                            data.add(DataForSendToPrinterTSC.blineBymm(PosPrintSelect.tscSettings.getmSize(),PosPrintSelect.tscSettings.getnSize()));
                        }
                        //clean
                        data.add(DataForSendToPrinterTSC.cls());
                        // l is the text's offset inside its row and zf the multiplier passed to
                        // text; a font other than the two handled keeps the previous top, l and zf
                        // and does not advance j.
                        int l = 0;
                        int zf = 1;
                        //本行起始的y值
                        int top = 0;
                        //x,未知对齐方式时沿用上一行的值
                        int x =0;
                        for(int i=0;i<pls.size();i++){
                            PrintContent pc=pls.get(i);
                            // Double rows take 80 units with offset 16, normal rows 40 with offset
                            // 8, so this template's rows start at 0, 80, 120, 160, 200 and text
                            // lands at y 16, 88, 128, 168, 208.
                            switch (pc.getFont()){
                                case doubel:
                                    //双倍宽高
                                    top=j;
                                    j+=80;
                                    l=16;
                                    zf=2;
                                    break;
                                case nolmar:
                                    //正常大小
                                    top=j;
                                    j+=40;
                                    l=8;
                                    zf=1;
                                    break;
                                default:
                                    break;
                            }
                            switch(pc.getAlignment()){
                                case Left:
                                    //居左
                                    x=8;
                                    break;
                                case Center:
                                    //居中
                                    int width1= (int) width*8-countstr(pc.getContent())*12*zf;
                                    int start1=width1/2;
                                    x=start1;
                                    break;
                                case Right:
                                    //居右
                                    int right=(int) width*8 -countstr(pc.getContent())*12-16;
                                    x=right;
                                    break;
                                default:
                                    break;
                            }
                            int y=top+l;
                            // Each line uses font "TSS24.BF2", rotation 0 and zf for both
                            // multipliers.
                            data.add(DataForSendToPrinterTSC.text(x, y, "TSS24.BF2", 0, zf, zf, pc.getContent()));
                        }
                        // The closing print command takes its argument from tscSettings.getRep().
                        data.add(DataForSendToPrinterTSC.print(PosPrintSelect.tscSettings.getRep()));
                        return data;
                    }
                });
            }
        }
    }

}
