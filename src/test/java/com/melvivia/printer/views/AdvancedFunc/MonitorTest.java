/*
 * Tests the network status monitor, which opens its own socket to the typed address. open builds
 * the activity, picks a port item in the spinner, types the loopback address and presses open. It
 * keeps the controller, which tearDown destroys before it closes the fake printer. Each test must
 * therefore call open and assign printer. The tests check the checkboxes and the top bar's state
 * text.
 */
package com.melvivia.printer.views.AdvancedFunc;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Advanced tab, row 0: the network status monitor on its own socket to the typed address. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private FakePrinter printer;
    /**
     * Kept so tearDown can destroy the screen. It is null, and tearDown fails, if a test never
     * calls open.
     */
    private ActivityController<monitor> controller;

    @After
    public void tearDown() {
        controller.destroy();
        printer.close();
        PortSelectFra.isConnected = false;
    }

    /**
     * portItem is the spinner index. As these tests use it, item 1 reaches the fake printer on
     * 9100 and item 0 is the status port where nothing listens.
     */
    private monitor open(int portItem) {
        controller = Robolectric.buildActivity(monitor.class,
                new Intent(RuntimeEnvironment.getApplication(), monitor.class)).setup();
        monitor activity = controller.get();
        ((Spinner) activity.findViewById(R.id.spinner_netmonitioner)).setSelection(portItem);
        ((EditText) activity.findViewById(R.id.ipAddress)).setText("127.0.0.1");
        activity.findViewById(R.id.open_port).performClick();
        return activity;
    }

    /**
     * The monitor state is read from the text of the top bar's right button, for example
     * "Monitoring" or "Unmonitored".
     */
    private static String state(monitor activity) {
        return ((TopBar) activity.findViewById(R.id.topbar_pos_netmonitior)).getRightButton().getText().toString();
    }

    @Test
    public void showsTheStatusThePrinterReportsUntilClosed() throws Exception {
        printer = new FakePrinter(9100);
        // Paper out (byte 0 bit 6), cover open (byte 1 bit 3), cutting (byte 2 bits 2-3).
        printer.setGreeting(new byte[]{0x40, 0x08, 0x0C, 0x00});
        printer.start();
        monitor activity = open(1);
        // The toast is set when open is clicked, before any status arrives.
        assertEquals(activity.getString(R.string.connetport2), ShadowToast.getTextOfLatestToast());

        CheckBox connected = activity.findViewById(R.id.CheckBox10_netmo);
        CheckBox paperOut = activity.findViewById(R.id.CheckBox6_netmo);
        // The paper-out box is the signal that the greeting was parsed. The boxes read after it
        // were set from the same four bytes.
        waitFor(paperOut::isChecked);
        assertTrue(connected.isChecked());
        assertEquals("Monitoring", state(activity));
        // The top bar's two buttons show at a button's text size.
        TopBar bar = activity.findViewById(R.id.topbar_pos_netmonitior);
        // Compared with a freshly built Button's default text size, with zero tolerance.
        assertEquals(new Button(activity).getTextSize(), ((Button) bar.getChildAt(0)).getTextSize(), 0f);
        assertEquals(new Button(activity).getTextSize(), bar.getRightButton().getTextSize(), 0f);
        assertTrue(((CheckBox) activity.findViewById(R.id.CheckBox7_netmo)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.CheckBox9_netmo)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.CheckBox5_netmo)).isChecked());

        // Closing must uncheck the connected box and also clear the status boxes, as the paper-out
        // check shows.
        activity.findViewById(R.id.close_port).performClick();
        waitFor(() -> !connected.isChecked());
        assertEquals("Unmonitored", state(activity));
        assertFalse(((CheckBox) activity.findViewById(R.id.CheckBox6_netmo)).isChecked());
    }

    @Test
    public void freesTheAppsPrinterFirstAndARefusedConnectionStaysUnmonitored() throws Exception {
        // The app's own connection is set up first: a connected fake printer, the static flag and
        // a static button.
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        PortSelectFra.btn_con = new ButtonBgUi(RuntimeEnvironment.getApplication());
        // Nothing listens on the status port (item 0, 4000).
        monitor activity = open(0);
        // Opening the monitor must clear the app's connection flag, even though its own connect to
        // port 4000 is refused.
        waitFor(() -> !PortSelectFra.isConnected);

        // Polls through waitFor until 1.5 s have passed, giving the refused connect time to
        // report. The screen must still be unmonitored after that.
        long refusedBy = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > refusedBy);
        assertEquals("Unmonitored", state(activity));
        assertFalse(((CheckBox) activity.findViewById(R.id.CheckBox10_netmo)).isChecked());
    }

    @Test
    public void monitorsTheNewConnectionAfterOpeningAgainOrComingBack() throws Exception {
        printer = new FakePrinter(9100);
        // With byte 0 at 0x40, paper-out is set on the first connection; the wait below proves
        // that connection was read.
        printer.setGreeting(new byte[]{0x40, 0x00, 0x00, 0x00});
        printer.start();
        monitor activity = open(1);
        waitFor(((CheckBox) activity.findViewById(R.id.CheckBox6_netmo))::isChecked);

        // Cover open (byte 0 bit 3) on the next connection.
        printer.setGreeting(new byte[]{0x08, 0x00, 0x00, 0x00});
        // Pressing open again on the same screen makes a new connection, which receives the new
        // greeting.
        activity.findViewById(R.id.open_port).performClick();
        waitFor(((CheckBox) activity.findViewById(R.id.CheckBox3_netmo))::isChecked);

        // A new activity built after destroy must connect again and read the current greeting.
        controller.destroy();
        waitFor(((CheckBox) open(1).findViewById(R.id.CheckBox3_netmo))::isChecked);
    }
}
