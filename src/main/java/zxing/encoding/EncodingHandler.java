package zxing.encoding;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code and CODE128 pictures made with zxing.
 */
public class EncodingHandler {

    /** The text as a size x size QR code (UTF-8), black on white; null when it cannot be encoded. */
    public static Bitmap createQRCode(String str, int size) {
        // Without this hint zxing encodes QR text in ISO-8859-1, so characters outside it would
        // not survive.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return Utils.EncodingHandler.toBitmap(new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints));
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The content as a CODE128 barcode of width x height pixels; with showText the content is
     * written under the bars. null when it cannot be encoded.
     */
    public static Bitmap creatBarcode(Context context, String content, int width, int height, boolean showText) {
        // The shared helper with the format fixed to CODE_128.
        return Utils.EncodingHandler.creatBarcode(context, content, BarcodeFormat.CODE_128, width, height, showText);
    }
}
