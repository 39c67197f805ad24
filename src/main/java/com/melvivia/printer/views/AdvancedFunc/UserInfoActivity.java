/*
 * Shows a fixed screen: it inflates the user-info layout after the base class's onCreate work and
 * adds no listeners or state of its own.
 */
package com.melvivia.printer.views.AdvancedFunc;

import android.os.Bundle;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;

public class UserInfoActivity extends BaseAndPermission {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
    }
}
