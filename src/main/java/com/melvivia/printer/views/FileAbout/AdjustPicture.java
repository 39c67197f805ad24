package com.melvivia.printer.views.FileAbout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import java.io.File;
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
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, false);
    }

    /** The drawable drawn into a bitmap of its own size (a bitmap drawable gives its bitmap). */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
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
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * PDF_PIXELS_PER_POINT,
                            page.getHeight() * PDF_PIXELS_PER_POINT, Bitmap.Config.ARGB_8888);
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
}
