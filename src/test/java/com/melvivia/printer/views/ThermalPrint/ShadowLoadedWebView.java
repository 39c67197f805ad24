package com.melvivia.printer.views.ThermalPrint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's WebView loads nothing and measures 0 x 0, so a page capture has no size. For
 * tests this one behaves as a WebView holding a loaded page: its content is 1080 x 1600 px
 * (what measuring with no limit gives), white with a black heading bar 100 px high.
 */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {
    static final int PAGE_WIDTH = 1080;
    static final int PAGE_HEIGHT = 1600;

    @RealObject
    private WebView realWebView;

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setMeasuredDimension is protected final on View, hence reflection. resolveSize lets an
        // exact spec win, caps at an AT_MOST size, and gives 1080 x 1600 when unspecified.
        ReflectionHelpers.callInstanceMethod(View.class, realWebView, "setMeasuredDimension",
                ClassParameter.from(int.class, View.resolveSize(PAGE_WIDTH, widthMeasureSpec)),
                ClassParameter.from(int.class, View.resolveSize(PAGE_HEIGHT, heightMeasureSpec)));
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        // The bar spans PAGE_WIDTH whatever the view's width; the canvas clips it.
        canvas.drawRect(0, 0, PAGE_WIDTH, 100, black);
    }
}
