/*
 * Serializable list entry that holds an icon resource id or a bitmap with a name, or else a file
 * path, plus a selection flag. Each constructor sets only its own fields and leaves the rest at 0
 * or null.
 */
package com.melvivia.printer.views.CustomController;

import android.graphics.Bitmap;

import java.io.Serializable;

public class LabelListItem implements Serializable {
    private int aIcon;
    private Bitmap bitmap;
    private String filePath;
    private String aName;

    /**
     * Public and also reachable through its accessors; every constructor starts it at false.
     */
    public boolean isChecked;

    public LabelListItem() {
        isChecked = false;
    }

    public LabelListItem(int aIcon, String aName) {
        this.aIcon = aIcon;
        this.aName = aName;
        isChecked = false;
    }

    public LabelListItem(Bitmap bitmap, String aName) {
        this.bitmap = bitmap;
        this.aName = aName;
        isChecked = false;
    }

    public LabelListItem(String filePath) {
        this.filePath = filePath;
        isChecked = false;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getaIcon() {
        return aIcon;
    }

    public Bitmap getImage() {
        return bitmap;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getaName() {
        return aName;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setaIcon(int aIcon) {
        this.aIcon = aIcon;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }
}
