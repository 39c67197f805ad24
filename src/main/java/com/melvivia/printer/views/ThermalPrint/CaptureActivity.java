/*
 * Takes one photo with the system camera app, asking for the camera permission first when it is
 * missing, and decodes it with ZXing. Both the permission result and the photo result lead to
 * finish, so the screen never stays open. Only a decoded code returns RESULT_OK with the text and
 * the picture. A denied permission, a cancelled photo or a picture with no code leave the result
 * unset.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scanner: takes a picture with the camera app and decodes the barcode or QR code in it. Replies
 * RESULT_OK with the extras "result" (the decoded text) and "bitmap" (the picture).
 */
public class CaptureActivity extends BaseAndPermission {
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_CAMERA = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after the activity is recreated, the camera app or the
        // permission dialog started before is still pending and is not started twice.
        if (savedInstanceState == null) {
            // The camera app may only be started once CAMERA, which the manifest declares, is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        } else {
            Toast.makeText(getApplicationContext(), R.string.permissionFailed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
            // Without EXTRA_OUTPUT the camera app returns a small picture in the extra "data",
            // small enough to go back in the result.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            String text = decode(bitmap);
            if (text != null) {
                Intent result = new Intent();
                result.putExtra("result", text);
                result.putExtra("bitmap", bitmap);
                setResult(RESULT_OK, result);
            } else {
                Toast.makeText(getApplicationContext(), R.string.adv_no_code, Toast.LENGTH_SHORT).show();
            }
        }
        // Reached for every result, including other request codes and cancelled photos; the caller
        // then sees RESULT_CANCELED unless setResult ran above.
        finish();
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, e.g. 160 x 120 pixels gives 19200 entries, which
        // RGBLuminanceSource reduces to grey levels for the binarizer.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER spends more time searching the picture, which suits the single small photo
        // decoded here.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(binaryBitmap, hints).getText();
        } catch (NotFoundException e) {
            // A picture with no readable code comes back as null, and onActivityResult shows a
            // toast for it.
            return null;
        }
    }
}
