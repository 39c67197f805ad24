/*
 * Screen for changing a connected printer's network settings: one button sends a new IP address,
 * the other switches the printer to DHCP. Both buttons share one click handler. It checks the
 * static PortSelectFra.isConnected flag, then gives the shared MyApplication.binder a single frame
 * chosen by the id of the clicked view. A successful write shows a restart notice; without a
 * connection only a prompt to connect appears and nothing is sent.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

/**
 * 网络打印机設置
 */
public class LanSetActivity extends BaseAndPermission implements View.OnClickListener {

    private TopBar mTopBar;
    private ButtonBgUi btn_net,setDhcp_btn;
    private EditText et_ip,et_ym,et_wg;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lan_set);
        setUpViews();
        addListener();
    }


    private void setUpViews() {
        mTopBar = this.findViewById(R.id.topbar_net_set);
        btn_net= this.findViewById(R.id.btn_set_all);
        et_ip= this.findViewById(R.id.et_ip1_set);
        et_ym= this.findViewById(R.id.et_ip2_set);
        et_wg= this.findViewById(R.id.et_ip3_set);
        setDhcp_btn=findViewById(R.id.btn_setDhcp);
    }
    private void addListener() {
        btn_net.setOnClickListener(this);
        setDhcp_btn.setOnClickListener(this);
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
    }




    @Override
    public void onClick(final View v) {
        // Final so that the ProcessData callback built below can still switch on it when the
        // binder asks for data.
        final int id=v.getId();

        if (PortSelectFra.isConnected) {
            MyApplication.binder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(LanSetActivity.this.getApplicationContext(), R.string.willRestart, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {

                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list=new ArrayList<>();
                    // Only the two buttons registered in addListener reach this handler; any other
                    // id would leave the list empty.
                    switch (id){
                        case R.id.btn_set_all://设置ip,子网掩码和网关
                            String ip=et_ip.getText().toString();
                            String ym=et_ym.getText().toString();
                            String wg=et_wg.getText().toString();
                            list.add(sendSetNet(ip,ym,wg));
                            break;
                        case R.id.btn_setDhcp:
                            list.add(setDHCP());
                            break;
                    }

                    return list;
                }
            });
        } else {
            Toast.makeText(this.getApplicationContext(), R.string.plsConPrinter, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Decodes the UTF-8 bytes of s back into a string and encodes that as GBK, so "ab" gives 0x61
     * 0x62. If a charset is unsupported, the stack trace is printed and null is returned.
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
    //合并两个byte数组
    public static byte[] byteMerger(byte[] bt1, byte[] bt2){
        // The result is bt1 followed by bt2, so {1,2} and {3} give {1,2,3}; a null argument throws
        // NullPointerException.
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }


    //设置ip（子网掩码和网关只解析，不发送）
    public static byte[] sendSetNet(String ip,String ym,String wg){
        // Seven-byte header; the four IP octets are appended after it, giving 11 bytes for a valid
        // address.
        byte[] data={0x1f,0x1b,0x1f,(byte)0x91,0,0x49,0x50};
        // An IP that is not four numbers 0-255 ("1.2.3", 300), and empty or non-numeric parts,
        // throw NumberFormatException, so nothing is sent.
        if (!NetSetActivity.isAddress(ip)) throw new NumberFormatException("not an address");
        String[] ipds=ip.split("\\.");
        // The mask and gateway are still split and parsed, so an empty or non-numeric part in
        // either throws NumberFormatException, even though neither ends up in the frame.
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

        byte[] data1=byteMerger(data,data_ip);
        return data1;
    }

    /**
     * Fixed five-byte frame that takes no input.
     */
    public static byte[] setDHCP() {
        byte[] data={0x1f,0x1b,0x1f,(byte)0xba,(byte)0x01};
        return data;
    }



}
