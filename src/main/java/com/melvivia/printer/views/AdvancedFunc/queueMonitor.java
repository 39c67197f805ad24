/*
 * Connects to a printer at the typed IP on TCP port 9100 and shows four two-byte counts read back
 * from it. The open and monitor buttons drop the app's current printer port through
 * MyApplication.binder and start starNetmonitior, which connects on a background thread and sets
 * yes. While yes is true, a Timer task writes a query every 50 ms, reads up to eight bytes into a
 * new queueBytes array and posts message 1 to the Handler. The Handler then updates either one
 * view or four group views, depending on the spinner position pos1.
 */
package com.melvivia.printer.views.AdvancedFunc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.StringConvert;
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

public class queueMonitor extends BaseAndPermission {

    private ButtonBgUi open;
    private ButtonBgUi close;
    private ButtonBgUi monitor;
    private EditText ip;
    private String content;
    private TopBar mTopBar;
    private Socket socket;
    private Spinner selectGroup;
    /**
     * Spinner position: 0 to 3 selects one group for the normal view, and higher positions show
     * all four groups.
     */
    private int pos1 = 0;
    private TextView normal;
    private TextView group1;
    private TextView group2;
    private TextView group3;
    private TextView group4;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private boolean isStart = false;   //正在监控
    private boolean yes = false;  //联网
    /**
     * Reassigned by the timer thread on each read and by the close button; the Handler uses it
     * only when it holds at least eight bytes.
     */
    private byte[] queueBytes = {};  //状态指令回读

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is posted only while yes is true.
            if (msg.what == 1) {
                // 至少需要4组各2字节的计数
                if (queueBytes != null && queueBytes.length >= 8) {
                    // Each count is two bytes, high byte first. For example, pos1 = 2 uses
                    // queueBytes[4] * 256 + queueBytes[5], and positions above 3 fill the four
                    // group views from bytes 0 to 7.
                    if (pos1 <= 3) {
                        normal.setText(pos1 + 1 + String.format("", (queueBytes[pos1 * 2] * 256 + queueBytes[pos1 * 2 + 1])));
                    } else {
                        group1.setText(1 + String.format("", (queueBytes[0] * 256 + queueBytes[1])));
                        group2.setText(2 + String.format("", (queueBytes[2] * 256 + queueBytes[3])));
                        group3.setText(3 + String.format("", (queueBytes[4] * 256 + queueBytes[5])));
                        group4.setText(4 + String.format("", (queueBytes[6] * 256 + queueBytes[7])));

                    }
                }
            }else {
                normal.setText("null");
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        setUpViews();
        addOnclickListner();


        // 每次读取一次状态
        timer = new Timer();
        //实例化一个TimeTask任务对象
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs only after a successful connect; the timer thread does the write and the
                // blocking read, so the main thread does no network I/O.
                if (yes) {
                    try {
                        OutputStream os = socket.getOutputStream();
                        byte[] send = {};
                        os.write(send);
                        os.flush();
                        InputStream input = socket.getInputStream();
                        // A fresh zeroed array each tick; read may fill fewer than eight bytes,
                        // leaving the rest zero.
                        queueBytes = new byte[8];  //4组各2字节的计数
                        input.read(queueBytes);
                        Log.e("readbytes: ", StringConvert.bytes2HexString(queueBytes));
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //为线程准备信息实例化一个Message对象
                    Message msg = new Message();
                    msg.what = 1;
                    //发送得到的信息
                    handler.sendMessage(msg);
                }
            }
        };
        // First run at once, then a 50 ms delay after each run ends.
        timer.schedule(timerTask, 0, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, and closing the socket ends any read still blocked in
        // the timer thread.
        timer.cancel();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setUpViews() {
        mTopBar = findViewById(R.id.topbar_queue);
        selectGroup = findViewById(R.id.selectGroup);
        // Starts at position 4, so the four group views are shown instead of the single one.
        selectGroup.setSelection(4);
        ip = findViewById(R.id.ipAddress);
        // Prefills the address with the IP from the port selection screen when that IP is set.
        if (!PortSelectFra.ip.equals("")) {
            ip.setText(PortSelectFra.ip);
        }
        normal = findViewById(R.id.normal);
        group1 = findViewById(R.id.group1);
        group2 = findViewById(R.id.group2);
        group3 = findViewById(R.id.group3);
        group4 = findViewById(R.id.group4);
        open = findViewById(R.id.open_port);
        close = findViewById(R.id.close_port);
        monitor = findViewById(R.id.monitor_port);
    }

    private void addOnclickListner() {
        //顶部导航条按钮点击
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                queueMonitor.this.finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        //spinner下拉框，选择打印队列组
        selectGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pos1 = position;
                if (position <= 3) {
                    normal.setVisibility(View.VISIBLE);
                    group1.setVisibility(View.GONE);
                    group2.setVisibility(View.GONE);
                    group3.setVisibility(View.GONE);
                    group4.setVisibility(View.GONE);
                } else {
                    normal.setVisibility(View.GONE);
                    group1.setVisibility(View.VISIBLE);
                    group2.setVisibility(View.VISIBLE);
                    group3.setVisibility(View.VISIBLE);
                    group4.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //open按钮点击，取消连接，打开监管
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the app's current printer port first; starNetmonitior starts without
                // waiting for the disconnect callback.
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
        //关闭按钮点击，断开端口
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (socket != null && socket.isConnected()) {
                        // Emptying the array stops the Handler's updates. Once the socket is
                        // closed, the timer's write throws before queueBytes is reassigned, so the
                        // array stays shorter than eight bytes.
                        queueBytes = new byte[]{};
                        // Position 5 is above 3, so the four-group layout stays visible.
                        selectGroup.setSelection(5);
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        //监控按钮点击
        monitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the open button: drop the current port, then connect to the typed
                // address.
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

    //开启以太网监控线程
    private void starNetmonitior() {
        // On a new thread, this closes any earlier socket and connects to port 9100 at the address
        // in content, with a 3000 ms connect timeout and a one-second wait on each side. yes is
        // set only if no exception is thrown, and failures are only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                    socket = new Socket();
                    SocketAddress socketAddress = new InetSocketAddress(content, 9100);
                    Thread.sleep(1000);
                    socket.connect(socketAddress, 3000);
                    Thread.sleep(1000);
                    yes = true;
                    // Turns off Nagle's algorithm so the short query written every tick goes out
                    // at once.
                    socket.setTcpNoDelay(true);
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
