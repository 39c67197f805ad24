package com.melvivia.printer.views.Http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON object to the app's server and returns the JSON it answers. The request runs on its
 * own thread, which the caller waits for; a request that gets no answer returns an empty object.
 */
public class HttpPost {
    private String response = null;

    /**
     * @方法说明：Post请求，等待服务器返回
     * @方法名称：PostByHttpClient
     */
    public JSONObject PostByHttpClient(final String url_path, final JSONObject jsonObjectCall) throws UnsupportedEncodingException, InterruptedException, JSONException {
        response = null;
        Thread sendThread = new Thread(new Runnable() {
            private HttpURLConnection httpURLConnection = null;
            private BufferedReader bufferedReader = null;
            private PrintWriter printWriter = null;
            private StringBuilder stringBuilder = new StringBuilder();
            private String line = "";

            @Override
            public void run() {
                try {
                    URL url = new URL(url_path); //传递服务器的地址
                    httpURLConnection = (HttpURLConnection) url.openConnection(); //打开服务器
                    httpURLConnection.setRequestMethod("POST");  //请求类型Post
                    httpURLConnection.setConnectTimeout(5000); //设置请求超时5s
                    httpURLConnection.setReadTimeout(5000); //设置读取超时5s
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json"); //数据类型
                    httpURLConnection.connect();
                    printWriter = new PrintWriter(new OutputStreamWriter(httpURLConnection.getOutputStream(), "utf-8"));
                    printWriter.write(String.valueOf(jsonObjectCall));
                    printWriter.flush();
                    printWriter.close();
                    if (httpURLConnection.getResponseCode() == 200) {
                        bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
                    } else {
                        bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream(), "utf-8"));
                    }
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    response = stringBuilder.toString().trim();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        sendThread.start();
        //等待请求线程结束
        sendThread.join();
        JSONObject jsonObject = new JSONObject();
        if (response != null && !response.isEmpty()) {
            jsonObject = new JSONObject(response);
        }
        return jsonObject;
    }

    /**
     * Adds, deletes or stores a row of a server table; the body's "operation" says which.
     */
    public JSONObject addToTable(String url, JSONObject row) throws UnsupportedEncodingException, InterruptedException, JSONException {
        return PostByHttpClient(url, row);
    }

    /**
     * Reads from a server table; the rows found come back in the answer's "message".
     */
    public JSONObject queryFromTable(String url, JSONObject query) throws UnsupportedEncodingException, InterruptedException, JSONException {
        return PostByHttpClient(url, query);
    }
}
