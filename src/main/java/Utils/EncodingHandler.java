package Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Barcode pictures made with zxing.
 */
public class EncodingHandler {

    // Size of the human-readable line under the bars.
    private static final float TEXT_SIZE_SP = 14;

    /**
     * The content as a barcode of the given format, width x height pixels, black on white; with
     * showText the content is written under the bars (the picture grows by one text line).
     * null when the content cannot be encoded in that format.
     */
    public static Bitmap creatBarcode(Context context, String content, BarcodeFormat format, int width, int height,
                                      boolean showText) {
        BitMatrix matrix;
        try {
            // The picture takes its size from the returned matrix, not from width and height, so
            // the text strip below is sized to the bars actually made.
            matrix = new MultiFormatWriter().encode(content, format, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            // Content the format cannot carry makes zxing throw. Both exceptions end here and give
            // null.
            return null;
        }
        Bitmap bars = toBitmap(matrix);
        if (!showText) {
            return bars;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full line height. ceil keeps the last
        // pixel row, e.g. ascent -13.2 and descent 3.5 give 17.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        Bitmap withText = Bitmap.createBitmap(bars.getWidth(), bars.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(withText);
        // A new ARGB bitmap starts transparent. The white fill is what makes the text strip white.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bars, 0, 0, null);
        // The baseline sits ascent below the bars' bottom, so the top of the text touches the
        // bars. The x is the middle because the paint is centre-aligned.
        canvas.drawText(content, bars.getWidth() / 2f, bars.getHeight() - fm.ascent, paint);
        return withText;
    }

    /** The text as a size x size QR code, as zxing.encoding.EncodingHandler makes it; null when it cannot be encoded. */
    public static Bitmap createQRCode(String content, int size) {
        return zxing.encoding.EncodingHandler.createQRCode(content, size);
    }

    /** The content as a 2D code of the given format (PDF417, DataMatrix) in a size x size picture; null when it cannot be encoded. */
    public static Bitmap created2Code(String content, BarcodeFormat format, int size) {
        try {
            // width and height are both size.
            return toBitmap(new MultiFormatWriter().encode(content, format, size, size));
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The code's modules as black pixels on white, one pixel each. */
    public static Bitmap toBitmap(BitMatrix matrix) {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index y * w + x, matching the stride w given to setPixels.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
