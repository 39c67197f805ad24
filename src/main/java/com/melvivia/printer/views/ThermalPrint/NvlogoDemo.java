package com.melvivia.printer.views.ThermalPrint;

import android.graphics.Bitmap;

import com.melvivia.printer.views.FileAbout.StringConvert;

import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import java.util.Collections;

/**
 * The NV (flash) logo commands of the NV logo screen: the logo is stored as NV bit image 1.
 */
public class NvlogoDemo {

    /**
     * The picture scaled to width dots (height in proportion) and stored in the printer's NV
     * memory as image 1 (FS q), black where darker than mid grey.
     */
    public static byte[] downloadLogo(Bitmap bitmap, int width) {
        // The height keeps the aspect ratio and is at least 1: a 400×200 picture at width 384
        // gives 192.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // FS q erases every NV image stored before, so only this picture is left.
        return DataForSendToPrinterPos80.definedFlashBmp(Collections.singletonList(scaled), 1,
                BitmapToByteData.BmpType.Threshold);
    }

    /**
     * Prints NV image n aligned by align (ESC a: 0 left, 1 centre, 2 right) in mode m
     * (FS p: 48 normal, 49 double width, 50 double height, 51 quadruple).
     */
    public static byte[] printBmpInFLASH(int n, int align, int m) {
        // The alignment comes first so that it applies to the image; ESC a stays in effect for
        // what is printed afterwards.
        return StringConvert.byteMerger(DataForSendToPrinterPos80.selectAlignment(align),
                DataForSendToPrinterPos80.printBmpInFLASH(n, m));
    }
}
