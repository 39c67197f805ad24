/*
 * Holds only string constants: label-level property keys, option arrays, and nested classes that
 * group the keys for text, image, barcode and QR code elements. There is no logic or state; every
 * member is public static final.
 */
package com.melvivia.printer.views.LabelPrint;

public class LabelConfig {
    /*
    * 标签属性字符串
    * */
    public static final String LABEL_VERSION = "labelVersion";
    /**
     * Unlike its neighbours, this is a version value rather than a key name.
     */
    public static final String LABEL_VERSION_202 = "2.0.2";
    public static final String LABEL_NAME = "LabelName";
    public static final String LABEL_HEIGHT = "labelHeight";
    public static final String LABEL_WIDTH = "labelWidth";
    /**
     * A unit value rather than a key name.
     */
    public static final String LABEL_UNIT = "mm";
    public static final String DRAG_HEIGHT = "DragHeight";
    public static final String DRAG_WIDTH = "DragWidth";
    public static final String LABEL_BACKGROUNG = "BackgroundPicture";
    public static final String LABEL_THUMBNAIL = "Thumbnail";

    //property
    public static final String Bool[] = {"true","false"};
    /**
     * The four right-angle rotations in degrees as strings, so index 0–3 maps to 0–270.
     */
    public static final String Rotaion[] = {"0","90","180","270"};

    /**
     * 文本布局属性字符串
     * */
    public static class TextController{
        //文字相关属性
        public static final String TEXT_FONTTYPE = "fontType";
        public static final String TEXT_BOLD = "bold";
        public static final String TEXT_ITALIC = "italic";
        public static final String TEXT_UNDERLINE = "underLine";
        public static final String TEXT_STRIKE_THRU_TEXT_FLAG = "strikeThrough";
        public static final String TEXT_LETTERSPACIENG = "letterSpacing";
        public static final String TEXT_LINESPACEINGEXTRA = "lineSpacingExtra";
        public static final String TEXT_LINESPACEMULTIPLIER = "lineSpacingMultiplier";
        public static final String TEXT_SIZE = "textSize";
        public static final String TEXT_ALIGNMENT = "textAlignment";
        public static final String TEXT_ROTATION = "textRotation";
        public static final String TEXT_LEFT = "textLeft";
        public static final String TEXT_TOP = "textTop";
        /**
         * The same "centerVertical" and "centerHorizontal" strings are used by the Image, BarCode
         * and QRCode groups, so these keys alone cannot tell the element kinds apart.
         */
        public static final String TEXT_CENTER_VERTICAL = "centerVertical";
        public static final String TEXT_CENTER_HORIZONTAL = "centerHorizontal";

        /**
         * Zero-length array: any index access throws ArrayIndexOutOfBoundsException.
         */
        public static final String TextFontType[] = {};

    }

    /**
     * 图片布局属性
     * */
    public static class ImageController{
        //图像基本属性
        public static final String IMAGE_WIDTH = "imageWidth";
        public static final String IMAGE_HEIGHT = "imageHeight";
        public static final String IMAGE_ROTATION = "imageRotation";
        public static final String IMAGE_LEFT = "imageLeft";
        public static final String IMAGE_TOP = "imageTop";
        public static final String IMAGE_CENTER_VERTICAL = "centerVertical";
        public static final String IMAGE_CENTER_HORIZONTAL = "centerHorizontal";

    }

    /**
     * 条形码布局属性
     * */
    public static class BarCodeController{
        //条形码基础属性
        public static final String BARCODE_TYPE = "barcodeType";
        public static final String BARCODE_WIDTH = "barcodeWidth";
        public static final String BARCODE_HEIGHT = "barcodeHeight";
        public static final String BARCODE_ROTATION = "barcodeRotation";
        public static final String BARCODE_TEXT_LOCATION = "textLocation";
        public static final String BAR_TEXT_SIZE = "barTextSize";
        public static final String BAR_TEXT_LETTERSPACIENG = "barTextLetterSpacing";
        public static final String BARCODE_LEFT = "barcodeLeft";
        public static final String BARCODE_TOP = "barcodeTop";
        public static final String BARCODE_CENTER_VERTICAL = "centerVertical";
        public static final String BARCODE_CENTER_HORIZONTAL = "centerHorizontal";

        /**
         * Also zero-length, so any index access throws.
         */
        public static final String BarCodeType[] = {};
        /**
         * Index 0 is the literal text "null", not a Java null; indexes 1 and 2 are "top" and
         * "bottom".
         */
        public static final String BarTextLoaction[] = {"null","top","bottom"};
    }

    /*
    * 二维码布局属性
    * */
    public static class QRCodeController{
        //二维码基础属性
        public static final String QRCODE_WIDTH = "qrcodeWidth";
        public static final String QRCODE_HEIGHT = "qrcodeHeight";
        public static final String QRCODE_ROTATION = "qrcodeRotation";
        public static final String QRCODE_LEFT = "qrcodeLeft";
        public static final String QRCODE_TOP = "qrcodeTop";
        public static final String QRCODE_CENTER_VERTICAL = "centerVertical";
        public static final String QRCODE_CENTER_HORIZONTAL = "centerHorizontal";

    }
}
