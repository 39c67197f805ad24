/*
 * Trims plain-white borders from bitmaps by scanning pixels for anything not exactly equal to
 * Color.WHITE. One method trims only the bottom and another crops to the bounding box of non-white
 * pixels. A third converts to grayscale first and then trims from all four sides. Near-white and
 * transparent pixels do not match Color.WHITE, so they count as content.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class BitmapDeleteNoUseSpaceUtil {

    /**
     * @Description: 裁掉bitmap底部的白色空白行，并在白色背景上水平居中绘制，宽度不变
     */
    public static Bitmap cropBottomWhiteSpaceAndCenter(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] pixels = new int[width * height];
        originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Stays at the full height when every row is white, because the loop never breaks, so an
        // all-white image is returned at its full size.
        int newHeight = height;
        for (int y = height - 1; y >= 0; y--) {
            boolean rowIsWhite = true;
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != Color.WHITE) {
                    rowIsWhite = false;
                    break;
                }
            }
            if (!rowIsWhite) {
                newHeight = y + 1;
                break;
            }
        }

        Bitmap croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, newHeight);
        Bitmap centeredBitmap = Bitmap.createBitmap(width, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(centeredBitmap);
        canvas.drawColor(Color.WHITE);
        // croppedBitmap keeps the full width, so this evaluates to 0 and the content is drawn at
        // the left edge.
        float left = Math.max((width - croppedBitmap.getWidth()) / 2, 0);
        canvas.drawBitmap(croppedBitmap, left, 0, null);

        return centeredBitmap;
    }


    public static Bitmap cropBitmap(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] pixels = new int[width * height];
        originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Sentinels start inverted, so an image with no non-white pixel leaves cropLeft >
        // cropRight, which is caught below.
        int cropLeft = width;
        int cropRight = 0;
        int cropTop = height;
        int cropBottom = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != Color.WHITE) { // 白色空白部分，不包含在裁剪区域内
                    if (x < cropLeft) {
                        cropLeft = x;
                    }
                    if (x > cropRight) {
                        cropRight = x;
                    }
                    if (y < cropTop) {
                        cropTop = y;
                    }
                    if (y > cropBottom) {
                        cropBottom = y;
                    }
                }
            }
        }
        if (cropLeft > cropRight || cropTop > cropBottom) {
            return originalBitmap; // 图片全是空白部分，无法裁剪，直接返回原图片
        } else {
            // Bounds are inclusive, hence the +1. For example, a single non-white pixel at (3,5)
            // yields a 1x1 bitmap taken from (3,5).
            return Bitmap.createBitmap(originalBitmap, cropLeft, cropTop, cropRight - cropLeft + 1, cropBottom - cropTop + 1);
        }
    }


    /**
     * Converts each pixel to luminance weighted 0.3/0.59/0.11 and drops the source alpha by
     * forcing it opaque. For example, pure red 0xFFFF0000 gives 76, stored as 0xFF4C4C4C.
     */
    private static Bitmap getGrayImg(int width, int height, int[] imgData) {
        int[] gray = new int[width * height];
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = imgData[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                grey = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                gray[width * i + j] = grey;
            }
        }
        // Stored as RGB_565, so later getPixel reads return the quantized colour, not the exact
        // computed value.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(gray, 0, width, 0, 0, width, height);
        return result;
    }

    public static Bitmap deleteNoUseWhiteSpace(Bitmap slimmimgBitmap) {
        int[] pixels = new int[slimmimgBitmap.getWidth() * slimmimgBitmap.getHeight()];
        slimmimgBitmap.getPixels(pixels, 0, slimmimgBitmap.getWidth(), 0, 0, slimmimgBitmap.getWidth(), slimmimgBitmap.getHeight());
        // The trimming below tests this grayscale copy, and the returned bitmap is built from it,
        // so the result is grayscale, not the source colours.
        Bitmap bitmap = getGrayImg(slimmimgBitmap.getWidth(), slimmimgBitmap.getHeight(), pixels);

        //从顶端开始的空白行数量
        int cropTop = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int color = Color.WHITE;
            boolean isAllPureColor = true;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != color) {
                    isAllPureColor = false;
                    break;
                }
            }

            if (!isAllPureColor) {  //若该行为有色彩的,挑出循环
                break;
            } else {
                ++cropTop;
            }
        }

        // Counts whole white columns from the left edge, stopping at the first column that holds
        // any non-white pixel.
        int cropLeft = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int color = Color.WHITE;
            boolean isAllPureColor = true;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != color) {
                    isAllPureColor = false;
                    break;
                }
            }
            if (!isAllPureColor) {
                break;
            } else {
                ++cropLeft;
            }
        }

        // Counts whole white columns inward from the right edge, so the crop width is the full
        // width minus both counts.
        int cropRight = 0;
        for (int x = bitmap.getWidth() - 1; x >= 0; x--) {
            int color = Color.WHITE;
            boolean isAllPureColor = true;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != color) {
                    isAllPureColor = false;
                    break;
                }
            }
            if (!isAllPureColor) {
                break;
            } else {
                ++cropRight;
            }
        }

        //从底部开始的空白行数量
        int cropBottomLine = 0;
        for (int y = bitmap.getHeight() - 1; y >= 0; y--) {
            int color = Color.WHITE;
            boolean isAllPureColor = true;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != color) { //不为白色
                    isAllPureColor = false;
                    break;
                }
            }

            if (!isAllPureColor) { //遇到非空白行止(任一坐标非白色便不是空白行)
                break;
            } else {
                ++cropBottomLine;
            }
        }

        // For example, a 100x50 image with content in columns 10 to 89 and rows 5 to 44 gives
        // counts 5, 10, 10 and 5, so the result is 80x40. An all-white image counts every row from
        // both ends, which gives a negative height and returns the original.
        int newBitmapH = bitmap.getHeight() - cropBottomLine - cropTop;
        int newBitmapW = bitmap.getWidth() - cropLeft - cropRight;
        if (newBitmapW <= 0 || newBitmapH <= 0) {
            return slimmimgBitmap; // 图片全是空白部分，无法裁剪，直接返回原图片
        }
        int[] pixels2 = new int[newBitmapW * newBitmapH];
        int n = 0;
        // Copies row by row into a packed array whose stride equals newBitmapW, as
        // createBitmap(int[], w, h, config) expects.
        for (int y = cropTop; y < cropTop + newBitmapH; y++) {
            for (int x = cropLeft; x < cropLeft + newBitmapW; x++) {
                pixels2[n] = bitmap.getPixel(x, y);
                ++n;
            }
        }
        return Bitmap.createBitmap(pixels2, newBitmapW, newBitmapH, Bitmap.Config.RGB_565);
    }


}
