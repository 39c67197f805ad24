// Stand-in for the hiflying SmartLink library (com.hiflying.smartlink.v7, not served). The library's
// own air encoding is not reproduced: this plain linker sends the credentials as one UDP datagram,
// "<ssid>\0<password>" in UTF-8, to the module address every 200 ms, and takes as a module each
// answer "smart_config <MAC>" that comes back, its address being the sender's. It runs until a module
// answers (onLinked, then onCompleted) or until timeoutMs passes (onTimeOut). The module address is
// a setting, loopback by default, so runs and tests stay on this machine.
package com.hiflying.smartlink.v7;

import android.content.Context;

import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class MulticastSmartLinker implements ISmartLinker {
    public static String moduleHost = "127.0.0.1";
    public static int modulePort = 49999;
    public static long timeoutMs = 60000;

    private static final String ANSWER_PREFIX = "smart_config ";
    private static MulticastSmartLinker instance;

    private volatile OnSmartLinkListener listener;
    private volatile Thread runner;

    public static synchronized MulticastSmartLinker getInstance() {
        if (instance == null) {
            instance = new MulticastSmartLinker();
        }
        return instance;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start(Context context, String password, String... ssid) throws Exception {
        stop();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((ssid.length > 0 ? ssid[0] : "").getBytes(StandardCharsets.UTF_8));
        out.write(0);
        out.write(password.getBytes(StandardCharsets.UTF_8));
        final byte[] credentials = out.toByteArray();
        final DatagramSocket socket = new DatagramSocket();
        socket.setSoTimeout(200);
        final InetAddress module = InetAddress.getByName(moduleHost);
        Thread t = new Thread("SmartLinker") {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + timeoutMs;
                byte[] buf = new byte[256];
                try {
                    while (runner == this && System.currentTimeMillis() < end) {
                        socket.send(new DatagramPacket(credentials, credentials.length, module, modulePort));
                        DatagramPacket answer = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(answer);
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        String text = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8);
                        if (runner == this && text.startsWith(ANSWER_PREFIX)) {
                            OnSmartLinkListener l = listener;
                            if (l != null) {
                                l.onLinked(new SmartLinkedModule(text.substring(ANSWER_PREFIX.length()).trim(),
                                        answer.getAddress().getHostAddress()));
                                l.onCompleted();
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    // the network is gone: the run ends as with no answer
                } finally {
                    socket.close();
                }
                OnSmartLinkListener l = listener;
                if (runner == this && l != null) {
                    l.onTimeOut();
                }
            }
        };
        t.setDaemon(true);
        runner = t;
        t.start();
    }

    @Override
    public synchronized void stop() {
        runner = null;
    }
}
