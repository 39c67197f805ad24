// Stand-in for a network printer's UDP setup port (1460), for runs and tests: on 127.0.0.1 it answers
// each "ZY0001FIND" with its 64-byte description ('Z' first, IP at
// 19-22, mask 23-26, gateway 27-30, TCP port 31-32 low byte first) and records every "ZY0001SAVE"
// frame it receives. Plain Java, so it also runs outside Robolectric:
//   java -cp <classes> fakeprinter.FakeUdpPrinter   (prints each SAVE frame as hex)
package fakeprinter;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FakeUdpPrinter implements Closeable {
    public static final int PORT = 1460;

    private final List<byte[]> saves = new ArrayList<>();
    private volatile boolean printFrames;
    private DatagramSocket socket;
    private Thread thread;

    public synchronized void start() throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        socket = s;
        thread = new Thread(this::serve, "FakeUdpPrinter");
        thread.setDaemon(true);
        thread.start();
    }

    // The answer to FIND: header, MAC 11-16, IP 127.0.0.1, mask 255.0.0.0, gateway 127.0.0.1,
    // port 9100, DHCP off, name "FAKE PRINTER".
    public static byte[] description() {
        byte[] d = new byte[64];
        System.arraycopy("ZY0001FIND".getBytes(StandardCharsets.US_ASCII), 0, d, 0, 10);
        byte[] mac = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55};
        System.arraycopy(mac, 0, d, 11, 6);
        d[17] = 0x10;
        byte[] ip = {127, 0, 0, 1};
        byte[] mask = {(byte) 255, 0, 0, 0};
        System.arraycopy(ip, 0, d, 19, 4);
        System.arraycopy(mask, 0, d, 23, 4);
        System.arraycopy(ip, 0, d, 27, 4);
        d[31] = (byte) 0x8C;
        d[32] = 0x23;
        byte[] name = "FAKE PRINTER".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, d, 34, name.length);
        return d;
    }

    // The SAVE frames received so far, in order.
    public List<byte[]> saves() {
        synchronized (saves) {
            return new ArrayList<>(saves);
        }
    }

    // Waits until at least n SAVE frames have arrived, or timeoutMs has passed; returns them.
    public List<byte[]> awaitSaves(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (saves) {
            while (saves.size() < n) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                saves.wait(left);
            }
            return new ArrayList<>(saves);
        }
    }

    @Override
    public void close() {
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private void serve() {
        byte[] buf = new byte[256];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] got = Arrays.copyOf(p.getData(), p.getLength());
                String head = new String(got, 0, Math.min(10, got.length), StandardCharsets.US_ASCII);
                if (head.equals("ZY0001FIND")) {
                    byte[] d = description();
                    socket.send(new DatagramPacket(d, d.length, p.getSocketAddress()));
                } else if (head.equals("ZY0001SAVE")) {
                    synchronized (saves) {
                        saves.add(got);
                        saves.notifyAll();
                    }
                    if (printFrames) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : got) {
                            sb.append(String.format("%02X ", b & 0xFF));
                        }
                        System.out.println("SAVE " + sb.toString().trim());
                    }
                }
            } catch (IOException e) {
                // closed: the loop ends
            }
        }
    }

    public static void main(String[] args) throws Exception {
        FakeUdpPrinter printer = new FakeUdpPrinter();
        printer.printFrames = true;
        printer.start();
        System.out.println("Fake UDP printer listening on 127.0.0.1:" + PORT);
        printer.thread.join();
    }
}
