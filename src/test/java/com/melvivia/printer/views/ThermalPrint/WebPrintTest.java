/*
 * Exercises the web print screen against a fake printer. It covers the raster bytes for the
 * captured page, raster width following the saved paper width, saving the capture as a JPEG, the
 * back-to-top button, and the double back press. The page size comes from ShadowLoadedWebView's
 * fixed 1080 x 1600 content. The static connected flag is cleared in tearDown after each test.
 */
package com.melvivia.printer.views.ThermalPrint;

import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.hex;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.oss.app.Config;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * Menu row 5: web page printing. Robolectric's WebView fetches nothing and has no size, so the
 * page is the one ShadowLoadedWebView stands in for (white, a black bar on top); the public
 * address the screen names is only recorded, never fetched.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = ShadowLoadedWebView.class)
public class WebPrintTest {
    /**
     * Set only by tests that need a printer; tearDown closes it when it is set.
     */
    private FakePrinter printer;

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void thePageIsPrintedAsARasterImageThenCut() throws Exception {
        // Both a running printer and the app's connected flag are needed before the print click
        // sends anything.
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        webPrint screen = openFromMenu(webPrint.class);
        // The shadow records the address passed to loadUrl without fetching it.
        assertEquals("http://www.google.com", shadowOf((android.webkit.WebView) screen.findViewById(R.id.wView)).getLastLoadedUrl());
        // an http page may load at all
        assertTrue((screen.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);

        screen.findViewById(R.id.web_print).performClick();

        // The first 10 bytes are ESC @ (2 bytes) and the GS v 0 header (8 bytes).
        byte[] head = printer.awaitBytes(10, 5000);
        // ESC @, GS v 0: the 1080 x 1600 page scaled to 576 dots (72 bytes) x 853 rows; then the
        // cut and feed GS V 66 0, LF LF
        assertEquals("1B 40 1D 76 30 00 48 00 55 03", hex(Arrays.copyOf(head, 10)));
        // 10 header bytes, 72 * 853 = 61416 raster bytes, and 7 trailing bytes make 61433.
        int length = 10 + 72 * 853 + 7;
        AppTestSupport.waitFor(() -> printer.received().length >= length);
        byte[] got = printer.received();
        assertEquals(length, got.length);
        // the black bar on top (100 px, 53 rows once scaled) and white below it
        assertEquals("FF FF FF", hex(Arrays.copyOfRange(got, 10, 13)));
        assertEquals("00 00 00", hex(Arrays.copyOfRange(got, 10 + 72 * 60, 10 + 72 * 60 + 3)));
        // The last 7 bytes are the cut, two line feeds, and a final 00.
        assertEquals("1D 56 42 00 0A 0A 00", hex(Arrays.copyOfRange(got, length - 7, length)));
        // The screen's literal success toast.
        assertEquals("Send Data Successed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onANarrowerPaperTheRasterIsAsWideAsThePaper() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        webPrint screen = openFromMenu(webPrint.class);
        // The width is saved after the screen opened and still takes effect, so the screen reads
        // it when printing.
        ReceiptScreens.paperWidth("58");

        screen.findViewById(R.id.web_print).performClick();
        // 58 mm = 464 dots, 58 bytes a row
        assertEquals("1B 40 1D 76 30 00 3A 00", hex(Arrays.copyOf(printer.awaitBytes(10, 5000), 8)));
    }

    @Test
    public void savingWritesTheCaptureAsAJpegUnderTheNameTyped() {
        webPrint screen = openFromMenu(webPrint.class);

        // The save button opens an input dialog; the name typed becomes the file name with .jpg
        // added in the webimage folder.
        screen.findViewById(R.id.web_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_et)).setText("menu");
        dialog.findViewById(R.id.input_confirm).performClick();

        File saved = new File(Config.RootFilePath + "/melvivia/image/thermal/webimage/menu.jpg");
        assertTrue(saved.length() > 0);
        // Confirming closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backToTopShowsWhileScrolledDownAndScrollsUp() {
        webPrint screen = openFromMenu(webPrint.class);
        View wView = screen.findViewById(R.id.wView);
        View top = screen.findViewById(R.id.btn_icon);

        // Scrolled to 300 px, the button shows. It is still visible at 100 px, and only the click,
        // which scrolls to 0, hides it here.
        wView.setScrollY(300);
        assertEquals(View.VISIBLE, top.getVisibility());
        wView.setScrollY(100);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        assertEquals(0, wView.getScrollY());
        assertEquals(View.GONE, top.getVisibility());
    }

    @Test
    public void backTwiceLeavesAndWithoutAPrinterNothingIsSent() throws Exception {
        // A printer is running but the connected flag stays false, so the print click must not
        // send anything.
        printer = AppTestSupport.connectedPrinter();
        webPrint screen = openFromMenu(webPrint.class);

        screen.findViewById(R.id.web_print).performClick();
        // The first back press only warns with a toast; the second finishes the screen.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.tapAgainQuit), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Nothing has reached the printer, because the print click came while the app's connected
        // flag was false.
        AppTestSupport.waitFor(() -> true);
        assertEquals(0, printer.received().length);
    }
}
