/*
 * Tests the NV logo screen by answering its gallery request with a generated picture and checking
 * the bytes a fake printer receives. pickPicture builds a 16 x 8 image whose left half is black,
 * writes it as a PNG and returns it as the gallery result. The tests then store, print, clear or
 * save that picture, or check the prompts when the picture or the printer is missing. Native
 * graphics mode makes Bitmap pixels and PNG encoding real. setUp grants camera and storage
 * permissions before building the screen, so no permission request interrupts it.
 */
package com.melvivia.printer.views;

import static com.melvivia.printer.views.NetSetActivityTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The older NV logo screen (ThermalPrint/PosNvActivity is the one the receipt menu opens). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldPosNvActivityTest {
    private FakePrinter printer;
    /**
     * The screen is built fresh in setUp for each test.
     */
    private PosNvActivity screen;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(PosNvActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PosNvActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    // Open: answers the gallery with a 16 x 8 picture, black on its left half.
    private void pickPicture() throws Exception {
        // ARGB_8888 keeps exact black and white pixels, so the bytes the screen derives from them
        // are predictable.
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The open button must start a GET_CONTENT request, and its result is then answered with
        // the file's Uri.
        screen.findViewById(R.id.btn_dk).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aPickedPictureIsStoredAsNvImageOneAndPrintedInTheChosenMode() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        pickPicture();

        screen.findViewById(R.id.btn_xz).performClick();
        // ESC @, FS q 1: 2 x 8 dots wide, 1 x 8 high, 16 columns of one byte (8 black, 8 white)
        ByteArrayOutputStream want = new ByteArrayOutputStream();
        want.write(new byte[]{0x1B, 0x40, 0x1C, 0x71, 1, 2, 0, 1, 0});
        // At 8 dots per byte vertically, the 8-row picture needs one byte per column. The first 8
        // columns are all black, 0xFF, and the other 8 are white, 0.
        byte[] columns = new byte[16];
        Arrays.fill(columns, 0, 8, (byte) 0xFF);
        want.write(columns);
        // want is kept and extended below, so the later wait checks everything received since the
        // connection opened.
        assertEquals(hex(want.toByteArray()), hex(printer.awaitBytes(want.size(), 5000)));

        // Radio 2 and the checkbox are set before printing, and the bytes expected below are the
        // ones sent for this choice.
        screen.findViewById(R.id.radio2).performClick();
        screen.findViewById(R.id.che_qz).performClick();
        screen.findViewById(R.id.btn_dy).performClick();
        // ESC @, ESC a 1, GS T (its parameter byte is not in the code), FS p 1 50, LF, GS V 1
        want.write(new byte[]{0x1B, 0x40, 0x1B, 0x61, 1, 0x1D, 0x54, 0x1C, 0x70, 1, 0x32, 0x0A, 0x1D, 0x56, 1});
        assertEquals(hex(want.toByteArray()), hex(printer.awaitBytes(want.size(), 5000)));
    }

    @Test
    public void clearBlanksTheLogoAndSaveWritesThePicture() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        pickPicture();

        screen.findViewById(R.id.btn_qc).performClick();
        // With width and height each 1 x 8 dots, FS q 1 needs 8 column bytes. All of them are
        // zero, which blanks the stored logo.
        byte[] clear = {0x1C, 0x71, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        assertEquals(hex(clear), hex(printer.awaitBytes(clear.length, 5000)));

        screen.findViewById(R.id.btn_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_et)).setText("old-logo");
        dialog.findViewById(R.id.input_confirm).performClick();
        // The typed name becomes a .jpg file in the nvlogo folder, and a non-zero length shows the
        // picture was written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "melvivia/image/thermal/nvlogo/old-logo.jpg").length() > 0);
    }

    @Test
    public void noPictureOrNoPrinterIsSaid() throws Exception {
        // With no picture picked, the store button only shows the empty-picture toast.
        screen.findViewById(R.id.btn_xz).performClick();
        assertEquals("发送的图片不能为空！", ShadowToast.getTextOfLatestToast());
        pickPicture();
        // With a picture but no connected printer, the button asks for a connection instead.
        screen.findViewById(R.id.btn_xz).performClick();
        assertEquals("请连接打印机！", ShadowToast.getTextOfLatestToast());
    }
}
