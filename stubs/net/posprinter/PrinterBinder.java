// Stand-in for the printer SDK's binder (net.posprinter), which is not served: one connection at a
// time (TCP, Bluetooth SPP or USB bulk), every task run in submission order on one worker thread,
// and every callback posted to the main thread. Besides it, a list of several network printers, each
// known by its name and with its own connection and worker (AddPrinter, SendDataToPrinter, RemovePrinter).
package net.posprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.PosPrinterDev;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public class PrinterBinder {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int USB_TIMEOUT_MS = 5000;
    private static final int USB_CHUNK = 16384;
    private static final int READ_BUFFER_MAX = 100;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PrinterBinder");
        t.setDaemon(true);
        return t;
    });
    private final AtomicReference<Link> current = new AtomicReference<>();
    private final LinkedList<byte[]> readBuffer = new LinkedList<>();

    public void ConnectNetPort(final String ip, final int port, TaskCallback cb) {
        connect(cb, () -> {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
                return new StreamLink(socket, socket.getInputStream(), socket.getOutputStream());
            } catch (IOException | RuntimeException e) {
                closeQuietly(socket);
                throw e;
            }
        });
    }

    public void ConnectBtPort(final String mac, TaskCallback cb) {
        connect(cb, () -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return null;
            }
            BluetoothSocket socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            try {
                socket.connect();
                return new StreamLink(socket, socket.getInputStream(), socket.getOutputStream());
            } catch (IOException | RuntimeException e) {
                closeQuietly(socket);
                throw e;
            }
        });
    }

    // usbPath is a UsbDevice.getDeviceName(), as listed by PosPrinterDev.GetUsbPathNames.
    public void ConnectUsbPort(final Context context, final String usbPath, TaskCallback cb) {
        connect(cb, () -> {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            UsbDevice device = null;
            for (UsbDevice d : manager.getDeviceList().values()) {
                if (d.getDeviceName().equals(usbPath)) {
                    device = d;
                }
            }
            if (device == null || !manager.hasPermission(device) || device.getInterfaceCount() == 0) {
                return null;
            }
            UsbInterface intf = device.getInterface(0);
            UsbEndpoint out = null;
            UsbEndpoint in = null;
            for (int i = 0; i < intf.getEndpointCount(); i++) {
                UsbEndpoint ep = intf.getEndpoint(i);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    if (out == null) out = ep;
                } else if (in == null) {
                    in = ep;
                }
            }
            if (out == null) {
                return null;
            }
            UsbDeviceConnection conn = manager.openDevice(device);
            if (conn == null) {
                return null;
            }
            if (!conn.claimInterface(intf, true)) {
                conn.close();
                return null;
            }
            return new UsbLink(conn, intf, out, in);
        });
    }

    // Always succeeds, also when nothing was connected: afterwards the binder is disconnected either way.
    public void DisconnectCurrentPort(TaskCallback cb) {
        worker.execute(() -> {
            closeCurrent();
            post(cb, true);
        });
    }

    public void WriteSendData(final TaskCallback cb, final ProcessData data) {
        worker.execute(() -> {
            Link l = current.get();
            if (l == null) {
                post(cb, false);
                return;
            }
            try {
                send(l, data);
                post(cb, true);
            } catch (IOException e) {
                drop(l);
                post(cb, false);
            } catch (RuntimeException e) {
                post(cb, false);
            }
        });
    }

    public void Write(final byte[] data, TaskCallback cb) {
        WriteSendData(cb, () -> Collections.singletonList(data));
    }

    // Starts a reader on the current link. cb.OnFailed() comes only when the link drops by itself
    // (or when nothing is connected); a DisconnectCurrentPort or a new connect ends it silently.
    public void AcceptDataFromPrinter(final TaskCallback cb) {
        worker.execute(() -> {
            final Link l = current.get();
            if (l == null) {
                post(cb, false);
                return;
            }
            synchronized (readBuffer) {
                readBuffer.clear();
            }
            Thread reader = new Thread(() -> readLoop(l, cb), "PrinterBinder-reader");
            reader.setDaemon(true);
            reader.start();
        });
    }

    // A copy of the chunks received by the reader, oldest first (the newest 100 are kept).
    public LinkedList<byte[]> ReadBuffer() {
        synchronized (readBuffer) {
            return new LinkedList<>(readBuffer);
        }
    }

    private void readLoop(Link l, TaskCallback cb) {
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = l.read(buf)) >= 0) {
                if (n > 0) {
                    synchronized (readBuffer) {
                        readBuffer.add(Arrays.copyOf(buf, n));
                        if (readBuffer.size() > READ_BUFFER_MAX) {
                            readBuffer.removeFirst();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // the link dropped, or was closed under the reader
        }
        if (!l.isClosedByUser()) {
            drop(l);
            post(cb, false);
        }
    }

    // Runs on the worker: closes the current link, then opens and keeps the new one (null = failed).
    private void connect(final TaskCallback cb, final Opener opener) {
        worker.execute(() -> {
            closeCurrent();
            Link l;
            try {
                l = opener.open();
            } catch (Exception e) {
                l = null;
            }
            current.set(l);
            post(cb, l != null);
        });
    }

    private void closeCurrent() {
        Link l = current.getAndSet(null);
        if (l != null) {
            l.close(true);
        }
    }

    // The link failed by itself: forget it if it is still the current one.
    private void drop(Link l) {
        current.compareAndSet(l, null);
        l.close(false);
    }

    private static void post(final TaskCallback cb, final boolean ok) {
        if (cb == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                cb.OnSucceed();
            } else {
                cb.OnFailed();
            }
        });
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

    private interface Opener {
        Link open() throws Exception;
    }

    // One open connection to the printer.
    private abstract static class Link {
        private boolean closed;
        private boolean closedByUser;

        abstract void write(byte[] data) throws IOException;

        abstract void flush() throws IOException;

        // Reads what the printer sent into buf; -1 at the end.
        abstract int read(byte[] buf) throws IOException;

        // Frees the port, ignoring errors.
        abstract void release();

        final void close(boolean byUser) {
            synchronized (this) {
                if (closed) return;
                closed = true;
                closedByUser = byUser;
                notifyAll();
            }
            release();
        }

        final synchronized boolean isClosedByUser() {
            return closedByUser;
        }

        final synchronized void waitClosed() {
            while (!closed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    // A TCP or Bluetooth socket.
    private static class StreamLink extends Link {
        private final Closeable socket;
        private final InputStream in;
        private final OutputStream out;

        StreamLink(Closeable socket, InputStream in, OutputStream out) {
            this.socket = socket;
            this.in = in;
            this.out = out;
        }

        @Override
        void write(byte[] data) throws IOException {
            out.write(data);
        }

        @Override
        void flush() throws IOException {
            out.flush();
        }

        @Override
        int read(byte[] buf) throws IOException {
            return in.read(buf);
        }

        @Override
        void release() {
            // The streams too: a Bluetooth socket's close() may leave them open.
            closeQuietly(out);
            closeQuietly(in);
            closeQuietly(socket);
        }
    }

    // A USB printer: bulk OUT for writing, bulk IN (when there is one) for reading.
    private static class UsbLink extends Link {
        private final UsbDeviceConnection conn;
        private final UsbInterface intf;
        private final UsbEndpoint out;
        private final UsbEndpoint in;

        UsbLink(UsbDeviceConnection conn, UsbInterface intf, UsbEndpoint out, UsbEndpoint in) {
            this.conn = conn;
            this.intf = intf;
            this.out = out;
            this.in = in;
        }

        @Override
        void write(byte[] data) throws IOException {
            int off = 0;
            while (off < data.length) {
                int n = conn.bulkTransfer(out, data, off, Math.min(USB_CHUNK, data.length - off), USB_TIMEOUT_MS);
                if (n <= 0) {
                    throw new IOException("USB write failed");
                }
                off += n;
            }
        }

        @Override
        void flush() {
        }

        @Override
        int read(byte[] buf) throws IOException {
            if (in == null) {
                // nothing to read: wait until the link is closed
                waitClosed();
                return -1;
            }
            int n = conn.bulkTransfer(in, buf, buf.length, 0);
            if (n < 0) {
                throw new IOException("USB read failed");
            }
            return n;
        }

        @Override
        void release() {
            conn.releaseInterface(intf);
            conn.close();
        }
    }

    // ---- Several printers at once: the named list ----

    private static final int TYPE_ANSWER_TIMEOUT_MS = 1000;
    private final Map<String, NamedPrinter> printers = new ConcurrentHashMap<>();

    // Asks the printer at ip (TCP 9100, or "ip:port") for its type ID with ESC/POS GS I 2
    // ("transmit printer ID", n = 2: printer type ID) on a connection of its own, on the calling thread.
    // -1 when the printer cannot be reached or does not answer within a second.
    public int GetPrinterType(String ip) {
        try (Socket socket = openSocket(ip)) {
            socket.setSoTimeout(TYPE_ANSWER_TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(new byte[]{0x1D, 0x49, 0x02});
            out.flush();
            return socket.getInputStream().read();
        } catch (IOException e) {
            return -1;
        }
    }

    // Connects to the printer and keeps it in the list under info.printerName (a printer already
    // there under that name is closed and replaced). A printer that cannot be reached is not kept.
    public void AddPrinter(final PosPrinterDev.PrinterInfo info, final TaskCallback cb) {
        final NamedPrinter p = new NamedPrinter(info.printerName);
        NamedPrinter old = printers.put(info.printerName, p);
        if (old != null) {
            old.remove(null);
        }
        p.worker.execute(() -> {
            try {
                // Ethernet is the only port type of the list.
                Socket socket = openSocket(info.portInfo);
                p.link = new StreamLink(socket, socket.getInputStream(), socket.getOutputStream());
                post(cb, true);
            } catch (IOException | RuntimeException e) {
                printers.remove(info.printerName, p);
                p.worker.shutdown();
                post(cb, false);
            }
        });
    }

    // The data's byte arrays in order (empty ones skipped), then flushed.
    private static void send(Link l, ProcessData data) throws IOException {
        List<byte[]> list = data == null ? null : data.processDataBeforeSend();
        if (list != null) {
            for (byte[] b : list) {
                if (b != null && b.length > 0) {
                    l.write(b);
                }
            }
        }
        l.flush();
    }

    // Sends the data to the printer of that name, after what was queued for it before.
    public void SendDataToPrinter(String printerName, final TaskCallback cb, final ProcessData data) {
        final NamedPrinter p = printers.get(printerName);
        if (p == null) {
            post(cb, false);
            return;
        }
        try {
            p.worker.execute(() -> {
                Link l = p.link;
                if (l == null) {
                    post(cb, false);
                    return;
                }
                try {
                    send(l, data);
                    post(cb, true);
                } catch (IOException e) {
                    p.link = null;
                    l.close(false);
                    post(cb, false);
                } catch (RuntimeException e) {
                    post(cb, false);
                }
            });
        } catch (RejectedExecutionException e) {
            post(cb, false);
        }
    }

    // Closes the printer of that name and takes it off the list, after what was queued for it.
    public void RemovePrinter(String printerName, final TaskCallback cb) {
        NamedPrinter p = printers.remove(printerName);
        if (p == null) {
            post(cb, false);
            return;
        }
        p.remove(cb);
    }

    // "ip" (port 9100) or "ip:port".
    private static Socket openSocket(String address) throws IOException {
        String host = address;
        int port = 9100;
        int colon = address.lastIndexOf(':');
        if (colon > 0) {
            host = address.substring(0, colon);
            port = Integer.parseInt(address.substring(colon + 1));
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            return socket;
        } catch (IOException | RuntimeException e) {
            closeQuietly(socket);
            throw e;
        }
    }

    // A printer of the list: its connection, and its own worker so that printers don't wait on each other.
    private static class NamedPrinter {
        final ExecutorService worker;
        volatile Link link;

        NamedPrinter(String name) {
            worker = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "PrinterBinder-" + name);
                t.setDaemon(true);
                return t;
            });
        }

        // Closes the connection once the tasks queued before are done, then ends the worker.
        void remove(TaskCallback cb) {
            worker.execute(() -> {
                Link l = link;
                link = null;
                if (l != null) {
                    l.close(true);
                }
                post(cb, true);
            });
            worker.shutdown();
        }
    }

    // ---- The older names of the same calls, with UiExecute callbacks (the older screens use them) ----

    public void writeDataByYouself(UiExecute cb, ProcessData data) {
        WriteSendData(task(cb), data);
    }

    public void connectNetPort(String ip, int port, UiExecute cb) {
        ConnectNetPort(ip, port, task(cb));
    }

    public void disconnectCurrentPort(UiExecute cb) {
        DisconnectCurrentPort(task(cb));
    }

    public void acceptdatafromprinter(UiExecute cb) {
        AcceptDataFromPrinter(task(cb));
    }

    // As ReadBuffer(), but getLast() gives null while nothing has been received: the older
    // callers test the newest chunk for null.
    public LinkedList<byte[]> readBuffer() {
        return new LinkedList<byte[]>(ReadBuffer()) {
            @Override
            public byte[] getLast() {
                return isEmpty() ? null : super.getLast();
            }
        };
    }

    private static TaskCallback task(final UiExecute cb) {
        if (cb == null) {
            return null;
        }
        return new TaskCallback() {
            @Override
            public void OnSucceed() {
                cb.onsucess();
            }

            @Override
            public void OnFailed() {
                cb.onfailed();
            }
        };
    }
}
