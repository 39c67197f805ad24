// Stand-in for the kongzue DialogV3 library (not served): a message with up to three buttons (OK,
// cancel, other), on an Android AlertDialog. A button's listener returning true keeps the dialog
// open; false (or no listener) closes it.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

public class MessageDialog extends BaseDialog {
    private OnDialogButtonClickListener onOkButtonClickListener;
    private OnDialogButtonClickListener onCancelButtonClickListener;
    private OnDialogButtonClickListener onOtherButtonClickListener;

    public static MessageDialog show(AppCompatActivity context, String title, String message, String okButton,
                                     String cancelButton, String otherButton) {
        final MessageDialog messageDialog = new MessageDialog();
        final AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okButton, null)
                .setNegativeButton(cancelButton, null)
                .setNeutralButton(otherButton, null)
                .create();
        messageDialog.dialog = alert;
        alert.show();
        messageDialog.bind(alert, AlertDialog.BUTTON_POSITIVE, 0);
        messageDialog.bind(alert, AlertDialog.BUTTON_NEGATIVE, 1);
        messageDialog.bind(alert, AlertDialog.BUTTON_NEUTRAL, 2);
        return messageDialog;
    }

    private void bind(final AlertDialog alert, int which, final int slot) {
        Button button = alert.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDialogButtonClickListener l = slot == 0 ? onOkButtonClickListener
                        : slot == 1 ? onCancelButtonClickListener : onOtherButtonClickListener;
                if (l == null || !l.onClick(MessageDialog.this, v)) {
                    alert.dismiss();
                }
            }
        });
    }

    // The library lays the buttons side by side or stacked; the Android dialog keeps its own layout.
    public MessageDialog setButtonOrientation(int orientation) {
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        onOkButtonClickListener = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        onCancelButtonClickListener = listener;
        return this;
    }

    public MessageDialog setOnOtherButtonClickListener(OnDialogButtonClickListener listener) {
        onOtherButtonClickListener = listener;
        return this;
    }
}
