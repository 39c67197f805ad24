/*
 * Puts the PortSetActivity fragment into a bare FragmentActivity and drives its settings list
 * through Robolectric. Each row click is checked in one of two ways. Most rows must start a
 * settings screen, whose class name is read from the next intent the shadow activity recorded. Row
 * 2 opens a dialog, and its item 1 sends the USB mode frame to a FakePrinter from AppTestSupport.
 * The test that sends sets the static PortSelectFra.isConnected flag, and tearDown clears it and
 * closes the printer so the next test starts disconnected.
 */
package com.melvivia.printer.views;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.PrinterSetting.PrintSetSelect;
import com.melvivia.printer.views.PrinterSetting.WifiSet;
import com.melvivia.printer.views.PrinterSetting.alarmset;
import com.melvivia.printer.views.PrinterSetting.queueEditSet;
import com.melvivia.printer.views.PrinterSetting.queueFunction;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older printer settings menu, a fragment (PrinterSetting/PrinterSetSelectActivity is the tab
 * MainActivity shows); nothing hosts it, so the test puts it in a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PortSetActivityTest {
    private FragmentActivity host;
    private ListView rows;
    private FakePrinter printer;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume; commitNow attaches the
        // fragment at once, so its list view exists when it is looked up on the next line.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PortSetActivity()).commitNow();
        // The list of setting rows that every test clicks through the click helper.
        rows = host.findViewById(R.id.lsv_set_port);
    }

    @After
    public void tearDown() {
        // The connected flag is static, so leaving it set would make the next test's screens
        // behave as if a printer were attached.
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    private void click(int row) {
        // The row view comes straight from the adapter, so the click carries a real child view;
        // position and id are both the row index.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // Runs the main-thread work the click posted, such as starting an activity or showing a
        // dialog, before the test inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachRowOpensItsScreen() {
        String[] names = host.getResources().getStringArray(R.array.set_port);
        // Row 2 shows entry 4 of the set_port array, so adapter positions and array indexes are
        // not the same numbers.
        assertEquals(names[4], ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.txt_aname)).getText());
        // A null entry means that row is not checked for a started screen; row 2 opens a dialog
        // instead, as the USB test shows.
        Class<?>[] screens = {null, WifiSet.class, null, queueFunction.class, queueEditSet.class, alarmset.class,
                PrintSetSelect.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                click(i);
                assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void usbModeIsSentWithItsFramesWithheld() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        // Without this flag set, the fragment does not treat the printer as connected.
        PortSelectFra.isConnected = true;
        click(2);
        // Picks item 1 of the dialog that row 2 just opened, which is the one that sends the USB
        // mode frame.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // The USB mode frames are blank in this commit: the send succeeds with no bytes.
        waitFor(() -> "此操作后，打印机会重启，需要重新连接打印机！".equals(ShadowToast.getTextOfLatestToast()));
        // By the time the toast appears, the send has finished, so the empty byte count is final.
        assertEquals(0, printer.received().length);
    }
}
