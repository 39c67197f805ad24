/*
 * Wraps a single HTTP exchange. The constructor opens the connection and, for "GET" or "POST",
 * sets it up and connects right away. get() then reads the response body, or Post() writes
 * form-encoded fields and reads either the normal body or the error body. Both run the I/O on a
 * new thread and join it, so the caller blocks until it ends, and the worker's exception is passed
 * back and rethrown. The result goes into the response field, and get() also copies it into data.
 * The order of use is: construct, call get() or Post() once, then disConnect().
 */
package com.melvivia.printer.views;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Wraps one HttpURLConnection; each instance has its own connection and results.
 */
public class HttpUrlConnect {

    /**
     * One connection per instance. HttpURLConnection cannot be reused for a second request, so
     * each request needs a new HttpUrlConnect.
     */
    private HttpURLConnection httpURLConnection;
    /**
     * Written by both get() and Post(), and returned by Post().
     */
    private String response = "";
    /**
     * Written only by get(), which returns it.
     */
    private String data = "";

    /**
     * The match on Method is case-sensitive. Any value other than "GET" or "POST" skips both setup
     * blocks and the explicit connect. A malformed url throws MalformedURLException, which is an
     * IOException.
     */
    public HttpUrlConnect(String url, String Method) throws IOException {
        URL url1 = new URL(url);
        httpURLConnection = (HttpURLConnection) url1.openConnection();

        if (Method.equals("GET")) {
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(false);
            httpURLConnection.setUseCaches(false);//默认true:允许使用缓存; 建议false:不缓存;
            httpURLConnection.setAllowUserInteraction(false);//表示用户是否能与URLConnection进行交互
            // Timeouts are in milliseconds: 3 s to connect and 5 s to read for GET, and 5 s for
            // both with POST.
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(5000);
            // Connecting here means get() only has to read the stream.
            httpURLConnection.connect();//创建通信链接
        }
        if (Method.equals("POST")) {
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            // setDoOutput has to come before connect(), because HttpURLConnection refuses it once
            // connected. Without it, Post() could not get an output stream.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("connection", "keep-alive");
            httpURLConnection.setRequestProperty("Charsert", "UTF-8");
            httpURLConnection.connect();
        }
    }

    public void disConnect() {
        // Guards against a null connection. disconnect() releases the underlying socket.
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Reads on a worker thread and joins it, so the caller still blocks until the read finishes.
     * On failure it throws what the read threw.
     */
    public String get() throws Exception {
        // A one-element array lets the anonymous Runnable report its exception back, since it can
        // only capture effectively final locals.
        final Exception[] failure = new Exception[1];
        Thread run = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader bufferedReader = null;
                try {
                    // With a status of 400 or above, HttpURLConnection.getInputStream throws, so
                    // get() rethrows that exception instead of returning the error body.
                    bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine drops the line breaks, so the lines are joined with nothing between
                    // them: "a\nb" becomes "ab".
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    response = stringBuilder.toString().trim();
                    data = response;
                    bufferedReader.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    failure[0] = e;
                }
            }
        });
        run.start();
        run.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        return data;
    }

    /**
     * Sends the JSON fields form-encoded, for example {"a":"1","b":"x y"} becomes a=1&b=x+y, and
     * waits for the answer; on failure it throws what the request threw.
     */
    public String Post(JSONObject obj) throws Exception {
        final Exception[] failure = new Exception[1];
        Thread run = new Thread(new Runnable() {
            PrintWriter printWriter = null;
            BufferedReader bufferedReader = null;
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";

            @Override
            public void run() {
                try {
                    // The fields are encoded in the order the JSONObject iterator gives its keys.
                    // A null obj throws inside the worker, and that exception is rethrown to the
                    // caller.
                    Iterator iterator = obj.keys();
                    String key;
                    String params = "";
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        // Only the first pair is written without a leading "&". Values are
                        // URL-encoded but keys are not.
                        if (params.equals("")) {
                            params = params + key + "=" + URLEncoder.encode(obj.getString(key), "UTF-8");
                        } else {
                            params = params + "&" + key + "=" + URLEncoder.encode(obj.getString(key), "UTF-8");
                        }
                    }
                    printWriter = new PrintWriter(httpURLConnection.getOutputStream());
                    printWriter.print(params);
                    printWriter.flush();
                    printWriter.close();
                    // Only status 200 reads the normal body. Any other status reads
                    // getErrorStream. If that returns null because there is no error body, the
                    // resulting exception is recorded and rethrown.
                    if (httpURLConnection.getResponseCode() == 200) {
                        bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        response = stringBuilder.toString().trim();
                        System.out.println("response" + response);
                    } else {
                        bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream(), "utf-8"));
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        response = stringBuilder.toString().trim();
                        System.out.println("response" + response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failure[0] = e;
                } finally {
                    // The reader is closed in finally even after a failure. An exception while
                    // closing is only printed and never reaches the caller.
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        run.start();
        run.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        // A non-200 answer's error body is returned the same way as a success body, so the return
        // value alone does not show the status.
        return response;
    }
}
