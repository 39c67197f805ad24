/*
 * Tests the QR code screen. Typed text is drawn as a code, sent to a fake printer as ESC/POS QR
 * commands followed by a cut, saved as a JPEG under external storage, and then cleared. Two
 * smaller tests check the toasts shown when saving before any code exists, when printing empty
 * text and when printing without a connected printer.
 */
package com.melvivia.printer.views;

import static com.melvivia.printer.views.NetSetActivityTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The older QR code screen (ThermalPrint/QrcodePrintActivity is the one the receipt menu opens). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldPosQrcodeActivityTest {
    private FakePrinter printer;
    private PosQrcodeActivity screen;

    @Before
    public void setUp() {
        // The screen is built before each test, and tests that print connect the fake printer
        // themselves.
        screen = Robolectric.buildActivity(PosQrcodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PosQrcodeActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void typedTextIsShownPrintedWithACutSavedAndCleared() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        // The field is kept so the test can check that the clear button empties it.
        EditText text = screen.findViewById(R.id.et_qrcode);
        text.setText("hello");

        screen.findViewById(R.id.btn_sc).performClick();
        // Generating must put a bitmap on the preview, so the save step later has a picture to
        // write.
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView_qrcode)).getDrawable());

        screen.findViewById(R.id.btn_fs).performClick();
        // ESC @, ESC a 0, GS ( k: model 2, module size 10, error correction H, store, print; GS V 66 5
        ByteArrayOutputStream want = new ByteArrayOutputStream();
        // pL counts the bytes after pH. It is 4 for the model command and 3 for the size, level
        // and print commands. For the store command it is 3 plus the 5 bytes of hello, giving 8.
        want.write(new byte[]{0x1B, 0x40, 0x1B, 0x61, 0,
                0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 10,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x33,
                0x1D, 0x28, 0x6B, 8, 0, 0x31, 0x50, 0x30, 'h', 'e', 'l', 'l', 'o',
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30,
                0x1D, 0x56, 0x42, 0x05});
        assertEquals(hex(want.toByteArray()), hex(printer.awaitBytes(want.size(), 5000)));

        // Storage permissions are granted before saving, so the screen can write without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btn_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_et)).setText("old-qr");
        dialog.findViewById(R.id.input_confirm).performClick();
        // The name typed in the dialog becomes old-qr.jpg in the Qrcode folder, and a non-zero
        // length shows the code was written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "melvivia/image/thermal/Qrcode/old-qr.jpg").length() > 0);

        screen.findViewById(R.id.btn_qk).performClick();
        assertEquals("", text.getText().toString());
    }

    @Test
    public void savingBeforeAnyCodeIsMadeSaysThereIsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btn_save).performClick();
        // With no code generated yet, the save button reports that there is no content.
        assertEquals(screen.getString(R.string.contentNull), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextOrNoPrinterIsSaid() {
        screen.findViewById(R.id.btn_fs).performClick();
        // Empty text is checked before the connection, so this toast comes first even though no
        // printer is connected.
        assertEquals("打印内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_qrcode)).setText("hello");
        screen.findViewById(R.id.btn_fs).performClick();
        assertEquals("请先连接打印机！", ShadowToast.getTextOfLatestToast());
    }
}
