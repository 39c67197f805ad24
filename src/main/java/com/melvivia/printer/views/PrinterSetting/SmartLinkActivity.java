/*
 * Sends the phone's current Wi-Fi SSID and a typed password to nearby modules through
 * MulticastSmartLinker and reports what it finds. A connectivity broadcast receiver keeps the SSID
 * field and start button in step with Wi-Fi, while the start button runs the linker one run at a
 * time, guarded by mIsConncting, and shows a waiting dialog. The onCompleted, onLinked and
 * onTimeOut callbacks post their UI work through mViewHandler. However the dialog closes, by
 * cancel, completion, timeout or Wi-Fi loss, its dismiss listener stops the linker and clears the
 * flag.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.TopBar;

public class SmartLinkActivity extends BaseAndPermission implements
        OnSmartLinkListener {
    private TopBar mTopBar;
    private BroadcastReceiver mWifiChangedReceiver;
    private ISmartLinker mSnifferSmartLinker;
    private ProgressDialog mWaitingDialog;
    private EditText et1,et2;
    /**
     * True from a successful start until the waiting dialog is dismissed; while set, start button
     * presses are ignored.
     */
    private boolean mIsConncting = false;
    /**
     * Created when the activity is constructed, so its posts run on the main thread whatever
     * thread calls the smart-link callbacks.
     */
    protected Handler mViewHandler = new Handler();
    private Button btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartlink);

        mSnifferSmartLinker = MulticastSmartLinker.getInstance();

        mWaitingDialog = new ProgressDialog(this);
        mWaitingDialog.setMessage(getResources().getString(R.string.wait_link));
        // Pressing this button dismisses the dialog, so the dismiss listener below does the
        // stopping.
        mWaitingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        mWaitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // The listener is cleared before stop so no further callbacks reach this activity,
                // and the flag is reset so the button can start a new run.
                mSnifferSmartLinker.setOnSmartLinkListener(null);
                mSnifferSmartLinker.stop();
                mIsConncting = false;
            }
        });
        setupviews();
        mWifiChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                // Only the Wi-Fi network counts; losing it puts the no-connectivity text in the
                // SSID field, disables start and dismisses any waiting dialog, which stops
                // linking.
                NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.isConnected()) {
                    et1.setText(getSSid());
                    et2.requestFocus();
                    btn.setEnabled(true);
                } else {
                    et1.setText(getString(R.string.hiflying_smartlinker_no_wifi_connectivity));
                    et1.requestFocus();
                    btn.setEnabled(false);
                    if (mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                }

            }
        };
        // Views were found in setupviews before this point, which matters because this broadcast
        // is sticky and onReceive can run right after registration, writing et1, et2 and btn.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiChangedReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSnifferSmartLinker.setOnSmartLinkListener(null);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so the call is wrapped.
            unregisterReceiver(mWifiChangedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupviews(){
        mTopBar= findViewById(R.id.topbar_smarlink);
        et1= findViewById(R.id.et_smartlin_wifi);
        et2= findViewById(R.id.et_key_set);
        btn= findViewById(R.id.btn_start_smartlink);

        et1.setText(getSSid());
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start takes the password from et2 and the SSID from et1, both trimmed; the flag
                // and dialog are set only after start returns, so if it throws the screen stays
                // idle.
                if (!mIsConncting) {
                    try {
                        mSnifferSmartLinker.setOnSmartLinkListener(SmartLinkActivity.this);
                        mSnifferSmartLinker.start(getApplicationContext(), et2.getText().toString().trim(),
                                et1.getText().toString().trim());
                        mIsConncting = true;
                        mWaitingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void onCompleted() {
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.hiflying_smartlinker_completed), Toast.LENGTH_SHORT).show();
                // Dismissing also runs the dismiss listener, which stops the linker.
                mWaitingDialog.dismiss();
                mIsConncting = false;
            }
        });
    }

    @Override
    public void onLinked(final SmartLinkedModule module) {
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reports each found module's MAC and IP without closing the dialog, so linking
                // goes on until completion, timeout or cancel.
                Toast.makeText(getApplicationContext(),
                        getString(R.string.hiflying_smartlinker_new_module_found,
                                module.getMac(), module.getModuleIP()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTimeOut() {
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                mWaitingDialog.dismiss();
                mIsConncting = false;
            }
        });
    }

    /**
     * 得到连接的ssid
     */
    private String getSSid() {
        WifiManager wm = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo winfo = wm.getConnectionInfo();
            if (winfo != null) {
                // WifiInfo returns a UTF-8 SSID wrapped in double quotes; one surrounding pair is
                // stripped, so "Shop" with its quotes becomes Shop, while a string of two
                // characters or fewer is returned as is. Without a WifiManager or connection info
                // the method returns an empty string.
                String s = winfo.getSSID();
                if (s.length() > 2 && s.charAt(0) == '"'
                        && s.charAt(s.length() - 1) == '"') {
                    return s.substring(1, s.length() - 1);
                }
                return s;
            }
        }
        return "";
    }


}
