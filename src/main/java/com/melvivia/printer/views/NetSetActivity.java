/*
 * Builds network-configuration commands for the printer from the screen's address, SSID and
 * password fields and the spinner's work-mode index, then sends them over the current printer
 * connection. Each of the three buttons reaches onClick. When PortSelectFra.isConnected is true,
 * onClick passes a ProcessData to MyApplication.binder.writeDataByYouself, and its
 * processDataBeforeSend reads the fields and calls one of the static builders. Each builder starts
 * with 0x1f 0x1b 0x1f and a command byte, appends address octets, a mode byte or GBK strings each
 * ended by 0x00, and joins the parts with byteMerger.
 */
package com.melvivia.printer.views;

import static com.melvivia.printer.views.PrinterSetting.NetSetActivity.isAddress;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

public class NetSetActivity extends AppCompatActivity implements View.OnClickListener {
    private TopBar mTopBar;
    private ButtonBgUi btn_net, btn_all, btn_wifi;
    private EditText et_ip, et_ym, et_wg, et_ssid, et_wfmm;
    private Spinner spinner;
    /**
     * Holds the spinner index last reported by the listener; it is sent as the work-mode byte, so
     * index 6 goes out as 0x06.
     */
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_set);
        setUpViews();
        addListener();
    }

    private void setUpViews() {
        mTopBar = findViewById(R.id.topbar_net_set);
        btn_net = findViewById(R.id.btn_set_all);
        et_ip = findViewById(R.id.et_ip1_set);
        et_ym = findViewById(R.id.et_ip2_set);
        et_wg = findViewById(R.id.et_ip3_set);

        et_ssid = findViewById(R.id.et_wife_set);
        et_wfmm = findViewById(R.id.et_mima_set);
        btn_wifi = findViewById(R.id.btn_set_all1);

        btn_all = findViewById(R.id.btn_set_all2);

        spinner = findViewById(R.id.spin);
        // Preselects index 6; position changes only when the listener below reports a selection.
        spinner.setSelection(6);

    }

    private void addListener() {
        btn_all.setOnClickListener(this);
        btn_net.setOnClickListener(this);
        btn_wifi.setOnClickListener(this);
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Qualified with NetSetActivity.this because the parameter shadows the field.
                NetSetActivity.this.position = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Captured as final so the anonymous ProcessData can pick the command by button id.
        final int id = v.getId();
        if (PortSelectFra.isConnected) {
            // Nothing is built here; the field texts are read only when processDataBeforeSend
            // runs.
            MyApplication.binder.writeDataByYouself(new UiExecute() {
                @Override
                public void onsucess() {
                    // Tells the user that the printer restarts after this and must be reconnected.
                    Toast.makeText(NetSetActivity.this.getApplicationContext(), "此操作后，打印机会重启，需要重新连接打印机！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onfailed() {

                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list = new ArrayList<>();
                    // Only the three registered buttons reach this listener, and any other id
                    // leaves the list empty. btn_set_all sends the address command, btn_set_all1
                    // the Wi-Fi command and btn_set_all2 both in one message.
                    switch (id) {
                        case R.id.btn_set_all:
                            String sip = et_ip.getText().toString();
                            String sym = et_ym.getText().toString();
                            String swg = et_wg.getText().toString();
                            list.add(sendSetNet(sip, sym, swg));
                            break;
                        case R.id.btn_set_all1:
                            String ssid = et_ssid.getText().toString();
                            String wifimm = et_wfmm.getText().toString();
                            list.add(sendSetWifi(position, ssid, wifimm));
                            break;
                        case R.id.btn_set_all2:
                            String sip1 = et_ip.getText().toString();
                            String sym1 = et_ym.getText().toString();
                            String swg1 = et_wg.getText().toString();
                            String ssid1 = et_ssid.getText().toString();
                            String wifimm1 = et_wfmm.getText().toString();
                            list.add(sendSetNetall(position, sip1, sym1, swg1, ssid1, wifimm1));
                            break;
                    }
                    return list;
                }
            });
        } else {
            // With no connection, a toast asks the user to connect a printer and no bytes are
            // built.
            Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Layout: 0x1f 0x1b 0x1f 0xb4, four ip octets, four ym, four wg, one mode byte, the SSID in
     * GBK, 0x00, the password in GBK, 0x00. With mode 2, SSID "ab" and password "12" the result is
     * 4 + 12 + 1 + 2 + 1 + 2 + 1 = 23 bytes.
     */
    public static byte[] sendSetNetall(int position, String ip, String ym, String wg, String ssid, String wifimm) {
        //设置网络
        byte[] nd = {0x1f, 0x1b, 0x1f, (byte) 0xb4};

        //字符串常量1个字节0x00
        byte[] chan = {0x00};

        //工作模式
        byte[] workm = new byte[1];
        // Only the low 8 bits of position survive the cast.
        workm[0] = (byte) position;


        // An address that is not four numbers 0-255 throws NumberFormatException, so nothing is sent.
        if (!isAddress(ip) || !isAddress(ym) || !isAddress(wg)) throw new NumberFormatException("not an address");
        String[] ips = ip.split("\\.");
        String[] yms = ym.split("\\.");
        String[] wgs = wg.split("\\.");

        byte[] ipb = new byte[ips.length];
        byte[] ymb = new byte[yms.length];
        byte[] wgb = new byte[wgs.length];

        for (int i = 0; i < ips.length; i++) {
            int iip = Integer.parseInt(ips[i]);
            // The cast keeps only the low 8 bits, so 200 becomes (byte)-56, which still goes out
            // as 0xC8.
            byte bip1 = (byte) iip;
            ipb[i] = bip1;
        }

        for (int i = 0; i < yms.length; i++) {
            int iym = Integer.parseInt(yms[i]);
            byte bym1 = (byte) iym;
            ymb[i] = bym1;
        }


        for (int i = 0; i < wgs.length; i++) {
            int iym = Integer.parseInt(wgs[i]);
            byte bym1 = (byte) iym;
            wgb[i] = bym1;
        }

        // Each merge allocates a new array, so the message grows in the order listed above.
        byte[] bytes = byteMerger(nd, ipb);

        byte[] bytesym = byteMerger(bytes, ymb);

        byte[] bytesym1 = byteMerger(bytesym, wgb);

        //工作模式
        byte[] bytesmode = byteMerger(bytesym1, workm);

        //ssid
        byte[] ssidBytes = strTobytes(ssid);

        // No length is sent for the SSID; the 0x00 that follows marks its end.
        byte[] bytes1 = byteMerger(bytesmode, ssidBytes);
        //ssid结束符0x00
        byte[] bytes2 = byteMerger(bytes1, chan);

        //密码
        byte[] bytes3 = strTobytes(wifimm);
        byte[] bytes4 = byteMerger(bytes2, bytes3);

        //密码结束符0x00
        byte[] bytes5 = byteMerger(bytes4, chan);


        return bytes5;
    }

    /**
     * Layout: 0x1f 0x1b 0x1f 0xb3 and the mode byte, then the SSID and the password in GBK, each
     * followed by 0x00. SSID "ab" with password "1234" gives 5 + 2 + 1 + 4 + 1 = 13 bytes.
     */
    public static byte[] sendSetWifi(int position, String ssid, String wifimm) {


        //设置Wifi
        byte[] wifi = {0x1f, 0x1b, 0x1f, (byte) 0xb3, (byte) position};

        //字符串常量1个字节0x00
        byte[] chan = {0x00};

        byte[] ssidBytes = strTobytes(ssid);
        byte[] bytes1 = byteMerger(wifi, ssidBytes);

        byte[] bytes2 = byteMerger(bytes1, chan);

        byte[] bytes3 = strTobytes(wifimm);

        byte[] bytes4 = byteMerger(bytes2, bytes3);

        byte[] bytes = byteMerger(bytes4, chan);


        return bytes;
    }

    /**
     * Round-trips the string through UTF-8 and then encodes it as GBK, where ASCII characters take
     * one byte and Chinese characters two. On UnsupportedEncodingException it returns null, and a
     * following byteMerger would then throw NullPointerException.
     */
    public static byte[] strTobytes(String s) {
        byte[] gbkBytes = null;
        try {
            byte[] bytes = s.getBytes("utf-8");
            String s1 = new String(bytes, "utf-8");
            gbkBytes = s1.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return gbkBytes;
    }

    /**
     * There is no isAddress check here, so the array length follows the number of dot-separated
     * parts: "10.0.0" yields 3 bytes, a non-numeric part throws NumberFormatException from
     * parseInt, and 256 wraps to 0x00.
     */
    public static byte[] sendSetip(String ip) {
        //设置ip的byte[]
        byte[] nd = {0x1f, 0x1b, 0x1f, 0x22};
        String[] ips = ip.split("\\.");
        byte[] bytes = new byte[ips.length];
        for (int i = 0; i < ips.length; i++) {
            int iip = Integer.parseInt(ips[i]);
            byte bip1 = (byte) iip;
            bytes[i] = bip1;
        }
        byte[] bytesip = byteMerger(nd, bytes);
        return bytesip;
    }

    /**
     * Same layout and parsing as sendSetip, with command byte 0xb0.
     */
    public static byte[] sendSetym(String ym) {
        //设置子网掩码的byte[]
        byte[] nd = {0x1f, 0x1b, 0x1f, (byte) 0xb0};
        String[] yms = ym.split("\\.");
        byte[] bytes = new byte[yms.length];
        for (int i = 0; i < yms.length; i++) {
            int iip = Integer.parseInt(yms[i]);
            byte bip1 = (byte) iip;
            bytes[i] = bip1;
        }
        byte[] bytesym = byteMerger(nd, bytes);
        return bytesym;
    }

    /**
     * Returns a new array holding bt1 then bt2 and leaves both inputs unchanged; {1, 2} and {3}
     * give {1, 2, 3}. A null argument throws NullPointerException.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * Same layout and parsing as sendSetip, with command byte 0xb1.
     */
    public static byte[] sendSetwg(String wg) {
        //设置网关的byte[]
        byte[] nd = {0x1f, 0x1b, 0x1f, (byte) 0xb1};
        String[] wgs = wg.split("\\.");
        byte[] bytes = new byte[wgs.length];
        for (int i = 0; i < wgs.length; i++) {
            int iip = Integer.parseInt(wgs[i]);
            byte bip1 = (byte) iip;
            bytes[i] = bip1;
        }
        byte[] bytesym = byteMerger(nd, bytes);
        return bytesym;
    }

    public static byte[] sendSetNet(String ip, String ym, String wg) {


        //设置ip、子网掩码、网关的byte[]
        byte[] nd = {0x1f, 0x1b, 0x1f, (byte) 0xb2};

        if (!isAddress(ip) || !isAddress(ym) || !isAddress(wg)) throw new NumberFormatException("not an address");
        String[] ips = ip.split("\\.");
        String[] yms = ym.split("\\.");
        String[] wgs = wg.split("\\.");

        byte[] ipb = new byte[ips.length];
        byte[] ymb = new byte[yms.length];
        byte[] wgb = new byte[wgs.length];

        for (int i = 0; i < ips.length; i++) {
            int iip = Integer.parseInt(ips[i]);
            byte bip1 = (byte) iip;
            ipb[i] = bip1;
        }

        for (int i = 0; i < yms.length; i++) {
            int iym = Integer.parseInt(yms[i]);
            byte bym1 = (byte) iym;
            ymb[i] = bym1;
        }


        for (int i = 0; i < wgs.length; i++) {
            int iym = Integer.parseInt(wgs[i]);
            byte bym1 = (byte) iym;
            wgb[i] = bym1;
        }
        // The octets go in the order ip, ym, wg, the same as the first part of sendSetNetall.
        byte[] bytes = byteMerger(nd, ipb);

        byte[] bytesym = byteMerger(bytes, ymb);

        byte[] bytesym1 = byteMerger(bytesym, wgb);

        return bytesym1;
    }

}
