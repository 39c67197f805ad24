/*
 * Full-screen login screen that prefills saved credentials and routes the user to registration,
 * password retrieval or the label main screen. A login sends the username and password as JSON to
 * the server's login.php through HttpPost. On code "OK" it updates the global Config user fields,
 * saves the credentials through UserInfoSharedPre, marks the shared LabelSetFragment.labelSettings
 * as logged in, writes those settings to file, then opens LabelMainActivity with extra "login"
 * true and finishes. The two skip-login controls clear Config.USERNAME, mark the settings as
 * logged out, save them and open the same screen. Validator checks the input before any request is
 * made.
 */
package com.melvivia.printer.views.RegisterAndLogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.MyPermission;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.ScreenUnitTools;
import com.melvivia.printer.views.FileAbout.UserInfoSharedPre;
import com.melvivia.printer.views.Glide.GlideApp;
import com.melvivia.printer.views.Http.HttpPost;
import com.melvivia.printer.views.LabelPrint.LabelMainActivity;
import com.melvivia.printer.views.LabelPrint.LabelSetFragment;
import com.melvivia.printer.views.oss.app.Config;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyPermission{

	private Context context = this;

	private Button register, login, notLogin;
	private TextView retrieve;
	private ImageView imageView;
	private TextView nologin;

	/**
	 * Static fields: each onCreate rebinds them to the current layout's views.
	 */
	private static EditText username, password;
	public static SharedPreferences shared;
	public static String isFirstTime = "isFirstTime";

	public String PrivacyPolicy="";
	public String UserAgreement="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature is called before setContentView, as the framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Preloads the splash drawable at the size given by the first two values of
		// ScreenUnitTools.WindowSize, the same size setupViews requests for imageView.
		Glide.with(this).load(R.drawable.splash).diskCacheStrategy(DiskCacheStrategy.RESOURCE).preload(ScreenUnitTools.WindowSize(LoginActivity.this)[0],ScreenUnitTools.WindowSize(LoginActivity.this)[1]);
		setContentView(R.layout.activity_login);
		// A JSONException from reading the saved user info is only logged, and the listeners are
		// still attached.
		try {
			setupViews();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addListener();
	}

	private void setupViews() throws JSONException {
		username = findViewById(R.id.username);
		password = findViewById(R.id.password);
		retrieve = findViewById(R.id.textView);
		register = findViewById(R.id.register);
		login = findViewById(R.id.login);
		notLogin = findViewById(R.id.notlogin);
		imageView = findViewById(R.id.imageView);
		nologin = findViewById(R.id.donotlogin);
		GlideApp.with(this)
				.load(R.drawable.splash)
				.dontAnimate()
				.placeholder(imageView.getDrawable())
				.override(ScreenUnitTools.WindowSize(LoginActivity.this)[0], ScreenUnitTools.WindowSize(LoginActivity.this)[1])
				.into(imageView);

		// The form is prefilled only when the saved info has a username. The password is then read
		// as well, so a record with a username but no password throws JSONException from get.
		JSONObject userData = UserInfoSharedPre.getUserInfo(LoginActivity.this);
		if (userData.has("username")){
			username.setText(userData.get("username").toString());
			password.setText(userData.get("password").toString());
		}
	}

	private void addListener() {
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Validator.isUserName(username.getText().toString()) && Validator.isPassword(password.getText().toString())){
					JSONObject Param = new JSONObject();
					try {
						Param.put("username",username.getText().toString());
						Param.put("password",password.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						JSONObject response = new HttpPost().PostByHttpClient(Config.SERVER + "/PrinterServer/login.php",Param);
						if (response.get("code").toString().equals("OK")){
							// When Config.USERNAME already holds a value, savedLocation is
							// restored from the JSON at LabelSetFragment.filePath if the file
							// reads and has that key. Read or parse errors are logged and the
							// current value is kept. With no username, savedLocation is set to 1.
							if (Config.USERNAME != null){
								try {
									String labelSettingsJsonString = ReadWriteFile.readFromSDString(LabelSetFragment.filePath);
									if (labelSettingsJsonString != null) {
										JSONObject labelSettingsJson = new JSONObject(labelSettingsJsonString);
										if (labelSettingsJson.has("savedLocation"))
											LabelSetFragment.labelSettings.setSavedLocation(labelSettingsJson.getInt("savedLocation"));
									}
								} catch (IOException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else
								LabelSetFragment.labelSettings.setSavedLocation(1);
							Log.e("LoginActivity", response.get("username").toString());
							// Config.USERNAME comes from the server response rather than the typed
							// text, while the stored password is the typed one.
							Config.USERNAME = response.get("username").toString();
							// userType must parse as an int. Otherwise a NumberFormatException
							// falls to the final catch after USERNAME is already set, and nothing
							// is saved or opened.
							Config.USERTYPE = Integer.parseInt(response.get("userType").toString());
							UserInfoSharedPre.saveLoginInfo(LoginActivity.this, Config.USERNAME, password.getText().toString(), response.get("userType").toString());
							LabelSetFragment.labelSettings.setUserLogin(true);
							ReadWriteFile.saveStringToFile(LabelSetFragment.filePath1, "labelSettings", LabelSetFragment.labelSettings.toString());
							Intent intent = new Intent(LoginActivity.this, LabelMainActivity.class);
							intent.putExtra("login", true);
							startActivity(intent);
							// finish removes the login screen, so pressing back from
							// LabelMainActivity does not return here.
							finish();
						}else {
							// Any response code other than "OK" is treated as wrong credentials.
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.userWrong), Toast.LENGTH_SHORT).show();
						}
					} catch (UnsupportedEncodingException e) {
						// Network, parsing and interruption failures are only logged; no message
						// is shown to the user.
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (InterruptedException e ){
						e.printStackTrace();
					} catch (Exception e){
						e.printStackTrace();
					}
				}else {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.userInvalid), Toast.LENGTH_SHORT).show();
				}
			}
		});
		notLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Continues without an account. A failed settings save is logged and navigation
				// proceeds anyway.
				LabelSetFragment.labelSettings.setUserLogin(false);
				try {
					ReadWriteFile.saveStringToFile(LabelSetFragment.filePath1, "labelSettings", LabelSetFragment.labelSettings.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Config.USERNAME = null;
				Intent intent = new Intent(LoginActivity.this, LabelMainActivity.class);
				intent.putExtra("login", true);
				startActivity(intent);
				finish();
			}
		});
		retrieve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RetrieveActivity.class));
			}
		});
		nologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Same outcome as notLogin, bound to a second view.
					Config.USERNAME = null;
					LabelSetFragment.labelSettings.setUserLogin(false);
				try {
					ReadWriteFile.saveStringToFile(LabelSetFragment.filePath1, "labelSettings", LabelSetFragment.labelSettings.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(LoginActivity.this, LabelMainActivity.class);
				intent.putExtra("login", true);
				startActivity(intent);
				finish();
			}
		});
	}
}
