/*
 * Prints a three-line text label on a TSC printer from three input fields. printTemp1 runs from
 * either the page button or the top bar's right button and rebuilds the content list pls from the
 * fields. If PortSelectFra.isConnected is true, it hands MyApplication.binder a ProcessData whose
 * callback turns the list into TSC commands: label size, gap or black-line spacing, clear, one
 * text command per line, and a print command for the configured copy count. The label size string
 * is read once in setUpViews, while gap mode, m, n and copies are read from
 * PosPrintSelect.tscSettings when the job is built.
 */
package com.melvivia.printer.views;

import android.os.Bundle;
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

public class TscTemp1Activity extends AppCompatActivity {
    private Button btn;
    private EditText et1,et2,et3;
    private TextView tv;
    private String labelSize;
    private TopBar mTopBar;
    private List<PrintContent> pls;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template1);
        setUpViews();
        addListener();

    }

    private void addListener() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                printTemp1();
            }
        });
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                TscTemp1Activity.this.finish();
            }

            @Override
            public void clickRightButton() {
                printTemp1();
            }
        });
    }

    private void printTemp1() {
        // Clearing first keeps each press from stacking onto the previous job's lines.
        pls.clear();//清空集合列表
        //存储打印内容 title
        pls.add(new PrintContent(PrintContent.ContentType.Text, et1.getText().toString(), PrintContent.Alignment.Center, PrintContent.Font.doubel));//title
        pls.add(new PrintContent(PrintContent.ContentType.Text, et2.getText().toString(), PrintContent.Alignment.Left, PrintContent.Font.nolmar));
        pls.add(new PrintContent(PrintContent.ContentType.Text, et3.getText().toString(), PrintContent.Alignment.Left, PrintContent.Font.nolmar));

        if (PortSelectFra.isConnected) {
            MyApplication.binder.writeDataByYouself(new UiExecute() {
                @Override
                public void onsucess() {
                    Toast.makeText(TscTemp1Activity.this.getApplicationContext(),"Send Data Sucess!",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onfailed() {
                    Toast.makeText(TscTemp1Activity.this.getApplicationContext(),"Send Data Failed!",Toast.LENGTH_SHORT).show();
                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> pringdata=new ArrayList<byte[]>();
                    // Width comes from the first two characters and length from index 3 onward, so
                    // the stored size must start with a two-digit width followed by one separator
                    // character. For a value like 40x30 this gives 40 by 30.
                    double width=Double.parseDouble(labelSize.substring(0,2));
                    double length=Double.parseDouble(labelSize.substring(3));
                    pringdata.add(DataForSendToPrinterTSC.sizeBymm(width,length));//标签大小
                    //间隙
                    if (PosPrintSelect.tscSettings.isGap()){
                        pringdata.add(DataForSendToPrinterTSC.gapBymm(PosPrintSelect.tscSettings.getmSize(),PosPrintSelect.tscSettings.getnSize()));//间隙纸
                    }else {
                        pringdata.add(DataForSendToPrinterTSC.blineBymm(PosPrintSelect.tscSettings.getmSize(),PosPrintSelect.tscSettings.getnSize()));//连续纸
                    }
                    // Size and spacing go first, then the clear, so the text commands that follow
                    // draw onto an empty buffer.
                    pringdata.add(DataForSendToPrinterTSC.cls());//清除打印缓冲区
                    //具体的标签内容解析
                    int bh=1;//字体放大倍数
                    int h=0;//当前行的起始高度
                    int bh1=0;//打印标签内容之后的高度
                    int dy=0;//当前行的y偏移
                    int x=0;//打印标签的x坐标
                    for (int i=0;i<pls.size();i++) {
                        PrintContent pc = pls.get(i);
                        switch (pc.getFont()){
                            case nolmar:
                                h=bh1;
                                bh1=h+40;
                                dy=8;
                                bh=1;//默认值
                                break;
                            case doubel:
                                h=bh1;
                                bh1=h+80;
                                dy=16;
                                bh=2;
                                break;
                        }
                        switch (pc.getAlignment()){
                            case Left:
                                x=8;
                                break;
                            case Center:
                                // This treats the label as 8 dots per mm and each width unit from
                                // countstr as 12 dots. For a 40 mm label and a 4-character title,
                                // x = (320 - 96) / 2 = 112 at double size (times the font's scale);
                                // long text can make x negative.
                                x=((int)width*8-countstr(pc.getContent())*12*bh)/2;
                                break;
                            case Right:
                                // Right alignment keeps a 16-dot margin at the right edge. For a
                                // 40 mm label and 10 width units, x = 320 - 16 - 120 = 184. No
                                // entry in this template uses Right.
                                x=(int)width*8-16-countstr(pc.getContent())*12;
                                break;
                        }
                        // Each line uses font TSS24.BF2 and rotation 0, with bh as both the
                        // horizontal and vertical scale.
                        pringdata.add( DataForSendToPrinterTSC.text(x,h+dy,"TSS24.BF2",0,bh,bh,pc.getContent()));//具体打印内容
                    }
                    // Copies come from the settings screen's value at the moment the job is built.
                    pringdata.add(DataForSendToPrinterTSC.print(PosPrintSelect.tscSettings.getRep()));//打印
                    return pringdata;
                }
            });
        }
        else {
            Toast.makeText(getApplicationContext(),"当前连接已断开,请重新连接打印机！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 统计字符串的实际长度
     *
     * @param s 要统计的字符串
     * @return int  编码不大于0xFF的字符长度为1，其他字符（如汉字）长度为2
     */
    private static int countstr(String s) {
        // Worked example: "Ab中" counts 1 + 1 + 2 = 4.
        int count = 0;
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

    private void setUpViews() {
        mTopBar= findViewById(R.id.topbar_temp1);
        et1 = findViewById(R.id.temp1_et1);
        et2 = findViewById(R.id.temp1_et2);
        et3 = findViewById(R.id.temp1_et3);
        tv = findViewById(R.id.temp1_tv);
        // Read once here, so a size changed on the settings screen while this page stays open is
        // not picked up. Both the width parse and the centring use this copy.
        labelSize = PosPrintSelect.tscSettings.getLabelSize();
        tv.setText("Label Size:" + labelSize);
        btn= findViewById(R.id.temp1_btn);
        pls=new ArrayList<>();


    }
}
