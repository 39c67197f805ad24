/*
 * Base screen that applies the application's locale to every subclass and offers a helper for
 * runtime permission requests. onCreate loads the permissionString array into permissionTexts.
 * requestPermissions stores a callback, checks each permission in turn and may ask the system for
 * the whole set with request code 1024.
 */
package com.melvivia.printer.views.CustomController;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import application.MyApplication;

import com.melvivia.printer.R;

public class BaseAndPermission extends AppCompatActivity {
    private RequestPermissionCallBack mRequestPermissionCallBack;
    /**
     * Request code passed to the system and returned to onRequestPermissionsResult.
     */
    private final int mRequestCode = 1024;
    String[] permissionTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionTexts = this.getResources().getStringArray(R.array.permissionString);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            sb.append(permission + "\r\n");
        }
    }

    public interface RequestPermissionCallBack {
        void granted();

        void denied();
    }

    /**
     * mContext must be an Activity, because it is cast to one for the rationale check and for the
     * request.
     */
    public void requestPermissions(Context mContext, String[] permissions, String expandTips,
                                   RequestPermissionCallBack requestPermissionCallBack) {
        this.mRequestPermissionCallBack = requestPermissionCallBack;
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            sb.append(permission + "\r\n");
        }

        for (String permission : permissions) {
            // The loop stops at the first permission that is not granted. The request is made only
            // when no rationale is to be shown, and it asks for the full array rather than just
            // the missing entry.
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, permission)) {
                    ActivityCompat.requestPermissions((Activity) mContext, permissions, mRequestCode);
                }

                break;
            }
        }

        mRequestPermissionCallBack.granted();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context before the activity uses it, so resources load through the
        // context the locale manager returns.
        super.attachBaseContext(MyApplication.localeManager.setLocale(newBase));
    }
}
