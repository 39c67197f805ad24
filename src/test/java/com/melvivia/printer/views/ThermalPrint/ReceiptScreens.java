package com.melvivia.printer.views.ThermalPrint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import com.melvivia.printer.R;
import com.melvivia.printer.views.PrinterSetting.PaperSizeSetActivity;

import com.melvivia.printer.views.oss.app.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** What the receipt screen tests share: opening a screen as its menu row does, pictures, bytes. */
final class ReceiptScreens {

    /**
     * Opens the screen with the Intent its row in ThermalPrintSelect sends, with the storage root
     * the launcher sets: getExternalFilesDir(null).getParent(), which on a device is
     * <external storage>/Android/data/<package> (Robolectric puts the two in unrelated places).
     */
    static <T extends Activity> T openFromMenu(Class<T> screen) {
        // RootFilePath is static and read when the screen is built, so it is set first; it also
        // stays set for later helpers such as ThermalSaveTest.save.
        Config.RootFilePath = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + RuntimeEnvironment.getApplication().getPackageName()).getPath();
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Paper settings saved as the user does it: paper (and printable) width in mm, 100 mm high. */
    static void paperWidth(String mm) {
        // The settings are saved through the settings screen itself (btn_h), so screens read them
        // back as they would after a user saved them.
        PaperSizeSetActivity settings = openFromMenu(PaperSizeSetActivity.class);
        ((EditText) settings.findViewById(R.id.paperWidth)).setText(mm);
        ((EditText) settings.findViewById(R.id.paperHeight)).setText("100");
        ((EditText) settings.findViewById(R.id.actualWidth)).setText(mm);
        settings.findViewById(R.id.btn_h).performClick();
    }

    /** A w x h PNG, black on its left half and white on the right. */
    static File png(String name, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // For an odd width the middle column is white: w = 5 gives black columns 0 and 1.
                bitmap.setPixel(x, y, x < w / 2 ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the exact black and white pixels survive; the quality argument
            // does not matter for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Bytes from ints (0-255, or n x b as repeat(n, b)) and strings. */
    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof Integer) {
                // write(int) keeps only the low 8 bits, so 256 would be sent as 0. Any part that
                // is not an Integer, byte[] or String fails the cast below.
                out.write((Integer) part);
            } else if (part instanceof byte[]) {
                out.write((byte[]) part, 0, ((byte[]) part).length);
            } else {
                // US-ASCII turns characters outside it into '?', so expected texts should be plain
                // ASCII.
                byte[] b = ((String) part).getBytes(StandardCharsets.US_ASCII);
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    static byte[] repeat(int n, int b) {
        byte[] r = new byte[n];
        java.util.Arrays.fill(r, (byte) b);
        return r;
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // %02X on a byte prints it unsigned, so (byte) 0xE8 shows as E8, not a negative
            // number; the spaces keep assertion diffs readable.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    private ReceiptScreens() {
    }
}
