/*
 * Screen that reconfigures a connected printer's networking: static IP, mask and gateway; the
 * Wi-Fi network to join; or both in one frame. Three buttons share one click handler. It checks
 * the static PortSelectFra.isConnected flag, then gives the shared MyApplication.binder one frame
 * picked by the id of the clicked view. Static helpers build each frame by appending address
 * octets and GBK-encoded, zero-terminated strings to a four-byte header. The spinner index chosen
 * on screen is kept in a field and sent as one byte before the SSID.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

public class NetSetActivity extends BaseAndPermission implements View.OnClickListener {

    private TopBar mTopBar;
    private ButtonBgUi btn_net,btn_wifi,btn_all;
    private EditText et_ip,et_ym,et_wg,et_ssid,et_wfmm;
    /**
     * Spinner index; it starts at 0, is updated by the item-selected listener, and is read
     * whenever a Wi-Fi frame is built.
     */
    private int position;
    private Spinner spinner;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_set);
        setUpViews();
        addListener();
    }


    private void setUpViews() {
        mTopBar = this.findViewById(R.id.topbar_net_set);
        btn_net= this.findViewById(R.id.btn_set_all);
        et_ip= this.findViewById(R.id.et_ip1_set);
        et_ym= this.findViewById(R.id.et_ip2_set);
        et_wg= this.findViewById(R.id.et_ip3_set);
        et_ssid= this.findViewById(R.id.et_wife_set);
        et_wfmm= this.findViewById(R.id.et_mima_set);
        btn_wifi= this.findViewById(R.id.btn_set_all1);

        btn_all= this.findViewById(R.id.btn_set_all2);
        spinner = findViewById(R.id.spin);
        // Preselects index 6 before the listener is attached in addListener.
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
                NetSetActivity.this.position=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }




    @Override
    public void onClick(final View v) {
        // Final so the ProcessData callback, which the binder calls later, can switch on it.
        final int id=v.getId();

        if (PortSelectFra.isConnected) {
            MyApplication.binder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    // A successful write only shows a notice that the printer will restart and
                    // must be reconnected.
                    Toast.makeText(NetSetActivity.this.getApplicationContext(), "此操作后，打印机会重启，需要重新连接打印机！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {

                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list=new ArrayList<>();
                    // Each button yields exactly one frame; an unknown id yields an empty list.
                    switch (id){
                        case R.id.btn_set_all://设置ip,子网掩码和网关
                            String ip=et_ip.getText().toString();
                            String ym=et_ym.getText().toString();
                            String wg=et_wg.getText().toString();
                            list.add(sendSetNet(ip,ym,wg));
                            break;
                        case R.id.btn_set_all1://设置wifi
                            String ssid=et_ssid.getText().toString();
                            String passwd=et_wfmm.getText().toString();
                            list.add(sendSetWifi(position,ssid,passwd));
                            break;
                        // Combined frame: the addresses and the Wi-Fi settings go out in a single
                        // write.
                        case R.id.btn_set_all2:
                            String ip1=et_ip.getText().toString();
                            String ym1=et_ym.getText().toString();
                            String wg1=et_wg.getText().toString();
                            String ssid1=et_ssid.getText().toString();
                            String passwd1=et_wfmm.getText().toString();
                            list.add(sendSetNetall(position,ip1,ym1,wg1,ssid1,passwd1));
                            break;
                    }

                    return list;
                }
            });
        } else {
            Toast.makeText(this.getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
        }
    }



    //设置ip,子网掩码和网关
    public static byte[] sendSetNet(String ip,String ym,String wg){
        // Frame: 1F 1B 1F B2, then the IP, mask and gateway octets back to back with no
        // separators. The printer can only split them correctly if each address has exactly four
        // parts, giving 16 bytes in total; any other address stops the send (the binder reports a failure).
        if (!isAddress(ip) || !isAddress(ym) || !isAddress(wg)) throw new NumberFormatException("not an address");
        byte[] data={0x1f,0x1b,0x1f,(byte)0xb2};
        // split takes a regular expression, so the dot is escaped; once isAddress has passed, each
        // array has exactly four parts.
        String[] ipds=ip.split("\\.");
        String[] ymds=ym.split("\\.");
        String[] wgds=wg.split("\\.");
        byte[] data_ip=new byte[ipds.length];
        byte[] data_ym=new byte[ymds.length];
        byte[] data_wg=new byte[wgds.length];

        for(int i=0;i<ipds.length;i++){
            // Casting to byte keeps the low 8 bits, so 255 is sent as 0xFF.
            data_ip[i]=(byte)Integer.parseInt(ipds[i]);
        }
        for(int i=0;i<ymds.length;i++){
            data_ym[i]=(byte)Integer.parseInt(ymds[i]);
        }
        for(int i=0;i<wgds.length;i++){
            data_wg[i]=(byte)Integer.parseInt(wgds[i]);
        }

        byte[] data1=byteMerger(data,data_ip);
        byte[] data2=byteMerger(data1,data_ym);
        byte[] data3=byteMerger(data2,data_wg);
        return data3;
    }

    // Four dotted numbers 0-255: the address the frames carry as four bytes.
    public static boolean isAddress(String s) {
        return s.matches("((25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)");
    }

    //合并两个byte数组
    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        // A new array of the combined length holds bt1 first, then bt2, so {1F} and {C0,A8} give
        // {1F,C0,A8}; a null argument throws NullPointerException.
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    //设置ip 子网掩码 网关 wifi
    public static byte[] sendSetNetall(int position,String ip, String ym, String wg,String ssid,String passwd) {
        // Validation runs before any bytes are built, so a bad address in any of the three fields
        // stops the whole combined frame, Wi-Fi part included.
        if (!isAddress(ip) || !isAddress(ym) || !isAddress(wg)) throw new NumberFormatException("not an address");
        // Frame: header, 12 address bytes (IP, mask, gateway), the index byte, SSID, 0, password,
        // 0. Example: SSID "ab" and password "cd" give 4+12+1+2+1+2+1 = 23 bytes.
        byte[] data={0x1f,0x1b,0x1f,(byte)0xb4};
        byte[] data2={0};
        byte[] data3={0};
        byte[] position_byte={(byte)position};
        String[] ipds=ip.split("\\.");
        String[] ymds=ym.split("\\.");
        String[] wgds=wg.split("\\.");
        byte[] data_ip=new byte[ipds.length];
        byte[] data_ym=new byte[ymds.length];
        byte[] data_wg=new byte[wgds.length];

        for(int i=0;i<ipds.length;i++){
            data_ip[i]=(byte)Integer.parseInt(ipds[i]);
        }
        for(int i=0;i<ymds.length;i++){
            data_ym[i]=(byte)Integer.parseInt(ymds[i]);
        }
        for(int i=0;i<wgds.length;i++){
            data_wg[i]=(byte)Integer.parseInt(wgds[i]);
        }

        byte[] data4=byteMerger(data,data_ip);
        byte[] data5=byteMerger(data4,data_ym);
        byte[] data6=byteMerger(data5,data_wg);

        // In GBK, ASCII characters take one byte each and Chinese characters take two.
        byte [] ssid_byte1=strTobytes(ssid);
        byte [] passwd_byte=strTobytes(passwd);

        byte[] data7=byteMerger(data6,position_byte);
        byte[] data8=byteMerger(data7,ssid_byte1);
        byte[] data9=byteMerger(data8,data2);
        byte[] data10=byteMerger(data9,passwd_byte);
        byte[] data11=byteMerger(data10,data3);
        return data11;
    }

    //设置wifi
    public static byte[] sendSetWifi(int position,String ssid,String passwd){
        // Frame: header, index byte, SSID, 0, password, 0, where each zero byte ends a
        // variable-length string. Example: index 6, SSID "ab" and password "cd" give 1F 1B 1F B3
        // 06 61 62 00 63 64 00.
        byte[] data={0x1f,0x1b,0x1f,(byte)0xb3};
        byte[] data2={0};
        byte[] data3={0};
        byte[] position_byte={(byte)position};

        byte [] ssid_byte1=strTobytes(ssid);
        byte [] passwd_byte=strTobytes(passwd);

        byte[] data4=byteMerger(data,position_byte);
        byte[] data5=byteMerger(data4,ssid_byte1);
        byte[] data6=byteMerger(data5,data2);
        byte[] data7=byteMerger(data6,passwd_byte);
        byte[] data8=byteMerger(data7,data3);

        return data8;
    }

    /**
     * Round-trips s through UTF-8 and encodes the result as GBK. On an unsupported charset it
     * prints the stack trace and returns null, and the byteMerger call that follows then throws
     * NullPointerException.
     */
    public static byte[] strTobytes(String s)
    {  byte[] b_gbk=null;
        try {
            byte[] b_utf8=s.getBytes("utf-8");
            String s2=new String(b_utf8,"utf-8");
            b_gbk=s2.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return b_gbk;
    }


    //设置IP
    public static byte[] sendSetip(String ip){
        // No format check here: each dot-separated part becomes one byte, so "1.2.3" gives three
        // bytes. A part above 255 keeps only its low 8 bits (300 becomes 0x2C), and an empty or
        // non-numeric part throws NumberFormatException.
        byte[] data={0x1f,0x1b,0x1f,(byte)0x22};
        String[] ips=ip.split("\\.");
        byte[] data_ip=new byte[ips.length];
        for(int i=0;i<ips.length;i++){
            data_ip[i]=(byte)Integer.parseInt(ips[i]);
        }
        byte[] data1=byteMerger(data,data_ip);
        return data1;
    }

    //设置子网掩码
    public static byte[] sendSetym(String ym){
        // Same per-part conversion as sendSetip, under its own header byte.
        byte[] data={0x1f,0x1b,0x1f,(byte)0xb0};
        String[] ymds=ym.split("\\.");
        byte[] data_ym=new byte[ymds.length];
        for(int i=0;i<ymds.length;i++){
            data_ym[i]=(byte)Integer.parseInt(ymds[i]);
        }
        byte[] data2=byteMerger(data,data_ym);

        return data2;
    }

    //设置网关
    public static byte[] sendSetwg(String wg){
        // Same per-part conversion as sendSetip, under its own header byte.
        byte[] data={0x1f,0x1b,0x1f,(byte)0xb1};
        String[] wgds=wg.split("\\.");
        byte[] data_wg=new byte[wgds.length];
        for(int i=0;i<wgds.length;i++){
            data_wg[i]=(byte)Integer.parseInt(wgds[i]);
        }
        byte[] data3=byteMerger(data,data_wg);

        return data3;
    }
}
