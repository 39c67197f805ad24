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
 * 黑标设置: where the connected printer starts printing and cuts, counted in dots from the black
 * mark of the paper.
 */
public class BlackLabel extends BaseAndPermission {

    private TopBar mTopBar;
    private EditText et_print_offset, et_cut_offset;
    private ButtonBgUi btn_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_label);
        mTopBar = findViewById(R.id.topbar_black_label);
        et_print_offset = findViewById(R.id.et_print_offset);
        et_cut_offset = findViewById(R.id.et_cut_offset);
        btn_set = findViewById(R.id.btn_black_label_set);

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
                basicSet.sendSetting(BlackLabel.this, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        // A field that is not a number stops the send (the binder reports a failure).
                        List<byte[]> list = new ArrayList<>();
                        // The print position goes first and the cut position second. Each field
                        // becomes one nine-byte command in the list.
                        list.add(setMarkPosition(1, Integer.parseInt(et_print_offset.getText().toString())));
                        list.add(setMarkPosition(2, Integer.parseInt(et_cut_offset.getText().toString())));
                        return list;
                    }
                });
            }
        });
    }

    /**
     * ESC/POS GS ( F "set adjustment values for cut and print positions": 1D 28 46 04 00 a m nL nH,
     * a = 1 print start position, 2 cut position; m = 30 forward or 31 backward of the mark;
     * n = nL + nH * 256 dots.
     */
    public static byte[] setMarkPosition(int a, int dots) {
        // Only the sign picks the direction, so -300 gives m = 0x31, nL = 300 % 256 = 0x2C and nH
        // = 1. Above 65535 dots nH no longer fits, and the cast keeps only its low eight bits.
        int n = Math.abs(dots);
        return new byte[]{0x1d, 0x28, 0x46, 0x04, 0x00, (byte) a, (byte) (dots < 0 ? 0x31 : 0x30),
                (byte) (n % 256), (byte) (n / 256)};
    }
}
