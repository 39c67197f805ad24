package com.melvivia.printer.views.LabelPrint;

import adapter.MyGenericFragmentAdapter;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.CustomViewPager;
import com.melvivia.printer.views.CustomController.TabMenuLayout;
import com.melvivia.printer.views.RegisterAndLogin.LoginActivity;
import com.melvivia.printer.views.oss.app.Config;

/**
 * Home of the label branch, opened by the launcher's label logo and by LoginActivity, whose extra
 * "login" says the user has been through the login screen (logged in or not). Opened without it
 * while nobody is logged in, it sends the user to the login screen first. Its tabs: a new label
 * (LabelBlankFragment), the templates (LabelTemplateFragment) and the settings (LabelSetFragment).
 */
public class LabelMainActivity extends BaseAndPermission {
    private CustomViewPager vpager;
    private TabMenuLayout alphaTabsIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LabelSetFragment.loadSettings();
        if (!getIntent().getBooleanExtra("login", false) && Config.USERNAME == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_label_main);
        // Page order is the tab order of activity_label_main.
        Fragment[] fragments = new Fragment[]{
                new LabelBlankFragment(),
                new LabelTemplateFragment(),
                new LabelSetFragment(),
        };
        vpager = findViewById(R.id.vpager);
        vpager.setAdapter(new MyGenericFragmentAdapter(getSupportFragmentManager(), fragments));
        vpager.setOffscreenPageLimit(fragments.length);
        // LabelTemplateFragment hides this bar while it manages templates.
        alphaTabsIndicator = findViewById(R.id.alphaIndicator);
        alphaTabsIndicator.setViewPager(vpager, null, null);
    }
}
