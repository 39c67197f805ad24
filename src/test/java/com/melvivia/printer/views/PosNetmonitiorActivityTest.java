/*
 * Runs PosNetmonitiorActivity against a FakePrinter listening on port 9100 on the loopback
 * address. Opening the port makes the screen connect, read the printer's three greeting bytes and
 * tick one checkbox per status bit. Closing the port clears the shared PortSelectFra.isConnected
 * flag again. The test points the static PortSelectFra.ip at the fake printer, and tearDown puts
 * back the value saved in the field, destroys the activity and closes the printer.
 */
package com.melvivia.printer.views;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The older network status monitor (AdvancedFunc/monitor is the one the Advanced tab opens): it
 * connects the app's own printer link to the connect tab's address and shows the status it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PosNetmonitiorActivityTest {
    private FakePrinter printer;
    private ActivityController<PosNetmonitiorActivity> controller;
    /**
     * This is read when the test object is built, before the test overwrites PortSelectFra.ip, so
     * tearDown can restore it.
     */
    private final String ip = PortSelectFra.ip;

    @After
    public void tearDown() {
        controller.destroy();
        printer.close();
        PortSelectFra.isConnected = false;
        // PortSelectFra.ip is static and shared with other tests, so the loopback address must not
        // leak into them.
        PortSelectFra.ip = ip;
    }

    @Test
    public void showsTheStatusThePrinterSendsAndCloseDisconnects() throws Exception {
        printer = new FakePrinter(9100);
        // Paper out (byte 0 bit 6), cover open (byte 1 bit 3), cutting (byte 2 bits 2-3).
        printer.setGreeting(new byte[]{0x40, 0x08, 0x0C});
        // The fake printer must be listening before the screen tries to connect on open_port.
        printer.start();
        // This points the screen's connection at the fake printer on this machine.
        PortSelectFra.ip = "127.0.0.1";
        // A fresh ButtonBgUi is placed in the static PortSelectFra.btn_con before the screen is
        // built.
        PortSelectFra.btn_con = new ButtonBgUi(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(PosNetmonitiorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PosNetmonitiorActivity.class)).setup();
        PosNetmonitiorActivity screen = controller.get();
        CheckBox received = screen.findViewById(R.id.checkbox10_netmo);
        // Before the port is opened, no status has been received, so the received box starts
        // unticked.
        assertFalse(received.isChecked());

        screen.findViewById(R.id.open_port).performClick();
        CheckBox paperOut = screen.findViewById(R.id.checkbox6_netmo);
        // The status arrives on another thread, so the test waits for the paper-out box; once it
        // is ticked, the other boxes from the same bytes have been set too.
        waitFor(paperOut::isChecked);
        assertTrue(PortSelectFra.isConnected);
        assertTrue(received.isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkbox7_netmo)).isChecked());
        assertTrue(((CheckBox) screen.findViewById(R.id.checkbox9_netmo)).isChecked());
        // Box 5 stays unticked because the greeting sets none of the bits that box shows.
        assertFalse(((CheckBox) screen.findViewById(R.id.checkbox5_netmo)).isChecked());

        screen.findViewById(R.id.close_port).performClick();
        // Closing happens off the UI thread as well, so the test polls until the shared flag
        // drops.
        waitFor(() -> !PortSelectFra.isConnected);
    }
}
