// Stand-in for the printer SDK's TSPL command builder (net.posprinter), which is not served: each
// method returns one standard TSPL command (TSC TSPL/TSPL2 programming manual) as the text the
// label printer reads, ending in CR LF, with the arguments as the app passes them. Text is sent in
// GBK, the printers' simplified-Chinese code page (font "TSS24.BF2").
package net.posprinter.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class DataForSendToPrinterTSC {

    private static final String CRLF = "\r\n";

    // SIZE m mm,n mm: the label's width and height.
    public static byte[] sizeBymm(double m, double n) {
        return command("SIZE " + num(m) + " mm," + num(n) + " mm");
    }

    // GAP m mm,n mm: the gap between labels and its offset (gap paper).
    public static byte[] gapBymm(double m, double n) {
        return command("GAP " + num(m) + " mm," + num(n) + " mm");
    }

    // BLINE m mm,n mm: the height of the black mark and the extra feed after it (black-mark paper).
    public static byte[] blineBymm(int m, int n) {
        return command("BLINE " + m + " mm," + n + " mm");
    }

    // CLS: clears the image buffer.
    public static byte[] cls() {
        return command("CLS");
    }

    // TEXT x,y,"font",rotation,x-multiplication,y-multiplication,"content".
    public static byte[] text(int x, int y, String font, int rotation, int xMulti, int yMulti, String content) {
        return command("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMulti + "," + yMulti
                + ",\"" + content + "\"");
    }

    // BARCODE x,y,"code type",height,human readable,rotation,narrow,wide,"code".
    public static byte[] barCode(int x, int y, String codeType, int height, int human, int rotation, int narrow,
                                 int wide, String content) {
        return command("BARCODE " + x + "," + y + ",\"" + codeType + "\"," + height + "," + human + "," + rotation
                + "," + narrow + "," + wide + ",\"" + content + "\"");
    }

    // QRCODE x,y,ECC level,cell width,mode,rotation,"data".
    public static byte[] qrCode(int x, int y, String ecc, int cellWidth, String mode, int rotation, String content) {
        return command("QRCODE " + x + "," + y + "," + ecc + "," + cellWidth + "," + mode + "," + rotation
                + ",\"" + content + "\"");
    }

    // PDF417 x,y,width,height,rotate,option,"content" (option e.g. E3: error correction level 3).
    public static byte[] pdf417(int x, int y, int width, int height, int rotate, String option, String content) {
        return command("PDF417 " + x + "," + y + "," + width + "," + height + "," + rotate + "," + option
                + ",\"" + content + "\"");
    }

    // DMATRIX x,y,width,height,option,"content" (option e.g. x12: module size 12 dots).
    public static byte[] dmatrix(int x, int y, int width, int height, String option, String content) {
        return command("DMATRIX " + x + "," + y + "," + width + "," + height + "," + option + ",\"" + content + "\"");
    }

    // BITMAP x,y,width in bytes,height in dots,mode,data: rows of (width + 7) / 8 bytes, the leftmost
    // dot in the high bit, a 0 bit printed (black) and a 1 bit left blank. Mode 0 overwrite, 1 OR, 2 XOR.
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapToByteData.BmpType type) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rowBytes = (w + 7) / 8;
        boolean[] black = BitmapToByteData.toBlack(bitmap, type);
        byte[] data = new byte[rowBytes * h];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) 0xFF;
        }
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                if (black[row * w + col]) {
                    data[row * rowBytes + col / 8] &= (byte) ~(0x80 >> (col % 8));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = bytes("BITMAP " + x + "," + y + "," + rowBytes + "," + h + "," + mode + ",");
        out.write(head, 0, head.length);
        out.write(data, 0, data.length);
        byte[] end = bytes(CRLF);
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    // PRINT m: prints m sets of the labels in the image buffer.
    public static byte[] print(int m) {
        return command("PRINT " + m);
    }

    // SELFTEST: prints the printer's self-test page.
    public static byte[] selfTest() {
        return command("SELFTEST");
    }

    private static byte[] command(String text) {
        return bytes(text + CRLF);
    }

    private static byte[] bytes(String text) {
        try {
            return text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    // 40.0 as "40", 40.5 as "40.5".
    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
