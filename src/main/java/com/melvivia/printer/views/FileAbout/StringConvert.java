package com.melvivia.printer.views.FileAbout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

    /** The text in the named charset (e.g. "utf-8", "gbk"); null when the charset is unknown. */
    public static byte[] strTobytes(String text, String charsetName) {
        try {
            return text.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * A label template in the older list form: a JSON array of string maps, e.g.
     * [{"DragWidth":"40","DragHeight":"30"},{"X":"0","Y":"0","W":"100","H":"40","C":"123","T":"0"}].
     */
    public static List<HashMap<String, String>> stringToList(String text) {
        return new Gson().fromJson(text, new TypeToken<List<HashMap<String, String>>>() {
        }.getType());
    }

    /** What follows the last separator, e.g. ("system/template/a/b1", "/") gives "b1"; the text itself without one. */
    public static String getLastString(String text, String separator) {
        return text.substring(text.lastIndexOf(separator) + separator.length());
    }

    /** The text without the prefix it starts with, e.g. ("/a/template/b1", "/a/template/") gives "b1"; the text itself without it. */
    public static String delPrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    /** A new list with the same entries (empty for null), which the caller may change freely. */
    public static <T> List<T> deepCopyList(List<T> src) {
        return src == null ? new ArrayList<T>() : new ArrayList<T>(src);
    }
}
