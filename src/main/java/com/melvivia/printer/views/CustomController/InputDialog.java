/*
 * Text-input dialog whose settings live in static fields. The Builder setters write them, show()
 * creates a new dialog, and onCreate reads them while building its views. Because the fields are
 * static, a value set for one dialog carries over to the next unless a builder overwrites it. The
 * static input and inputDialog point at the most recently created dialog. Button clicks only
 * forward to the listeners, so closing is left to Builder.dismiss or the default cancel paths.
 */
package com.melvivia.printer.views.CustomController;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melvivia.printer.R;

public class InputDialog extends Dialog {
    private static String title;
    private static String buttonText;
    private static String btn_cancleText;
    private static String inputHint;
    /**
     * Also governs the back key in onKeyDown, not only outside touches.
     */
    private static boolean canceledOnTouchOutside = true;
    private static EditText input;
    private static InputDialog inputDialog;
    private static String inputText;
    private static OnDialogButtonClickListener listener;
    private static OnDialogButtonClickListener2 listener2;

    private InputDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_dialog_layout);

        TextView txtTitle = findViewById(R.id.input_dialog_title);
        // A null or empty value keeps the layout's own text, since TextUtils.isEmpty covers both.
        if (!TextUtils.isEmpty(title)) {
            txtTitle.setText(title);
        }
        input = findViewById(R.id.input_dialog_et);

        if (!TextUtils.isEmpty(inputHint)) {
            input.setHint(inputHint);
        }
        if (!TextUtils.isEmpty(inputText)) {
            input.setText(inputText);
        }
        TextView btnConfirm = findViewById(R.id.input_confirm);
        TextView btnCancle = findViewById(R.id.input_cancle);
        if (!TextUtils.isEmpty(buttonText)) {
            btnConfirm.setText(buttonText);
        }
        if (!TextUtils.isEmpty(btn_cancleText)) {
            btnCancle.setText(btn_cancleText);
        }

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener2 != null) {
                    listener2.onDialogButtonClick2();
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the current text; the dialog stays open unless the listener dismisses
                    // it.
                    listener.onDialogButtonClick(input.getText().toString());
                }
            }
        });

        // focus the input and show the soft keyboard after a short delay
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after 500 ms so the dialog window is up before focus and the keyboard are
                // requested.
                input.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) input.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(input, 0);
                }
            }
        }, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With outside-touch cancel off, the back key is consumed here so it cannot close the
        // dialog either.
        if (!canceledOnTouchOutside) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(String text);
    }

    public interface OnDialogButtonClickListener2 {
        void onDialogButtonClick2();
    }

    public static class Builder {
        private Context context;
        private int theme;

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setTitle(String s) {
            title = s;
            return this;
        }

        public Builder setButtonText(String s) {
            buttonText = s;
            return this;
        }

        public Builder setCancleText(String s) {
            btn_cancleText = s;
            return this;
        }

        public Builder setInputHint(String s) {
            inputHint = s;
            return this;
        }

        public Builder setInputText(String s) {
            inputText = s;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder setOnDialogButtonClickListener(OnDialogButtonClickListener l) {
            listener = l;
            return this;
        }

        public Builder setonlick(OnDialogButtonClickListener2 l) {
            listener2 = l;
            return this;
        }

        /**
         * Each call builds a fresh dialog from the current static values and replaces inputDialog.
         */
        public InputDialog show() {
            inputDialog = new InputDialog(context, theme);
            inputDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            inputDialog.show();
            return inputDialog;
        }

        /**
         * Uses the static input, so a dialog must already have run onCreate before this is called.
         */
        public void dismiss() {
            if (inputDialog != null) {
                InputMethodManager inputManager = (InputMethodManager) input.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(input.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                inputDialog.dismiss();
            }
        }

        /**
         * Reads the live EditText of the latest dialog, with the same precondition as dismiss.
         */
        public String getInputString() {
            return input.getText().toString();
        }
    }
}
