/*
 * Polls a network printer over a raw TCP socket and shows a two-byte counter it sends back. A
 * button press reads the IP address and disconnects the app's current port if one is open. It then
 * connects a new socket to port 9100 on a background thread and sets yes once connected. A Timer
 * fires every 50 ms, writes a fixed command, reads two bytes into response and posts message 1 to
 * the handler, which formats them on the UI thread. The socket, response and yes are shared across
 * these threads.
 */
package com.melvivia.printer.views.AdvancedFunc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import net.posprinter.posprinterface.TaskCallback;

public class queueMonitorSingle extends BaseAndPermission {

    private TopBar mTopBar;
    private TextView selectGroup;
    private EditText ip;
    private TextView normal;
    private ButtonBgUi open;
    private ButtonBgUi close;
    private ButtonBgUi monitor;
    private Timer timer;
    private TimerTask timerTask;
    private Socket socket;
    private boolean isStart = false;
    /**
     * Set true only after a connect succeeds; until then each timer tick does nothing.
     */
    private boolean yes = false;
    /**
     * IP text from the last button press, read later by the connect thread.
     */
    private String content;
    /**
     * Two-byte counter written on the timer thread and read by the handler; the starting value
     * {0x00, 0x01} shows as 0001.
     */
    private byte[] response = new byte[]{0x00, 0x01};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_monitor_single);
        setUpViews();
        addOnclickListner();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (yes) {
                    try {
                        OutputStream outputStream = socket.getOutputStream();

                        byte[] getTime = new byte[]{0x1f, 0x1b, 0x1f, (byte) 0x84, 0x09, 0x02, 0, 0};

                        //write command to the printer
                        outputStream.write(getTime);
                        outputStream.flush();

                        //read the counter bytes
                        socket.getInputStream().read(response);

                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The message is posted even after an IOException, so the handler redraws
                    // whatever response last held.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);


                }
            }
        };
        // The first run is immediate, then it repeats every 50 ms until the screen is destroyed.
        timer.schedule(timerTask, 0, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so the task no longer touches the socket once the screen
        // is gone.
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
        ip = findViewById(R.id.ipAddress);
        // Prefills the address from the main port screen when it holds a non-empty value.
        if (!PortSelectFra.ip.equals("")) {
            ip.setText(PortSelectFra.ip);
        }
        normal = findViewById(R.id.normal);
        open = findViewById(R.id.open_port);
        close = findViewById(R.id.close_port);
        monitor = findViewById(R.id.monitor_port);
    }

    private void addOnclickListner() {
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's own printer port is released first; the callbacks only update
                // PortSelectFra's shared flag and button label.
                if (PortSelectFra.isConnected) {
                    MyApplication.binder.DisconnectCurrentPort(new TaskCallback() {
                        @Override
                        public void OnSucceed() {
                            PortSelectFra.isConnected = false;
                            PortSelectFra.btn_con.setText("连接");
                        }

                        @Override
                        public void OnFailed() {
                            PortSelectFra.isConnected = true;
                        }
                    });
                }
                content = ip.getText().toString();

                // An empty address starts no connection.
                if (!content.equals("")) {
                    starNetmonitior();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (socket != null && socket.isConnected()) {
                        // After this reset the display falls back to 0001 on the next tick,
                        // because the write on the closed socket fails and message 1 is still
                        // posted.
                        response = new byte[]{0x00, 0x01};
                        socket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Same steps as the open button: release the app port, then connect to the typed address.
        monitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PortSelectFra.isConnected) {
                    MyApplication.binder.DisconnectCurrentPort(new TaskCallback() {
                        @Override
                        public void OnSucceed() {
                            PortSelectFra.isConnected = false;
                            PortSelectFra.btn_con.setText("连接");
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

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (response != null) {
                    // Bytes 0x01 and 0x2C give 1*256 + 44 = 300, shown as 0300; the & 0xFF stops
                    // bytes above 0x7F from turning negative.
                    normal.setText(String.format("%04d", (response[0] & 0xFF) * 256 + (response[1] & 0xFF)));
                }
            } else {
                // Any other message code shows the text null; this class only sends code 1.
                normal.setText("null");
            }

            super.handleMessage(msg);
        }
    };

    private void starNetmonitior() {
        // The network work runs on its own thread because Android forbids it on the main thread.
        new Thread() {
            @Override
            public void run() {

                try {

                    // The earlier socket is closed before it is replaced, so repeated presses
                    // don't leave old connections open.
                    if (socket != null) {
                        socket.close();
                    }
                    socket = new Socket();
                    /** 这是创建需要连接的服务器地址和端口号 **/
                    InetSocketAddress socketAddress = new InetSocketAddress(content, 9100);

                    Thread.sleep(1000);
                    // connect waits up to 3000 ms, and the one-second pauses before and after it
                    // mean values appear at least two seconds after the press.
                    socket.connect(socketAddress, 3000);
                    Thread.sleep(1000);
                    yes = true;

                    socket.setTcpNoDelay(true);

                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
