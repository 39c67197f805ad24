/*
 * Finds printers on the local network by UDP broadcast and sends them new address settings.
 * StartSearch clears the results, binds port 5001, sets searching and broadcasts "ZY0001FIND" to
 * port 1460. From then on one timer repeats that broadcast every second, and another reads
 * replies, keeps each valid one under its sender IP, refreshes the adapter and drops printers that
 * fail a ping. The searching flag, the socket, the printerList lock, the stored replies and
 * mDataset are shared by the UI thread, worker threads and both timer threads. SocketSetIP and
 * SocketSetDHCP rebuild a stored reply into a "ZY0001SAVE" packet and send it on the search
 * socket, so they work only while a search runs.
 */
package com.melvivia.printer.views.PrinterSetting.UdpSet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.networkInfoUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class UdpSetActivity extends BaseAndPermission {
    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Where the FIND and SAVE packets go: the broadcast address, or the one in the system property
     * printer.udp.broadcast (127.0.0.1 for runs and tests, which stay on loopback).
     */
    public static String broadcastAddress = System.getProperty("printer.udp.broadcast", "255.255.255.255");
    private static int DATASET_COUNT = 20;
    protected UdpCustomAdapter mAdapter;
    protected String[] mDataset;
    protected RecyclerView mRecyclerView;
    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Bound to port 5001 by StartSearch and used for the FIND broadcasts, the receives and the
     * SAVE packets.
     */
    private DatagramSocket socket = null;
    private TopBar mTopBar;
    private ButtonBgUi startSearch, stopSearch;
    private boolean isStart = false;
    private int pos;
    /**
     * Set only after the socket is bound and cleared before it is closed. The timer tasks and the
     * SAVE senders check it first, so none of them uses a null socket. It is volatile because UI,
     * worker and timer threads all read or write it.
     */
    private volatile boolean searching = false;
    private Timer receTimer, sendTimer;
    private TimerTask receTimerTask,sendTimerTask;
    private Thread receThread;
    private byte[] ipBytes = new byte[4];
    /**
     * One 64-byte buffer reused by every receive, which is why each reply is copied out before it
     * is stored.
     */
    byte[] receData = new byte[64];
    DatagramPacket recePack = new DatagramPacket(receData, receData.length);
    /**
     * Accepted IPs in arrival order. It is also the lock that keeps StartSearch's clearing and the
     * receive task's updates apart.
     */
    private ArrayList<String> printerList = new ArrayList<String>();
    /**
     * 存储扫描到的UDP打印机的IP地址和回复数据 (read on the UI thread while the search fills it)
     */
    private Map<String, byte[]> printerInfoList = new ConcurrentHashMap<String, byte[]>();
    private TextView printerListTitle;
    private String content;

    /**
     * Turns each byte into two uppercase hex digits. For example, 5 gives "5", padded to "05"; -1
     * masks to 255 and gives "FF"; so {0x00, 0x1A} becomes "001A".
     */
    public static String bytes2HexString(byte[] b) {
        StringBuilder ret = new StringBuilder();
        for (byte bytem : b) {
            String hex = Integer.toHexString(bytem & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex);
        }
        return ret.toString().toUpperCase();
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {

                if (searching) {
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_udp_set);
        setUpViews(savedInstanceState);

        addListener();

        // Both timers run for the whole life of the activity. Their tasks do work only while
        // searching is true, so starting or stopping a search never touches the timers.
        receTimer = new Timer();
        sendTimer = new Timer();
        sendTimerTask = new TimerTask() {
            @Override
            public void run() {
                // searching is tested first, so socket.isClosed is never called before the first
                // successful bind.
                if (searching && !socket.isClosed()) {
                    try {
                        byte[] sendBuf = "ZY0001FIND".getBytes();
                        DatagramPacket sendPacket = new DatagramPacket(sendBuf,
                                sendBuf.length, InetAddress.getByName(broadcastAddress),
                                1460);
                        socket.send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Repeats the FIND broadcast every 1000 ms while a search runs, which gives printers that
        // missed earlier packets more chances to answer.
        sendTimer.schedule(sendTimerTask, 0, 1000);
        receTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (searching && !socket.isClosed()) {
                    String currentIP = new String();
                    try {
                        if (!socket.isClosed()) {
                            // Blocks for up to the 5000 ms socket timeout. A timeout, or the close
                            // done by stop, start or onDestroy, ends as a caught IOException and
                            // ends this pass. Because a new pass starts only 500 ms after the
                            // previous one finishes, a long wait delays the next pass.
                            socket.receive(recePack);
                            currentIP = recePack.getAddress().toString().substring(1);
                            // Copies the whole 64-byte buffer, because the next receive overwrites
                            // receData while this copy stays in printerInfoList.
                            byte[] printerInfo = new byte[recePack.getData().length];
                            System.arraycopy(recePack.getData(), 0, printerInfo, 0, printerInfo.length);
                            UdpPrinter printer = new UdpPrinter(printerInfo);
                            // A reply is accepted once per IP, only from port 1460, when its first
                            // byte is 0x5A and the IP it reports matches the sender address. The
                            // list is not cleared by a new search meanwhile (StartSearch takes the
                            // same lock).
                            synchronized (printerList) {
                                if (!printerList.contains(currentIP)
                                        && (recePack.getPort() == 1460)
                                        && (printerInfo[0] == (byte) 0x5A)
                                        && currentIP.equals(printer.printerIP)) {
                                    printerList.add(currentIP);
                                    // Rebuilds the array from the list. The UI runnable reads the
                                    // mDataset field at the moment it runs, not when it is posted.
                                    mDataset = new String[printerList.size()];
                                    mDataset = printerList.toArray(mDataset);
                                    printerInfoList.put(currentIP, printerInfo);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.setmData(mDataset);
                                            mAdapter.notifyDataSetChanged();
                                        }

                                    });
                                }
                                //判断mdataset里面是否有掉线的
                                for (int i = 0; i < mDataset.length; i++) {
                                    // Every listed IP is pinged on each pass while the lock is
                                    // held, so a StartSearch that wants to clear the lists waits
                                    // for the pings. An IP that fails the ping is dropped from
                                    // both collections and from the table.
                                    if (!networkInfoUtil.pingCommand(mDataset[i])){

                                        //如果打印机掉线了，删除掉线打印机
                                        if(mDataset.length>i){
                                            printerInfoList.remove(mDataset[i]);
                                            printerList.remove(mDataset[i]);
                                            mDataset = new String[printerList.size()];
                                            mDataset = printerList.toArray(mDataset);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mAdapter.setmData(mDataset);
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Posted at the end of every pass, whether or not a search is running.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        // With schedule and a period, the next pass starts 500 ms after the previous one ends, not
        // at a fixed rate.
        receTimer.schedule(receTimerTask, 0, 500);
    }

    private void setUpViews(Bundle savedInstanceState) {
        mTopBar = this.findViewById(R.id.topbar_udp_set);
        startSearch = this.findViewById(R.id.startSearch_btn);
        stopSearch = this.findViewById(R.id.stopSearch_btn);

        mRecyclerView = findViewById(R.id.printer_list);

        // Replaced straight away by setRecyclerViewLayoutManager, which installs its own
        // LinearLayoutManager.
        mLayoutManager = new LinearLayoutManager(this);
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (LayoutManagerType) savedInstanceState.getSerializable(KEY_LAYOUT_MANAGER);
        }
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // Set CustomAdapter as the adapter for RecyclerView.
        mAdapter = new UdpCustomAdapter(mDataset, getApplicationContext(), this);
        // mDataset is still null at this point; the adapter's getItemCount turns that into an
        // empty list.
        mRecyclerView.setAdapter(mAdapter);
    }

    private void addListener() {
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the running socket first frees port 5001 so StartSearch can bind it
                // again, and a receive blocked on that socket ends with an exception.
                if (searching) {
                    searching = false;
                    socket.close();
                }
                StartSearch();
            }
        });
        stopSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag stops both timer tasks from using the socket. The lists and
                // the table keep the printers found so far.
                if (searching) {
                    searching = false;
                    socket.close();
                }
            }
        });
        // The first search starts as soon as the listeners are set, still inside onCreate.
        StartSearch();
    }

    /**
     * Set RecyclerView's LayoutManager to the one given.
     *
     * @param layoutManagerType Type of layout manager to switch to.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        // Keeps the first fully visible row so the new manager can scroll back to it. When no
        // manager is set yet, as on the call from setUpViews, it stays 0.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }
        // The argument is not read here: a LinearLayoutManager is installed and the type is
        // recorded as linear for every value.
        mLayoutManager = new LinearLayoutManager(this);
        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    /*搜索打印机
     * */
    private void StartSearch() {
        // Runs off the UI thread because it binds a socket and sends on the network, which Android
        // refuses on the main thread.
        new Thread() {
            public void run() {
                try {
                    // Empties both collections and the table before binding, so a restarted search
                    // shows only printers that answer it.
                    synchronized (printerList) {
                        printerInfoList.clear();
                        printerList.clear();
                        mDataset = new String[printerList.size()];
                        mDataset = printerList.toArray(mDataset);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setmData(mDataset);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    // Binding a fixed port throws if it is still in use, and then searching stays false
                    // and no search runs.
                    socket = new DatagramSocket(5001);
                    // With this timeout, a receive pass waits at most 5000 ms when no reply comes.
                    socket.setSoTimeout(5000);
                    // Set once the socket is bound, so that stop, start and onDestroy close it
                    // even when the first broadcast fails; it lets both timer tasks start using
                    // the socket (the send timer repeats the broadcast).
                    searching = true;
                    byte sendBuf[] = "ZY0001FIND".getBytes();
                    DatagramPacket sendPacket = new DatagramPacket(sendBuf,
                            sendBuf.length, InetAddress.getByName(broadcastAddress),
                            1460);
                    // This first FIND goes out at once; the send timer repeats it every second
                    // afterwards.
                    socket.send(sendPacket);
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }.start();
    }

    /**
     * 实现打印机DHCP设置
     */
    public void SocketSetDHCP(final String printer) {
        // Uses a copy of the stored reply of this printer as the template. An unknown IP gives
        // null, and the copy then fails inside the worker thread's catch.
        final byte[] stored = printerInfoList.get(printer);
        // Sends only while a search runs, since the packet goes out on the search socket;
        // otherwise the call does nothing.
        if (searching) {
            new Thread() {
                public void run() {
                    try {
                        // Works on a clone, so the stored reply keeps the printer's reported bytes
                        // for later calls.
                        byte[] szRec = stored.clone();
                        String receString = "ZY0001SAVE";
                        byte SomeByte[] = receString.getBytes();
                        // Writes the 10-byte "ZY0001SAVE" header over bytes 0-9.
                        System.arraycopy(SomeByte, 0, szRec, 0, SomeByte.length);
                        // Shifts reply bytes 11-63 one place left into 10-62; arraycopy handles
                        // the overlap as if it copied through a temporary array. The MAC moves to
                        // 10-15, the IP to 18-21, the mask to 22-25, the gateway to 26-29, and
                        // reply bytes 31-33 move to 30-32. Byte 63 keeps its old value until it is
                        // zeroed.
                        System.arraycopy(szRec, 11, szRec, 10, 53);
                        szRec[16] = (byte) 0x10;// "10,00"
                        szRec[17] = (byte) 0x00;
                        // These writes replace bytes 30-32, which after the shift held reply bytes
                        // 31-33. The DHCP packet differs from the SocketSetIP one only here, with
                        // 0x01 in byte 32 instead of 0x00, and in leaving the addresses as
                        // reported.
                        szRec[30] = (byte) (140);// "8C,23,01"
                        szRec[31] = (byte) (35);
                        szRec[32] = (byte) 0x01;
                        szRec[63] = (byte) 0x00;
                        try {
                            DatagramPacket sendPacket = new DatagramPacket(szRec, szRec.length,
                                    InetAddress.getByName(broadcastAddress), 1460);
                            // A send failure is only printed; the caller gets no result.
                            socket.send(sendPacket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * 实现指定打印机IP地址设置
     */
    public void SocketSetIP(final String printer, final String ip) {
        // Same template as SocketSetDHCP, but this writes a static address.
        final byte[] stored = printerInfoList.get(printer);
        // Does nothing unless a search is running. An unknown printer IP makes stored null, and
        // the clone below then throws into the outer catch.
        if (searching) {
            new Thread() {
                public void run() {
                    try {
                        byte[] szRec = stored.clone();
                        String receString = "ZY0001SAVE";
                        byte SomeByte[] = receString.getBytes();
                        System.arraycopy(SomeByte, 0, szRec, 0, SomeByte.length);
                        System.arraycopy(szRec, 11, szRec, 10, 53);
                        szRec[16] = (byte) 0x10;// "10,00"
                        szRec[17] = (byte) 0x00;
                        // 更改IP地址
                        if (Patterns.IP_ADDRESS.matcher(ip).matches()) {
                            // Reached only when ip matches Patterns.IP_ADDRESS; otherwise the
                            // packet keeps the printer's reported IP, mask and gateway from the
                            // stored reply.
                            for (int i = 0; i < 4; i++) {
                                szRec[18 + i] = (byte) Integer.parseInt(ip.split("\\.")[i]);
                            }
                            // Mask and gateway come from the phone's own network through
                            // networkInfoUtil. They fill bytes 22-25 and 26-29, the shifted places
                            // of reply bytes 23-26 and 27-30.
                            String subnetMask = networkInfoUtil.getSubnetMask();
                            // 更改子网掩码
                            for (int i = 0; i < 4; i++) {
                                szRec[22 + i] = (byte) Integer.parseInt(subnetMask.split("\\.")[i]);
                            }
                            // 更改默认网关
                            String gateWay = networkInfoUtil.getGateWay(getApplicationContext());
                            for (int i = 0; i < 4; i++) {
                                szRec[26 + i] = (byte) Integer.parseInt(gateWay.split("\\.")[i]);
                            }
                        }
                        // 公共
                        szRec[30] = (byte) (140);// "8C,23,00"
                        szRec[31] = (byte) (35);
                        szRec[32] = (byte) 0x00;
                        // After the shift, byte 63 still held the reply's last byte, so it is
                        // zeroed here.
                        szRec[63] = (byte) 0x00;
                        try {
                            DatagramPacket sendPacket = new DatagramPacket(szRec, szRec.length,
                                    InetAddress.getByName(broadcastAddress), 1460);
                            socket.send(sendPacket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel lets a running pass finish but schedules no more passes; a pass blocked in
        // receive is released by the socket close below.
        receTimer.cancel();
        sendTimer.cancel();
        // The socket is only closed if a search is running, since searching is true only after a
        // successful bind.
        if (searching) {
            socket.close();
        }
    }
}
