// Stand-in for the kongzue DialogV3 library (not served): the base of its dialogs, here an Android
// dialog shown on the activity that opened it.
package com.kongzue.dialog.util;

import android.app.Dialog;

public abstract class BaseDialog {
    protected Dialog dialog;
}
