package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;

/** SwipeRefListView around a grid (its GridView child): the next page is asked for at the last cell. */
public class SwipeRefGridView extends SwipeRefListView {

    /**
     * Adds nothing. The grid child is found by SwipeRefListView's AbsListView check.
     */
    public SwipeRefGridView(Context context) {
        super(context);
    }

    public SwipeRefGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
