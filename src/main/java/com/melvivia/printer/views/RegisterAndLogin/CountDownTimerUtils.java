/*
 * Drives a verification-code button's countdown. While the timer runs, the text view cannot be
 * clicked and shows the whole seconds left; when it finishes, the view is clickable again and its
 * prompt text is restored.
 */
package com.melvivia.printer.views.RegisterAndLogin;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码计时
 */
public class CountDownTimerUtils extends CountDownTimer{

    //计时显示
    private TextView mTextView;


    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView=textView;
    }

    //millisUntilFinished剩余时间
    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Integer division truncates, so 59999 ms left shows "59S".
        mTextView.setText(millisUntilFinished/1000+"S");
        mTextView.setTextColor(Color.parseColor("#c0c0c0"));
    }

    @Override
    public void onFinish() {
        mTextView.setClickable(true);
        mTextView.setText("获取验证码");
        mTextView.setTextColor(Color.parseColor("#148fee"));

    }
}
