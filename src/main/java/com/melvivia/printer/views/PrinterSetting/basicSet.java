package com.melvivia.printer.views.PrinterSetting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

/**
 * 基本设置: print density and print speed of the connected printer.
 */
public class basicSet extends BaseAndPermission {

    private TopBar mTopBar;
    private Spinner spinner_density, spinner_speed;
    private ButtonBgUi btn_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_set);
        mTopBar = findViewById(R.id.topbar_basic_set);
        spinner_density = findViewById(R.id.spinner_density);
        spinner_speed = findViewById(R.id.spinner_speed);
        btn_set = findViewById(R.id.btn_basic_set);
        // Standard density (position 3 = level 0) and the fastest speed are the printer's defaults.
        spinner_density.setSelection(3);
        spinner_speed.setSelection(8);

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
                // Position p gives density level p - 3, e.g. position 0 gives -3 and position 3
                // gives 0.
                final int density = spinner_density.getSelectedItemPosition() - 3;
                // Position p gives speed p + 1, so the default position 8 gives 9, the fastest.
                final int speed = spinner_speed.getSelectedItemPosition() + 1;
                // Both settings go in one send, density first, so they succeed or fail together
                // with one toast.
                sendSetting(basicSet.this, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> list = new ArrayList<>();
                        list.add(setDensity(density));
                        list.add(setSpeed(speed));
                        return list;
                    }
                });
            }
        });
    }

    /**
     * ESC/POS GS ( K, function 49 "select the print density": 1D 28 4B 02 00 31 m, where m is the
     * level -6..6 as a byte (-3 gives FD).
     */
    public static byte[] setDensity(int level) {
        return new byte[]{0x1d, 0x28, 0x4b, 0x02, 0x00, 0x31, (byte) level};
    }

    /**
     * ESC/POS GS ( K, function 50 "select the print speed": 1D 28 4B 02 00 32 m, m = 1 (slowest)
     * to 9.
     */
    public static byte[] setSpeed(int level) {
        return new byte[]{0x1d, 0x28, 0x4b, 0x02, 0x00, 0x32, (byte) level};
    }

    /** Sends the setting's commands to the connected printer and says whether it was set. */
    static void sendSetting(final Context context, ProcessData data) {
        // With no port connected nothing is sent; the only result is the "connect a printer"
        // toast.
        if (PortSelectFra.isConnected) {
            MyApplication.binder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    // The application context keeps the toast from holding on to the screen, which
                    // may already be closed when the printer answers.
                    Toast.makeText(context.getApplicationContext(), R.string.SetSuccess, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    Toast.makeText(context.getApplicationContext(), R.string.SetFailed, Toast.LENGTH_SHORT).show();
                }
            }, data);
        } else {
            Toast.makeText(context.getApplicationContext(), R.string.plsConPrinter, Toast.LENGTH_SHORT).show();
        }
    }
}
