/*
 * Guides first-time setup of a Wi-Fi printer in two steps, shown as two panels that swap places.
 * Step one joins the phone to the printer's own network by name and password. Step two sends the
 * router's SSID and password, plus an index chosen in a spinner, to the printer. It does this by
 * connecting through the shared MyApplication.binder to the printer at the entered IP on port 9100
 * and, once connected, writing one frame built by sendSetWifi. The SSID box is filled in from the
 * phone's current network when the screen opens, and the spinner index is kept in a field that the
 * frame builder reads when the data is sent.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import application.MyApplication;

import com.hiflying.smartlink.ISmartLinker;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.StringUtils;

/**
 * wifi打印机第一次设置
 */
public class FirstWiFiSetActivity extends BaseAndPermission {
    private static String TAG = FirstWiFiSetActivity.class.getSimpleName();
    private TopBar mTopBar;
    private EditText et1,et2;
    private ButtonBgUi btn_setWifi,btn_connectPrinter,btn_conn_nextstep,
            btn_set_prestep;
    private Spinner spinner;
    /**
     * Spinner index, sent as the first byte after the command header; it starts at 0 and is
     * overwritten by the item-selected listener.
     */
    private int position;
    /**
     * Two alternate panels: the next and previous buttons each show one and hide the other, so
     * only one step is visible at a time.
     */
    private LinearLayout step1,step2;
    private EditText printerWifi_name,printerWifi_pw,printerWifi_ip;

    private boolean mIsConncting = false;
    private ISmartLinker mSnifferSmartLinker;
    private BroadcastReceiver mWifiChangedReceiver;
    protected Handler mViewHandler = new Handler();
    private ProgressDialog mWaitingDialog;

    /**
     * The activity itself, captured at construction and used as the Toast context inside anonymous
     * callbacks, where this refers to the callback object.
     */
    private Context context=FirstWiFiSetActivity.this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_wi_fi_set);
        setupviews();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void setupviews() {
        mTopBar = this.findViewById(R.id.topbar_smarlink);
        et1 = this.findViewById(R.id.et_smartlin_wifi);
        et2 = this.findViewById(R.id.et_key_set);
        btn_setWifi = this.findViewById(R.id.btn_start_smartlink);
        // Fill in the SSID with the phone's current network; it is empty when no Wi-Fi connection
        // info is available.
        et1.setText(getSSid());
        spinner = findViewById(R.id.spin);
        // Preselect index 6; the position field is only changed by the listener attached below,
        // not by this call.
        spinner.setSelection(6);
        btn_connectPrinter= findViewById(R.id.btn_conn_printer);
        btn_conn_nextstep = findViewById(R.id.btn_next_step);
        btn_set_prestep = findViewById(R.id.btn_set_prestep);
        step1 = findViewById(R.id.linear_printer_wifi);
        step2 = findViewById(R.id.linear_set_wifi);
        printerWifi_name = findViewById(R.id.printer_wifi_name);
        printerWifi_pw = findViewById(R.id.printer_wifi_pw);
        printerWifi_ip = findViewById(R.id.printer_wifi_routeip);


        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });


        btn_setWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWifi();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FirstWiFiSetActivity.this.position=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_connectPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request is started first, but this handler does not wait for its
                // answer before the Wi-Fi calls that follow.
                checkPermission();

                WiFi wiFi = new WiFi(FirstWiFiSetActivity.this);
                wiFi.openWiFi();
                // Joins the printer's own network using the step-one name and password typed by
                // the user.
                boolean wf = wiFi.connectWiFi(printerWifi_name.getText().toString(), printerWifi_pw.getText().toString(), 3);

                // On success a toast is shown first; on either outcome the system Wi-Fi settings
                // screen is opened.
                if(wf) {
                    Log.e(TAG, "onCreate: WIFI Printer连接成功" );
                    Toast.makeText(context, R.string.conSuccess, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                }
            }
        });
        // Switching panels only changes visibility, so text typed in either panel is kept when
        // going back and forth.
        btn_conn_nextstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step1.setVisibility(View.GONE);
                step2.setVisibility(View.VISIBLE);
            }
        });

        btn_set_prestep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step2.setVisibility(View.GONE);
                step1.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Connects to the entered printer IP on TCP port 9100 and writes the frame only inside the
     * connect success callback. The success toast reports the connection, not the write, whose
     * callbacks are empty. A failed connection shows SetFailed and nothing is written.
     */
    public void setWifi() {
        System.out.println("ip:" + printerWifi_ip.getText().toString());
        MyApplication.binder.ConnectNetPort(printerWifi_ip.getText().toString(), 9100, new TaskCallback() {
            @Override
            public void OnSucceed() {
                Toast.makeText(context, R.string.SetSuccess, Toast.LENGTH_SHORT).show();
                MyApplication.binder.WriteSendData(new TaskCallback() {
                    @Override
                    public void OnSucceed() {

                    }

                    @Override
                    public void OnFailed() {
                    }
                }, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> list=new ArrayList<>();

                        // The fields are read when the binder calls processDataBeforeSend, not at
                        // click time, so the frame uses whatever they hold at that moment.
                        String ssid=et1.getText().toString();
                        String passwd=et2.getText().toString();
                        list.add(sendSetWifi(position,ssid,passwd));
                        return list;

                    }
                });
            }

            @Override
            public void OnFailed() {
                Toast.makeText(context, R.string.SetFailed, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 获取当前连接的wifi名称（去掉引号）
     * @return
     */
    private String getSSid() {
        String ssid = "";
        WifiManager wifiMgr = (WifiManager) (this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE));
        // A null WifiManager and null connection info both end in an empty string.
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
                .getConnectionInfo());
        if (null != wifiInfo) {
            ssid = wifiInfo.getSSID();
            // Strips one pair of surrounding quotes, so a value that is Home wrapped in quotes
            // becomes Home; the length check leaves a bare pair of quotes (length 2) as it is.
            if (ssid.length() > 2 && ssid.startsWith("\"")
                    && ssid.endsWith("\"")) {
                ssid = ssid.substring(1,
                        ssid.length() - 1);
            }
            return ssid;
        }
        return "";
    }
    /**
     * Same connect-then-write sequence and the same frame as setWifi, but with no toast on either
     * outcome.
     */
    public void sendDataToPrinter()
    {
        MyApplication.binder.ConnectNetPort(printerWifi_ip.getText().toString(), 9100, new TaskCallback() {
            @Override
            public void OnSucceed() {
                MyApplication.binder.WriteSendData(new TaskCallback() {
                    @Override
                    public void OnSucceed() {

                    }

                    @Override
                    public void OnFailed() {
                    }
                }, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> list=new ArrayList<>();

                        String ssid=et1.getText().toString();
                        String passwd=et2.getText().toString();
                        list.add(sendSetWifi(position,ssid,passwd));
                        return list;

                    }
                });
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    /**
     * Frame layout: four header bytes, one byte for the index, the SSID bytes, a zero byte, the
     * password bytes, then a closing zero byte. The zero bytes mark where each variable-length
     * string ends. For an SSID of n bytes and a password of m bytes the frame is 4+1+n+1+m+1 bytes
     * long.
     */
    public static byte[] sendSetWifi(int position,String ssid,String passwd) {
        byte[] data={0x1f,0x1b,0x1f,(byte)0xb3};
        byte[] data2={0};
        byte[] data3={0};
        // The cast keeps only the low 8 bits of the index, so index 6 is sent as 0x06.
        byte[] position_byte={(byte)position};
        byte [] ssid_byte1=StringUtils.strTobytes(ssid);
        byte [] passwd_byte=StringUtils.strTobytes(passwd);

        // Each merge allocates a new array holding both parts, so the order of these calls is the
        // byte order on the wire.
        byte[] data4=StringUtils.byteMerger(data,position_byte);
        byte[] data5=StringUtils.byteMerger(data4,ssid_byte1);
        byte[] data6=StringUtils.byteMerger(data5,data2);
        byte[] data7=StringUtils.byteMerger(data6,passwd_byte);
        byte[] data8=StringUtils.byteMerger(data7,data3);

        return data8;
    }



    /**
     * Asks for ACCESS_COARSE_LOCATION through the base-class helper, passing a string that
     * explains why. Granting does nothing more; a denial shows a long toast.
     */
    public void checkPermission()
    {
        requestPermissions(FirstWiFiSetActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                getString(R.string.Wifi_Permission), new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                    }

                    @Override
                    public void denied() {
                        Toast.makeText(FirstWiFiSetActivity.this, getString(R.string.permissionFailed),Toast.LENGTH_LONG).show();
                    }
                });

    }


}
