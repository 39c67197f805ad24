/*
 * Lets the user pick how to reach a printer (Bluetooth, USB, network or serial), choose a target
 * and connect or disconnect through MyApplication.binder. The checked radio button sets
 * portPosition. The select button opens a chooser dialog for that type, which stores the target in
 * mac, usbDev or ip. The connect button reads the same target and toggles the link based on the
 * static isConnected flag. A broadcast receiver registered in onCreateView fills the discovered
 * Bluetooth list while the chooser is open, and onDestroy unregisters it.
 */
package com.melvivia.printer.views.MainInterface;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.PrinterSetting.WiFi;
import com.melvivia.printer.views.PrinterSetting.drawerLayoutActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.PosPrinterDev;

public class PortSelectFra extends Fragment {
    private TopBar mTopBar;
    private RadioGroup radgroup;
    private RadioButton rb_bluetooth,rb_usb,rb_net,rb_serial;
    private ButtonBgUi btn_sb;
    /**
     * Index of the checked radio button inside radgroup (0 to 3). It selects the branch taken by
     * both the select and connect buttons, so it depends on the order of the buttons in the
     * layout.
     */
    private int portPosition;
    private View dialogView,dialogView2,dialogView3;
    private View IPDialogView;
    /**
     * Static, so the connect button's label can be reached from outside this fragment instance,
     * and every instance created later overwrites it.
     */
    public static ButtonBgUi btn_con;
    private ListView lv_usb;
    TextView tv_usb;
    /**
     * usbList backs the USB dialog's list and is never null after setUsb, because a null result
     * from the library is replaced by an empty list. usblist keeps the raw result.
     */
    private List<String> usbList,usblist;
    private ArrayAdapter<String> adapter3;

    //bt
    private Context context = getContext();
    AlertDialog dialog;
    private ArrayList<String> deviceList_bonded = new ArrayList<String>();//已经配对的设备
    private ArrayList<String> deviceList_found = new ArrayList<String>();//扫描发现的设备
    private ArrayAdapter<String> adapter1;
    private ArrayAdapter<String> adapter2;
    private ListView lv1,lv2;
    private LinearLayout ll1;
    private Button btn_scan;
    //blueBooth
    BluetoothAdapter blueadapter;
    /**
     * Static and shared by all instances. It is the only record this screen keeps of whether a
     * port is open, so each connect method turns it into a toggle between connect and disconnect.
     */
    public static boolean isConnected;
    /**
     * Bluetooth address picked in the chooser, taken as the last 17 characters of the tapped row.
     * It stays empty until a row is chosen.
     */
    public String mac="";
    /**
     * USB path picked in the USB dialog. It is static, so a choice survives recreation of the
     * fragment, and it is passed as-is to ConnectUsbPort, even when empty.
     */
    public static String usbDev="";

    //广播接收者对象
    private DeviceReceiver myDevice = new DeviceReceiver();

    private RelativeLayout rl;
    private TextView tv;

    /**
     * Preference key for the flag that controls whether the hint dialog appears when the network
     * option is chosen.
     */
    private static final String KEY_IS_SHOW_PWD_TIP = "KISPT";
    /**
     * Loaded lazily from the "info" preferences file on first use by either preference method,
     * then reused.
     */
    private static SharedPreferences sharedPreferences;

    //默认连接地址
    public static String ip="192.168.1.100";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and the two receivers are registered before the widgets are
        // bound, so discovery results can arrive as soon as a scan starts.
        View view=inflater.inflate(R.layout.activity_portselectfra,container,false);
        //注册广播接收者
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        getActivity().registerReceiver(myDevice, filter);
        getActivity().registerReceiver(myDevice, filter2);
        // The explicit call binds the widget fields before addListener runs. Without it, radgroup,
        // btn_sb and btn_con would still be null and addListener would throw.
        onViewCreated(view,savedInstanceState);

        addListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopBar= view.findViewById(R.id.topbar_d2code);
        radgroup= view.findViewById(R.id.PortRadioGroup);
        rb_bluetooth= view.findViewById(R.id.btnBt);
        rb_usb= view.findViewById(R.id.btnUSB);
        rb_net= view.findViewById(R.id.btnNet);
        rb_serial= view.findViewById(R.id.btnSerial);
        btn_sb= view.findViewById(R.id.button2);

        btn_con = view.findViewById(R.id.button3);
        // Starts on the first radio position (Bluetooth) together with its top bar style, so the
        // buttons act on Bluetooth until the user picks another option.
        portPosition=0;
        mTopBar.MysetRightButton(1);//蓝牙样式

    }

    public boolean closeShowPwdTip(){
        // 关闭提示弹框
        if(sharedPreferences == null){
            sharedPreferences = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
        }
        // commit writes synchronously and returns whether the write succeeded. That boolean is
        // what this method returns.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //存入一条键值对
        editor.putBoolean(KEY_IS_SHOW_PWD_TIP, false);
        //提交
        return editor.commit();
    }

    public boolean isShowPwdTip(){
        // 查看是否显示提示弹框
        if(sharedPreferences == null){
            sharedPreferences = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
        }
        // A missing key defaults to true, so the hint is shown until either dialog button is
        // pressed with the checkbox ticked.
        return sharedPreferences.getBoolean(KEY_IS_SHOW_PWD_TIP, true);
    }

    private void addListener() {
        new WiFi(getContext());
        radgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // indexOfChild turns the checked view ID into its position among the group's
                // children. For example, checking the third button gives 2, the network case.
                portPosition=group.indexOfChild(group.findViewById(checkedId));
                switch (portPosition){
                    case 0://蓝牙
                        mTopBar.MysetRightButton(1);
                        break;
                    case 1://USB;
                        mTopBar.MysetRightButton(3);
                        break;
                    case 2://WIFI
                        mTopBar.MysetRightButton(5);

                        LayoutInflater dialogFactory = LayoutInflater.from(getActivity());
                        IPDialogView = dialogFactory.inflate(R.layout.dialog_select_ios , null);
                        TextView Positive = IPDialogView.findViewById(R.id.btn_selectPositive);
                        TextView Negative = IPDialogView.findViewById(R.id.btn_selectNegative);
                        final CheckBox noMorePrompt = IPDialogView.findViewById(R.id.noMorePrompt);
                        // A new dialog is built on every switch to the network option but is shown
                        // only while isShowPwdTip is true. Both buttons dismiss it, and only the
                        // positive one opens drawerLayoutActivity.
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(IPDialogView).create();
                        Positive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(noMorePrompt.isChecked()){  // 不再提示
                                    closeShowPwdTip();
                                }
                                dialog.dismiss();
                                startActivity(new Intent(getActivity(),drawerLayoutActivity.class));
                            }
                        });
                        Negative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(noMorePrompt.isChecked()){  // 不再提示
                                    closeShowPwdTip();
                                }
                                dialog.dismiss();
                            }
                        });
                        if( isShowPwdTip() ){  // 需要时显示提示
                            dialog.show();
                        }
                        break;
                    case 3://串口
                        mTopBar.MysetRightButton(7);
                        break;
                }


            }
        });
        btn_sb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatches on the position stored by the radio listener. Each chooser writes the
                // target later used by the matching connect branch.
                switch (portPosition){
                    case 0://蓝牙
                        setbluetooth();
                        break;
                    case 1://USB
                        setUsb();
                        break;
                    case 2://Wifi
                        showNetDIalogView();

                        break;
                    case 3://串口

                        break;
                    default:
                        break;
                }

            }
        });
        btn_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each connect method acts as a toggle: when isConnected is set it disconnects the
                // current port, otherwise it opens a port of the selected type.
                switch (portPosition){
                    case 0:
                      connectBle();
                        break;
                    case 1:
                        connectUsb();
                        break;
                    case 2:
                        connectNet();
                        break;
                    case 3:

                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void setUsb() {
        dialogView3 = LayoutInflater.from(getActivity()).inflate(R.layout.usb_link,null);
        tv_usb = dialogView3.findViewById(R.id.textView1);
        lv_usb = dialogView3.findViewById(R.id.listView1);
        mTopBar.MysetRightButton(3);
        // Queries the library for attached USB printer paths each time the dialog opens, so the
        // list reflects the devices present right now.
        usbList = PosPrinterDev.GetUsbPathNames(getActivity());
        usblist = usbList;
        if (usbList == null)
            usbList = new ArrayList<String>();
        // The header text is the resource prefix followed by the count. For example, two paths
        // give the prefix plus "2", and a null result gives "0".
        tv_usb.setText(getString(R.string.usb_pre_con) + usbList.size());
        adapter3 = new  ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, usbList);
        lv_usb.setAdapter(adapter3);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogView3).create();
        dialog.show();

        // The listener must be set after lv_usb is bound to this dialog's view, because lv_usb is
        // replaced each time setUsb runs.
        set_lv_usb_listener(dialog);
    }
    //USB 点击事件
    private void set_lv_usb_listener(final AlertDialog dialog) {
        lv_usb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the tapped path and shows it on the select button. The dialog stays open
                // after the choice.
                usbDev = usbList.get(i);
                btn_sb.setText(usbDev);
                Log.i("TAG",usbDev);
            }
        });
    }

    /**
     * USB链接方法
     */
    private void connectUsb() {
        // When a port is open, the press disconnects it. On failure the flag is set back to true,
        // so the next press tries to disconnect again.
        if (isConnected){
            MyApplication.binder.DisconnectCurrentPort(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    isConnected = false;
                    btn_con.setText(getResources().getString(R.string.connect));
                    Toast.makeText(getActivity().getApplicationContext(), "连接已断开", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    isConnected = true;
                    Toast.makeText(getActivity().getApplicationContext(), "连接断开失败", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            // Opens the USB port at usbDev. Success flips the button label to disconnect, and
            // failure offers reconnect.
            MyApplication.binder.ConnectUsbPort(getActivity(), usbDev, new TaskCallback() {
                @Override
                public void OnSucceed() {
                    isConnected = true;
                    btn_con.setText(getResources().getString(R.string.disconnect));
                    mTopBar.MysetRightButton(2);
                }

                @Override
                public void OnFailed() {
                    mTopBar.MysetRightButton(3);
                    isConnected = false;
                    btn_con.setText(getResources().getString(R.string.reconnect));
                    Toast.makeText(getActivity().getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    //蓝牙连接方法
    private void connectBle() {
        if (isConnected){
            MyApplication.binder.DisconnectCurrentPort(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    isConnected = false;
                    btn_con.setText(getResources().getString(R.string.connect));
                    Toast.makeText(getActivity().getApplicationContext(), "连接已断开", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    isConnected = true;
                    Toast.makeText(getActivity().getApplicationContext(), "连接断开失败", Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            // Connects to the address last chosen in the Bluetooth chooser, so a row must be
            // picked before connecting.
            MyApplication.binder.ConnectBtPort(mac, new TaskCallback() {
                @Override
                public void OnSucceed() {
                    isConnected = true;
                    mTopBar.MysetRightButton(0);
                    btn_con.setText(getResources().getString(R.string.disconnect));
                    Toast.makeText(getActivity().getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();

                    // After connecting, the library starts reading data from the printer. A
                    // failure of that read is treated as a lost link, so the flag and label are
                    // reset without calling disconnect.
                    MyApplication.binder.AcceptDataFromPrinter(new TaskCallback() {
                        @Override
                        public void OnSucceed() {

                        }

                        @Override
                        public void OnFailed() {
                            isConnected = false;
                            btn_con.setText(getResources().getString(R.string.reconnect));
                            Toast.makeText(getActivity().getApplicationContext(), "连接已断开", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void OnFailed() {
                    isConnected = false;
                    btn_con.setText(getResources().getString(R.string.reconnect));
                    mTopBar.MysetRightButton(1);
                    Toast.makeText(getActivity().getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    private void setbluetooth() {
        // The chooser is built only when the adapter is already enabled. Otherwise, a system
        // request to turn Bluetooth on is started with request code 1.
        blueadapter = BluetoothAdapter.getDefaultAdapter();
        mTopBar.MysetRightButton(1); //判断蓝牙是否打开,打开后在选择设备,否则打开蓝牙
        if (!blueadapter.isEnabled()){
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),1);//打开请求框
        }else{
            showblueboothlist();
        }

    }
    private void showblueboothlist() {
        // A new scan starts only if none is running. Results arrive through DeviceReceiver and
        // land in deviceList_found.
        if (!blueadapter.isDiscovering()){
            blueadapter.startDiscovery();//扫描蓝牙
        }
        dialogView2 = LayoutInflater.from(getActivity()).inflate(R.layout.printer_list,null);//蓝牙点击窗体
        // Both adapters wrap the shared lists directly, so anything the receiver or
        // findAvalibleDevice adds shows up once notifyDataSetChanged is called.
        adapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, deviceList_bonded);
        lv1 = dialogView2.findViewById(R.id.listView1);//绑定设备列表
        btn_scan = dialogView2.findViewById(R.id.btn_scan);//扫描按钮
        ll1 = dialogView2.findViewById(R.id.ll1 );//未绑定的设备
        lv2 = dialogView2.findViewById(R.id.listView2);//扫描到的设备列表
        adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, deviceList_found);//列表适配
        lv1.setAdapter(adapter1);
        lv2.setAdapter(adapter2);

        // Stored in the dialog field so the row listeners can cancel it after a device is chosen.
        dialog = new AlertDialog.Builder(getActivity()).setTitle("BLE").setView(dialogView2).create();//构造对话框，并且显示
        dialog.show();
        setlistener();
        // Runs after the adapters exist, because it calls notifyDataSetChanged on adapter1.
        findAvalibleDevice();
    }
    //蓝牙设备查找监听
    private void setlistener() {
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reveals the panel with discovered devices. The scan itself was already
                // started when the dialog opened.
                ll1.setVisibility(View.VISIBLE);

            }
        });
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {//已绑定的蓝牙设备
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Discovery is cancelled before the choice is used, since a running scan is no
                    // longer needed once a device is picked.
                    if (blueadapter!=null&&blueadapter.isDiscovering()){
                        blueadapter.cancelDiscovery();
                    }
                    String msg = deviceList_bonded.get(i);
                    // Rows are built as name, newline, address, and an address is 17 characters.
                    // For example, "Pos\nAA:BB:CC:DD:EE:FF" (length 21) gives mac = substring(4),
                    // the full address, and name = substring(0, 3), which is "Pos".
                    mac = msg.substring(msg.length()-17);
                    String name = msg.substring(0, msg.length()-18);
                    dialog.cancel();
                    btn_sb.setText(mac);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {//未绑定的蓝牙设备
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {

                    if (blueadapter!=null&&blueadapter.isDiscovering()){
                        blueadapter.cancelDiscovery();
                    }
                    // Same extraction as the bonded list, applied to rows the receiver added from
                    // discovery.
                    String msg = deviceList_found.get(i);
                    mac = msg.substring(msg.length()-17);
                    String name = msg.substring(0, msg.length()-18);
                    dialog.cancel();
                    btn_sb.setText(mac);
                    Log.i("TAG","mac="+mac);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
//蓝牙广播接收者
    private class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only devices that are not yet bonded are added here, because bonded ones are listed
            // separately by findAvalibleDevice.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);//获得对象
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {//检测蓝牙设备
                    String str = device.getName() + "\n" + device.getAddress();
                    // Discovery can report the same device more than once, and the same list
                    // survives across dialog openings, so rows are added only when the exact name
                    // and address string is new.
                    if (!deviceList_found.contains(str)) {
                        deviceList_found.add(str);
                        // adapter2 stays null until the chooser dialog has been built once, so the
                        // notify is guarded and any exception is only printed.
                        try {
                            adapter2.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//扫描结束
                // The placeholder row is added only when the list is open and the scan found nothing
                // at all. If any device was reported, the list stays untouched.
                if (lv2 != null && lv2.getCount() == 0) {
                    deviceList_found.add("No can be matched to use bluetooth");
                    try {
                        adapter2.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
    ////蓝牙广播接收者END

    //蓝牙查找配对的设备
    private void findAvalibleDevice() {
        // Rebuilds the bonded list from scratch on each opening, so devices bonded or removed
        // since the last opening are reflected.
        Set<BluetoothDevice> device = blueadapter.getBondedDevices();
        deviceList_bonded.clear();
        if (blueadapter!=null&&blueadapter.isDiscovering()){
            adapter1.notifyDataSetChanged();
        }


        // Each bonded device becomes one "name\naddress" row. With none bonded, a single
        // placeholder row is shown.
        if (device.size() > 0){
            for (Iterator<BluetoothDevice> it = device.iterator(); it.hasNext();){
                BluetoothDevice btd = it.next();
                deviceList_bonded.add(btd.getName() + "\n" + btd.getAddress());
                adapter1.notifyDataSetChanged();
            }

        }else{
            deviceList_bonded.add("No can be matched to use bluetooth");
            adapter1.notifyDataSetChanged();

        }
    }


    /**
     * 网络连接
     */
    private void connectNet() {
        // An empty IP blocks both connecting and disconnecting and only shows a toast.
        if (ip.equals("") ){

            Toast.makeText(getActivity().getApplicationContext(), "IP地址不能为空", Toast.LENGTH_SHORT).show();
        }else {
            if (isConnected){
                MyApplication.binder.DisconnectCurrentPort(new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                        isConnected = false;
                        btn_con.setText("连接");
                        Toast.makeText(getActivity().getApplicationContext(), "连接已断开", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnFailed() {
                        isConnected = true;
                        Toast.makeText(getActivity().getApplicationContext(), "连接断开失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                // Connects to the stored IP on fixed TCP port 9100. Success then starts the same
                // read-based link watch used for Bluetooth.
                MyApplication.binder.ConnectNetPort(ip, 9100, new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                        isConnected = true;
                        mTopBar.MysetRightButton(4);
                        btn_con.setText(getResources().getString(R.string.disconnect));
                        Toast.makeText(getActivity().getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();

                        MyApplication.binder.AcceptDataFromPrinter(new TaskCallback() {
                            @Override
                            public void OnSucceed() {

                            }

                            @Override
                            public void OnFailed() {
                                isConnected = false;
                                btn_con.setText(getResources().getString(R.string.reconnect));
                                Toast.makeText(getActivity().getApplicationContext(), "连接已断开", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void OnFailed() {
                        // A failed connect leaves the flag false and offers reconnect, so the next
                        // press tries to connect again.
                        isConnected = false;
                        mTopBar.MysetRightButton(5);
                        btn_con.setText(getResources().getString(R.string.reconnect));
                        Toast.makeText(getActivity().getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void showNetDIalogView() {
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.net,null);
        Button btn_submit = dialogView.findViewById(R.id.button5);
        mTopBar.MysetRightButton(5);
        final EditText et = dialogView.findViewById(R.id.editText_ip);
        // Pre-fills the field with the current address. ip is static, so an edited value survives
        // recreation of the fragment but not a restart of the process.
        et.setText(ip);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is stored without validation. Only an empty string is rejected later,
                // in connectNet.
                ip = et.getText().toString();
                // dialog is assigned just below, before any click can happen, so this cancels the
                // network dialog itself.
                dialog.cancel();
            }
        });
        dialog = new AlertDialog.Builder(getActivity()).setTitle("NET Settings").setView(dialogView).create();//构造对话框，并且显示
        dialog.show();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver registered twice in onCreateView, then drops any open printer
        // port so it does not outlive the fragment, unless the label editor opened this screen to
        // pick the printer it prints on (MainActivity.cantClosePort).
        getActivity().unregisterReceiver(myDevice);//解除注册
        if (MainActivity.cantClosePort) {
            return;
        }
        // The flag is cleared before the disconnect result arrives, and both callbacks are empty,
        // so a failed disconnect is not reported.
        isConnected = false;
        MyApplication.binder.DisconnectCurrentPort(new TaskCallback() {
            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnFailed() {

            }
        });
    }
    private String getSSid() {

        // The application context is used so the service lookup does not hold on to the activity.
        WifiManager service = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (service != null) {
            WifiInfo info = service.getConnectionInfo();
            if (info != null) {
                String ssid = info.getSSID();
                // The connection info may return the network name wrapped in double quotes. For
                // example, "\"Shop\"" becomes "Shop". The length check leaves a bare pair of
                // quotes unchanged.
                if (ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    return ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
        }

        // Returns an empty string when there is no Wi-Fi service or no connection info.
        return "";
    }
}
