/*
 * Shows a modal dialog with a title, a text field and confirm and cancel buttons. The Builder's
 * setters write static fields, and onCreate reads them when the dialog is shown. Because that
 * state is static, settings carry over to later builders until they are overwritten, and
 * inputDialog and input point only at the most recently shown dialog. Neither button closes the
 * dialog itself: the registered listeners decide, usually by calling Builder.dismiss(). Use it in
 * this order: set the values, call show(), and only then call getInputString() or dismiss().
 */
package com.melvivia.printer.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvivia.printer.R;

public class InputDialog extends Dialog {
    private static InputDialog inputDialog;
    private static EditText input;
    /**
     * Also controls the back key in onKeyDown, so false blocks both outside taps and back.
     */
    private static boolean canceledOnTouchOutside = true;

    private static OnDialogButtonClickListener listener;

    private static OnDialogButtonClickListener2 listener2;
    private static String title;
    private static String buttonText;
    private static String btn_cancleText;
    private static String inputHint;

    public interface OnDialogButtonClickListener2 {
        public void onDialogButtonClick2();
    }

    public interface OnDialogButtonClickListener {
        public void onDialogButtonClick(String inputString);
    }

    /**
     * Private, so Builder.show() is the only way to create and display the dialog.
     */
    private InputDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog_layout);
        TextView titleView = findViewById(R.id.input_dialog_title);
        // An empty or null setting keeps the text defined in the layout, and the same holds for
        // the hint and both button labels.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        input = findViewById(R.id.input_dialog_et);
        if (!TextUtils.isEmpty(inputHint)) {
            input.setHint(inputHint);
        }
        Button confirm = findViewById(R.id.input_confirm);
        Button cancel = findViewById(R.id.input_cancle);
        if (!TextUtils.isEmpty(buttonText)) {
            confirm.setText(buttonText);
        }
        if (!TextUtils.isEmpty(btn_cancleText)) {
            cancel.setText(btn_cancleText);
        }
        // Cancel only calls listener2. With no listener set, pressing it does nothing.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener2 != null) {
                    listener2.onDialogButtonClick2();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands over the current text, which may be empty.
                if (listener != null) {
                    listener.onDialogButtonClick(input.getText().toString());
                }
            }
        });
        // Waits 500 ms after creation, then focuses the field and asks for the soft keyboard. The
        // null check on the manager avoids a crash if the service is not available.
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(input, 0);
                }
            }
        }, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dialog stays open whenever outside-touch
        // cancelling is turned off.
        if (!canceledOnTouchOutside && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only context and theme belong to each Builder. Every other setter writes the static fields
     * that all InputDialog instances share.
     */
    public static class Builder {
        private Context context;
        private int theme;

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setTitle(String title_) {
            title = title_;
            return this;
        }

        public Builder setButtonText(String btnText) {
            buttonText = btnText;
            return this;
        }

        public Builder setCancleText(String btnText) {
            btn_cancleText = btnText;
            return this;
        }

        public Builder setInputHint(String inputHint_) {
            inputHint = inputHint_;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside_) {
            canceledOnTouchOutside = canceledOnTouchOutside_;
            return this;
        }

        public Builder setOnDialogButtonClickListener(OnDialogButtonClickListener listener_) {
            listener = listener_;
            return this;
        }

        /**
         * Sets the listener for the cancel button.
         */
        public Builder setonlick(OnDialogButtonClickListener2 listener_) {
            listener2 = listener_;
            return this;
        }

        public InputDialog show() {
            // Each call creates a new dialog and replaces the static reference. An earlier dialog
            // is not dismissed here.
            inputDialog = new InputDialog(context, theme);
            inputDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            inputDialog.show();
            return inputDialog;
        }

        public void dismiss() {
            if (inputDialog != null) {
                // input is assigned in onCreate, which Dialog.show runs before returning. Calling
                // this before any show() therefore dereferences a null field. The keyboard is
                // hidden first so it does not stay open after the dialog closes.
                InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                inputDialog.dismiss();
            }
        }

        public String getInputString() {
            // Reads the field of the most recently created dialog, and it has the same null
            // precondition as dismiss().
            return input.getText().toString();
        }
    }

}
