/*
 * Builds an editable text label as a list of rows and prints it on a TSC label printer. The label
 * size from LabelPrintActivity.tscSettings decides how many rows and how many character columns
 * fit, and ListLabelAdapter shows one PrintContent per row. The top bar's right button turns every
 * row into a positioned TSC text command. Each row's font picks its height and scale and its
 * alignment picks its x position, all in dots at 8 dots per millimetre of label. initData must run
 * before setupview, which attaches the adapter initData creates.
 */
package com.melvivia.printer.views.LabelPrint.tsc;

import adapter.ListLabelAdapter;

import android.os.Bundle;
import android.widget.ListView;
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

public class TscLabelActivity extends AppCompatActivity {
    private TopBar mTopBar;
    private TextView tv;
    private ListLabelAdapter adpter;
    /**
     * One entry per row; rebuilt empty on each initData and read row by row when printing.
     */
    ArrayList<PrintContent> pclist;
    /**
     * Label width and height in millimetres, and the columns and rows that fit, all derived from
     * the size string in calculateSize.
     */
    private int widthMm, heightMm, columnCount, rowCount;
    private String labelSize = "";
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsc_label_activity);
        initData();
        setupview();
        addListener();
    }

    private void initData() {
        labelSize = LabelPrintActivity.tscSettings.getLabelSize();
        calculateSize(labelSize);
        if (pclist == null) {
            pclist = new ArrayList<>();
        }
        pclist.clear();
        for (int i = 0; i < rowCount; i++) {
            PrintContent pc = new PrintContent();
            pclist.add(pc);
        }
        adpter = new ListLabelAdapter(this, pclist, columnCount);
    }

    private void addListener() {
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {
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
                            List<byte[]> list = new ArrayList<>();
                            //设置标签尺寸
                            list.add(DataForSendToPrinterTSC.sizeBymm(widthMm, heightMm));
                            //设置纸张间隙
                            if (LabelPrintActivity.tscSettings.isGap()) {
                                list.add(DataForSendToPrinterTSC.gapBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));
                            } else {
                                list.add(DataForSendToPrinterTSC.blineBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));
                            }
                            //清除缓存
                            list.add(DataForSendToPrinterTSC.cls());

                            // x1 and textY are the position of the current text, y1 the top of the
                            // next line slot, and m1 and n1 the font's horizontal and vertical
                            // scale.
                            int x1 = 0, y1 = 0, textY = 0, m1 = 1, n1 = 1;
                            for (int i = 0; i < pclist.size(); i++) {
                                PrintContent pc = pclist.get(i);
                                //字体大小，及y轴坐标
                                switch (pc.getFont()) {
                                    // The y position is a running sum. Each line advances 40 dots,
                                    // or 80 when doubled, and is drawn 8 (or 16) dots below its
                                    // slot's top.
                                    case nolmar:
                                        textY = y1;
                                        y1 = y1 + 40;
                                        textY = textY + 8;
                                        m1 = 1;
                                        n1 = 1;
                                        break;
                                    // For two normal rows followed by a double row, text goes at y
                                    // 8, 48 and 96, and y1 ends at 160.
                                    case doubel:
                                        textY = y1;
                                        y1 = y1 + 80;
                                        textY = textY + 16;
                                        m1 = 2;
                                        n1 = 2;
                                        break;
                                }

                                switch (pc.getAlignment()) {
                                    case Left:
                                        // Left alignment starts 8 dots from the left edge.
                                        x1 = 8;
                                        break;
                                    case Center:
                                        // Text width is estimated as 12 dots per countstr unit,
                                        // times the font's scale. The result can go negative if
                                        // the text is wider than the label.
                                        int w = countstr(pc.getContent()) * 12 * m1;
                                        // For a 40 mm label (320 dots) and normal text "ABC"
                                        // (width 36), x is (320 - 36) / 2 = 142.
                                        x1 = (widthMm * 8 - w) / 2;
                                        break;
                                    case Right:
                                        // Right alignment leaves a 16-dot right margin; for a 40
                                        // mm label and "ABC", x is 320 - 16 - 36 = 268.
                                        int textWidth = countstr(pc.getContent()) * 12;
                                        x1 = widthMm * 8 - 16 - textWidth;
                                        break;
                                }

                                // Every row becomes one text command in the TSS24.BF2 font,
                                // whatever its content.
                                list.add(DataForSendToPrinterTSC.text(x1, textY, "TSS24.BF2", 0, m1, n1, pc.getContent()));
                            }
                            //打印份数
                            list.add(DataForSendToPrinterTSC.print(LabelPrintActivity.tscSettings.getRep()));
                            return list;
                        }
                    });


                } else {
                    Toast.makeText(getApplicationContext(), "当前连接已断开,请重新连接打印机！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Counts display width units: characters above code 255 count 2 and all others count 1, so "A"
     * plus one such character gives 3. The Center and Right cases multiply this count by 12 dots.
     */
    private static int countstr(String str) {
        int size = str.length();
        if (size == 0 || str == null) {
            return 0;
        }
        char[] chars = str.toCharArray();
        int count = 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 255)
                count += 2;
            else {
                count += 1;
            }
        }
        return count;
    }


    private void setupview() {
        mListView = findViewById(R.id.label_listview);
        mListView.setAdapter(adpter);
        mTopBar = findViewById(R.id.topbar_label);
        tv = findViewById(R.id.textView_label);
        tv.setText("Label Size:" + labelSize);
    }

    private void calculateSize(String str) {
        // Reads the width from the first two characters and the height from index 3 onward, so it
        // relies on a two-digit width. Example: width 40 and height 30 give columnCount (320 - 16)
        // / 12 = 25 and rowCount 240 / 40 = 6.
        String width = str.substring(0, 2);
        String height = str.substring(3);
        widthMm = Integer.parseInt(width);
        // 16 dots are left for margins and each column is 12 dots wide.
        columnCount = (widthMm * 8 - 16) / 12;
        heightMm = Integer.parseInt(height);
        // Each row slot is 40 dots high, the normal-font step used when printing.
        rowCount = heightMm * 8 / 40;
    }


}
