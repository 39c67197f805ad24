// Stand-in for the app's server (Config.SERVER, http://203.0.113.10 in the code), which is not to be had,
// for runs and tests: an HTTP server on 127.0.0.1 answering the paths the app posts JSON to, with the fields
// the app reads, and keeping users, label-table rows and shared templates in memory.
//   /PrinterServer/login.php, /PrinterServer/register.php, /AppServer/retrieve.php   the account
//   /aliyun-dysms-php-sdk/api_demo/SmsDemo.php   the SMS relay: answers "sent" and sends nothing; it keeps
//                                                the code the app generated (smsCode) for whoever tries it
//   /PrinterServer/addToLabelTable.php   a user's cloud templates: operation 0 add, 1 delete, 3 search
//   /PrinterServer/ShareLabelTemp.php    templates shared by QR code: operation 1 store, 0 fetch
//   /sts-server/sts.php                  temporary storage credentials in the form the OSS SDK reads
// A request the server refuses gets {"code":"FAIL","message":...}; the app checks code == "OK".
// Plain Java with org.json (android-all), so it also runs outside Robolectric:
//   java -cp <classes>:<android-all jar> fakeserver.FakeServer [port]   (port 8080 by default)
package fakeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FakeServer implements Closeable {

    private static class User {
        String password;
        String phone;
        int userType;
    }

    private final int requestedPort;
    private HttpServer server;
    private volatile boolean printRequests;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<JSONObject> labelRows = new ArrayList<>();
    private final Map<String, String> sharedLabels = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();

    // port 0 = any free port (see getPort()).
    public FakeServer(int port) {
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

    // The address to give Config.SERVER.
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }

    // An account as registering makes it; userType 0 is the tier that may manage the system templates.
    public synchronized void addUser(String name, String password, String phone, int userType) {
        User user = new User();
        user.password = password;
        user.phone = phone;
        user.userType = userType;
        users.put(name, user);
    }

    // The code the app last asked the relay to text to this phone number, or null.
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (printRequests) {
            System.out.println(exchange.getRequestMethod() + " " + path + " " + body);
        }
        int status = 200;
        JSONObject reply;
        try {
            JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            reply = answer(path, request);
            if (reply == null) {
                status = 404;
                reply = fail("no such page");
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/PrinterServer/login.php":
                return login(request);
            case "/PrinterServer/register.php":
                return register(request);
            case "/AppServer/retrieve.php":
                return retrieve(request);
            case "/aliyun-dysms-php-sdk/api_demo/SmsDemo.php":
                return sms(request);
            case "/PrinterServer/addToLabelTable.php":
                return labelTable(request);
            case "/PrinterServer/ShareLabelTemp.php":
                return shareLabel(request);
            case "/sts-server/sts.php":
                return sts();
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        String name = request.optString("username");
        User user = users.get(name);
        if (user == null || !user.password.equals(request.optString("password"))) {
            return fail("wrong user name or password");
        }
        return ok().put("username", name).put("userType", String.valueOf(user.userType));
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String name = request.optString("username");
        String phone = request.optString("phonenumber");
        if (users.containsKey(name)) {
            return fail("user name taken");
        }
        if (findByPhone(phone) != null) {
            return fail("phone number already registered");
        }
        addUser(name, request.optString("password"), phone, 1);
        return ok();
    }

    // Without a password: does an account have this phone number? With one: that account's new password.
    private JSONObject retrieve(JSONObject request) throws JSONException {
        User user = findByPhone(request.optString("phonenumber"));
        if (user == null) {
            return fail("no account with this phone number");
        }
        if (request.has("password")) {
            user.password = request.getString("password");
        }
        return ok();
    }

    private JSONObject sms(JSONObject request) throws JSONException {
        JSONObject param = new JSONObject(request.optString("TemplateParam", "{}"));
        smsCodes.put(request.optString("PhoneNumbers"), param.optString("code"));
        return new JSONObject()
                .put("Message", "OK")
                .put("RequestId", UUID.randomUUID().toString())
                .put("BizId", UUID.randomUUID().toString())
                .put("Code", "OK");
    }

    private JSONObject labelTable(JSONObject request) throws JSONException {
        String user = request.optString("username");
        String url = request.optString("labelUrl");
        String name = request.optString("labelName");
        switch (request.optString("operation")) {
            case "0":
                labelRows.add(new JSONObject().put("username", user).put("labelUrl", url).put("labelName", name));
                return ok();
            case "1":
                for (Iterator<JSONObject> it = labelRows.iterator(); it.hasNext(); ) {
                    JSONObject row = it.next();
                    if (row.getString("username").equals(user) && row.getString("labelUrl").equals(url)) {
                        it.remove();
                    }
                }
                return ok();
            case "3":
                JSONArray found = new JSONArray();
                for (JSONObject row : labelRows) {
                    if (row.getString("username").equals(user) && row.getString("labelName").contains(name)) {
                        found.put(row);
                    }
                }
                return ok().put("message", found.toString());
            default:
                return fail("unknown operation");
        }
    }

    private JSONObject shareLabel(JSONObject request) throws JSONException {
        String file = request.optString("labelFileName");
        switch (request.optString("operation")) {
            case "1":
                sharedLabels.put(file, request.optString("labelContent"));
                return ok();
            case "0":
                String content = sharedLabels.get(file);
                return content == null ? fail("no such shared label") : ok().put("message", content);
            default:
                return fail("unknown operation");
        }
    }

    // Credentials that stand in for the STS token; the storage stand-in does not check them.
    private JSONObject sts() throws JSONException {
        return new JSONObject()
                .put("StatusCode", 200)
                .put("AccessKeyId", "STS.stand-in")
                .put("AccessKeySecret", "stand-in")
                .put("SecurityToken", "stand-in")
                .put("Expiration", "2099-12-31T00:00:00Z");
    }

    private User findByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", "OK");
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("code", "FAIL").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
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
        FakeServer server = new FakeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.printRequests = true;
        server.start();
        System.out.println("FakeServer on " + server.getAddress() + " (set app.server to this address)");
    }
}
