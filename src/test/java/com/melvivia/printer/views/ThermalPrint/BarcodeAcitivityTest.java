/*
 * Checks the barcode screen's ESC/POS output against a FakePrinter, with the screen opened through
 * the main menu by openFromMenu. Printing tests get a connected printer from AppTestSupport and
 * set the static PortSelectFra.isConnected; tearDown clears the flag and closes the printer. Typed
 * content is rendered into a preview by button_ok before printing. awaitBytes returns everything
 * the printer has received so far, so each later expectation repeats the earlier bytes.
 */
package com.melvivia.printer.views.ThermalPrint;

import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.bytes;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.hex;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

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

/** Menu row 1: barcode printing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeAcitivityTest {
    private FakePrinter printer;

    @After
    public void tearDown() {
        // The flag is static, so leaving it true would make the next test's screen believe a
        // printer is attached.
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void theChosenTypeIsPrintedWithGsKAndTheCutButtonCuts() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        BarcodeAcitivity screen = openFromMenu(BarcodeAcitivity.class);

        ((Spinner) screen.findViewById(R.id.spinner_barcode)).setSelection(2);
        // The spinner's selection callback runs from the main looper; idling it lets the
        // description label update before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getResources().getStringArray(R.array.barReq)[2],
                ((TextView) screen.findViewById(R.id.textView_barcode_tsc)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText)).setText("123456789012");
        screen.findViewById(R.id.button_ok).performClick();
        // A drawable in imageView2 shows that pressing OK rendered the barcode preview.
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView2)).getDrawable());

        screen.findViewById(R.id.button_barcode_print).performClick();
        // GS k 67 (EAN13) n=12 data
        byte[] barcode = bytes(0x1D, 0x6B, 67, 12, "123456789012");
        // Four command bytes plus the twelve digits: 16 bytes, awaited for up to 5000 ms.
        assertEquals(hex(barcode), hex(printer.awaitBytes(barcode.length, 5000)));

        screen.findViewById(R.id.btn_cut_bar).performClick();
        // ESC @, GS V 66 5 (feed and partial cut)
        byte[] cut = bytes(barcode, 0x1B, 0x40, 0x1D, 0x56, 0x42, 0x05);
        assertEquals(hex(cut), hex(printer.awaitBytes(cut.length, 5000)));
    }

    @Test
    public void code128StartsWithItsCodeSetAndThePreviewIsSavedUnderTheTypedName() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        BarcodeAcitivity screen = openFromMenu(BarcodeAcitivity.class);

        ((EditText) screen.findViewById(R.id.editText)).setText("AB-12");
        screen.findViewById(R.id.button_ok).performClick();
        screen.findViewById(R.id.button_barcode_print).performClick();
        // With the spinner left on its default row the type byte is 73, and the count 7 covers the
        // two bytes of "{B" that pick the code set plus the five of "AB-12".
        byte[] barcode = bytes(0x1D, 0x6B, 73, 7, "{BAB-12");
        assertEquals(hex(barcode), hex(printer.awaitBytes(barcode.length, 5000)));

        screen.findViewById(R.id.btn_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_et)).setText("parcel");
        dialog.findViewById(R.id.input_confirm).performClick();
        // The name typed in the dialog becomes the PNG file name under Config.RootFilePath; a
        // nonzero length shows the preview was written.
        assertTrue(new File(Config.RootFilePath + "/melvivia/image/thermal/barCode/parcel.png").length() > 0);
    }

    @Test
    public void printingWithoutContentOrPrinterAsksToConnect() {
        BarcodeAcitivity screen = openFromMenu(BarcodeAcitivity.class);

        ((EditText) screen.findViewById(R.id.editText)).setText("AB-12");
        screen.findViewById(R.id.button_ok).performClick();
        screen.findViewById(R.id.button_barcode_print).performClick();
        // No printer was set up and isConnected is still false, so print only asks for a
        // connection.
        assertEquals(screen.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());

        PortSelectFra.isConnected = true;
        // Clearing the toast record makes the next assertion depend on a new toast, not the one
        // just checked.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.editText)).setText("");
        screen.findViewById(R.id.button_ok).performClick();
        screen.findViewById(R.id.button_barcode_print).performClick();
        // Connected now, but with empty content the same request-to-connect message is shown.
        assertEquals(screen.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());
    }
}
