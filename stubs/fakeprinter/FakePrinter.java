// Stand-in for the printer itself (a network printer listening on TCP 9100), for runs and tests:
// a server on 127.0.0.1 that takes connections one after another and records every byte received;
// it can answer with set bytes on connecting and after each chunk (setGreeting, setReply).
// Plain Java, so it also runs outside Robolectric:
//   java -cp <classes> fakeprinter.FakePrinter [port]   (prints each received chunk as hex)
package fakeprinter;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class FakePrinter implements Closeable {

    private final int requestedPort;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile boolean printChunks;
    private volatile ServerSocket server;
    private volatile Socket client;
    private Thread thread;
    private volatile byte[] greeting;
    private volatile byte[] reply;

    public FakePrinter() {
        this(9100);
    }

    // port 0 = any free port (see getPort()).
    public FakePrinter(int port) {
        requestedPort = port;
    }

    public synchronized void start() throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
        server = s;
        thread = new Thread(this::serve, "FakePrinter");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    // Everything received so far, from all connections, in order.
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    // Waits until at least n bytes have arrived in all, or timeoutMs has passed; returns what arrived.
    public byte[] awaitBytes(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (received.size() < n) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                received.wait(left);
            }
            return received.toByteArray();
        }
    }

    // Stops listening and drops the current connection (the app sees the link drop).
    @Override
    public void close() {
        closeQuietly(server);
        closeQuietly(client);
    }

    private void serve() {
        ServerSocket s = server;
        byte[] buf = new byte[8192];
        while (!s.isClosed()) {
            try (Socket c = s.accept()) {
                client = c;
                InputStream in = c.getInputStream();
                answer(c, greeting);
                int n;
                while ((n = in.read(buf)) >= 0) {
                    record(buf, n);
                    answer(c, reply);
                }
            } catch (IOException e) {
                // the connection ended or the server was closed: take the next one
            }
            client = null;
        }
    }

    private void record(byte[] buf, int n) {
        synchronized (received) {
            received.write(buf, 0, n);
            received.notifyAll();
        }
        if (printChunks) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) {
                sb.append(String.format("%02X ", buf[i] & 0xFF));
            }
            System.out.println(n + " bytes: " + sb.toString().trim());
        }
    }

    // Bytes sent once to each new connection (null: none), as a printer with automatic status back
    // sends its status unasked.
    public void setGreeting(byte[] bytes) {
        greeting = bytes;
    }

    // Bytes sent back after each chunk received (null: no answer), as a printer answers a poll.
    public void setReply(byte[] bytes) {
        reply = bytes;
    }

    private static void answer(Socket c, byte[] bytes) throws IOException {
        if (bytes != null) {
            c.getOutputStream().write(bytes);
            c.getOutputStream().flush();
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // ignored
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        FakePrinter printer = new FakePrinter(port);
        printer.printChunks = true;
        printer.start();
        System.out.println("Fake printer listening on 127.0.0.1:" + printer.getPort());
        printer.thread.join();
    }
}
