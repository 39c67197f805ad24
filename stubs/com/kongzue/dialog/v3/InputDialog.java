// Stand-in for the kongzue DialogV3 library (not served): a dialog with a title, a message, one text
// field and OK/cancel buttons, on an Android AlertDialog. The OK listener gets the typed text.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

/**
 * Shows an AlertDialog with a single-line text field right away; the OK click handler is replaced
 * after show(), so a listener returning true keeps it open, while false or no listener dismisses
 * it.
 */
public class InputDialog extends BaseDialog {
    private OnInputDialogButtonClickListener onOkButtonClickListener;

    public static InputDialog show(AppCompatActivity context, String title, String message, String okButton,
                                   String cancelButton) {
        final InputDialog inputDialog = new InputDialog();
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        final AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(okButton, null)
                .setNegativeButton(cancelButton, null)
                .create();
        inputDialog.dialog = alert;
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnInputDialogButtonClickListener l = inputDialog.onOkButtonClickListener;
                if (l == null || !l.onClick(inputDialog, v, input.getText().toString())) {
                    alert.dismiss();
                }
            }
        });
        return inputDialog;
    }

    public InputDialog setOnOkButtonClickListener(OnInputDialogButtonClickListener listener) {
        onOkButtonClickListener = listener;
        return this;
    }
}
