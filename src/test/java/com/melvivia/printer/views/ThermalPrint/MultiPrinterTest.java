/*
 * Tests printing one text to several network printers, with two FakePrinter servers standing in
 * for them. start() makes each answer GS I 2 with the byte 0x02 and starts it before the screen
 * opens. add() types a "host:port" address and waits until the list grows or a failure toast
 * naming that address appears. Each printer's received stream is cumulative, so later expectations
 * include earlier jobs.
 */
package com.melvivia.printer.views.ThermalPrint;

import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.bytes;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.hex;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.openFromMenu;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.ThermalPrint.MultiPrinter.MultiPrinterActivity;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Several printers: two network printers added by address, one text printed on both, one taken
 * off the list. (Its menu row, services_child[8], is not in ThermalPrintSelect's list yet.)
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPrinterTest {
    // Each printer answers the type query GS I 2 with a type ID.
    private final FakePrinter first = new FakePrinter(0);
    /**
     * Port 0: each fake printer listens on a free port, read back with getPort when its address is
     * typed.
     */
    private final FakePrinter second = new FakePrinter(0);

    @After
    public void tearDown() {
        first.close();
        second.close();
    }

    @Test
    public void oneTextIsPrintedOnEveryPrinterAdded() throws Exception {
        MultiPrinterActivity screen = start();
        ListView list = screen.findViewById(R.id.lv_printers);
        add(screen, "127.0.0.1:" + first.getPort());
        add(screen, "127.0.0.1:" + second.getPort());
        assertEquals(2, list.getCount());

        ((EditText) screen.findViewById(R.id.et_multi_text)).setText("Order 17");
        screen.findViewById(R.id.btn_multi_print).performClick();

        // after the type query: ESC @, the text, LF
        byte[] expected = bytes(0x1D, 0x49, 0x02, 0x1B, 0x40, "Order 17", 0x0A);
        // 14 bytes: the 3-byte type query, ESC @ (2), "Order 17" (8) and LF (1); both printers
        // must show the same stream.
        assertEquals(hex(expected), hex(first.awaitBytes(expected.length, 5000)));
        assertEquals(hex(expected), hex(second.awaitBytes(expected.length, 5000)));

        // the first one taken off: the next text goes to the second only
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_remove_printer).performClick();
        // Waits until the list shows a single row before printing again.
        AppTestSupport.waitFor(() -> list.getCount() == 1);
        ((EditText) screen.findViewById(R.id.et_multi_text)).setText("Order 18");
        screen.findViewById(R.id.btn_multi_print).performClick();
        byte[] more = bytes(expected, 0x1B, 0x40, "Order 18", 0x0A);
        assertEquals(hex(more), hex(second.awaitBytes(more.length, 5000)));
        // The first printer's stream is unchanged: nothing of "Order 18" reached it.
        assertEquals(hex(expected), hex(first.received()));
    }

    @Test
    public void anAddressIsNeededAPrinterThatAnswersAndTextToPrint() throws Exception {
        MultiPrinterActivity screen = start();

        screen.findViewById(R.id.btn_multi_print).performClick();
        assertEquals(screen.getString(R.string.multi_no_printer), ShadowToast.getTextOfLatestToast());

        add(screen, "");
        // An empty address is refused at once with contentNull, which is why add() does not wait
        // for it.
        assertEquals(screen.getString(R.string.contentNull), ShadowToast.getTextOfLatestToast());

        String closed = "127.0.0.1:" + second.getPort();
        // The port is closed before adding, so the connection fails and the toast is the failure
        // message followed by the address.
        second.close();
        add(screen, closed);
        AppTestSupport.waitFor(() -> (screen.getString(R.string.multi_add_failed) + closed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_printers)).getCount());

        add(screen, "127.0.0.1:" + first.getPort());
        screen.findViewById(R.id.btn_multi_print).performClick();
        // With a printer listed but no text typed, printing is refused with contentNull, the same
        // message as for an empty address.
        assertEquals(screen.getString(R.string.contentNull), ShadowToast.getTextOfLatestToast());
    }

    private MultiPrinterActivity start() throws Exception {
        for (FakePrinter p : Arrays.asList(first, second)) {
            p.setReply(new byte[]{0x02});
            p.start();
        }
        return openFromMenu(MultiPrinterActivity.class);
    }

    private static void add(MultiPrinterActivity screen, String address) {
        ListView list = screen.findViewById(R.id.lv_printers);
        // The count before the click lets the wait notice a new row.
        int before = list.getCount();
        ((EditText) screen.findViewById(R.id.et_printer_ip)).setText(address);
        screen.findViewById(R.id.btn_add_printer).performClick();
        // && binds tighter than ||: the wait ends when a row was added, or when the latest toast
        // exists and ends with this address.
        if (!address.isEmpty()) {
            // added, or the failure said
            AppTestSupport.waitFor(() -> list.getCount() > before || ShadowToast.getTextOfLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().endsWith(address));
        }
    }
}
