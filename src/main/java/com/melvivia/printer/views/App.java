package com.melvivia.printer.views;

import com.melvivia.printer.views.CustomController.LabelListItem;

/**
 * The older name of LabelListItem, used by the older list screens: a row with an icon and a name.
 */
public class App extends LabelListItem {

    /**
     * Icon first, then name, passed on unchanged.
     */
    public App(int aIcon, String aName) {
        super(aIcon, aName);
    }
}
