/*
 * Shows a one-time consent dialog for the user agreement and privacy policy, and records in shared
 * preferences that it has been handled. The constructor reads a boolean flag that defaults to
 * true. It builds the dialog only when that flag is still true and CompanyInfoActivity.isCN also
 * returns true; in every other case it writes the flag as false at once. The agree button writes
 * the flag and closes the dialog. The cancel button leaves the flag alone, goes to the home screen
 * and ends the process.
 */
package com.melvivia.printer.views.MainInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melvivia.printer.R;
import com.melvivia.printer.views.AdvancedFunc.CompanyInfoActivity;
import com.melvivia.printer.views.PrivacyAndAgreement.PrivacyPolicyActivity;
import com.melvivia.printer.views.PrivacyAndAgreement.UserAgreementActivity;

public class FirstEnterApp {
    private Context context;
    private Activity activity;
    /**
     * Opened lazily by both flag methods and kept static, so the preferences handle is opened once
     * per process and shared by every instance.
     */
    public static SharedPreferences shared;
    public String PrivacyPolicy = "", UserAgreement = "";
    /**
     * Preference key for the first-launch flag; a missing key reads as true.
     */
    public static String isFirstTime = "isFirstTime";


    public FirstEnterApp(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // A launch where isCN returns false still writes the flag as false, so the dialog will not
        // appear later even if isCN then returns true.
        if (isFirstEnterApp() && CompanyInfoActivity.isCN(this.context)) {
            startDialog();
        } else {
            isNotFirstTime();
        }
    }

    /**
     * 检查是否第一次进入app
     * true 第一次
     * false 不是第一次
     */
    public boolean isFirstEnterApp() {
        if (shared == null) {
            shared = context.getSharedPreferences("info2", Context.MODE_PRIVATE);
        }
        return shared.getBoolean(isFirstTime, true);
    }

    /**
     * 已经不是第一次进入
     */
    public boolean isNotFirstTime() {
        if (shared == null) {
            shared = context.getSharedPreferences("info2", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(isFirstTime, false);
        // commit writes synchronously and returns whether the write succeeded; the callers in this
        // class do not use that result.
        return editor.commit();
    }

    /**
     * 隐私政策提示
     */
    private void startDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // The custom layout is set only after show(), so it replaces the content the dialog
        // installs when first shown. Being non-cancelable, the dialog ignores back presses and
        // outside touches, leaving the two buttons as the only way out.
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.privacy_policy);
            window.setGravity(Gravity.CENTER);

            TextView content = window.findViewById(R.id.tv_content);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_submit = window.findViewById(R.id.tv_agree);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("请你务必审慎阅读、充分理解\"用户协议\"和\"隐私政策\"内的各条款，包括但不限于：为了正常存储标签模板等功能，需要获取文件读写权限。你可在\"设置\"中管理你的授权。你可阅读《用户协议》和《隐私政策》了解详细信息。如你同意以上协议内容，请点击“同意”，开始使用我们的产品。");

            ClickableSpan userAgreementSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    context.startActivity(new Intent(context, UserAgreementActivity.class));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // super applies the default link style first, then the colour and underline
                    // are overridden.
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.text_blue));
                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan privacyPolicySpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.text_blue));
                    ds.setUnderlineText(false);
                }
            };
            // 《用户协议》与《隐私政策》在文本中的位置
            spannableStringBuilder.setSpan(userAgreementSpan, 83, 89, 0);
            // These offsets are fixed character indices into the appended text, so any edit to
            // that text shifts the links unless the numbers are updated to match.
            spannableStringBuilder.setSpan(privacyPolicySpan, 90, 96, 0);

            // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
            // are coloured but do nothing.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is not written on this path, so the next launch finds it still true
                    // and shows the dialog again.
                    alertDialog.cancel();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    activity.finish();
                }
            });

            tv_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isNotFirstTime();
                    alertDialog.cancel();
                }
            });
        }
    }

    public static void saveFirstEnterApp() {
    }
}
