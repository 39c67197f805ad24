package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The tick box of a list row in manage mode.
 */
public class SmoothCheckBox extends AppCompatCheckBox {
    /**
     * Three constructors for creation in code and for layout inflation with or without a default
     * style.
     */
    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Ticks or clears the box; animate asks for the tick to be drawn gradually, which this box does not do. */
    public void setChecked(boolean checked, boolean animate) {
        // Same result as setChecked(checked), whatever animate is.
        setChecked(checked);
    }
}
