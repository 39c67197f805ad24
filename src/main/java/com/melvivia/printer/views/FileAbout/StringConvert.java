package com.melvivia.printer.views.FileAbout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Byte and string helpers.
 */
public class StringConvert {

    /** The bytes of a followed by the bytes of b. */
    public static byte[] byteMerger(byte[] a, byte[] b) {
        byte[] merged = new byte[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }

    /** The text without its blank lines (empty or only spaces and tabs). */
    public static String replaceBlanklines(String text) {
        return text.replaceAll("(?m)^[ \\t]*\\r?\\n", "");
    }

    /** The bytes as upper-case hex digits, two per byte, e.g. {0x1B, 0x40} gives "1B40". */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex);
        }
        return ret.toString().toUpperCase();
    }

    /** Everything the stream holds, read to its end. */
    public static byte[] InputStreamTOByte(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
