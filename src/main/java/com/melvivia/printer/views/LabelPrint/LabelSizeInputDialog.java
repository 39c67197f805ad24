package com.melvivia.printer.views.LabelPrint;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvivia.printer.R;

/**
 * Asks for a new label's width and height in mm. Confirm hands both typed texts to the
 * OnDialogButtonClickListener, cancel calls the OnDialogButtonClickListener2; neither closes the
 * dialog, the caller does with dismiss.
 */
public class LabelSizeInputDialog extends Dialog {
    /**
     * Holds the listeners and the outside-touch flag that this dialog reads after it is shown.
     */
    private final Builder builder;

    /**
     * Private, so a dialog is only created by Builder.show.
     */
    private LabelSizeInputDialog(Context context, int theme, Builder builder) {
        super(context, theme);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_size_input_dialog);
        final EditText width = findViewById(R.id.label_width_et);
        final EditText height = findViewById(R.id.label_height_et);
        TextView btnConfirm = findViewById(R.id.label_size_confirm);
        TextView btnCancel = findViewById(R.id.label_size_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener left unset makes its button do nothing, and the dialog stays open.
                if (builder.listener != null) {
                    // The texts are passed as typed, possibly empty or non-numeric. Parsing them
                    // is the listener's job.
                    builder.listener.onDialogButtonClick(width.getText().toString(), height.getText().toString());
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener2 != null) {
                    builder.listener2.onDialogButtonClick2();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As CustomController.InputDialog: not cancellable from outside means the back key does not
        // close it either, only the buttons do.
        if (!builder.canceledOnTouchOutside && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(String width, String height);
    }

    public interface OnDialogButtonClickListener2 {
        void onDialogButtonClick2();
    }

    public static class Builder {
        private final Context context;
        private final int theme;
        private boolean canceledOnTouchOutside = true;
        private OnDialogButtonClickListener listener;
        private OnDialogButtonClickListener2 listener2;
        private LabelSizeInputDialog dialog;

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder setOnDialogButtonClickListener(OnDialogButtonClickListener l) {
            listener = l;
            return this;
        }

        /**
         * Sets the cancel-button listener.
         */
        public Builder setonlick(OnDialogButtonClickListener2 l) {
            listener2 = l;
            return this;
        }

        public LabelSizeInputDialog show() {
            dialog = new LabelSizeInputDialog(context, theme, this);
            // The same flag also decides, in onKeyDown, whether the back key closes the dialog.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            return dialog;
        }

        /**
         * Does nothing before show. After several shows it closes only the last dialog.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
