/*
 * Robolectric tests that drive the NV logo screen through its buttons and compare the exact bytes
 * a fake printer receives. Each test opens the screen as its menu row would. The printing tests
 * also take a FakePrinter from AppTestSupport and set the static PortSelectFra.isConnected flag,
 * and tearDown undoes both. pickPicture stands in for the gallery with a 16 x 8 PNG, black on its
 * left half, whose pixels the expected image bytes are built from. Native graphics mode gives the
 * Bitmap calls real pixels, which those byte checks depend on.
 */
package com.melvivia.printer.views.ThermalPrint;

import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.bytes;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.hex;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.openFromMenu;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.png;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.repeat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Menu row 3: the NV (flash) logo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosNvActivityTest {
    /**
     * Stays null in tests that never connect, which is why tearDown checks it before closing.
     */
    private FakePrinter printer;

    @After
    public void tearDown() {
        // isConnected is static, so without this reset a connected state would leak into the next
        // test, such as the one expecting the connect prompt.
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    // Taps Open and answers the gallery with a 16 x 8 picture, black on its left half.
    private static void pickPicture(PosNvActivity screen) throws Exception {
        // With 8 rows the image is one byte tall, so it becomes 16 column bytes: 8 black columns
        // as 0xFF, then 8 white ones as 0x00.
        File picture = png("logo.png", 16, 8);
        screen.findViewById(R.id.btn_dk).performClick();
        // The same Intent must go back to receiveResult so the shadow can match the result to the
        // screen's pending request.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void aPickedPictureIsDownloadedAsNvImageOneAndPrintedInTheChosenMode() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        PosNvActivity screen = openFromMenu(PosNvActivity.class);
        pickPicture(screen);

        ((EditText) screen.findViewById(R.id.logoWidth_editText)).setText("2");
        // The download only starts once the width field holds 2, that is 2 x 8 = 16 dots, matching
        // the picture.
        screen.findViewById(R.id.btn_xz).performClick();
        // ESC @, FS q 1 image: 2 x 8 dots wide, 1 x 8 high; 16 columns of 1 byte (8 black, 8 white)
        byte[] download = bytes(0x1B, 0x40, 0x1C, 0x71, 1, 2, 0, 1, 0, repeat(8, 0xFF), repeat(8, 0x00));
        // awaitBytes waits up to 5000 ms for that many bytes; comparing hex strings gives a
        // readable byte-by-byte diff on failure.
        assertEquals(hex(download), hex(printer.awaitBytes(download.length, 5000)));

        screen.findViewById(R.id.radio1).performClick();
        screen.findViewById(R.id.che_qz).performClick();
        screen.findViewById(R.id.btn_dy).performClick();
        // ESC a 1, FS p 1 49 (double width), LF, GS V 1 (partial cut)
        byte[] print = bytes(download, 0x1B, 0x61, 1, 0x1C, 0x70, 1, 0x31, 0x0A, 0x1D, 0x56, 1);
        // The expected bytes begin with the download because awaitBytes reports everything
        // received so far, not just the bytes sent by the print button.
        assertEquals(hex(print), hex(printer.awaitBytes(print.length, 5000)));
    }

    @Test
    public void clearRedefinesTheLogoBlankAndSaveWritesThePicture() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        PosNvActivity screen = openFromMenu(PosNvActivity.class);
        pickPicture(screen);

        screen.findViewById(R.id.btn_qc).performClick();
        // A blank image 1 x 8 dots wide and 1 x 8 high: 8 column bytes, all zero, with no ESC @ in
        // front, unlike the download.
        byte[] clear = bytes(0x1C, 0x71, 1, 1, 0, 1, 0, repeat(8, 0));
        assertEquals(hex(clear), hex(printer.awaitBytes(clear.length, 5000)));

        screen.findViewById(R.id.btn_save).performClick();
        // The Save button opens a name prompt; the latest dialog is that prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_et)).setText("shop-logo");
        dialog.findViewById(R.id.input_confirm).performClick();
        // The file lands under the Config.RootFilePath set by openFromMenu, with .jpg added to the
        // typed name; a non-zero length shows picture data was written.
        assertTrue(new File(Config.RootFilePath + "/melvivia/image/thermal/nvlogo/shop-logo.jpg").length() > 0);
    }

    @Test
    public void printingWithoutAPrinterAsksToConnect() {
        // No printer is attached here, and isConnected still holds the false left by tearDown.
        PosNvActivity screen = openFromMenu(PosNvActivity.class);

        screen.findViewById(R.id.btn_dy).performClick();
        assertEquals("请连接打印机！", ShadowToast.getTextOfLatestToast());
    }
}
