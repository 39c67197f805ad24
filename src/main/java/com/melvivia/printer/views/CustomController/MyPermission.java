/*
 * Checks a set of runtime permissions, asks for the missing ones and reports the outcome through a
 * RequestPermissionCallBack. requestPermissions stores the callback, then either calls granted()
 * at once or requests the whole array under mRequestCode, sometimes after an explanation dialog.
 * onRequestPermissionsResult then reads that same callback and the dialog texts to report the
 * answer. The callback field and permissionTexts are shared state, so onCreate and then
 * requestPermissions must both run on this instance before a result arrives.
 */
package com.melvivia.printer.views.CustomController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvivia.printer.R;

public class MyPermission extends AppCompatActivity {
    /**
     * Tags the requests made here, so results carrying any other code are ignored by
     * onRequestPermissionsResult; 0x400 is 1024.
     */
    private final int mRequestCode = 0x400;
    /**
     * Set only by requestPermissions; the result handler and the cancel listener call it with no
     * null check.
     */
    private RequestPermissionCallBack mRequestPermissionCallBack;
    /**
     * Both dialogs index this array from 0 to 9, so the permissionString resource needs at least
     * ten entries.
     */
    String[] permissionTexts;
    /**
     * granted() runs when no permission is denied; denied() runs only on the paths marked in the
     * result handler.
     */
    public interface RequestPermissionCallBack {
        void granted();

        void denied();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res =getResources();
        // Loaded here, so requestPermissions and the result handler must not run before onCreate
        // or permissionTexts is null.
        permissionTexts = res.getStringArray(R.array.permissionString);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each name is followed by \r\n, so [A, B] becomes "A\r\nB\r\n", which the settings dialog
        // places between texts 2 and 3.
        StringBuilder permissionNames = new StringBuilder();
        for (String mPermission : permissions) {
            permissionNames.append(mPermission).append("\r\n");
        }
        // A result for another request code returns before any callback runs.
        if (requestCode != mRequestCode) {
            return;
        }
        boolean hasPermissionDismiss = false;
        for (int i = 0; i < grantResults.length; i++) {
            // Only the first denied entry is handled; the loop breaks after it.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                hasPermissionDismiss = true;
                //用户拒绝且选择了不再询问时，shouldShowRequestPermissionRationale()返回false
                //此时引导用户去设置界面手动开启权限
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    // The positive button opens the app details screen and the negative one only
                    // dismisses. denied() fires only from the cancel listener, which dismiss()
                    // does not trigger, so it runs on back press or outside touch but not on
                    // either button.
                    new AlertDialog.Builder(this)
                            .setTitle("PermissionGrant")
                            .setMessage(permissionTexts[0] + permissionTexts[1] + permissionTexts[2] +permissionNames + permissionTexts[3])
                            .setPositiveButton(permissionTexts[4], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //去设置界面
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package" scheme URI carrying this app's package name
                                    // selects its own details page.
                                    Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(permissionTexts[5], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    mRequestPermissionCallBack.denied();
                                }
                            })
                            .show();
                } else {
                    //权限请求失败
                    mRequestPermissionCallBack.denied();
                }
                break;
            }
        }
        //权限请求成功
        if (!hasPermissionDismiss) {
            mRequestPermissionCallBack.granted();
        }

    }

    /**
     * context is cast to Activity, so any other Context throws ClassCastException, and the request
     * result is delivered to that activity's onRequestPermissionsResult. The explanation dialog is
     * built on this activity, while the request goes through context.
     */
    public void requestPermissions(final Context context, final String[] permissions, String expandTips, RequestPermissionCallBack requestPermissionCallBack) {
        this.mRequestPermissionCallBack = requestPermissionCallBack;
        StringBuilder permissionNames = new StringBuilder();
        for (String mPermission : permissions) {
            permissionNames.append(mPermission).append("\r\n");
        }
        // 首先判断是否具有权限，没有权限再请求
        boolean hasPermissionDismiss = false;//有权限没有通过
        String deniedPermission = null;
        // Stops at the first denied permission, which alone decides whether the explanation dialog
        // appears; for [granted, denied, denied] that is the second entry.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                hasPermissionDismiss = true;
                deniedPermission = permission;
                break;
            }
        }
        //如果有权限没有被允许
        if (hasPermissionDismiss) {
            // The dialog has only a positive button, so closing it any other way sends no request
            // and calls neither callback method.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, deniedPermission)) {
                //向用户解释为什么需要这些权限，每次请求前都展示一个对话框
                new AlertDialog.Builder(this)
                        .setTitle("PermissionGrant")
                        .setMessage(permissionTexts[6] + permissionTexts[7] + permissionNames + permissionTexts[8])
                        .setPositiveButton(permissionTexts[9], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Requests the full array, including permissions already granted,
                                // under mRequestCode.
                                ActivityCompat.requestPermissions((Activity) context, permissions, mRequestCode);
                            }
                        })
                        .show();
            } else {
                //这里会直接弹出需要权限的对话框，不需要解释为什么
                ActivityCompat.requestPermissions((Activity) context, permissions, mRequestCode);
            }
        } else {
            // Every check passed, so granted() runs synchronously and nothing is shown.
            this.mRequestPermissionCallBack.granted();
        }
    }
}
