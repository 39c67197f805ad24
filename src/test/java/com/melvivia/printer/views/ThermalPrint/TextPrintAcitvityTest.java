/*
 * Drives the text printing screen against a fake network printer. It checks three cases: typed
 * text arrives as an initialise command followed by the text, text passed in through an extra
 * fills the field, and toasts report empty text or no connection. PortSelectFra.isConnected is a
 * static flag shared by every test in the run, so any test that sets it relies on tearDown to
 * clear it.
 */
package com.melvivia.printer.views.ThermalPrint;

import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.bytes;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.hex;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.openFromMenu;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Menu row 0: text printing. */
@RunWith(RobolectricTestRunner.class)
public class TextPrintAcitvityTest {
    /**
     * Only the printing test creates one; tearDown closes it when it is set.
     */
    private FakePrinter printer;

    @After
    public void tearDown() {
        // The flag is static and outlives the test, so it is reset to keep the next test
        // unconnected.
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void typedTextIsPrintedAsText() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        // Sets the app's connected flag as well as starting a printer. The last test shows the
        // screen refuses to print while this flag is false.
        PortSelectFra.isConnected = true;
        TextPrintAcitvity screen = openFromMenu(TextPrintAcitvity.class);

        ((EditText) screen.findViewById(R.id.et_text)).setText("Total 12.50\nThanks");
        screen.findViewById(R.id.btn_print_text).performClick();

        // Expected bytes are 1B 40 (ESC @), then the text with its own newline, then a closing
        // 0x0A. awaitBytes waits up to 5000 ms for that many bytes, and comparing hex strings
        // gives a readable diff.
        byte[] expected = bytes(0x1B, 0x40, "Total 12.50\nThanks", 0x0A);
        assertEquals(hex(expected), hex(printer.awaitBytes(expected.length, 5000)));
    }

    @Test
    public void aTextFileFromFilePrintShowsInTheField() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextPrintAcitvity.class);
        // The "fileType" extra carries the text itself, which the screen copies into the field on
        // start.
        intent.putExtra("fileType", "line 1\nline 2");
        TextPrintAcitvity screen = Robolectric.buildActivity(TextPrintAcitvity.class, intent).setup().get();

        assertEquals("line 1\nline 2", ((EditText) screen.findViewById(R.id.et_text)).getText().toString());
    }

    @Test
    public void emptyTextOrNoPrinterIsSaid() {
        TextPrintAcitvity screen = openFromMenu(TextPrintAcitvity.class);

        // No printer is connected for either click. The empty field therefore gives contentNull
        // first, which shows the empty check runs before the connection check.
        screen.findViewById(R.id.btn_print_text).performClick();
        assertEquals(screen.getString(R.string.contentNull), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_text)).setText("hello");
        screen.findViewById(R.id.btn_print_text).performClick();
        assertEquals(screen.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());
    }
}
