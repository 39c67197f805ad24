/*
 * Runs a phone-based password reset screen: the user enters a phone number to get an SMS code,
 * types the code to unlock the new-password fields, then submits a new password. The send handler
 * posts the number to the server's retrieve endpoint and, on an OK reply, has SendSms text a code.
 * The JSONObject it returns is kept in the sms field, which the reset handler checks against the
 * typed code and number. A match hides panel l2 and shows l3, and the confirm handler posts the
 * number and the new password to the same endpoint before opening the login screen.
 */
package com.melvivia.printer.views.RegisterAndLogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.MyPermission;
import com.melvivia.printer.views.FileAbout.ScreenUnitTools;
import com.melvivia.printer.views.Glide.GlideApp;
import com.melvivia.printer.views.Http.HttpPost;
import com.melvivia.printer.views.oss.app.Config;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveActivity extends MyPermission {
    private EditText password, confirmPass, phoneNum, verifCode;
    private TextView sendVerif;
    private Button resetKey, confirm;
    private LinearLayout l2, l3;
    /**
     * Starts empty, so a reset click before any code is sent makes sms.get throw JSONException,
     * which is caught and printed with no toast. After a send it is the same object SendSms keeps,
     * so that class's five-minute change of code to -1 is seen here too.
     */
    private JSONObject sms = new JSONObject();
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A title-less window must be requested before setContentView adds content, so both window
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题行
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve);
        setupViews();
        addListener();
    }

    /**
     * @return void
     * @方法说明：初始化控件
     * @方法名称：setupViews
     */
    public void setupViews() {
        password = findViewById(R.id.password_reset);
        confirmPass = findViewById(R.id.confirm_password_reset);
        phoneNum = findViewById(R.id.phone_retrieve);
        verifCode = findViewById(R.id.verifi_retrieve);
        sendVerif = findViewById(R.id.sendVercode);
        resetKey = findViewById(R.id.ResetKey);
        confirm = findViewById(R.id.confirm_new_password);
        l2 = findViewById(R.id.linear2);
        l3 = findViewById(R.id.linear3);
        imageView = findViewById(R.id.imageView);
        // Loads the splash drawable into imageView, resized to the two values from
        // ScreenUnitTools.WindowSize (called once per index), with no animation and the view's
        // current drawable shown until loading ends.
        GlideApp.with(this)
                .load(R.drawable.splash)
                .dontAnimate()
                .placeholder(imageView.getDrawable())
                .override(ScreenUnitTools.WindowSize(this)[0],ScreenUnitTools.WindowSize(this)[1])
                .into(imageView);
    }

    /**
     * @return void
     * @方法说明：监听控件
     * @方法名称：addListener
     */
    public void addListener() {
        /**
         * 点击获取验证码
         */
        sendVerif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid number only shows a toast: no request is made and no countdown
                // starts.
                if (!Validator.isMobile(phoneNum.getText().toString())) {
                    Toast.makeText(RetrieveActivity.this, "手机号不合规", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObjectCall = new JSONObject();        // 构造JSON对象
                    try {
                        // On Android's JSONObject, putting null removes the key, so this body
                        // carries only the phone number.
                        jsonObjectCall.put("password", null);
                        jsonObjectCall.put("phonenumber", phoneNum.getText().toString());
                    } catch (JSONException e) { // JSON异常
                        e.printStackTrace();
                    }
                    try {
                        // The POST runs inside this click handler. A reply whose code is not OK
                        // shows userInvalid and sends no SMS, and a reply without a code key
                        // throws JSONException, which is caught below with no toast.
                        JSONObject jsonObject = new HttpPost().PostByHttpClient(Config.SERVER + "/AppServer/retrieve.php", jsonObjectCall);
                        if (jsonObject.get("code").toString().equals("OK")) {
                            /**
                             * 账号存在，再发送短信
                             */
                            final SendSms sendSms = new SendSms(phoneNum.getText().toString());//开线程发送验证码与接收验证码
                            sendSms.setTemplateCode("SMS_TEMPLATE_RETRIEVE");
                            // SendCode returns only after its SMS request finishes. The result
                            // holds the number and the six-digit code as a string, which the reset
                            // handler compares with the typed fields.
                            sms = sendSms.SendCode(RetrieveActivity.this);
                            // The countdown starts on the send view only after a code was
                            // requested, with 60000 and 1000 as its arguments.
                            new CountDownTimerUtils(sendVerif, 60000, 1000).start();
                        } else {
                            Toast.makeText(RetrieveActivity.this, getResources().getString(R.string.userInvalid), Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        /**
         * 点击重置密码
         */
        resetKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both must match: the typed code against the stored code string, and the
                    // current phone field against the number the code went to, so editing the
                    // number after sending fails the check. Once the expiry timer sets code to -1,
                    // a typed six-digit code no longer matches.
                    if (verifCode.getText().toString().equals(sms.get("code").toString()) && sms.get("phonenumber").toString().equals(phoneNum.getText().toString())) { //校验验证码与手机号
                        // Clearing both fields means each unlock shows l3 with empty password
                        // inputs.
                        password.setText(null);
                        confirmPass.setText(null);
                        l2.setVisibility(View.GONE);
                        l3.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(RetrieveActivity.this, getResources().getString(R.string.verErr), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        /**
         * 点击确认，提交新密码
         */
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 校验密码合法性
                 */
                if (Validator.isPassword(password.getText().toString()) && Validator.isPassword(confirmPass.getText().toString())) {
                    if (password.getText().toString().equals(confirmPass.getText().toString()) && !password.getText().toString().isEmpty()) {//保证密码一致否者提示
                        JSONObject jsonObjectCall = new JSONObject();        // 构造JSON对象
                        try {
                            jsonObjectCall.put("phonenumber", phoneNum.getText().toString());
                            jsonObjectCall.put("password", password.getText().toString());
                        } catch (JSONException e) { // JSON异常
                            e.printStackTrace();
                        }
                        try {
                            // This is the same endpoint as the lookup, now with a password key. An
                            // OK code shows resetSuccess and starts LoginActivity, and any other
                            // code shows userInvalid.
                            JSONObject jsonObject = new HttpPost().PostByHttpClient(Config.SERVER + "/AppServer/retrieve.php", jsonObjectCall);
                            if(jsonObject.get("code").toString().equals("OK")){
                                Toast.makeText(RetrieveActivity.this, getResources().getString(R.string.resetSuccess), Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(RetrieveActivity.this, LoginActivity.class));
                            }else {
                                Toast.makeText(RetrieveActivity.this, getResources().getString(R.string.userInvalid), Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(RetrieveActivity.this, getResources().getString(R.string.pwNotSame), Toast.LENGTH_SHORT).show();//显示密码输入不正确
                    }
                }
            }
        });
    }
}
