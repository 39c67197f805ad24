package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A tool button of a tab page: its icon above its name (drawableTop and text from the layout).
 */
public class TabMenuView extends AppCompatTextView {
    public TabMenuView(Context context) {
        // Three constructors for creation in code and for layout inflation with or without a
        // default style.
        super(context);
    }

    public TabMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
