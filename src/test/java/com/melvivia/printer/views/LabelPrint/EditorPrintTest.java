/*
 * Checks what the editor sends to the printer. With a connected FakePrinter and
 * PortSelectFra.isConnected set, the top bar's right button sends SIZE, GAP, CLS, one BITMAP of
 * the whole label, and PRINT with the copy count. The tests then wait for the bytes and the toast.
 * Without a connection the same button starts MainActivity in label mode, and once that screen
 * connects and closes, printing goes through. The static connection flags and the printer are
 * cleared after each test.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.newLabel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.FirstEnterApp;
import com.melvivia.printer.views.MainInterface.MainActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Job 5: the label is printed as one TSPL bitmap; without a printer the connect screen opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorPrintTest {
    /**
     * Set only by the tests that connect; tearDown closes it when present.
     */
    private FakePrinter printer;

    @After
    public void tearDown() {
        // These static flags outlive a test, so they are reset to keep later tests from seeing a
        // connected port.
        PortSelectFra.isConnected = false;
        MainActivity.cantClosePort = false;
        if (printer != null) {
            printer.close();
        }
    }

    /** SIZE, GAP, CLS, BITMAP of a 40 x 30 mm label at 8 dots/mm (40 bytes x 240 rows), PRINT. */
    static byte[] expectHead(String size, String paper) {
        // At 8 dots/mm the 40 mm width is 320 dots, or 40 bytes per row, and the 30 mm height is
        // 240 rows. The bitmap bytes follow this head directly.
        return ("SIZE " + size + "\r\n" + paper + "\r\nCLS\r\nBITMAP 0,0,40,240,0,").getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Printing is started by the right button of the editor's top bar.
     */
    static void print(LabelPrintActivity editor) {
        ((TopBar) editor.findViewById(R.id.topbar_LablePrint)).getRightButton().performClick();
    }

    @Test
    public void theLabelGoesAsSizeGapClsBitmapAndPrintWithTheTypedCopies() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        LabelPrintActivity editor = newLabel("40", "30");
        PortSelectFra.isConnected = true;
        editor.findViewById(R.id.btn2).performClick();
        ((EditText) editor.findViewById(R.id.LabelRep)).setText("2");
        shadowOf(Looper.getMainLooper()).idle();
        print(editor);

        byte[] head = expectHead("40 mm,30 mm", "GAP 3 mm,0 mm");
        byte[] tail = "\nPRINT 2\r\n".getBytes(StandardCharsets.US_ASCII);
        // The expected length is the head, plus 40 * 240 = 9600 bitmap bytes, plus the tail.
        // awaitBytes waits up to 5000 ms for that many bytes.
        int total = head.length + 40 * 240 + tail.length;
        byte[] got = printer.awaitBytes(total, 5000);
        assertEquals(total, got.length);
        assertEquals(new String(head, StandardCharsets.US_ASCII), new String(got, 0, head.length, StandardCharsets.US_ASCII));
        assertEquals(new String(tail, StandardCharsets.US_ASCII), new String(got, total - tail.length, tail.length, StandardCharsets.US_ASCII));
        // The QR code at the top left prints black (0 bits); the empty bottom right stays white.
        byte[] dots = Arrays.copyOfRange(got, head.length, head.length + 40 * 240);
        // zeroBits over the first 40 * 80 = 3200 bytes counts the black dots in the top 80 rows,
        // where the QR code lies.
        assertTrue(zeroBits(dots, 0, 40 * 80) > 0);
        // Offset 40 * 239 + 30 is byte 30 of the last row. Its last 10 bytes cover the rightmost
        // 80 dots, which must hold no zero bits.
        assertEquals(0, zeroBits(dots, 40 * 239 + 30, 10));
        // The success toast is polled for until it shows the PrintLabelSucceed text.
        waitFor(() -> editor.getString(R.string.PrintLabelSucceed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutAPrinterTheConnectScreenOpensInLabelModeAndTheLabelPrintsOnceConnected() throws Exception {
        LabelPrintActivity editor = newLabel("40", "30");
        TopBar topBar = editor.findViewById(R.id.topbar_LablePrint);
        // Without a connection, the print button's caption reads PrinterNotConnected.
        assertEquals(editor.getString(R.string.PrinterNotConnected), topBar.getRightButton().getText().toString());
        print(editor);
        Intent connect = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), connect.getComponent().getClassName());
        // The connect screen is opened with Labelprintactivity set to 2, the label mode checked
        // below.
        assertEquals(2, connect.getIntExtra("Labelprintactivity", 0));

        FirstEnterApp.shared = null;
        // MainActivity is built from the very intent the editor started, so it reads the same
        // extra.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, connect).setup();
        // In label mode the alphaIndicator view is hidden and MainActivity.labelEdit is set.
        assertEquals(View.GONE, main.get().findViewById(R.id.alphaIndicator).getVisibility());
        assertTrue(MainActivity.labelEdit);
        // What the connect tab does on a successful connection, then back to the editor: leaving
        // the connect screen keeps the port open for the label.
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        // MainActivity is destroyed while connected, and the print below only succeeds if the port
        // stays open.
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        print(editor);
        byte[] head = expectHead("40 mm,30 mm", "GAP 3 mm,0 mm");
        // Only the head is awaited here; the bitmap content is covered by the first test.
        byte[] got = printer.awaitBytes(head.length, 5000);
        assertEquals(new String(head, StandardCharsets.US_ASCII), new String(got, 0, head.length, StandardCharsets.US_ASCII));
    }

    @Test
    public void copiesThatAreNoNumberSendNothingAndSaySo() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        LabelPrintActivity editor = newLabel("40", "30");
        PortSelectFra.isConnected = true;
        ((EditText) editor.findViewById(R.id.LabelRep)).setText("");
        print(editor);

        waitFor(() -> editor.getString(R.string.PrintLabelFailed).equals(ShadowToast.getTextOfLatestToast()));
        // An empty copy count is refused before anything is sent: the failure toast shows and the
        // printer received 0 bytes.
        assertEquals(0, printer.received().length);
    }

    /**
     * Counts the zero bits in length bytes starting at from; each byte adds 8 minus its set bits,
     * so 0x0F adds 4 and 0xFF adds 0. Masking with 0xFF stops a negative byte from sign-extending
     * into extra set bits.
     */
    static int zeroBits(byte[] data, int from, int length) {
        int n = 0;
        for (int i = from; i < from + length; i++) {
            n += 8 - Integer.bitCount(data[i] & 0xFF);
        }
        return n;
    }
}
