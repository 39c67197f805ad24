/*
 * Tells a listener either that an image download failed or which Bitmap it produced.
 */
package net.posprinter.utils;

import android.graphics.Bitmap;

/**
 *  图片下载完毕接口
 */
public interface ImageDownloadListener {
     void onDownloadFailed();

     void onImageDownloaded(Bitmap bitmap);
}
