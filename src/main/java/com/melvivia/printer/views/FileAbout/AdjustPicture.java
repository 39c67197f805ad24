package com.melvivia.printer.views.FileAbout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import androidx.core.content.FileProvider;

import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Picture helpers: scaling, drawable to bitmap, PDF pages to bitmaps, a bitmap as printer data.
 */
public class AdjustPicture {

    // PDF pages are rendered at 2 pixels per point (144 dpi), enough for an 80 mm receipt.
    private static final int PDF_PIXELS_PER_POINT = 2;

    /** Scales by ratio in both directions; the original is recycled when a new bitmap was made. */
    public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        Bitmap newBM = scaleBitmapNoRe(origin, ratio);
        // createBitmap can hand back the source itself, for example at ratio 1. It is recycled
        // only when a new bitmap was made.
        if (newBM != origin) {
            origin.recycle();
        }
        return newBM;
    }

    /** Scales by ratio in both directions and leaves the original as it is. */
    public static Bitmap scaleBitmapNoRe(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        // No filtering, so scaled pixels keep hard edges.
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, false);
    }

    /** The drawable drawn into a bitmap of its own size (a bitmap drawable gives its bitmap). */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Gives the drawable's own bitmap, so recycling the result also affects the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size report -1. Clamping to 1 keeps createBitmap from throwing.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Every page of the PDF as a bitmap on white; empty when the file cannot be read. */
    public static ArrayList<Bitmap> pdfToBitmap(File pdfFile, Context context) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // An A4 page of 595 x 842 points becomes 1190 x 1684 pixels.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * PDF_PIXELS_PER_POINT,
                            page.getHeight() * PDF_PIXELS_PER_POINT, Bitmap.Config.ARGB_8888);
                    // Areas the page does not paint stay white instead of transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                    bitmaps.add(bitmap);
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        return bitmaps;
    }

    /** The bitmap as an ESC/POS raster image (GS v 0) of its own width, black where darker than mid grey. */
    public static byte[] bitmapESC(Bitmap bitmap) {
        return DataForSendToPrinterPos80.printRasterBmp(0, bitmap, BitmapToByteData.BmpType.Threshold,
                BitmapToByteData.AlignType.Left, bitmap.getWidth());
    }

    /** The bitmap stretched to exactly width x height pixels. */
    public static Bitmap scaleBitmapByNum(Bitmap origin, int width, int height) {
        if (origin == null) {
            return null;
        }
        // true filters while scaling, so the result is smoothed.
        return Bitmap.createScaledBitmap(origin, width, height, true);
    }

    /** The pages of the PDF as bitmaps, kept in memory only (no page files are written). */
    public static ArrayList<Bitmap> pdfToBitmapNoSave(File pdfFile, Context context) {
        return pdfToBitmap(pdfFile, context);
    }

    /** The bitmap as Base64 text of its PNG (how labels store pictures); null for null. */
    public static String convertIconToString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on a single line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The bitmap stored by convertIconToString; null when the text holds no picture. */
    public static Bitmap convertStringToIcon(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            // DEFAULT decoding also reads the NO_WRAP text made above.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            // Null when the bytes are not an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The drawable at its own size as Base64 PNG text; an empty string for no drawable. */
    public static String drawableToByte(Drawable drawable) {
        if (drawable == null) {
            return "";
        }
        return convertIconToString(drawable2Bitmap(drawable));
    }

    /** The drawable drawn at width x height as Base64 PNG text; an empty string for no drawable. */
    public static String drawableToByte(Drawable drawable, int width, int height) {
        // A zero or negative size also gives an empty string, as no bitmap of that size can be
        // made.
        if (drawable == null || width <= 0 || height <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return convertIconToString(bitmap);
    }

    /** The drawable stored by drawableToByte; null when the text holds no picture. */
    public static Drawable byteToDrawable(String text) {
        Bitmap bitmap = convertStringToIcon(text);
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * The picture in black and white by Floyd-Steinberg error diffusion of its grey levels: each
     * pixel becomes black (grey below 128) or white, and its error is passed 7/16 right, 3/16 down
     * left, 5/16 down and 1/16 down right. Transparent pixels count as white.
     */
    public static Bitmap convertGreyImgByFloyd(Bitmap img) {
        int width = img.getWidth();
        int height = img.getHeight();
        int[] pixels = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = Color.alpha(p);
            // Weighted grey, 0.299 R + 0.587 G + 0.114 B: pure red 255 gives 76.
            int g = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            // Blended over white by alpha: alpha 0 gives 255, and black at alpha 128 gives (255 *
            // 127) / 255 = 127.
            gray[i] = (g * a + 255 * (255 - a)) / 255;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Grey may have left 0..255 after earlier errors were added; the 128 threshold
                // still decides.
                int now = gray[i] < 128 ? 0 : 255;
                // Grey 100 becomes black with error 100: the right pixel gets 700 / 16 = 43 and
                // the one below 500 / 16 = 31.
                int e = gray[i] - now;
                gray[i] = now;
                // Error goes only to pixels not yet visited in this left-to-right, top-to-bottom
                // pass. Integer division drops the remainders.
                if (x + 1 < width) gray[i + 1] += e * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) gray[i + width - 1] += e * 3 / 16;
                    gray[i + width] += e * 5 / 16;
                    if (x + 1 < width) gray[i + width + 1] += e / 16;
                }
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            // Every entry is now exactly 0 or 255, so equality with 0 is enough.
            pixels[i] = gray[i] == 0 ? Color.BLACK : Color.WHITE;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /** Saves the bitmap as dirPath/name.png, making the folder when missing; a failure is only printed. */
    public static void saveBitmapFile(Context context, Bitmap bitmap, String dirPath, String name) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file of the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A content:// address of the file that other apps may read, through the app's FileProvider. */
    public static Uri getUriForFile(Context context, File file) {
        // The authority is the package name plus ".fileprovider". A file outside the provider's
        // configured paths makes this throw.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
