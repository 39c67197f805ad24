// Stand-in for the kongzue DialogV3 library (not served): a button of an input dialog was pressed.
// Returning true keeps the dialog open; false lets it close.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v, String inputStr);
}
