/*
 * Polls a network printer's status over a raw TCP socket and shows selected status bits on
 * read-only check boxes. The open and monitor buttons first ask MyApplication.binder to drop the
 * app's current printer port. Then starNetmonitior opens a fresh socket on a background thread,
 * using the typed IP and the port chosen in the spinner, and writes a start command. A Timer
 * thread started in onCreate reads up to four bytes into statusBytes every 50 ms and posts message
 * 1 to the Handler. The Handler runs on the main thread and sets each box from one bit, while the
 * yes flag decides whether the socket is read and which display branch runs.
 */
package com.melvivia.printer.views.AdvancedFunc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import net.posprinter.posprinterface.TaskCallback;

public class monitor extends BaseAndPermission {

    private ButtonBgUi open, close,monitorButton;
    private EditText ip;
    private String content;
    private TopBar mTopBar;
    private Spinner spinner;
    private ButtonBgUi freeLostOrder;
    private CheckBox CheckBox1;
    private CheckBox CheckBox2;
    private CheckBox CheckBox3;
    private CheckBox CheckBox4;
    private CheckBox CheckBox5;
    private CheckBox CheckBox6;
    private CheckBox CheckBox7;
    private CheckBox CheckBox8;
    private CheckBox CheckBox9;
    private CheckBox CheckBox10;
    private CheckBox CheckBox11;
    private Socket socket;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private boolean isStart = false;   //正在监控
    private boolean yes = false;  //联网
    /**
     * Shared between the timer thread, which fills it, and the Handler, which tests bits in bytes
     * 0 to 2; byte 3 is never tested.
     */
    private byte[] statusBytes = new byte[4];  //状态指令回读
    /**
     * Last spinner position, which starNetmonitior uses to pick its write branch.
     */
    private int pos;

    //做主界面更新的Handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The timer posts this message on every tick, connected or not, so while yes is false
            // the boxes are reset at the timer rate.
            if (msg.what==1){
                if (yes){
                    mTopBar.MysetRightButton("Monitoring");
                    CheckBox10.setChecked(true);
                    // Each box follows one mask; for example statusBytes[0] = 0x24 checks
                    // CheckBox5 (0x04) and CheckBox8 (0x20) and clears CheckBox3 and CheckBox6.
                    if ((statusBytes[0] & 0x04)!=0){
                        CheckBox5.setChecked(true);
                    }else {
                        CheckBox5.setChecked(false);
                    }
                    if ((statusBytes[0] & 0x08)!=0){
                        CheckBox3.setChecked(true);
                    }else {
                        CheckBox3.setChecked(false);
                    }
                    if ((statusBytes[0] & 0x20)!=0){
                        CheckBox8.setChecked(true);
                    }else {
                        CheckBox8.setChecked(false);
                    }
                    if ((statusBytes[0] & 0x40)!=0){
                        CheckBox6.setChecked(true);
                    }else {
                        CheckBox6.setChecked(false);
                    }
                    if ((statusBytes[1] & 0x08)!=0){
                        CheckBox7.setChecked(true);
                    }else {
                        CheckBox7.setChecked(false);
                    }
                    if ((statusBytes[1] & 0x20)!=0){
                        CheckBox2.setChecked(true);
                    }else {
                        CheckBox2.setChecked(false);
                    }
                    if ((statusBytes[1] & 0x40)!=0){
                        CheckBox1.setChecked(true);
                    }else {
                        CheckBox1.setChecked(false);
                    }
                    // Masks 0x03 and 0x0C each cover two bits, so either bit of the pair checks
                    // the box; byte 2 = 0x01 alone checks CheckBox4.
                    if ((statusBytes[2] & 0x03)!=0){
                        CheckBox4.setChecked(true);
                    }else {
                        CheckBox4.setChecked(false);
                    }
                    if ((statusBytes[2] & 0x0C)!=0){
                        CheckBox9.setChecked(true);
                    }else {
                        CheckBox9.setChecked(false);
                    }
                    // Inverted test: CheckBox11 is checked when bit 0x40 of byte 2 is clear, for
                    // example byte 2 = 0x01 leaves it checked.
                    if ((statusBytes[2] & 0x40)!=0){
                        CheckBox11.setChecked(false);
                    }else {
                        CheckBox11.setChecked(true);
                    }
                }else {
                    // Unconnected state: every box except CheckBox11 is cleared, and CheckBox11
                    // keeps whatever value it last had.
                    mTopBar.MysetRightButton("Unmonitored");
                    CheckBox10.setChecked(false);
                    CheckBox9.setChecked(false);
                    CheckBox8.setChecked(false);
                    CheckBox7.setChecked(false);
                    CheckBox6.setChecked(false);
                    CheckBox5.setChecked(false);
                    CheckBox4.setChecked(false);
                    CheckBox3.setChecked(false);
                    CheckBox3.setChecked(false);
                    CheckBox2.setChecked(false);
                    CheckBox1.setChecked(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_netmonitior_activity);
        // setUpViews must run before addListener, which attaches listeners to the views it looks
        // up, and before the timer starts posting to the Handler that uses them.
        setUpViews();
        addListener();
        // 每次读取一次状态
        timer = new Timer();
        //实例化一个TimeTask任务对象
        timerTask = new TimerTask()
        {
            @Override
            public void run() {
                // yes turns true only after the socket has been created and connected, so socket
                // is non-null whenever this test reaches isClosed.
                if (yes&&!socket.isClosed()){
                    try {
                        if (!socket.isClosed()){
                            InputStream input = socket.getInputStream();
                            if (input!=null){
                                // read blocks this timer thread until bytes arrive and may fill
                                // fewer than four entries, leaving earlier values in the rest; the
                                // next tick waits until it returns.
                                input.read(statusBytes);
                                System.out.println("data:"+bytes2HexString(statusBytes));
                            }
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //为线程准备信息实例化一个Message对象
                Message msg = new Message();
                msg.what=1;
                //发送得到的信息
                handler.sendMessage(msg);
            }
        };
        // First run at once, then a 50 ms delay between the end of one run and the start of the
        // next.
        timer.schedule(timerTask , 0 , 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks; closing the socket afterwards also ends a read blocked
        // in the timer thread with an IOException.
        timer.cancel();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders each byte as two upper-case hex digits; masking with 0xFF stops negative bytes from
     * sign-extending, so {0x0A, (byte)0xFF} gives "0AFF".
     */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex);
        }
        return ret.toString().toUpperCase();
    }

    private void setUpViews() {
        open= findViewById(R.id.open_port);
        close= findViewById(R.id.close_port);
        monitorButton= findViewById(R.id.monitor_port);
        ip= findViewById(R.id.ipAddress);
        // Prefills the address with the IP from the port selection screen when that IP is set.
        if (!PortSelectFra.ip.equals("")){
            ip.setText(PortSelectFra.ip);
        }
        mTopBar=findViewById(R.id.topbar_pos_netmonitior);
        spinner = findViewById(R.id.spinner_netmonitioner);
        CheckBox1 = findViewById(R.id.CheckBox1_netmo);
        CheckBox2 = findViewById(R.id.CheckBox2_netmo);
        CheckBox3 = findViewById(R.id.CheckBox3_netmo);
        CheckBox4 = findViewById(R.id.CheckBox4_netmo);
        CheckBox5 = findViewById(R.id.CheckBox5_netmo);
        CheckBox6 = findViewById(R.id.CheckBox6_netmo);
        CheckBox7 = findViewById(R.id.CheckBox7_netmo);
        CheckBox8 = findViewById(R.id.CheckBox8_netmo);
        CheckBox9 = findViewById(R.id.CheckBox9_netmo);
        CheckBox10 = findViewById(R.id.CheckBox10_netmo);
        CheckBox11 = findViewById(R.id.CheckBox11_netmo);
        // The status boxes only display state, so taps on them are disabled, but the Handler can
        // still set them.
        CheckBox1.setEnabled(false);
        CheckBox2.setEnabled(false);
        CheckBox3.setEnabled(false);
        CheckBox4.setEnabled(false);
        CheckBox5.setEnabled(false);
        CheckBox6.setEnabled(false);
        CheckBox7.setEnabled(false);
        CheckBox8.setEnabled(false);
        CheckBox9.setEnabled(false);
        CheckBox10.setEnabled(false);
        // Selects the second entry by default; its text becomes the port number in
        // starNetmonitior.
        spinner.setSelection(1);
        freeLostOrder= findViewById(R.id.freeLostOrder);
    }


    private void addListener() {
        freeLostOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeLostOrder();
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                switch (position) {
                    case 0:
                        Toast.makeText(getApplicationContext(), getString(R.string.connetport), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), getString(R.string.connetport2), Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                monitor.this.finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's existing printer connection is dropped first. DisconnectCurrentPort
                // reports through the callback, and starNetmonitior is started without waiting for
                // that report.
                if (PortSelectFra.isConnected) {
                    MyApplication.binder.DisconnectCurrentPort(new TaskCallback() {
                        @Override
                        public void OnSucceed() {
                            PortSelectFra.isConnected = false;
                            PortSelectFra.btn_con.setText("");
                        }

                        @Override
                        public void OnFailed() {
                            PortSelectFra.isConnected = true;
                        }
                    });
                }
                content = ip.getText().toString();
                // Nothing starts if the address field is empty.
                if (!content.equals("")) {
                    starNetmonitior();
                }

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing yes before closing stops the timer from reading the socket and
                    // switches the Handler to its cleared branch. The zeroed array keeps a later
                    // connection from showing old bits before its first read.
                    if (yes) {
                        statusBytes = new byte[4];
                        yes = false;
                        mTopBar.MysetRightButton("Unmonitored");
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        monitorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the open button: drop the current port, then start monitoring the
                // typed address.
                if (PortSelectFra.isConnected) {
                    MyApplication.binder.DisconnectCurrentPort(new TaskCallback() {
                        @Override
                        public void OnSucceed() {
                            PortSelectFra.isConnected = false;
                            PortSelectFra.btn_con.setText("");
                        }
                        @Override
                        public void OnFailed() {
                            PortSelectFra.isConnected = true;
                        }
                    });
                }
                content = ip.getText().toString();
                if (!content.equals("")) {
                    starNetmonitior();
                }
            }
        });
    }

    private void FreeLostOrder(){
        // Acts only while connected, and writes on a new thread because Android does not allow
        // network I/O on the main thread.
        if (yes){
            new Thread() {
                @Override
                public void run() {
                    try {
                        OutputStream os = socket.getOutputStream();
                        byte[] send = {};
                        os.write(send);
                        os.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * On a new thread, this closes any earlier socket and connects to the address in content, on
     * the port parsed from the spinner text. It waits one second before and after connecting, then
     * sets yes and writes the command chosen by pos. A failure is only printed, and yes keeps its
     * previous value.
     */
    private void starNetmonitior(){
        new Thread() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                    socket = new Socket();
                    // The selected spinner text must be a decimal integer from 0 to 65535, or
                    // InetSocketAddress rejects the port.
                    SocketAddress socketAddress = new InetSocketAddress(content, Integer.parseInt(spinner.getSelectedItem().toString()));
                    Thread.sleep(1000);
                    // Gives up if the connection is not made within 3000 ms.
                    socket.connect(socketAddress, 3000);
                    Thread.sleep(1000);
                    // yes is set before the command is written, so the timer may begin reading as
                    // soon as the connection exists.
                    yes = true;
                    // Turns off Nagle's algorithm so small commands are sent without waiting to be
                    // batched.
                    socket.setTcpNoDelay(true);
                    OutputStream os = socket.getOutputStream();
                    if (pos == 0){
                        byte[] send ={};
                        os.write(send);
                    }else {
                        byte[] send ={};
                        os.write(send);
                    }
                    os.flush();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }.start();

    }
}
