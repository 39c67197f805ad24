/*
 * Opens the queue ticket settings, queue texts and LED alarm screens as standalone activities,
 * then checks what each button sends to a FakePrinter. setUp connects a FakePrinter and sets the
 * static PortSelectFra.isConnected flag that the screens check before sending. tearDown clears the
 * flag and closes the printer. Each test opens its screen with open, types into the fields and
 * clicks, then reads the printer's bytes through awaitBytes or received.
 */
package com.melvivia.printer.views.PrinterSetting;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tab rows 5-7: queue ticket settings, queue ticket texts and the LED alarm. */
@RunWith(RobolectricTestRunner.class)
public class QueueSettingsTest {
    private FakePrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
    }

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        printer.close();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        // An explicit component intent plus setup brings the activity to resumed, so its views can
        // be found and clicked at once.
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    @Test
    public void queueFunctionFramesAreWithheldSoBothButtonsStop() {
        Activity queue = open(queueFunction.class);
        ((EditText) queue.findViewById(R.id.textInitialNo)).setText("1");
        // Both frames are built in an empty array (content withheld in this commit).
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> queue.findViewById(R.id.setAll).performClick());
        // Each click throws synchronously while building its frame, before any write, which is why
        // the printer's received buffer is still empty.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> queue.findViewById(R.id.setDateTime).performClick());
        assertEquals(0, printer.received().length);
    }

    @Test
    public void queueFunctionRefusesAnEmptyInitialNumber() {
        Activity queue = open(queueFunction.class);
        // With textInitialNo left empty, setAll refuses and toasts SetFailed, so it does not reach
        // the throw seen in the test above.
        queue.findViewById(R.id.setAll).performClick();
        assertEquals(queue.getString(R.string.SetFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queueEditSendsTheTicketTexts() throws Exception {
        Activity edit = open(queueEditSet.class);
        ((EditText) edit.findViewById(R.id.et_queue_title)).setText("Bank");
        ((EditText) edit.findViewById(R.id.et_queue_footer)).setText("Wait");
        edit.findViewById(R.id.btn_queue_edit_set).performClick();
        // Title and footer are each GBK-encoded and zero-terminated: 4 + 1 + 4 + 1 = 10 bytes, and
        // awaitBytes waits up to 3000 ms for that count.
        assertArrayEquals("Bank\0Wait\0".getBytes("GBK"), printer.awaitBytes(10, 3000));
        // The success toast follows the send on another path, so it is polled rather than read
        // straight away.
        waitFor(() -> edit.getString(R.string.SetSuccess).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alarmSendsItsChoice() throws Exception {
        Activity alarm = open(alarmset.class);
        ((Spinner) alarm.findViewById(R.id.spinner_alarm)).setSelection(1);
        alarm.findViewById(R.id.btn_alarm_set).performClick();
        // Spinner position 1 arrives as the single byte 1, so the frame is the selected index
        // itself.
        assertArrayEquals(new byte[]{1}, printer.awaitBytes(1, 3000));
    }

    @Test
    public void withoutAPrinterTheyAskToConnect() {
        // Lowering the flag after setUp makes both screens refuse before sending, even though the
        // FakePrinter is still listening.
        PortSelectFra.isConnected = false;
        Activity edit = open(queueEditSet.class);
        edit.findViewById(R.id.btn_queue_edit_set).performClick();
        assertEquals(edit.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());
        Activity alarm = open(alarmset.class);
        alarm.findViewById(R.id.btn_alarm_set).performClick();
        assertEquals(alarm.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());
    }
}
