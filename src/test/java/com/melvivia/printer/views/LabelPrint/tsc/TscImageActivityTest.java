/*
 * Drives the image label screen under Robolectric with a fake printer and checks the exact TSPL
 * bytes it sends. A picture comes in through a gallery pick or a camera shot. It is loaded into
 * the screen's ImageView and then printed either with a plain threshold or with dithering. The
 * tests share static state: the connection flag and the label settings. tearDown resets both,
 * along with the FileProvider roots, so one test's setup cannot leak into the next.
 */
package com.melvivia.printer.views.LabelPrint.tsc;

import static com.melvivia.printer.AppTestSupport.forgetFileProviderRoots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Switch;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.LabelPrint.LabelPrintActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import entity.TscSettings;
import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The image label: a picture from the gallery or the camera printed as one TSPL BITMAP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TscImageActivityTest {
    /**
     * Set only by the tests that print; it stays null in the others, which is why tearDown checks
     * it before closing.
     */
    private FakePrinter printer;

    @Before
    public void setUp() {
        // The label settings the editor (LabelPrintActivity.bindViews) holds: 40*30 mm, gap paper, 1 copy.
        LabelPrintActivity.tscSettings = new TscSettings();
    }

    @After
    public void tearDown() throws Exception {
        // The camera tests move the external storage directory, so the provider roots worked out
        // from it are dropped again before the next test.
        forgetFileProviderRoots();
        PortSelectFra.isConnected = false;
        LabelPrintActivity.tscSettings = null;
        if (printer != null) {
            printer.close();
        }
    }

    /**
     * setup() runs create, start and resume; idling the main looper then runs work the screen
     * posted while starting, so its views are ready when the test touches them.
     */
    private static TscImageActivity open() {
        TscImageActivity screen = Robolectric.buildActivity(TscImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TscImageActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A 16 x 2 dark grey (100) picture written as a PNG file. */
    private static File greyPicture(File file) throws Exception {
        // 16 dots wide is exactly 2 bytes a row in a BITMAP command, and 2 rows make 4 data bytes,
        // matching HEAD's "2,2".
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(100, 100, 100));
        // The camera test writes under the app folder, which may not exist yet in a fresh
        // Robolectric sandbox.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel decodes back as exactly 100; the camera test stores
            // the same PNG bytes under the name pic.jpg, and the decoder goes by content.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void pickFromGallery(TscImageActivity screen) throws Exception {
        File picture = greyPicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "grey.png"));
        // No real media provider exists here; the shadow resolver answers this URI with the file's
        // bytes registered on the next line.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
        screen.findViewById(R.id.button_tuku).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The answer carries the URI as its data, the way a gallery pick returns it.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // A drawable on the ImageView shows the picture was decoded, which printing needs.
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView_image)).getDrawable());
    }

    /**
     * Presses print and waits until at least length bytes have arrived, then for the toast. It
     * returns everything received so far, so the caller compares the whole stream.
     */
    private byte[] print(TscImageActivity screen, int length) throws Exception {
        screen.findViewById(R.id.button_iamge_print).performClick();
        AppTestSupport.waitFor(() -> printer.received().length >= length);
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Send Data Successed!", ShadowToast.getTextOfLatestToast());
        return printer.received();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Joins the header, bitmap data and tail into the single byte stream the printer should
     * receive.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Built from the default TscSettings (40*30 mm, 1 copy); the BITMAP fields "10,10,2,2,0" are
     * position 10,10, 2 bytes wide, 2 rows high, mode 0.
     */
    private static final byte[] HEAD = ascii("SIZE 40 mm,30 mm\r\nGAP 0 mm,0 mm\r\nCLS\r\nBITMAP 10,10,2,2,0,");
    private static final byte[] TAIL = ascii("\r\nPRINT 1\r\n");

    @Test
    public void aGalleryPictureIsPrintedWithTheThreshold() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        TscImageActivity screen = open();
        pickFromGallery(screen);

        // Dithering off: grey 100 is under the threshold, so every dot prints (0 bits).
        byte[] expected = concat(HEAD, new byte[]{0, 0, 0, 0}, TAIL);
        // Arrays.toString turns a mismatch into a readable list of byte values instead of two
        // array references.
        assertEquals(Arrays.toString(expected), Arrays.toString(print(screen, expected.length)));
    }

    @Test
    public void aCameraPictureIsPrintedWithDithering() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        // On a device the app's folder is <external storage>/Android/data/<package>, under the
        // FileProvider's external-path root; Robolectric keeps the two apart.
        File appFolder = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(appFolder.getParentFile().toPath());
        // Runs after the storage directory moves and before the screen opens, so the FileProvider
        // works from the new root when it builds the camera's output URI.
        forgetFileProviderRoots();
        TscImageActivity screen = open();
        screen.findViewById(R.id.button_carmer).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera writes through the app's FileProvider to <external files>/../pic.jpg.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content URI from the app's provider, not a file URI, is what the camera intent must
        // carry.
        assertEquals("content", output.getScheme());
        assertEquals("com.melvivia.printer.fileprovider", output.getAuthority());
        // Written only after the camera intent is built; on the result the screen reads this file
        // back, not the answer's data.
        greyPicture(new File(screen.getExternalFilesDir(null).getParent(), "pic.jpg"));
        // A camera answer with no data: the picture is found only through the output file the
        // screen named.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView_image)).getDrawable());

        ((Switch) screen.findViewById(R.id.switch1)).setChecked(true);
        // The stream has the same length as in the threshold case: dithering changes the 4 data
        // bytes, not the command around them.
        byte[] got = print(screen, HEAD.length + 4 + TAIL.length);
        // Header and tail must match exactly; the data bytes are checked only for differing from
        // all-zero, since this test does not fix the dither pattern.
        assertEquals(Arrays.toString(HEAD), Arrays.toString(Arrays.copyOf(got, HEAD.length)));
        // Dithering leaves some grey-100 dots blank, where the threshold prints them all.
        assertNotEquals(Arrays.toString(new byte[4]),
                Arrays.toString(Arrays.copyOfRange(got, HEAD.length, HEAD.length + 4)));
        assertEquals(Arrays.toString(TAIL), Arrays.toString(Arrays.copyOfRange(got, HEAD.length + 4, got.length)));
    }

    @Test
    public void aCameraPictureIsReadAfterTheScreenWasRecreatedAndFromAnAnswerWithoutThumbnail() throws Exception {
        // No printer here: only reading the picture back after recreation is checked.
        File appFolder = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(appFolder.getParentFile().toPath());
        forgetFileProviderRoots();
        ActivityController<TscImageActivity> first = Robolectric.buildActivity(TscImageActivity.class).setup();
        first.get().findViewById(R.id.button_carmer).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(first.get()).getNextStartedActivityForResult();
        Bundle state = new Bundle();
        // Mimics the system destroying the screen while the camera is open; state holds whatever
        // the screen saved.
        first.pause().stop().saveInstanceState(state).destroy();
        // Recreated while the camera was open: the answer comes before the screen is laid out.
        ActivityController<TscImageActivity> again = Robolectric.buildActivity(TscImageActivity.class)
                .create(state).start().restoreInstanceState(state);
        // appFolder is the parent of the external files directory, so this is the same pic.jpg the
        // camera test writes.
        greyPicture(new File(appFolder, "pic.jpg"));
        // An empty Intent has neither data nor a thumbnail extra, so the screen must use its own
        // output file.
        shadowOf(again.get()).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(((ImageView) again.get().findViewById(R.id.imageView_image)).getDrawable());
    }

    @Test
    public void noPictureOrNoPrinterIsSaid() throws Exception {
        // No printer is connected: isConnected is false and no fake printer exists.
        TscImageActivity screen = open();
        screen.findViewById(R.id.button_iamge_print).performClick();
        // With neither picture nor printer, the missing picture is reported first.
        assertEquals(screen.getString(R.string.contentNull), ShadowToast.getTextOfLatestToast());

        pickFromGallery(screen);
        screen.findViewById(R.id.button_iamge_print).performClick();
        // Once a picture is loaded, the same press reports the missing connection instead.
        assertEquals("请连接打印机！", ShadowToast.getTextOfLatestToast());
    }
}
