package com.melvivia.printer.views.CustomController;

/**
 * Drawer list entry: a step's text and its picture.
 */
public class nav_list_item {
    private String aName;
    private int aIcon;

    /**
     * Name first, then icon, the reverse of App's constructor.
     */
    public nav_list_item(String aName, int aIcon) {
        this.aName = aName;
        this.aIcon = aIcon;
    }

    public String getaName() {
        return aName;
    }

    public int getaIcon() {
        return aIcon;
    }
}
