/*
 * Activity that shows the version-check layout and wires its top bar with empty left and right
 * handlers, so neither button reacts.
 */
package com.melvivia.printer.views.AdvancedFunc;

import android.os.Bundle;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.TopBar;

public class checkNewVersion extends BaseAndPermission {

    private TopBar mTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_new_version);
        // setContentView must run first, or findViewById finds no top bar and the listener call
        // below fails on null.
        mTopBar = findViewById(R.id.topbar_advanced);

        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
            }

            @Override
            public void clickRightButton() {
            }
        });
    }

}
