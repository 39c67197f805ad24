/*
 * Prints a fixed template: two lines of text above a Code 128 barcode. Tapping the image opens a
 * dialog whose confirm listener stores the barcode content and shows a preview. Both the screen
 * button and the top bar's right button call printTemp3. printTemp3 requires all three texts to be
 * non-empty and the printer to be connected, then sends size, gap or black mark, clear, the two
 * texts, the barcode and print. Label size text is read once in setUpViews and parsed when the
 * commands are built.
 */
package com.melvivia.printer.views;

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

import application.MyApplication;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class LabelBarcode extends AppCompatActivity {
    private TopBar mTopBar;
    private ButtonBgUi btn;
    private EditText et1, et2,
            et_rename;//声明控件
    private ImageView iv;
    private TextView tv;
    /**
     * Holds the label size text; printTemp3 reads width from its first two characters and
     * height from index 3 on, so an entry like "40*30" gives 40 and 30.
     */
    private String labelSize = "";
    /**
     * Barcode data. It is set only by the dialog's confirm listener, and while it is empty
     * printing is refused.
     */
    private String content = "";
    /**
     * Re-inflated on each tap of the image, so every dialog gets its own view.
     */
    private View dialogView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.template3);
        // setUpViews must run first, since addListener attaches to the views it finds.
        setUpViews();
        addListener();
    }

    /**
     * 添加监听器
     */
    private void addListener() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                printTemp3();
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //加载dialog_view
                LayoutInflater inflater = LayoutInflater.from(LabelBarcode.this);
                // A fresh view per tap leaves et_rename pointing at the field of the latest
                // dialog, which listener1 then reads.
                dialogView = inflater.inflate(R.layout.dialog_view, null);
                et_rename = dialogView.findViewById(R.id.editText_1);
                // From here on tv refers to the dialog's text view, no longer to the label size
                // text set in setUpViews.
                tv = dialogView.findViewById(R.id.textView1);
                tv.setText("请输入条码内容");
                //对话框
                new AlertDialog.Builder(LabelBarcode.this)
                        .setTitle("请输入条码内容")
                        .setView(dialogView)
                        .setPositiveButton("确定", listener1)
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        });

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
        // The texts are read on click into final locals, so the command builder sends the values
        // as they were when printing was pressed.
        final String contentText1 = et1.getText().toString();
        final String contentText2 = et2.getText().toString();
        // Any one empty value stops printing with a toast. Nothing is sent, and the connection is
        // not checked.
        if (contentText1.equals("") || contentText2.equals("") || content.equals("")) {
            Toast.makeText(getApplicationContext(), "打印内容不能为空", Toast.LENGTH_SHORT)
                    .show();
        } else {// 如果打印机在连接状态，发送打印
            // The connection flag lives on PortSelectFra; when it is false only a reconnect toast
            // is shown.
            if (PortSelectFra.isConnected) {
                MyApplication.binder.writeDataByYouself(
                        new UiExecute() {
                            @Override
                            public void onsucess() {
                                // Success and failure each show a short toast.
                                Toast.makeText(getApplicationContext(), "Send Data Sucess!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onfailed() {
                                Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();

                            }
                        },
                        new ProcessData() {
                            @Override
                            public List<byte[]> processDataBeforeSend() {
                                // labelSize must be at least three characters with numbers at 0–1
                                // and from index 3, or parsing throws. For example "100*50" parses
                                // as 10 and 50.
                                List<byte[]> list = new ArrayList<>();
                                // 初始化，设置标签大小打
                                list.add(DataForSendToPrinterTSC.sizeBymm(Double.parseDouble(labelSize.substring(0, 2)), Double
                                        .parseDouble(labelSize.substring(3))));
                                // 设置标签间隙
                                if (PosPrintSelect.tscSettings.isGap())
                                    list.add(DataForSendToPrinterTSC.gapBymm(PosPrintSelect.tscSettings.getmSize(), PosPrintSelect.tscSettings.getnSize()));
                                 //否则设置为黑标
                                else
                                    list.add(DataForSendToPrinterTSC.blineBymm(PosPrintSelect.tscSettings.getmSize(),PosPrintSelect.tscSettings.getnSize()));
                                // 清除打印缓冲区
                                list.add(DataForSendToPrinterTSC.cls());
                                // 绘制简体中文
                                list.add(DataForSendToPrinterTSC.text(10, 18,
                                        "TSS24.BF2", 0, 1, 1, contentText1));
                                // The second line is placed 60 units below the first (18 to 78),
                                // and the barcode starts at (100, 120) with height 100.
                                list.add(DataForSendToPrinterTSC.text(10, 78,
                                        "TSS24.BF2", 0, 1, 1, contentText2));
                                // 绘制条码
                                list.add(DataForSendToPrinterTSC
                                        .barCode(100,
                                                120,
                                                "128",
                                                100, 1, 0, 2, 6,
                                                content
                                        ));
                                // The copy count comes from PosPrintSelect's settings, the same
                                // source as the label size and gap.
                                list.add(DataForSendToPrinterTSC.print(PosPrintSelect.tscSettings.getRep()));
                                return list;
                            }
                        });
            } else
                Toast.makeText(getApplicationContext(), "当前连接已断开，请重连打印机！",
                        Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获得页面组件
     */
    private void setUpViews() {
        mTopBar = findViewById(R.id.topbar_temp3);
        et1 = findViewById(R.id.temp3_et2);
        et2 = findViewById(R.id.temp3_et3);
        iv = findViewById(R.id.temp3_imageView);
        tv = findViewById(R.id.temp3_tv);
        // Read only once here, so later changes to the settings take effect when the activity is
        // created again.
        labelSize = PosPrintSelect.tscSettings.getLabelSize();
        tv.setText("Label Size:" + labelSize);
        btn = findViewById(R.id.temp3_btn);
    }

    /**
     * 对话框确定按钮的监听器
     */
    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Confirming an empty entry clears content, which blocks printing, and the old preview
            // image stays.
            content = et_rename.getText().toString();
            if (!content.equals("")) {
                /**
                 * 调用
                 * 条码工具类里边的方法Bitmap
                 * creatBarcode（Context context, String content, BarcodeFormat format, int desiredWidth, int desiredHeight, boolean isShowText）
                 */
                Bitmap bitmap = EncodingHandler.creatBarcode(
                        getApplicationContext(), content, BarcodeFormat.CODE_128, 300, 150,
                        true);
                // If no bitmap is produced, the previous preview stays on screen.
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
        }
    };
}
