/*
 * A plain AppCompatButton subclass whose three constructors only pass their arguments to the
 * parent, so every behaviour is the parent's.
 */
package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button; its look comes from the layout.
 */
public class ButtonBgUi extends AppCompatButton {
    public ButtonBgUi(Context context) {
        super(context);
    }

    public ButtonBgUi(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonBgUi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
