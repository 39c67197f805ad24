/*
 * Robolectric tests for the QR code screen: typing text, drawing a preview, sending it as ESC/POS
 * QR commands, cutting, saving the image and clearing the field. One test runs the whole flow
 * against a connected FakePrinter and checks the cumulative bytes after each step. The other
 * checks the empty-text and no-printer messages. tearDown resets the static connection flag and
 * closes the printer.
 */
package com.melvivia.printer.views.ThermalPrint;

import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.bytes;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.hex;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;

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

/** Menu row 2: QR code printing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodePrintActivityTest {
    /**
     * Null in tests that never connect.
     */
    private FakePrinter printer;

    @After
    public void tearDown() {
        // Static flag shared across tests; reset so the next test starts disconnected.
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void typedTextIsPrintedAsAQrCodeThenCutSavedAndCleared() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        QrcodePrintActivity screen = openFromMenu(QrcodePrintActivity.class);
        EditText text = screen.findViewById(R.id.et_qrcode);

        text.setText("hello");
        // The preview must exist before the print check, shown by the non-null drawable.
        screen.findViewById(R.id.btn_sc).performClick();
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView_qrcode)).getDrawable());
        // The store block's length 8 is its 3 fixed bytes (0x31 0x50 0x30) plus the 5 letters of
        // hello.
        screen.findViewById(R.id.btn_fs).performClick();
        // ESC @, ESC a 0, then GS ( k: model 2, module size 10, error correction H, store, print
        byte[] qr = bytes(0x1B, 0x40, 0x1B, 0x61, 0,
                0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 10,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x33,
                0x1D, 0x28, 0x6B, 8, 0, 0x31, 0x50, 0x30, "hello",
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
        assertEquals(hex(qr), hex(printer.awaitBytes(qr.length, 5000)));

        screen.findViewById(R.id.btn_cut_qr).performClick();
        // awaitBytes returns all bytes so far, so the cut is expected after the QR bytes: ESC @,
        // then GS V 66 with 5.
        byte[] cut = bytes(qr, 0x1B, 0x40, 0x1D, 0x56, 0x42, 0x05);
        assertEquals(hex(cut), hex(printer.awaitBytes(cut.length, 5000)));

        screen.findViewById(R.id.btn_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_et)).setText("hello-qr");
        dialog.findViewById(R.id.input_confirm).performClick();
        // The file lands in the Qrcode folder under the Config.RootFilePath set by openFromMenu,
        // with .jpg added.
        assertTrue(new File(Config.RootFilePath + "/melvivia/image/thermal/Qrcode/hello-qr.jpg").length() > 0);

        screen.findViewById(R.id.btn_qk).performClick();
        // The clear button empties the text field.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void emptyTextOrNoPrinterIsSaid() {
        // No printer is attached, so both failure messages can be reached.
        QrcodePrintActivity screen = openFromMenu(QrcodePrintActivity.class);

        // Empty text is checked before the connection, since this toast comes first.
        screen.findViewById(R.id.btn_fs).performClick();
        assertEquals(screen.getString(R.string.contentNull), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_qrcode)).setText("hello");
        screen.findViewById(R.id.btn_fs).performClick();
        assertEquals(screen.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());
    }
}
