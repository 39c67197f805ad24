/*
 * Sends one setting to the connected printer: the chosen spinner position, appended to
 * ALARM_COMMAND, goes out as a single frame through basicSet.sendSetting. That method toasts
 * whether the setting was made, or that no printer is connected.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;

/**
 * LED报警设置: turns the printer's LED alarm on or off.
 */
public class alarmset extends BaseAndPermission {

    /**
     * The printer's "LED alarm" command. No file of the project gives it and ESC/POS has none, so
     * it is left empty: the frame is the on/off byte alone.
     */
    private static final byte[] ALARM_COMMAND = {};

    private TopBar mTopBar;
    private Spinner spinner_alarm;
    private ButtonBgUi btn_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_set);
        mTopBar = findViewById(R.id.topbar_alarm);
        spinner_alarm = findViewById(R.id.spinner_alarm);
        btn_set = findViewById(R.id.btn_alarm_set);

        // Only the left button acts: it closes the screen without sending anything.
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
                // The spinner position itself is the value sent, so position 0 sends 00 and
                // position 1 sends 01. It is read at the click, before the frame is built.
                final byte on = (byte) spinner_alarm.getSelectedItemPosition();
                basicSet.sendSetting(alarmset.this, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> list = new ArrayList<>();
                        // byteMerger puts the command bytes first and the value last, in one array
                        // that is the list's only frame.
                        list.add(NetSetActivity.byteMerger(ALARM_COMMAND, new byte[]{on}));
                        return list;
                    }
                });
            }
        });
    }
}
