// Stand-in for the kongzue DialogV3 library (not served): how a dialog's text is drawn.
package com.kongzue.dialog.util;

public class TextInfo {
    private int fontSize = -1;
    private int fontColor = 1;
    private boolean bold;

    public TextInfo setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextInfo setFontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextInfo setBold(boolean bold) {
        this.bold = bold;
        return this;
    }
}
