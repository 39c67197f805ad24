package com.melvivia.printer.views.LabelPrint;

import android.os.Bundle;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;

/**
 * The label templates the user has saved (on this phone, or in the cloud folder when logged in),
 * opened by the first row of LabelBlankFragment; tapping one opens it in the editor. The list is
 * SavedLabelFragment's.
 */
public class LabelTemplate extends BaseAndPermission {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_saved_templates);
        // After recreation the fragment manager restores SavedLabelFragment itself. Adding a new
        // one here would replace the restored fragment and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.label_saved_container, new SavedLabelFragment())
                    .commit();
        }
    }
}
