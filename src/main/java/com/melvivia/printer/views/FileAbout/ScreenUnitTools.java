package com.melvivia.printer.views.FileAbout;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversions.
 */
public class ScreenUnitTools {

    /** The activity's window size in pixels: {width, height}. */
    public static int[] WindowSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
