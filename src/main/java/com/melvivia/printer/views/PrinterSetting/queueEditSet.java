package com.melvivia.printer.views.PrinterSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;

/**
 * 排队票编辑: the title and footer texts that the queue printer puts on its tickets.
 */
public class queueEditSet extends BaseAndPermission {

    /**
     * The queue printer's "ticket texts" command. No file of the project gives it and ESC/POS has
     * none, so it is left empty: the frame is the texts alone.
     */
    private static final byte[] QUEUE_TEXT_COMMAND = {};

    private TopBar mTopBar;
    private EditText et_title, et_footer;
    private ButtonBgUi btn_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_edit_set);
        mTopBar = findViewById(R.id.topbar_queue_edit);
        et_title = findViewById(R.id.et_queue_title);
        et_footer = findViewById(R.id.et_queue_footer);
        btn_set = findViewById(R.id.btn_queue_edit_set);

        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are read at click time; later edits need another tap to be sent.
                final String title = et_title.getText().toString();
                final String footer = et_footer.getText().toString();
                basicSet.sendSetting(queueEditSet.this, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> list = new ArrayList<>();
                        list.add(sendQueueText(title, footer));
                        return list;
                    }
                });
            }
        });
    }

    /** The command, then the title and the footer in GBK, each ended by 00 (as the Wi-Fi frame's texts). */
    public static byte[] sendQueueText(String title, String footer) {
        // Apart from the command, title "AB" and footer "C" give 41 42 00 43 00.
        byte[] data = NetSetActivity.byteMerger(QUEUE_TEXT_COMMAND, NetSetActivity.strTobytes(title));
        // This 00 ends the title, so an empty title still leaves its terminator and the footer
        // stays the second field.
        data = NetSetActivity.byteMerger(data, new byte[]{0});
        data = NetSetActivity.byteMerger(data, NetSetActivity.strTobytes(footer));
        // The footer gets its own 00 as well, so both fields are ended the same way.
        return NetSetActivity.byteMerger(data, new byte[]{0});
    }
}
