/*
 * Turns an Android Bitmap into a TSC BITMAP command: an ASCII header "BITMAP
 * x,y,widthBytes,height,mode,", then the raw dot rows, then a newline. Each row is packed at one
 * bit per dot into (width+7)/8 bytes, so a 50-pixel-wide image takes 7 bytes per row and the last
 * 6 bits are padding. There are two routes. bitmap() dithers with
 * AdjustPicture.convertGreyImgByFloyd and packs with getbmpdataTsc. sendpicture() desaturates with
 * bitmap2Gray, thresholds with gray2Binary and packs with bp. In both packers a 1 bit is an
 * unprinted dot, and padding bits are also 1.
 */
package com.melvivia.printer.views.LabelPrint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.StringConvert;

import java.lang.reflect.Field;

import net.posprinter.utils.BitmapToByteData;

public class LabelBitmap {

	/**
	 * set bitmap
	 * @param x
	 * @param y
	 * @param mode  0--OVERWRITE, 1--OR, 2--XOR
	 * @param bitmap
	 * @param bmpType
	 * @return
	 */
	public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap,
			BitmapToByteData.BmpType bmpType) {

		// Rounds the row width up to whole bytes, matching the row size getbmpdataTsc produces.
		int tmp = (bitmap.getWidth() + 7) / 8;
		String str = "BITMAP " + x + "," + y + "," + tmp + ","
				+ bitmap.getHeight() + "," + mode + ",";
		byte[] sendCommand_head = StringConvert.strTobytes(str, "utf-8");
		byte[] sendCommand_end = StringConvert.strTobytes("\n", "utf-8");

		// The dot data follows the trailing comma of the header directly, with no separator or
		// length prefix.
		byte[] temp = StringConvert.byteMerger(sendCommand_head,
				downLoadBmpToSendTSCData(bitmap, bmpType));
		temp = StringConvert.byteMerger(temp, sendCommand_end);

		return temp;
	}
	
	public static byte[] downLoadBmpToSendTSCData(Bitmap BmpToSend,
			BitmapToByteData.BmpType BitmapType) {
		// The dithered copy replaces the parameter, so the pixels read below come from the
		// processed image.
		BmpToSend = AdjustPicture.convertGreyImgByFloyd(BmpToSend);
		int width = BmpToSend.getWidth();
		int height = BmpToSend.getHeight();
		int[] pixels = new int[width * height];
		// Stride equals width, so pixel (j, i) sits at index i*w+j, the order getbmpdataTsc
		// expects.
		BmpToSend.getPixels(pixels, 0, width, 0, 0, width, height);
		return getbmpdataTsc(pixels, width, height);
	}

	/**
	 * 发送位图到打印机
	 * @param x   int 
	 * @param y   int 
	 * @param mode 	
			<MODE>  0--OVERWRITE
					1--OR
					2--XOR
	
		<BMP>  	 	点矩阵位图数据
	
		<WIDTH>  	位图的宽度，单位：byte
		（byte 等于像素点除以 8 并四舍五入至最接近的 整数值。例如位图宽度单位是 pixel 时为 16，位图宽度单位为 byte 时为 2。）
	
		<HEIGHT>  	位图的高度，单位：dot
	
		<X_COORDINATE>  位图的左上角在打印头上的起始 X 位置，单位：dot
	
		<Y_COORDINATE>  位图的左上角在打印头上的起始 Y 位置，单位：dot
	
	 * @param bitmap
	 * @param bmpType
	 * @return
	 */
	public static byte[] sendpicture(int x, int y, int mode, Bitmap bitmap,
			BitmapToByteData.BmpType bmpType) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {

			// getField throws NoSuchFieldException on platforms without this field; every listed
			// exception is only printed, so the conversion carries on.
			Field field = BitmapFactory.Options.class.getField("inNativeAlloc");  // 获得对应属性
			field.setBoolean(options, true);  // 给属性赋值

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}


		/**
		 * 优化位图
		 * */
		Bitmap b = bitmap2Gray(bitmap);
		b = gray2Binary(b);

		String str = "BITMAP ";
		str = str + Integer.toString(x);
		str = str + ",";
		str = str + Integer.toString(y);
		str = str + ",";

		int tmp = (b.getWidth() + 7) / 8;
		str = str + Integer.toString(tmp);
		str = str + ",";
		str = str + Integer.toString(b.getHeight());
		str = str + ",";
		str = str + Integer.toString(mode);
		str = str + ",";

		byte[] bmp, temp;

		byte[] sendCommand_head = StringConvert.strTobytes(str, "utf-8");

		byte[] sendCommand_end = StringConvert.strTobytes("\n", "utf-8");

		// The header's width and height come from b, the same bitmap bp packs, so the declared
		// size matches the data length.
		bmp = bp(b);
		temp = StringConvert.byteMerger(sendCommand_head, bmp);
		temp = StringConvert.byteMerger(temp, sendCommand_end);

		return temp;
	}

	/**
	 * bitmap to dot data, black pixels clear their bit
	 * @param bmp
	 * @return
	 */
	private static byte[] bp(Bitmap bmp) {
        // Every byte starts at 0xff (all dots unprinted). Only pixels whose averaged RGB is
        // exactly 0 flip their bit to 0. For x=10 that is byte bw*y+1 with mask 0x80>>2 = 0x20.
        // Each pixel is visited once, so the XOR never toggles a bit back, and padding bits stay
        // 1.
        byte[] codecontent;
        int bw = (bmp.getWidth() + 7) / 8;
        int h = bmp.getHeight();
        int v = h * bw;
        codecontent = new byte[v];
        for (int i = 0; i < v; i++)
            codecontent[i] = (byte) 0xff;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                int m = bmp.getPixel(x, y);
                int r = Color.red(m);
                int g = Color.green(m);
                int b = Color.blue(m);
                int color = (r + g + b) / 3;
                if (color == 0)
                 codecontent[bw * y + x / 8] ^= 0x80 >> (x % 8);
            }
        }
        return codecontent;
}


	/**
	 * bitmap to gray
	 * @param bmSrc
	 * @return
	 */
	public static Bitmap bitmap2Gray(Bitmap bmSrc) {
		// 得到图片的长和宽
		int width = bmSrc.getWidth();
		int height = bmSrc.getHeight();
		// 创建目标灰度图像
		Bitmap bmpGray = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		// 创建画布
		Canvas c = new Canvas(bmpGray);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// 饱和度0 则为灰度图像
		cm.setSaturation(0);
		// 使用filter
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		// 使用drawBitmap重新绘制目标图像
		c.drawBitmap(bmSrc, 0, 0, paint);
		return bmpGray;
	}
	
	
	
	
	/**
	 * gray to BINARY
	 * @param graymap
	 * @return
	 */
	public static Bitmap gray2Binary(Bitmap graymap) {
		// 得到图形的宽度和长度
		int width = graymap.getWidth();
		int height = graymap.getHeight();
		// 创建二值化图像
		Bitmap binarymap = null;
		// Works on a mutable ARGB_8888 copy, because setPixel needs a mutable bitmap; the input is
		// left untouched.
		binarymap = graymap.copy(Bitmap.Config.ARGB_8888, true);  
		// 依次循环，对图像的像素进行处理
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				// 得到当前像素的值
				int col = binarymap.getPixel(i, j);
				// 得到alpha通道的值
				int alpha = col & 0xFF000000;
				// 得到图像的像素RGB的值
				int red = (col & 0x00FF0000) >> 16;
				int green = (col & 0x0000FF00) >> 8;
				int blue = (col & 0x000000FF);
				// 用公式X = 0.3×R+0.59×G+0.11×B计算出X代替原来的RGB
				int gray = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
				// 对图像进行二值化处理
				if (gray <= 127) {
					gray = 0;
				} else {
					gray = 255;
				}
				// 新的ARGB
				int newColor = alpha | (gray << 16) | (gray << 8) | gray;
				// 设置新图像的RGB值
				binarymap.setPixel(i, j, newColor);
			}
		}
		return binarymap;
	}


	private static byte[] getbmpdataTsc(int[] pixels, int w, int h){
		// The array starts at zero. A bit becomes 1 when the pixel's red channel is nonzero, and
		// every padding column j ≥ w is also set to 1. For w=10 each row takes 2 bytes, and
		// columns 10–15 are padding.
		byte[] data = new byte[((w + 7) / 8) * h];
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < ((w + 7) / 8) * 8; j++) {
				if (j < w) {
					if (((pixels[i * w + j] & 0xFF0000) >> 16) != 0)
						data[i * ((w + 7) / 8) + j/ 8] |= (1 << (7 - j % 8));
				} else if (j >= w) {
					data[i * ((w + 7) / 8) + j / 8] |= (1 << (7 - j % 8));
				}
			}
		}
		return data;
	}

}
