/*
 * Full-screen registration screen that verifies a phone number by SMS code before creating an
 * account. Requesting a code validates the number, has SendSms send it, keeps the returned JSON in
 * sms, and starts a 60-second countdown on the request view. Registering checks the username,
 * password and phone format with Validator, then the password confirmation, then that the entered
 * code and phone number match those stored in sms. Only then does it post the username, password
 * and phone number to the server's register.php. On success it shows a message and opens
 * LoginActivity; on failure it shows a toast or logs the error.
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

public class RegisterActivity extends MyPermission {

    private EditText account, password, confirmPass, phoneNum, verifCode;
    private TextView sendVeri;
    private Button register;

    /**
     * Starts empty, so registering before a code is requested makes sms.get("code") throw
     * JSONException, which the outer catch logs without a message.
     */
    private JSONObject sms = new JSONObject();
    private ImageView imageView;



    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        // Window features and flags are set before super.onCreate and setContentView;
        // requestWindowFeature must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setupViews();
        addListener();
    }

    public void setupViews(){
        account = findViewById(R.id.account_register);
        password = findViewById(R.id.password_register);
        confirmPass = findViewById(R.id.confirm_password);
        phoneNum = findViewById(R.id.phone_num_reg);
        verifCode = findViewById(R.id.verifi_code);
        sendVeri = findViewById(R.id.sendVercode);
        register = findViewById(R.id.register);
        imageView = findViewById(R.id.imageView);

        ScreenUnitTools.WindowSize(RegisterActivity.this);
        GlideApp.with(this)
                .load(R.drawable.splash)
                .dontAnimate()
                .placeholder(imageView.getDrawable())
                .override(ScreenUnitTools.WindowSize(RegisterActivity.this)[0], ScreenUnitTools.WindowSize(RegisterActivity.this)[1])
                .into(imageView);
    }

    public void addListener(){
        sendVeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each valid tap sends a new code and replaces sms, so only the latest code and
                // number are accepted at registration.
                if (!Validator.isMobile(phoneNum.getText().toString())){
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.phoneInvalid), Toast.LENGTH_SHORT).show();
                }else {
                    SendSms sender = new SendSms(phoneNum.getText().toString());
                    sender.setTemplateCode("SMS_186810419");
                    sms = sender.SendCode(RegisterActivity.this);
                    //开始倒计时  第一个参数是倒计时总毫秒数  第二个参数是间隔毫秒数
                    CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(sendVeri,60000, 1000);
                    // The countdown makes sendVeri unclickable while it runs, which blocks repeat
                    // requests until 60000 ms have passed at 1000 ms ticks.
                    countDownTimerUtils.start();
                }
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Format checks run first, so a malformed field reports userInvalid even when
                    // the passwords also differ.
                    if (Validator.isUserName(account.getText().toString()) && Validator.isPassword(password.getText().toString()) && Validator.isMobile(phoneNum.getText().toString())){
                        if (!confirmPass.getText().toString().equals(password.getText().toString())){
                            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.pwNotSame), Toast.LENGTH_SHORT).show();
                        }else{
                            // Both the code and the phone number must equal the values SendSms
                            // returned, so changing the number after requesting a code fails with
                            // verErr.
                            if (verifCode.getText().toString().equals(sms.get("code").toString()) && phoneNum.getText().toString().equals(sms.get("phonenumber").toString()) ){
                                JSONObject Param = new JSONObject();
                                try {
                                    Param.put("username", account.getText().toString());
                                    Param.put("password", password.getText().toString());
                                    Param.put("phonenumber",phoneNum.getText().toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    JSONObject response = new HttpPost().PostByHttpClient(Config.SERVER + "/PrinterServer/register.php", Param);
                                    if (response.get("code").toString().equals("OK")){
                                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.registerSuccess), Toast.LENGTH_SHORT).show();
                                        // LoginActivity is started without finishing this screen,
                                        // so pressing back returns to the filled form.
                                        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                                    }else {
                                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.registerFail), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    // Encoding and interruption failures are only logged, and a
                                    // JSONException from reading the response falls to the outer
                                    // catch.
                                    e.printStackTrace();
                                } catch (InterruptedException e ){
                                    e.printStackTrace();
                                }
                            }else {
                                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.verErr), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.userInvalid), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
