/*
 * Shows a one-time consent dialog about the user agreement and privacy policy on first launch, but
 * only when CompanyInfoActivity.isCN reports true; otherwise it records that the app has been
 * launched. The first-launch flag lives in the private preferences file "info2" under the key in
 * isFirstTime, and it reads as true until isNotFirstTime commits false. The preferences handle is
 * a static field shared by every instance and is created lazily by whichever method needs it
 * first. Agreeing clears the flag and closes the dialog. Cancelling sends the user to the home
 * screen and kills the process, so the flag stays true.
 */
package com.melvivia.printer.views.RegisterAndLogin;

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
    public static String isFirstTime = "isFirstTime";
    public static SharedPreferences shared;
    public String PrivacyPolicy="";
    public String UserAgreement="";
    public FirstEnterApp(Context context,Activity activity) {
        this.context = context;
        this.activity = activity;
        //判断是否是第一次进入app
        if (isFirstEnterApp() && CompanyInfoActivity.isCN(this.context)){
            startDialog();
        }else {
            isNotFirstTime();
        }
    }
    //判断是否是第一次进入app
    public boolean isFirstEnterApp(){
        if (shared == null)
            shared = context.getSharedPreferences("info2", Context.MODE_PRIVATE);
        // A missing key counts as first launch.
        return shared.getBoolean(isFirstTime,true);
    }
    //不是第一次进入app
    public boolean isNotFirstTime(){
        if (shared == null)
            shared = context.getSharedPreferences("info2", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putBoolean(isFirstTime, false);
        // commit writes synchronously and returns whether the write succeeded.
        return edit.commit();
    }

    public static void saveFirstEnterApp(){

    }

    private void startDialog(){
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown first so that its window exists before the custom layout is placed
        // in it. setCancelable(false) stops back presses and outside taps from dismissing it.
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.privacy_policy);
            window.setGravity(Gravity.CENTER);
            TextView tv_content = window.findViewById(R.id.tv_content);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("请你务必审慎阅读、充分理解\"用户协议\"和\"隐私政策\"内的各条款，包括但不限于：为了正常存储标签模板等功能，需要获取文件读写权限。你可在\"设置\"中管理你的授权。你可阅读《用户协议》和《隐私政策》了解详细信息。如你同意以上协议内容，请点击“同意”，开始使用我们的产品。");
            // Spans 83–89 and 90–96 are hard-coded character positions in the text above. Editing
            // the wording without recomputing them moves the links onto other characters.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    context.startActivity(new Intent(context, UserAgreementActivity.class));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.text_blue));
                    ds.setUnderlineText(false);
                }
            },83,89 , 0);
            ssb.setSpan(new ClickableSpan() {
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
            }, 90, 96, 0);
            // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links
            // would not respond.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            tv_content.setText(ssb, TextView.BufferType.SPANNABLE);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    activity.finish();
                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persisting false before closing means later constructions skip the dialog.
                    isNotFirstTime();
                    dialog.cancel();
                }
            });
        }
    }
}
