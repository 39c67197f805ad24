/*
 * Drives the printer settings tab inside MainActivity through Robolectric. setUp opens the
 * activity on page 2, drains the main looper so the fragments attach, and keeps the tab's
 * ListView. click taps a row by index and drains the looper again, so the dialogs and intents the
 * tap causes are ready for the assertions. Tests that talk to a printer open a FakePrinter through
 * AppTestSupport and raise the static PortSelectFra.isConnected flag. tearDown lowers that flag
 * and closes any printer, since static state would otherwise carry into the next test.
 */
package com.melvivia.printer.views.PrinterSetting;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.FirstEnterApp;
import com.melvivia.printer.views.MainInterface.MainActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.PrinterSetting.UdpSet.UdpSetActivity;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The printer settings tab (page 2 of MainActivity): its rows, and the Bluetooth and USB dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSetSelectActivityTest {
    private MainActivity main;
    private ListView rows;
    private FakePrinter printer;

    @Before
    public void setUp() {
        // Resets the static FirstEnterApp.shared before the activity is built, so no value left by
        // an earlier test is seen.
        FirstEnterApp.shared = null;
        // The "num" extra of 2 selects the page MainActivity shows first; setup runs create, start
        // and resume in one call.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("num", 2)).setup().get();
        // Draining the looper lets the fragment transactions finish, so getFragments below already
        // holds the settings tab.
        shadowOf(Looper.getMainLooper()).idle();
        // Scans the attached fragments for the settings tab; if none matches, rows stays null and
        // every click would throw.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PrinterSetSelectActivity) {
                rows = f.getView().findViewById(R.id.lsv_set_port);
            }
        }
    }

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    private void click(int row) {
        // The row view is taken from the adapter so performItemClick gets a real child; position
        // and id are both the row index.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachRowOpensItsScreen() {
        // Indexed by row. A null marks rows 0 (Bluetooth) and 4 (USB), which open a dialog rather
        // than a screen, so the loop skips them.
        Class<?>[] screens = {null, WifiSet.class, LanSetActivity.class, UdpSetActivity.class, null,
                queueFunction.class, queueEditSet.class, alarmset.class, PrintSetSelect.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                click(i);
                // getNextStartedActivity removes the intent it returns, so each check sees only
                // the screen started by the click just made.
                assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void usbModeIsSentAndTheBluetoothFrameIsWithheld() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        // The settings screens check this static flag before sending; it is lowered again in
        // tearDown.
        PortSelectFra.isConnected = true;

        // USB mode: the frames are blank in this commit, so the printer gets no bytes, but the send succeeds.
        click(4);
        // Row 4 shows a list dialog, and item 0 is the mode that gets sent.
        AlertDialog usb = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(usb).clickOnItem(0);
        // The send runs off the main thread, so waitFor polls until the restart toast appears;
        // only then is the empty byte count meaningful.
        waitFor(() -> main.getString(R.string.willRestart).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, printer.received().length);

        // Bluetooth name and PIN: the frame's charset name is blank, so building it fails and nothing is sent.
        ShadowToast.reset();
        click(0);
        AlertDialog bt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) bt.findViewById(R.id.editText1_bt)).setText("Printer-1");
        ((EditText) bt.findViewById(R.id.editText2_bt)).setText("1234");
        bt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pause gives background send work time to run before the looper is drained, so a late
        // toast or byte would still be caught.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // No toast at all, neither success nor failure, and zero bytes received, show that the
        // Bluetooth frame never went out.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, printer.received().length);
    }

    @Test
    public void withoutAPrinterItAsksToConnect() {
        // No printer is connected here: isConnected keeps the false value that tearDown leaves.
        click(4);
        // Item 1 of the USB dialog checks the connection first and toasts plsConPrinter at once,
        // so no waiting is needed.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(main.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());
    }
}
