// Stand-in for the printer SDK's string helper (net.posprinter), which is not served: text to the
// printer's bytes, and joining byte arrays.
package net.posprinter.utils;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    // The text in GBK, the printers' Chinese code page (as the app's own frames encode it);
    // null when the encoding is missing.
    public static byte[] strTobytes(String text) {
        try {
            return text.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    // The bytes of a followed by the bytes of b.
    public static byte[] byteMerger(byte[] a, byte[] b) {
        byte[] merged = new byte[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }
}
