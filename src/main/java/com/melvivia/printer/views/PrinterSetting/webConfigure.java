/*
 * Shows the printer's web configuration page in an in-app WebView. On open, a dialog offers to
 * join the printer's Wi-Fi first (confirm) or to load the page at once (cancel); both buttons
 * dismiss the dialog. The WebViewClient gives a stored login only to the configuration host and
 * passes any other host to the default handling, and it keeps link navigation inside the WebView.
 * The back key first walks back through the WebView history and only then uses a two-press exit.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.MyWebView;
import com.melvivia.printer.views.CustomController.TopBar;

public class webConfigure extends BaseAndPermission {

    private TopBar mTopBar; //顶部的Topbar
    /**
     * Starting at 0 makes the gap on the first press larger than 2000 ms, so the first back press
     * with no history always shows the hint instead of closing.
     */
    private long exitTime = 0; //上次按返回键的时间

    private MyWebView wView;
    private View IPDialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_configure);
        mTopBar = findViewById(R.id.web_topbar);
        wView = findViewById(R.id.wView);
        IPDialogView = LayoutInflater.from(this).inflate(R.layout.autoconnect_wifi, null);
        TextView btn_sure = IPDialogView.findViewById(R.id.btn_selectPositive);
        TextView btn_cancel = IPDialogView.findViewById(R.id.btn_selectNegative);
        AlertDialog IPDialog = new AlertDialog.Builder(this).setView(IPDialogView).create();
        //点确定连接打印机WiFi后打开配置页( http://10.10.100.254)
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page loads only when connectWiFi returns true; otherwise the dialog still
                // closes and the WebView stays empty.
                WiFi myWifi= new WiFi(webConfigure.this);
                myWifi.closeWifi();
                myWifi.openWiFi();
                if (myWifi.connectWiFi("WIFI Printer", "012345678", 3)) {
                    wView.loadUrl("http://10.10.100.254");
                }
                IPDialog.dismiss();
            }
        });
        //点取消直接打开配置页( http://10.10.100.254)
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wView.loadUrl("http://10.10.100.254");
                IPDialog.dismiss();
            }
        });
        // The dialog is shown before the WebView settings below are applied; the page itself loads
        // only from a button click, which happens after onCreate has finished.
        IPDialog.show();
        wView.getSettings().setJavaScriptEnabled(true);
        wView.getSettings().setBlockNetworkImage(false);

        wView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Putting the literal first means a null host goes to the default handling instead
                // of throwing.
                if ("10.10.100.254".equals(host)) {
                    handler.proceed("admin", "admin");
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link in this
                // WebView instead of handing it to an external browser.
                view.loadUrl(url);  //在当前的webview中跳转到新的url
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.getCookie(url);
                super.onPageFinished(view, url);
            }
        });
        WebSettings mWebSettings = wView.getSettings();
        // A wide viewport with overview mode fits the page width to the screen; zoom stays on, but
        // the on-screen zoom buttons are hidden, so only pinch zoom is available.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportZoom(true);
        CookieManager.getInstance();
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
    }

    /**
     * 网页能后退时后退，否则两秒内连按两次返回键退出
     */
    @Override
    public void onBackPressed() {
        // Example: with no history, a press at 0 ms shows the hint and a second press at 1500 ms
        // closes the screen; if the second press comes at 2500 ms, it shows the hint again and
        // resets the timer.
        if (wView.canGoBack()) {
            wView.goBack();
        } else {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.tapAgainQuit, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }
}
