package com.melvivia.printer.views.PrinterSetting;

import adapter.MyListAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.MyWebView;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.CustomController.nav_list_item;

import java.util.ArrayList;
import java.util.List;

public class drawerLayoutActivity extends BaseAndPermission {



	private long exitTime = 0;
	/**
	 * Holds the activity itself; getSSID reaches the Wi-Fi service through its application
	 * context.
	 */
	private Context context = this;

	private DrawerLayout drawer;
	private TopBar mTopBar;
	private ListView nav_list;
	private  WifiManager wifiManager;
	private MyWebView wView ;
	private View IPDialogView;

	private MyListAdapter<nav_list_item> myListAdapter1 = null;
	private List<nav_list_item> mData1 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_drawerlayout);

		drawer = findViewById(R.id.drawer_layout);
		NavigationView navigationView = findViewById(R.id.nav_view);
		mTopBar = findViewById(R.id.web_topbar);
		wView = findViewById(R.id.wView);
		nav_list = findViewById(R.id.nav_list);
		// The step list reads indices 0 to 4, so the nav_list array resource needs at least five
		// entries or onCreate throws.
		String[] strnav_list=getResources().getStringArray(R.array.nav_list);


		//添加数据列表
		mData1 = new ArrayList<nav_list_item>();
		mData1.add(new nav_list_item(strnav_list[0],R.mipmap.wifi_set_step1));
		mData1.add(new nav_list_item(strnav_list[1],R.mipmap.wifi_set_step2));
		mData1.add(new nav_list_item(strnav_list[2],R.mipmap.wifi_set_step3));
		mData1.add(new nav_list_item(strnav_list[3],R.mipmap.wifi_set_step4));
		mData1.add(new nav_list_item(strnav_list[4],R.mipmap.wifi_set_step5));
		// The cast holds because mData1 was just built as an ArrayList; bindView fills each row's
		// text and icon from one entry.
		myListAdapter1 = new MyListAdapter<nav_list_item>((ArrayList<nav_list_item>) mData1,
				R.layout.nav_list_item) {
			@Override
			public void bindView(ViewHolder holder, nav_list_item obj) {
				holder.setText(R.id.txt_aname, obj.getaName());
				holder.setImageResource(R.id.img_icon, obj.getaIcon());
			}
		};
		nav_list.setAdapter(myListAdapter1);
		final WiFi conWIFIPRINTER = new WiFi(this);
		// The explanation dialog appears only when fine location is denied and the system reports
		// no rationale to show. Its OK button then asks for coarse location, fine location and
		// Wi-Fi state together.
		if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))) {
			new AlertDialog.Builder(this)
					.setTitle(this.getString(R.string.Message_Permission))
					.setMessage(getString(R.string.Wifi_Permission))
					.setPositiveButton(getString(R.string.Ok_Permission), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(drawerLayoutActivity.this, new String[]{
									Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.ACCESS_WIFI_STATE}, 1024);
						}
					}).show();
		}

		//自定义对话框内容
		LayoutInflater inflater=LayoutInflater.from(this);
		// Inflated with no parent, so the dialog supplies the layout; the two TextViews inside act
		// as its buttons.
		IPDialogView=inflater.inflate(R.layout.autoconnect_wifi, null);
		TextView btn_selectPositive = IPDialogView.findViewById(R.id.btn_selectPositive);
		TextView btn_selectNegative = IPDialogView.findViewById(R.id.btn_selectNegative);

		final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(drawerLayoutActivity.this).setView(
				IPDialogView).create();

		//添加按钮响应
		btn_selectPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				conWIFIPRINTER.openWiFi();
				// There are up to 15 rounds. A failed connectWiFi call moves straight to the next
				// round, and a successful one ends the loop only when getSSID reports the printer
				// network, so a success on another network also retries. The page loads after the
				// loop whatever the outcome.
				for (int i = 0; i < 15; i++) {
					if (!conWIFIPRINTER.connectWiFi("WIFI Printer", "012345678", 3)) {
						continue;
					}
					// 最多尝试15次，连接成功就跳出循环
					if (getSSID().equals("WIFI Printer")) {
						break;
					}
				}
				wView.loadUrl("http://10.10.100.254");
				dialog.dismiss(); //关闭dialog
			}
		});
		btn_selectNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wView.loadUrl("http://10.10.100.254");
				dialog.dismiss(); //关闭dialog
			}
		});


		// The dialog is shown before the WebView client and settings below are set. Nothing loads
		// until a button is tapped after onCreate returns, so the page loads with them in place.
		dialog.show();

		wView.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				// Only the printer host gets the fixed login credentials; any other host falls
				// back to the default handling.
				if ("10.10.100.254".equals(host)) {
					handler.proceed("admin", "admin");
				} else {
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}
			//设置加载前的函数
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				//出现这几种错误，跳回本地
				if (errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP){
					view.loadUrl("about:blank");
					view.loadUrl("http://10.10.100.254");
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.getCookie(url);
				super.onPageFinished(view, url);
			}
		});
		WebSettings webSettings = wView.getSettings();
		// 设置页面缩放
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setSupportZoom(true);

		// 设置允许执行JS
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		CookieManager.getInstance();
		// The left top-bar button closes this screen; the right one does nothing.
		mTopBar.setOnClickTopBar( new TopBar.OnClickTopBar() {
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
	 * Returns the current network name without the quotes Android puts around it. For example, the
	 * quoted "WIFI Printer" has length 14 and yields characters 1 through 12, WIFI Printer. A
	 * missing service, missing connection info, an unquoted value or a value of two characters or
	 * fewer all give an empty string.
	 */
	public String getSSID() {
		WifiManager wifiManager = (WifiManager) context
				.getApplicationContext().getSystemService(context.WIFI_SERVICE);
		if (wifiManager == null)
			return "";
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null)
			return "";
		String SSID = wifiInfo.getSSID();
		int len = SSID.length();
		if (len > 2 && (SSID.charAt(0) == '"') && (SSID.charAt(len - 1) == '"')) {

			System.out.println(SSID.substring(1, len - 1));
			return SSID.substring(1, len - 1);
		}
		return "";
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first, and only leaves the screen when the drawer is already
		// shut.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}
}
