/*
 * Tests scanning: ScanActivity starts CaptureActivity for a result, CaptureActivity asks for
 * CAMERA, then starts the camera app and decodes the bitmap it returns. answerCameraRequest drives
 * the permission step; capture adds the camera step and returns the finished capture screen.
 * picture builds the camera's bitmap. The tests pass the capture screen's result back to the scan
 * screen, or check the toast and result code for the failing cases.
 */
package com.melvivia.printer.views.AdvancedFunc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvivia.printer.R;
import com.melvivia.printer.views.ThermalPrint.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Advanced tab, row 1: scan a code through the capture screen, which decodes the camera's picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    /** The capture screen as ScanActivity starts it, after the camera app returned a picture. */
    private static CaptureActivity capture(Intent start, int cameraResult, Bitmap picture) {
        // The permission is granted first, so the next started activity must be the camera app.
        CaptureActivity capture = answerCameraRequest(start, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A null picture sends a null data intent, as a camera app does when it returns nothing.
        shadowOf(capture).receiveResult(camera.intent, cameraResult,
                picture == null ? null : new Intent().putExtra("data", picture));
        // The capture screen must finish after any camera result, whether a code was found or not.
        assertTrue(capture.isFinishing());
        return capture;
    }

    /** The capture screen asks for CAMERA before it starts the camera app; the user answers. */
    private static CaptureActivity answerCameraRequest(Intent start, int answer) {
        // Denied up front, so the screen has to request CAMERA instead of finding it already held.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The system's permission screen is all that is started, not yet the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(capture).getNextStartedActivityForResult().intent.getAction());
        // The queue must be empty after the permission screen, which shows the camera was not
        // started before the answer.
        assertNull(shadowOf(capture).getNextStartedActivityForResult());
        // The platform state is changed only for a grant, so it agrees with the answer passed to
        // the callback.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        capture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        return capture;
    }

    /**
     * A 200 × 200 white bitmap with a black pixel for each set module of the QR matrix. A null
     * text leaves the bitmap plain white, used for the no-code case.
     */
    private static Bitmap picture(String qrText) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (qrText != null) {
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (m.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        return bitmap;
    }

    @Test
    public void scansACodeAndShowsItsText() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)).setup().get();
        scan.findViewById(R.id.scan_btn).performClick();
        // The scan button must start CaptureActivity for a result, not a plain start.
        ShadowActivity.IntentForResult toCapture = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), toCapture.intent.getComponent().getClassName());

        CaptureActivity capture = capture(toCapture.intent, Activity.RESULT_OK, picture("Order 42"));
        // The capture screen's result code and intent are handed to the scan screen, as the system
        // would do when it finishes.
        shadowOf(scan).receiveResult(toCapture.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());

        // The shown text is a fixed prefix followed by the decoded text.
        assertEquals("扫描结果：Order 42", ((TextView) scan.findViewById(R.id.scan_tv)).getText().toString());
        assertNotNull(((ImageView) scan.findViewById(R.id.scan_image)).getDrawable());
        // The bytes of the text, in hex, in a field the screen keeps hidden.
        assertEquals("4F72646572203432", ((TextView) scan.findViewById(R.id.resultByte)).getText().toString());
    }

    @Test
    public void noCodeNoPictureOrNoCameraGivesNoResult() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
        // A white picture decodes to nothing: a toast and RESULT_CANCELED.
        CaptureActivity blank = capture(start, Activity.RESULT_OK, picture(null));
        assertEquals(blank.getString(R.string.adv_no_code), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blank).getResultCode());

        // Toasts are cleared between cases, so each assertion sees only the toast from its own
        // case.
        ShadowToast.reset();
        // On refusal the screen shows a toast, starts no camera and finishes.
        CaptureActivity refused = answerCameraRequest(start, PackageManager.PERMISSION_DENIED);
        assertEquals(refused.getString(R.string.permissionFailed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).getNextStartedActivityForResult());
        assertTrue(refused.isFinishing());

        ShadowToast.reset();
        // A cancelled camera gives RESULT_CANCELED with no toast at all.
        CaptureActivity cancelled = capture(start, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(ShadowToast.getLatestToast());
    }
}
