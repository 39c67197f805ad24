// Stand-in for the object storage behind oss.app.view.LabelOperation (Alibaba Cloud OSS, reached at
// Config.STORAGE), which is not to be had, for runs and tests: an HTTP server on loopback that the
// served OSS SDK talks to. Reached as http://localhost:<port>, a host the SDK takes for a domain bound
// to the bucket (the app's one bucket, label-bucket), so requests come as
//   PUT    /<key>      store the body as the object
//   GET    /<key>      the object (404 NoSuchKey when there is none)
//   DELETE /<key>      delete it (204, also when there was none)
//   GET    /?prefix=&marker=&max-keys=&delimiter=   list: the keys after the marker that start with
//          the prefix, in key order, a page of max-keys (100 by default) at a time with
//          IsTruncated/NextMarker; with a delimiter, the keys below a further "folder" come back once
//          as that folder (CommonPrefixes).
// Objects are kept in memory. The request signature is not checked: the credentials the SDK signs
// with come from the STS stand-in of stubs/fakeserver (Config.SERVER + "/sts-server/sts.php").
//   java -cp <classes> fakestorage.FakeStorage [port]   (port 8081 by default; set app.storage to
//   the address it prints)
package fakestorage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class FakeStorage implements Closeable {
    private final int requestedPort;
    private HttpServer server;
    // key -> content, in key order.
    private final TreeMap<String, byte[]> objects = new TreeMap<>();
    private final Map<String, Date> modified = new HashMap<>();

    // port 0 = any free port (see getPort()).
    public FakeStorage(int port) {
        requestedPort = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // The address to give Config.STORAGE (a host name, not an IP: see above).
    public String getAddress() {
        return "http://localhost:" + getPort();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    // An object as an upload would store it.
    public synchronized void put(String key, String content) {
        objects.put(key, content.getBytes(StandardCharsets.UTF_8));
        modified.put(key, new Date());
    }

    // The object's content as text, or null when there is none.
    public synchronized String get(String key) {
        byte[] data = objects.get(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    // The keys stored, in order.
    public synchronized List<String> keys() {
        return new ArrayList<>(objects.keySet());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        String key = path.startsWith("/") ? path.substring(1) : path;
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        exchange.getResponseHeaders().set("Date", httpDate(new Date()));
        if (key.isEmpty() && method.equals("GET")) {
            reply(exchange, 200, "application/xml", list(query(exchange.getRequestURI().getRawQuery())));
            return;
        }
        byte[] data;
        Date date;
        synchronized (this) {
            switch (method) {
                case "PUT":
                    objects.put(key, body);
                    modified.put(key, new Date());
                    exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                    // OSS answers a plain upload with an empty body; this stub sends a small JSON
                    // body as well.
                    reply(exchange, 200, "application/json", "{\"Status\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                case "DELETE":
                    objects.remove(key);
                    modified.remove(key);
                    exchange.sendResponseHeaders(204, -1);
                    exchange.close();
                    return;
                case "GET":
                case "HEAD":
                    data = objects.get(key);
                    date = modified.get(key);
                    break;
                default:
                    reply(exchange, 405, "application/xml", error("MethodNotAllowed", "The specified method is not allowed."));
                    return;
            }
        }
        if (data == null) {
            reply(exchange, 404, "application/xml", error("NoSuchKey", "The specified key does not exist."));
            return;
        }
        exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
        exchange.getResponseHeaders().set("Last-Modified", httpDate(date));
        if (method.equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else {
            // Every object comes back as application/octet-stream. This stub keeps neither the
            // Content-Type nor the x-oss-meta- headers sent with the upload, while OSS stores both
            // and returns them.
            reply(exchange, 200, "application/octet-stream", data);
        }
    }

    private synchronized byte[] list(Map<String, String> query) {
        String prefix = query.getOrDefault("prefix", "");
        String marker = query.getOrDefault("marker", "");
        String delimiter = query.getOrDefault("delimiter", "");
        int maxKeys = query.containsKey("max-keys") ? Integer.parseInt(query.get("max-keys")) : 100;
        List<String> contents = new ArrayList<>();
        List<String> commonPrefixes = new ArrayList<>();
        boolean truncated = false;
        String nextMarker = null;
        for (String key : objects.tailMap(prefix).keySet()) {
            if (!key.startsWith(prefix)) {
                break;
            }
            if (key.compareTo(marker) <= 0) {
                continue;
            }
            String entry = key;
            boolean folder = false;
            if (!delimiter.isEmpty()) {
                int end = key.indexOf(delimiter, prefix.length());
                if (end >= 0) {
                    entry = key.substring(0, end + delimiter.length());
                    folder = true;
                    if (entry.compareTo(marker) <= 0 || commonPrefixes.contains(entry)) {
                        continue;
                    }
                }
            }
            if (contents.size() + commonPrefixes.size() == maxKeys) {
                truncated = true;
                break;
            }
            (folder ? commonPrefixes : contents).add(entry);
            nextMarker = entry;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>");
        xml.append("<Name>label-bucket</Name>")
                .append("<Prefix>").append(escape(prefix)).append("</Prefix>")
                .append("<Marker>").append(escape(marker)).append("</Marker>")
                .append("<MaxKeys>").append(maxKeys).append("</MaxKeys>")
                .append("<Delimiter>").append(escape(delimiter)).append("</Delimiter>")
                .append("<IsTruncated>").append(truncated).append("</IsTruncated>");
        if (truncated) {
            xml.append("<NextMarker>").append(escape(nextMarker)).append("</NextMarker>");
        }
        for (String key : contents) {
            byte[] data = objects.get(key);
            xml.append("<Contents><Key>").append(escape(key)).append("</Key>")
                    .append("<LastModified>").append(isoDate(modified.get(key))).append("</LastModified>")
                    .append("<ETag>&quot;").append(md5(data)).append("&quot;</ETag>")
                    .append("<Type>Normal</Type><Size>").append(data.length).append("</Size>")
                    .append("<StorageClass>Standard</StorageClass>")
                    .append("<Owner><ID>0</ID><DisplayName>0</DisplayName></Owner></Contents>");
        }
        for (String folder : commonPrefixes) {
            xml.append("<CommonPrefixes><Prefix>").append(escape(folder)).append("</Prefix></CommonPrefixes>");
        }
        xml.append("</ListBucketResult>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>127.0.0.1</HostId></Error>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String isoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String httpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        FakeStorage storage = new FakeStorage(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        storage.start();
        System.out.println("FakeStorage on " + storage.getAddress() + " (set app.storage to this address)");
    }
}
