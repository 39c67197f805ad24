/*
 * Builds BITMAP command bytes for label printers from Android Bitmaps, as an ASCII header "BITMAP
 * x,y,bytesPerRow,height,mode," followed by packed one-bit rows and a newline. bitmap() takes an
 * error-diffusion path: convertGreyImgByFloyd, then downLoadBmpToSendTSCData, then getbmpdataTsc.
 * sendpicture() takes a fixed-threshold path: bitmap2Gray, then gray2Binary, then inline packing.
 * In both paths a set bit is a white pixel or row padding, and a clear bit is a black pixel.
 * strTobytes and byteMerger assemble the final array.
 */
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.UnsupportedEncodingException;

/**
 * 标签打印图片转换类
 */
public class LabelBitmap {
    /**
     *  生成 BITMAP 指令
     * @param x  左距离
     * @param y  上距离
     * @param mode  位图模式
     * @param bitmap  位图
     * @param type
     * @return
     */
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapToByteData.BmpType type)
    {
        // The width field is in bytes, rounded up: a 100-pixel-wide bitmap gives (100+7)/8 = 13
        // bytes, or 104 bits, with the last 4 bits as padding.
        String command="BITMAP "
                +x+","+y+","+((bitmap.getWidth()+7)/8)+","+bitmap.getHeight()+","+mode+",";



        byte[] bufftobyte = strTobytes("\n", "utf-8");



        byte[] bytesTosend = downLoadBmpToSendTSCData(bitmap, type);



        // The order is header, then raster, then newline; the raster length must equal bytesPerRow
        // times height for the header to describe it.
        return byteMerger(byteMerger(strTobytes(command, "utf-8"), bytesTosend), bufftobyte);

    }




    /**弗洛伊德算法将位图转为黑白位图
     *
     * @param bitmap  位图信息
     */
    public static Bitmap  convertGreyImgByFloyd(Bitmap bitmap) {



        // Only the red channel is used as the gray level, so the source should already be
        // grayscale for the result to match its brightness.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[height * width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int red = (pixels[width * y + x] & 0x00FF0000) >> 16;
                gray[width * y + x] = red;
            }
        }
        int e = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int g = gray[width * y + x];
                // Pixels at or above 128 become white and carry a zero or negative error g-255;
                // darker pixels become black and carry error g. For example, g=100 gives black and
                // e=100.
                if (g >= 128) {
                    pixels[width * y + x] = 0xffffffff;
                    e = g - 255;

                } else {
                    pixels[width * y + x] = 0xff000000;
                    e = g - 0;
                }
                // Error spreads 3/8 right, 3/8 down and 1/4 diagonally, using integer division.
                // With e=100 that adds 37, 37 and 25. Spread values may leave the 0..255 range;
                // they are only compared with 128.
                if (x < width - 1 && y < height - 1) {
                    int grayColor = gray[width * y + x + 1];
                    gray[width * y + x + 1] = grayColor + 3 * e / 8;
                    int grayNext = gray[width * (y + 1) + x];
                    gray[width * (y + 1) + x] = grayNext + 3 * e / 8;
                    int grayNextNext = gray[width * (y + 1) + x + 1];
                    gray[width * (y + 1) + x + 1] = grayNextNext + e / 4;
                } else if (x == width - 1 && y < height - 1) {
                    int grayNext = gray[width * (y + 1) + x];
                    gray[width * (y + 1) + x] = grayNext + 3 * e / 8;
                } else if (x < width - 1 && y == height - 1) {
                    int grayColor = gray[width * y + x + 1];
                    gray[width * y + x + 1] = grayColor + e / 4;
                }

            }
        }
        // The result holds only pure black or pure white, stored as RGB_565.
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);



        return mBitmap;
    }

    /**
     * 将位图数据转为发送Tsc的数据
     * @param bigBitMap 位图信息
     * @param bmpType 打印位图类型
     * @return
     */
    public static byte[] downLoadBmpToSendTSCData(Bitmap bigBitMap, BitmapToByteData.BmpType bmpType){
            // Dithering returns a new bitmap, so the caller's bitmap is left unchanged.
            Bitmap  copiedBitmap=convertGreyImgByFloyd(bigBitMap);




            int height = copiedBitmap.getHeight(); // 获取位图的高度
            int width = copiedBitmap.getWidth(); // 获取位图的宽度

            // 创建一个与位图相同大小的颜色数组
            int[] pixels = new int[width * height];

            // 获取位图的像素数据
            copiedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            return getbmpdataTsc(pixels, width, height);
    }


    /**
     * Packs ARGB pixels row by row, most significant bit first, into bytesPerRow*height bytes,
     * which start at zero.
     */
    private static byte[] getbmpdataTsc(int[] pixels, int width, int height)
    {
        //数据处理
        int bytesPerRow = (width+7)/8; // 每行字节数，向上取整





        byte[] bcmdata = new byte[bytesPerRow*height];

        for(int i =0; i<height;i++)
        {
            // j runs over every bit of the row, padding included, so each row fills whole bytes.
            for(int j =0; j<bytesPerRow*8;j++)
            {
                if(j<width)
                {
                    int pixel = pixels[i*width+j];
                    int red = ((pixel & 0x00FF0000) >> 16);
                    if(red!=0)
                    {
                        // Any nonzero red sets the bit. For j=10 that is byte 1 of the row, mask
                        // 1<<5 = 0x20.
                        bcmdata[i*bytesPerRow+j/8]|= 1<<(7-j%8);
                    }
                }
                else if(j>=width)
                {
                    // Padding bits beyond the image width are set, the same as white pixels.
                    bcmdata[i*bytesPerRow+j/8]|= 1<<(7-j%8);
                }

            }
        }


        return  bcmdata;
    }



    /**
     *  生成 BITMAP 指令
     * @param x  左距离
     * @param y  上距离
     * @param mode  位图模式（未使用，指令中固定为 0）
     * @param source  位图
     * @return
     */
    public static byte[] sendpicture(int x, int y, int mode, Bitmap source)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap= gray2Binary(bitmap2Gray(source));

        // The header always sends 0 for the mode, whatever the caller passes.
        String command="BITMAP "
                +Integer.toString(x)+","+Integer.toString(y)+","+Integer.toString((bitmap.getWidth()+7)/8)+","+Integer.toString(bitmap.getHeight())+","+Integer.toString(0)+",";


        byte[]binarypixel=new byte[(bitmap.getWidth()+7)/8*bitmap.getHeight()];
        int ww=(bitmap.getWidth()+7)/8;
        int width=bitmap.getWidth();
        int height=bitmap.getHeight();
        // Every byte starts as 0xff, so all pixels and padding begin as set bits.
        for(int i=0;i<height*ww;i++)
        {
            binarypixel[i]=(byte)0xff;
        }


        for(int i=0;i<height;i++)
            for(int j=0;j<width;j++)
            {
                int pixel=bitmap.getPixel(j, i);

                int blue = Color.blue(pixel);
                int green = Color.green(pixel);
                int red = Color.red(pixel);
                int average = (blue + green + red) / 3;

                // After gray2Binary each channel is 0 or 255, so an average of 0 picks out only
                // the black pixels.
                if (0==average) {

                    // XOR clears the pixel's bit, since it is still 1 from the fill and each pixel
                    // is visited once. 0x80>>(j%8) is the same mask as 1<<(7-j%8).
                    binarypixel[i*((bitmap.getWidth()+7)/8)+j/8]^= 0x80>>(j%8);
                }

            }



        byte[] bufftobyte =strTobytes("\n", "utf-8");


        return byteMerger(byteMerger(strTobytes(command, "utf-8"), binarypixel), bufftobyte);




    }


    //RGB 24位通道位图转灰度位图
    public static Bitmap bitmap2Gray(Bitmap bitmap) {
        // Draws the source onto a new ARGB_8888 canvas of the same size through a colour matrix
        // with zero saturation, which removes colour and keeps alpha.
        Bitmap bmpGray = null;
        //创建灰度图像
        bmpGray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGray);
        Paint paint  = new Paint();
        ColorMatrix cm  = new ColorMatrix();
        //饱和度
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGray;
    }

    //灰度位图转黑白位图
    public static Bitmap gray2Binary(Bitmap graymap) {
        //创建二值化图像
        Bitmap bmpBinary = graymap.copy(Bitmap.Config.ARGB_8888, true);
        //遍历原始灰度图像
        int width = bmpBinary.getWidth();
        int height = bmpBinary.getHeight();
        // Uses weighted luminance 0.3R+0.59G+0.11B with threshold 200. For example, (210,200,190)
        // gives 201.9, truncated to 201, which becomes white, while (200,200,200) gives 200, which
        // becomes black. The alpha byte is kept unchanged.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int col = bmpBinary.getPixel(i, j);
                int alpha = col & 0xFF000000;
                int red = (col & 0x00FF0000) >> 16;
                int green = (col & 0x0000FF00) >> 8;
                int blue = (col & 0x000000FF);
                // 灰度转化
                int gray = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);

                //二值化，像素门阀值，小于等于该值变为黑，大于该值变为白
                gray = gray <= 200 ? 0 : 255;
                // 新的ARGB
                int newColor = alpha | (gray << 16) | (gray << 8) | gray;
                bmpBinary.setPixel(i, j, newColor);
            }
        }
        return bmpBinary;
    }

    public static byte[] strTobytes(String strings, String charset)
    {
        byte[] buff=null;
        try {
            // The text is encoded to UTF-8 and decoded back before it is encoded with the
            // requested charset. If that charset is unsupported, the stack trace is printed and
            // null is returned.
            byte[] stringBuff=strings.getBytes("utf-8");
            strings=new String(stringBuff,"utf-8");
            buff=strings.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return buff;
    }
    /**
     * Returns a new array holding byte_1 followed by byte_2; both must be non-null.
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2)
    {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;

    }
    //参数bitmap——bitmap要进行压缩的图像
    //newWidth——压缩后新的宽度
    //newHight——压缩后新的高度
    public static Bitmap scaleBitmapByNum(Bitmap bitmap, int newWidth, int newHight) {
        // The scale factors are target size over source size: 200x100 scaled to 100x100 gives 0.5
        // horizontally and 1.0 vertically. Passing false for filtering skips bilinear smoothing.
        if(bitmap==null) return null;
        Bitmap changedBitmap=null;
        //获得原图的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //计算缩放的比例
        float scaleWidth = ((float)newWidth / width);
        float scaleHeight = ((float)newHight / height);
        // 建立新的bitmap,其内容由原图bitmap和缩放比例决定
        Matrix mat = new Matrix();
        mat.preScale(scaleWidth, scaleHeight);
        changedBitmap= Bitmap.createBitmap(bitmap, 0, 0, width, height, mat, false);
        changedBitmap.equals(bitmap);

        return changedBitmap;
    }




    public static int grayPixle(int pixle)
    {
        int red = (pixle & 0x00FF0000) >> 16;
        int green = (pixle & 0x0000FF00) >> 8;
        int blue = (pixle & 0x000000FF);
        // Uses the same luminance weights as gray2Binary, truncated toward zero; pure red 0xFF0000
        // gives 76.5, returned as 76.
        float gray = red * 0.3F + green * 0.59F + blue * 0.11F;
        return (int)gray;
    }


}
