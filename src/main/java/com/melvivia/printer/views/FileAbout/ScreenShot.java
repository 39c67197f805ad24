package com.melvivia.printer.views.FileAbout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Pictures of what a view shows (the label canvas for printing, a share card for saving).
 */
public class ScreenShot {
    private static ScreenShot instance;

    public static synchronized ScreenShot getInstance() {
        if (instance == null) {
            instance = new ScreenShot();
        }
        return instance;
    }

    /**
     * The view drawn into a bitmap of its laid-out size. A view not laid out yet is first laid out
     * at the size it asks for.
     */
    public Bitmap takeScreenShotOfView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width == 0 || height == 0) {
            int[] size = ScreenUnitTools.measureView(view);
            view.layout(0, 0, size[0], size[1]);
            width = Math.max(1, size[0]);
            height = Math.max(1, size[1]);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
