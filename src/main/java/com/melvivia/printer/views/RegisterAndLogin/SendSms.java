/*
 * Requests a random six-digit SMS code through a server-side script and returns a JSONObject
 * recording the phone number, the code and the send outcome. SendCode builds the request from the
 * signature, the template and the number. PostByHttpClient then runs the HTTP POST on a new thread
 * and joins it, so the caller waits until the reply is stored in the response field.
 * SmsResponseData parses that reply, and only a Code of OK schedules a Timer that, five minutes
 * later, overwrites the code in the same returned object with -1. Set the template before
 * SendCode, since the request reads it at that point.
 */
package com.melvivia.printer.views.RegisterAndLogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.melvivia.printer.views.oss.app.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSms {
    /**
     * SendCode fills this with 200 and 发送成功 or 500 and 发送失败, and nests it in the returned object
     * under resultMap.
     */
    private Map<String, Object> resultMap;
    private String phonenumber;
    private Integer code;
    /**
     * The worker thread in PostByHttpClient writes this, and SendCode reads it only after join,
     * which makes the write visible. It stays null if the first request throws or the URL is
     * empty.
     */
    private String response = null;
    private String SignName;
    private String TemplateCode;
    private String account;
    /**
     * Each SendCode call on this instance returns this one object, so whoever holds it sees the
     * timer's later change of code to -1.
     */
    private JSONObject sms = new JSONObject();

    /**
     * The account is copied into the returned object. The one-argument constructor leaves it null.
     */
    SendSms(String account, String phonenumber) {
        resultMap = new HashMap<>();
        this.account = account;
        this.phonenumber = phonenumber;
        SignName = "示例公司";
        TemplateCode = "SMS_TEMPLATE_DEFAULT";
    }

    SendSms(String phonenumber) {
        resultMap = new HashMap<>();
        this.phonenumber = phonenumber;
        SignName = "示例公司";
        TemplateCode = "SMS_TEMPLATE_DEFAULT";
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    /**
     * Null until SendCode has run, and afterwards the last generated code.
     */
    public Integer getCode() {
        return code;
    }

    public void setSignName(String signName) {
        SignName = signName;
    }

    public void setTemplateCode(String templateCode) {
        TemplateCode = templateCode;
    }

    /**
     * @return JSONObject sms
     * @方法说明：    开线程请求短信验证码
     * @方法名称：SendCode
     */
    public JSONObject SendCode(final Context context) {
        try {
            JSONObject jsonObjectCall = new JSONObject();        // 构造JSON对象
            jsonObjectCall.put("SignName", SignName);    // 签名
            jsonObjectCall.put("PhoneNumbers", phonenumber);    // 号码
            jsonObjectCall.put("TemplateCode", TemplateCode);  // 短信模板代码

            /**
             * 6位随机数
             */
            code = 100000 + new SecureRandom().nextInt(900000);
            // TemplateParam is a string holding JSON, not a nested object; for code 123456 it is
            // {"code": 123456}.
            String param = "{\"code\": " + code + "}";
            jsonObjectCall.put("TemplateParam", param);
            // 发送请求
            Log.e("request", "TemplateCode: " + TemplateCode);
            // Blocks until the worker thread ends. Any reply is left in response rather than
            // returned.
            PostByHttpClient(Config.SERVER + "/aliyun-dysms-php-sdk/api_demo/SmsDemo.php", jsonObjectCall);
            // 这里的 response 要做成 Alibaba Cloud SMS 的 response 实体提取
            JSONObject jsonObject = new JSONObject();
            // A null or empty reply becomes an empty JSONObject. Its parse fails inside
            // SmsResponseData and leaves Code null, so the send is recorded as 500.
            if (response != null && !response.isEmpty()) {
                jsonObject = new JSONObject(response);
            }
            SmsResponseData smsResponseData = new SmsResponseData(jsonObject);
            if ("OK".equals(smsResponseData.getCode())) {
                resultMap.put("code", 200);
                resultMap.put("msg", "发送成功");
                /**
                 * 设置五分钟过期
                 */
                final Timer timer = new Timer();
                // Timer callbacks run on the timer's own thread, so the toast is posted to the
                // main looper, and cancel ends that thread after the single run. The delay of
                // 300000 ms is five minutes.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            sms.put("code", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("SendSms", "短信验证码已过期");
                        // Toast 需在主线程显示
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"短信验证码已过期",Toast.LENGTH_SHORT).show();
                            }
                        });
                        timer.cancel();//计时器取消，否者会一直运行
                    }
                }, 300000);
            } else {
                resultMap.put("code", 500);
                resultMap.put("msg", "发送失败");
            }
            /**
             * 返回注册验证码信息
             */
            sms.put("account", account);
            sms.put("phonenumber", phonenumber);
            // Stored as a string so it compares directly with EditText text. This runs on success
            // and failure alike, so the code is recorded even when no SMS went out, and the
            // outcome appears only in resultMap. An exception earlier in the try returns sms
            // without these keys.
            sms.put("code", String.valueOf(code));
            sms.put("resultMap", resultMap);
            Log.e("sms返回值", "SendCode: " + resultMap.toString());
        } catch (JSONException e) { // JSON异常
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return sms;
    }

    /**
     * @param url_path
     * @return void
     * @方法说明：Post请求
     * @方法名称：PostByHttpClient
     */
    private void PostByHttpClient(final String url_path, final JSONObject jsonObjectCall) throws UnsupportedEncodingException, InterruptedException {
        // Each call builds a new Runnable with its own StringBuilder, so reply text never
        // accumulates across calls.
        Thread sendThread = new Thread(new Runnable() {
            private HttpURLConnection httpURLConnection = null;
            private BufferedReader bufferedReader = null;
            private PrintWriter printWriter = null;
            private StringBuilder stringBuilder = new StringBuilder();
            private String line = "";

            @Override
            public void run() {
                try {
                    // An empty URL skips the request and leaves response as it was.
                    if (url_path.equals("")) { //判断url是否为空
                    } else {
                        URL url = new URL(url_path); //传递服务器的地址
                        httpURLConnection = (HttpURLConnection) url.openConnection(); //打开服务器
                        httpURLConnection.setRequestMethod("POST");  //请求类型Post

                        // Connecting and reading each give up after 5000 ms. The resulting
                        // exception is caught below and printed, and response is left unchanged.
                        httpURLConnection.setConnectTimeout(5000); //设置请求超时5s
                        httpURLConnection.setReadTimeout(5000); //设置读取超时5s
                        httpURLConnection.setDoInput(true); //设置此项可从服务器读取数据
                        httpURLConnection.setUseCaches(false); //是否使用缓存
                        httpURLConnection.setDoOutput(true); //该方法的功能是：允许通过java应用程序向url链接写数据
                        httpURLConnection.setRequestProperty("connection", "keep-alive"); //保持活力连接
                        httpURLConnection.setRequestProperty("Charsert", "UTF-8"); //编码
                        httpURLConnection.setRequestProperty("Content-Type", "application/json"); //数据类型
                        httpURLConnection.connect(); //连接服务器
                        String s = String.valueOf(jsonObjectCall); //获取请求体
                        // The body is the JSON text of jsonObjectCall. Closing the writer finishes
                        // the body before the response code is read.
                        printWriter = new PrintWriter(httpURLConnection.getOutputStream());  //写数据给服务器
                        printWriter.write(s);
                        printWriter.flush(); //将数据发送出去
                        printWriter.close();
                        //开始返回指定数据
                        if (httpURLConnection.getResponseCode() == 200) {
                            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8")); //返回一个读取字节的对象
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            response = stringBuilder.toString().trim();
                            Log.e("httppost", response);
                        } else {
                            //返回错误信息
                            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream(), "utf-8")); //返回一个读取字节的对象
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            response = stringBuilder.toString().trim();
                            Log.e("httppost", response);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Runs whether or not the request succeeded; the reader stays null if no
                        // stream was opened.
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
        /**
         * join作用：等待请求线程执行结束，然后才继续执行下面的代码
         */
        sendThread.join();
    }

    /**
     * Message and RequestId are read first, so if either is missing the JSONException is caught,
     * Code is never set and getCode returns null. BizId is read only when Code is OK.
     */
    private static class SmsResponseData {
        //返回状态码如果为OK就是发送成功
        private String Message;
        private String RequestId;
        private String BizId;
        private String Code;

        SmsResponseData(JSONObject jsonObject) {
            try {
                this.Message = jsonObject.get("Message").toString();
                this.RequestId = jsonObject.get("RequestId").toString();
                if (jsonObject.get("Code").toString().equals("OK")) {
                    this.BizId = jsonObject.get("BizId").toString();
                }
                this.Code = jsonObject.get("Code").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            this.Message = message;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setRequestId(String requestId) {
            this.RequestId = requestId;
        }

        public String getBizId() {
            return BizId;
        }

        public void setBizId(String bizId) {
            this.BizId = bizId;
        }

        public String getCode() {
            return Code;
        }

        public void setCode(String code) {
            this.Code = code;
        }
    }
}
