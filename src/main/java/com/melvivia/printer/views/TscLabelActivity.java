/*
 * Builds a text label from rows the user fills in a list and prints it on the connected printer as
 * TSC commands. initData turns the label size from the shared PosPrintSelect.tscSettings into a
 * row and column grid (jisuansize) and creates one empty PrintContent per row, which the
 * ListLabelAdapter shows. setupview binds that adapter and shows the size. When a printer is
 * connected, the right top-bar button turns every row into one text command, placed by the row's
 * font and alignment, between the size, gap and clear commands and the final print command.
 */
package com.melvivia.printer.views;

import adapter.ListLabelAdapter;

import android.os.Bundle;
import android.widget.ListView;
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

public class TscLabelActivity extends AppCompatActivity {
    private ListView mListView;
    private TopBar mTopBar;
    private ListLabelAdapter adpter;

    private TextView tv;

    /**
     * Holds h entries, one per printable row; the adapter works on these same objects.
     */
    ArrayList<PrintContent> pclist;

    private int w;
    private int h;// w,h距离单元格的数量
    private int w1;
    private int h1;// w1,h1是标签实际的大小
    private String labelSize = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsc_label_activity);
        initData();
        setupview();
        addListener();
    }

    private void addListener() {//topbar的监听
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {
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
                            List<byte[]> list=new ArrayList<byte[]>();
                            // The label size is sent in whole millimetres, as parsed by
                            // jisuansize.
                            list.add(DataForSendToPrinterTSC.sizeBymm(w1, h1));

                            if(PosPrintSelect.tscSettings.isGap()){
                                list.add(DataForSendToPrinterTSC.gapBymm(PosPrintSelect.tscSettings.getmSize(),PosPrintSelect.tscSettings.getnSize()));
                            }else{
                                list.add(DataForSendToPrinterTSC.blineBymm(PosPrintSelect.tscSettings.getmSize(),PosPrintSelect.tscSettings.getnSize()));
                            }

                            list.add(DataForSendToPrinterTSC.cls());
                            int x = 0;
                            int y = 0;
                            // 当前行的起始纵坐标
                            int lineY = 0;
                            // size is the text scale factor for both axes; size2 is the vertical
                            // offset of the text inside its row.
                            int size = 1;
                            int size2 = 0;
                            // A nolmar row takes 40 dots and a doubel row 80, and a row with any
                            // other font reuses the previous row's values. For example, a normal
                            // row then a double row put text at y 8 and then at 40+16=56.
                            for (int i = 0; i < pclist.size(); i++) {
                                PrintContent pc = pclist.get(i);
                                switch (pc.getFont()) {
                                    case nolmar:
                                        lineY = y;
                                        y += 40;
                                        size = 1;
                                        size2 = 8;
                                        break;
                                    case doubel:
                                        lineY = y;
                                        y += 80;
                                        size = 2;
                                        size2 = 16;
                                        break;

                                    default:
                                        break;
                                }
                                switch (pc.getAlignment()) {
                                    case Left:
                                        // Left alignment uses a fixed 8-dot margin.
                                        x = 8;
                                        break;
                                    case Center:
                                        int num1 = countstr(pc.getContent());
                                        // Label width in dots is w1*8; each counted character is
                                        // taken as 12 dots wide times the font's scale, e.g. 40 mm
                                        // and 10 units gives (320-120)/2=100.
                                        x = ((w1 * 8 - num1 * 12 * size) / 2);
                                        break;
                                    case Right:
                                        int num2 = countstr(pc.getContent());
                                        // Right alignment leaves a 16-dot margin and takes 12 dots
                                        // per counted character without the font scale; for
                                        // example, 40 mm and 10 units give 320-16-120=184.
                                        x = (w1 * 8 - 16 - num2 * 12);
                                        break;
                                    default:
                                        break;
                                }
                                // Uses font "TSS24.BF2" with rotation 0, scaled by size on both
                                // axes.
                                list.add(DataForSendToPrinterTSC.text(x, lineY + size2, "TSS24.BF2", 0, size, size, pc.getContent()));
                            }
                            // The copy count comes from getRep in the shared settings.
                            list.add(DataForSendToPrinterTSC.print(PosPrintSelect.tscSettings.getRep()));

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
     * 计算字符串的显示宽度，中文字符（包括中文标点符号）计2，其他字符计1
     */
    private static int countstr(String s) {
        if (s.length() == 0 || s == null)
            return 0;
        // Any char above 255 counts as 2, not only Chinese ones; for example, "AB" followed by one
        // CJK character counts 4.
        char[] ss = s.toCharArray();
        int count = 0;
        for (int i = 0; i < ss.length; i++) {
            if (ss[i] > 255) {
                count = count + 2;
            } else {
                count++;
            }
        }
        return count;
    }


    private void initData() {
        labelSize = PosPrintSelect.tscSettings.getLabelSize();
        jisuansize(labelSize);
        // pclist is rebuilt whenever initData runs, so earlier rows are dropped.
        if (pclist == null)
            pclist = new ArrayList<>();
        else
            pclist.clear();

        for (int i = 0; i < h; i++) {
            PrintContent pc = new PrintContent();
            pclist.add(pc);

        }
        // The adapter gets the row list and the per-row character count w.
        adpter = new ListLabelAdapter(this, pclist, w);
    }

    private void setupview() {
        mListView = findViewById(R.id.label_listview);
        mListView.setAdapter(adpter);
        mTopBar = findViewById(R.id.topbar_label);
        tv = findViewById(R.id.textView_label);
        tv.setText("Label Size:" + labelSize);
    }

    private void jisuansize(String s) {
        // For example, a size string reading "40" in its first two characters and "30" from index
        // 3 gives w1 40 and h1 30.
        String width = s.substring(0, 2);
        String height = s.substring(3);
        w1 = Integer.parseInt(width);
        // Taking 8 dots per mm, a 16-dot margin and 12 dots per character, 40 mm gives (320-16)/12
        // = 25 characters after integer division.
        w = (w1 * 8 - 16) / 12;

        h1 = Integer.parseInt(height);
        // 40 dots per row matches the nolmar row height in the print loop, so 30 mm gives 240/40 =
        // 6 rows.
        h = (h1 * 8) / 40;
    }

}
