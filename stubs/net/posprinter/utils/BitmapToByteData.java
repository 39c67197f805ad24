// Stand-in for the printer SDK's bitmap converter (net.posprinter), which is not served: how a
// picture becomes printer dots (BmpType: plain threshold or Floyd-Steinberg dithering), where a
// narrower picture sits on the paper (AlignType), and the dots packed as ESC/POS raster rows.
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapToByteData {

    public enum BmpType {
        Threshold, Dithering
    }

    public enum AlignType {
        Left, Center, Right
    }

    private static final int THRESHOLD = 128;

    // The picture as raster rows of `width` dots: (width + 7) / 8 bytes a row, the leftmost dot in
    // the high bit, 1 = black (the data layout of GS v 0). A picture wider than `width` is scaled
    // down to it; a narrower one is placed on white by `align`. The number of rows is
    // rasterHeight(bmp, width).
    public static byte[] rasterData(Bitmap bmp, BmpType type, AlignType align, int width) {
        Bitmap fitted = fit(bmp, width);
        int w = fitted.getWidth();
        int h = fitted.getHeight();
        boolean[] black = toBlack(fitted, type);
        int offset = 0;
        if (align == AlignType.Center) {
            offset = (width - w) / 2;
        } else if (align == AlignType.Right) {
            offset = width - w;
        }
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (black[y * w + x]) {
                    int dot = x + offset;
                    data[y * rowBytes + dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
        }
        return data;
    }

    // The rows rasterData gives for this picture and width.
    public static int rasterHeight(Bitmap bmp, int width) {
        if (bmp.getWidth() <= width) {
            return bmp.getHeight();
        }
        return Math.max(1, Math.round(bmp.getHeight() * (float) width / bmp.getWidth()));
    }

    // One flag per pixel, row by row: true = print this dot. Transparent pixels count as white.
    public static boolean[] toBlack(Bitmap bmp, BmpType type) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] gray = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            gray[i] = gray(pixels[i]);
        }
        boolean[] black = new boolean[w * h];
        if (type == BmpType.Dithering) {
            // Floyd-Steinberg: each pixel's error goes 7/16 right, 3/16 down-left, 5/16 down, 1/16 down-right.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    int old = gray[i];
                    int now = old < THRESHOLD ? 0 : 255;
                    black[i] = now == 0;
                    int e = old - now;
                    if (x + 1 < w) gray[i + 1] += e * 7 / 16;
                    if (y + 1 < h) {
                        if (x > 0) gray[i + w - 1] += e * 3 / 16;
                        gray[i + w] += e * 5 / 16;
                        if (x + 1 < w) gray[i + w + 1] += e / 16;
                    }
                }
            }
        } else {
            for (int i = 0; i < gray.length; i++) {
                black[i] = gray[i] < THRESHOLD;
            }
        }
        return black;
    }

    // 0 = black .. 255 = white, on a white background.
    private static int gray(int argb) {
        int a = Color.alpha(argb);
        int r = Color.red(argb);
        int g = Color.green(argb);
        int b = Color.blue(argb);
        int y = (r * 299 + g * 587 + b * 114) / 1000;
        return (y * a + 255 * (255 - a)) / 255;
    }

    private static Bitmap fit(Bitmap bmp, int width) {
        if (bmp.getWidth() <= width) {
            return bmp;
        }
        return Bitmap.createScaledBitmap(bmp, width, rasterHeight(bmp, width), true);
    }
}
