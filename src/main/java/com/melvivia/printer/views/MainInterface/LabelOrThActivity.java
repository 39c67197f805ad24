/*
 * Start screen offering two choices: the receipt image opens MainActivity and the label image
 * opens LabelMainActivity. On creation it also restores the logged-in user into Config from a
 * local settings file. Back must be pressed twice within five seconds to leave the app.
 */
package com.melvivia.printer.views.MainInterface;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.DialogSetting;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.UserInfoSharedPre;
import com.melvivia.printer.views.Glide.GlideApp;
import com.melvivia.printer.views.LabelPrint.LabelMainActivity;
import com.melvivia.printer.views.oss.app.Config;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelOrThActivity extends BaseAndPermission {
    private ImageView label, thermal;
    private Context context = this;
    private long time = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_label_or_th);

        label = findViewById(R.id.label_LOrT);
        thermal = findViewById(R.id.thermal_LOrT);

        GlideApp.with(context).load(R.mipmap.label_logo_circle).dontAnimate().into(label);
        GlideApp.with(context).load(R.mipmap.receipt_logo_circle).dontAnimate().into(thermal);

        // The settings path read below is built from this value, so this assignment has to stay
        // ahead of that read.
        Config.RootFilePath = getExternalFilesDir(null).getParent();

        thermal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MainActivity.class));
            }
        });
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, LabelMainActivity.class));
            }
        });
        DialogSetting.initDatas(context);

        JSONObject jsonObject = null;
        try {
            // Any read or parse failure drops to the catch blocks at the end. Those only print the
            // stack trace and leave Config.USERNAME and Config.USERTYPE as they were.
            String strings = ReadWriteFile.readFromSDString(Config.RootFilePath + "/melvivia/local/labelSettings");
            if (strings != null) {
                JSONObject j = new JSONObject(strings);
                // Both the key and a true value are needed; a missing key or false skips loading
                // the user entirely.
                if (j.has("userLogin")) {
                    if (j.getBoolean("userLogin")) {

                        try {
                            jsonObject = UserInfoSharedPre.getUserInfo(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A null record or one without a username leaves Config unchanged. A
                        // record with a username but no userType sets USERTYPE to 1.
                        if (jsonObject != null && jsonObject.has("username")) {
                            try {
                                Config.USERNAME = jsonObject.get("username").toString();
                                if (jsonObject.has("userType")) {
                                    Config.USERTYPE = Integer.parseInt(jsonObject.get("userType").toString());
                                } else {
                                    Config.USERTYPE = 1;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // time starts at 0, so the first press always shows the toast and records the time. For
        // example, a second press 3,000 ms later is under 5,000 and exits, while one 6,000 ms
        // later only restarts the window.
        if (System.currentTimeMillis() - time < 5_000) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
        } else {
            Toast.makeText(context, R.string.exitApp, Toast.LENGTH_SHORT).show();
            time = System.currentTimeMillis();
        }
    }

    /**
     * Asks for storage and fine-location permissions through the base class. A grant does nothing
     * further, and a denial only shows a long toast.
     */
    public void checkPermission() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        requestPermissions(
                context,
                permissions,
                getString(R.string.File_Permission),
                new BaseAndPermission.RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                    }

                    @Override
                    public void denied() {
                        Toast.makeText(context, getString(R.string.permissionFailed), Toast.LENGTH_LONG).show();
                    }
                });
    }
}
