/*
 * Robolectric tests for the raster image screen: choosing a picture from the gallery, the camera
 * or a saved file, setting the feed, printing, saving, and the messages shown when input is
 * missing. Gallery picks come in as a content Uri whose stream is registered with the shadow
 * content resolver, so the screen reads it the way it would from a media provider. Camera tests
 * grant the CAMERA permission, register a capture activity and call
 * AppTestSupport.forgetFileProviderRoots before the screen opens. Printer state is set up as in
 * the other receipt tests and reset in tearDown, and expected bytes are built from the half-black
 * test pictures.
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

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** Menu row 4: raster image printing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosRsaterImageActivityTest {
    /**
     * Null unless a test connects; tearDown closes it only then.
     */
    private FakePrinter printer;

    @After
    public void tearDown() {
        // Static connection flag; reset so no test inherits a connected state.
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    // Taps Gallery and answers with a content Uri of a 576 x 4 picture, black on its left half.
    private static void pickFromGallery(PosRsaterImageActivity screen) throws Exception {
        // 576 dots at 8 per byte makes each row 72 bytes: 36 black bytes (0xFF), then 36 white
        // ones.
        File picture = png("photo.png", 576, 4);
        // A content Uri, not a file Uri, so the picture reaches the screen only through its
        // ContentResolver, where the next line registers the PNG's stream.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A42");
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new FileInputStream(picture));
        screen.findViewById(R.id.button_tuku_raster).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The result carries the same Uri that was registered, so the screen's read finds the
        // stream.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void aGalleryPictureIsPrintedAsARasterImageWithTheSetFeedThenCut() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        PosRsaterImageActivity screen = openFromMenu(PosRsaterImageActivity.class);
        pickFromGallery(screen);

        ((EditText) screen.findViewById(R.id.imageEditText)).setText("3");
        // Stores a feed of 3 lines, which shows up later as ESC d 3 before the cut.
        screen.findViewById(R.id.imagesSet).performClick();
        assertEquals(screen.getString(R.string.SetSuccess), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.button_raster_print).performClick();
        // ESC @, GS v 0 (72 bytes x 4 rows, each 36 black bytes then 36 white), ESC d 3, then GS V 66 85
        byte[] row = bytes(repeat(36, 0xFF), repeat(36, 0x00));
        // GS v 0 header: mode 0, width 72 bytes (72, 0), height 4 rows (4, 0), then the 4 x 72 =
        // 288 image bytes.
        byte[] expected = bytes(0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 72, 0, 4, 0, row, row, row, row,
                0x1B, 0x64, 3, 0x1D, 0x56, 0x42, 0x55);
        // Waits until at least the expected count has arrived, then compares everything received,
        // so any extra byte already there fails too.
        AppTestSupport.waitFor(() -> printer.received().length >= expected.length);
        assertEquals(hex(expected), hex(printer.received()));
    }

    /**
     * Grants CAMERA and registers an activity for ACTION_IMAGE_CAPTURE so the capture Intent
     * resolves; these steps and forgetFileProviderRoots must run before the screen opens.
     */
    private static PosRsaterImageActivity cameraScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        AppTestSupport.forgetFileProviderRoots();
        PosRsaterImageActivity screen = openFromMenu(PosRsaterImageActivity.class);

        // Leaves the capture request pending for the caller to answer.
        screen.findViewById(R.id.button_carmer_raster).performClick();
        return screen;
    }

    @Test
    public void theCameraPictureComesBackThroughTheFileProviderPath() {
        PosRsaterImageActivity screen = cameraScreen();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The result carries only a thumbnail in the data extra, with no photo written to any
        // file.
        Bitmap thumbnail = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));

        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView_raster)).getDrawable()).getBitmap();
        assertEquals(576, shown.getWidth());
        // The 96 x 64 picture is shown scaled to 576 wide: 576 / 96 = 6, and 64 x 6 = 384.
        assertEquals(384, shown.getHeight());
    }

    @Test
    public void theCameraWritesItsFullPhotoIntoTheFileItIsGiven() throws Exception {
        PosRsaterImageActivity screen = cameraScreen();
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT is the Uri the screen hands the camera; writing a JPEG there stands in for
        // the camera's full photo.
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream photo = screen.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // An empty result Intent, so the picture can only come from the file written above.
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, new Intent());

        // the 800 x 200 photo shown 576 wide
        assertEquals(144, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView_raster)).getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void afterADeclineTheCameraAsksForItsPermissionAgain() {
        // With the rationale flag set and CAMERA not granted, tapping the camera button should
        // lead to a new permission request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PosRsaterImageActivity screen = openFromMenu(PosRsaterImageActivity.class);
        screen.findViewById(R.id.button_carmer_raster).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aSavedPictureOpenedFromTheListIsPrintedAsWideAsThePaper() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        File saved = png("saved.png", 576, 4);
        // Saves a 58 mm paper width through the settings screen before this screen is built, so
        // the screen sees that width when printing.
        ReceiptScreens.paperWidth("58");
        PosRsaterImageActivity screen = Robolectric.buildActivity(PosRsaterImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PosRsaterImageActivity.class).putExtra("hh", saved.getPath())).setup().get();

        // 464 dots makes 464 / 8 = 58 bytes a row (0x3A), and the 576 x 4 picture scaled to 464
        // wide is 4 x 464 / 576 = 3.2, so 3 rows.
        screen.findViewById(R.id.button_raster_print).performClick();
        // 58 mm = 464 dots: 58 bytes a row, 3 rows
        assertEquals("1B 40 1D 76 30 00 3A 00 03 00", hex(Arrays.copyOf(printer.awaitBytes(10, 5000), 10)));
    }

    @Test
    public void savedPictureIsWrittenUnderTheTypedName() throws Exception {
        // Saving needs no printer, so none is connected.
        PosRsaterImageActivity screen = openFromMenu(PosRsaterImageActivity.class);
        pickFromGallery(screen);

        screen.findViewById(R.id.btn_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_et)).setText("receipt-photo");
        dialog.findViewById(R.id.input_confirm).performClick();
        // The path follows the rasterBmp folder under Config.RootFilePath, with .jpg added to the
        // typed name.
        assertTrue(new File(Config.RootFilePath + "/melvivia/image/thermal/rasterBmp/receipt-photo.jpg").length() > 0);
    }

    @Test
    public void noPictureNoPrinterBadFeedAndNoCameraPermissionAreSaid() throws Exception {
        // The steps run in order and each sets the latest toast or dialog that the next assert
        // reads.
        PosRsaterImageActivity screen = openFromMenu(PosRsaterImageActivity.class);

        // No picture has been chosen yet, so printing stops at the empty-content message.
        screen.findViewById(R.id.button_raster_print).performClick();
        assertEquals(screen.getString(R.string.contentNull), ShadowToast.getTextOfLatestToast());

        pickFromGallery(screen);
        // Now a picture is chosen, so the missing printer is reported instead.
        screen.findViewById(R.id.button_raster_print).performClick();
        assertEquals("请连接打印机！", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.imageEditText)).setText("60");
        // 60 is rejected while 3 was accepted in the print test.
        screen.findViewById(R.id.imagesSet).performClick();
        assertEquals(screen.getString(R.string.number_out_of_range), ShadowToast.getTextOfLatestToast());

        // CAMERA was never granted here, so the screen shows an explanation dialog instead of
        // starting the camera.
        screen.findViewById(R.id.button_carmer_raster).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.Camera_Permission), shadowOf(ask).getMessage().toString());
    }
}
