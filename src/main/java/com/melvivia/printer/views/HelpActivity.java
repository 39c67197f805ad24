/*
 * Shows a help screen whose list rows open contact channels: a web page, a chat app, a messaging
 * app, an email chooser, the phone dialer and a map app. onCreate fills the list from a string
 * array and wires one click listener that switches on the row position. The helper methods check
 * whether a package is installed, open its store page, read the SIM's country and operator code,
 * and build the intents. Several rows pick their target from the SIM region (isCN,
 * isChinaSimCard), and an app that is missing sends the user to the store instead.
 */
package com.melvivia.printer.views;

import adapter.MyAdapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.Book;
import com.melvivia.printer.views.CustomController.TopBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each row's action is chosen by its position, so the order of entries in the contact array must
 * match the switch cases in the click listener.
 */
public class HelpActivity extends AppCompatActivity {

    private TopBar mTopBar;

    private ListView list_book;//主ListView
    private MyAdapter<Book> myAdapter1 = null;//第一层级Adapter
    private List<Book> mData1 = null;//第一层级数据
    /**
     * Set when the activity is constructed, so it is the same object as this. The helpers get it
     * even though they could use this.
     */
    private Context context = HelpActivity.this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        list_book = findViewById(R.id.list_contact);

        // Reads exactly seven entries. An array with fewer than seven throws
        // ArrayIndexOutOfBoundsException here, and any extra entries get no row.
        String[] book = getResources().getStringArray(R.array.contact);
        mData1 = new ArrayList<Book>();
        mData1.add(new Book(book[0]));
        mData1.add(new Book(book[1]));
        mData1.add(new Book(book[2]));
        mData1.add(new Book(book[3]));
        mData1.add(new Book(book[4]));
        mData1.add(new Book(book[5]));
        mData1.add(new Book(book[6]));

        // The cast works only because mData1 was created as an ArrayList just above.
        myAdapter1 = new MyAdapter<Book>((ArrayList<Book>) mData1, R.layout.item_two) {
            @Override
            public void bindView(MyAdapter.ViewHolder holder, Book obj) {
                // Each row shows only the entry's name in the item layout's single text view.
                holder.setText(R.id.text_aname, obj.getbName());
            }
        };
        list_book.setAdapter(myAdapter1);

        mTopBar = findViewById(R.id.topbar_about);
        // The left button closes the screen, and the right button is given an empty handler.
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                HelpActivity.this.finish();
            }

            @Override
            public void clickRightButton() {
            }
        });

        list_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cases 0 to 6 follow the order in which the rows were added. Position 6 falls
                // to default and does nothing.
                switch (position) {
                    case 0:
                        Uri uri = Uri.parse("https://www.printer-maker.example");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        break;
                    case 1:

                        // If the chat package is missing, the user gets a toast and its store
                        // page, and the break skips the chat intent.
                        if (!isAppInstalled(context, "com.tencent.mobileqq")) {
                            Toast.makeText(getApplicationContext(), "you have not installed baiduMap", Toast.LENGTH_SHORT).show();
                            goToMarket(context, "com.tencent.mobileqq");
                            break;
                        }
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000")));
                        break;
                    case 2:
                        // The whole URI is passed as the "number" argument, and skype() uses it as
                        // the intent data unchanged.
                        skype(context, "skype:live:example_user?chat");
                        break;
                    case 3:
                        Intent data = new Intent(Intent.ACTION_SEND);
                        // The rfc822 type limits the matches to email clients. createChooser shows
                        // a picker even when one app matches.
                        data.setType("message/rfc822");
                        data.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@printer-maker.example"});
                        startActivity(Intent.createChooser(data, "Select email application."));
                        break;
                    case 4:
                        // The local number form is used only when the SIM country contains CN and
                        // the operator code starts with 460. Any other SIM, or no SIM, gets the
                        // international form.
                        if (isCN(context) && isChinaSimCard(context)) {
                            callPhone("0000-0000000");
                        } else {
                            callPhone("+86-0000-0000000");
                        }
                        break;
                    case 5:
                        // A CN SIM is offered the two regional map packages, and every other SIM
                        // gets the web map URL.
                        if (isCN(context)) {
                            boolean isBaidu = isAppInstalled(context, "com.baidu.BaiduMap");
                            boolean iscaodao = isAppInstalled(context, "com.autonavi.minimap");
                            // When both packages are installed, the first one wins, and it gets
                            // the same intent as when only it is installed.
                            if (isBaidu || iscaodao) {
                                if (isBaidu && iscaodao) {
                                    Intent intent1 = new Intent();
                                    intent1.setData(Uri.parse("baidumap://map/geocoder?src=andr.baidu.openAPIdemo&address=\u793a\u4f8b\u79d1\u6280\u6709\u9650\u516c\u53f8"));
                                    startActivity(intent1);
                                } else if (isBaidu && !iscaodao) {
                                    Intent intent1 = new Intent();
                                    intent1.setData(Uri.parse("baidumap://map/geocoder?src=andr.baidu.openAPIdemo&address=\u793a\u4f8b\u79d1\u6280\u6709\u9650\u516c\u53f8"));
                                    startActivity(intent1);
                                } else if (iscaodao && !isBaidu) {
                                    // The navi URI passed to the constructor is replaced by the
                                    // setData call below, so the app receives only the poi URI and
                                    // the package restriction.
                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication=DemoPrinter&lat=&dev=0"));
                                    intent2.setPackage("com.autonavi.minimap");
                                    intent2.setData(Uri.parse("androidamap://poi?sourceApplication=DemoPrinter&keywords=\u793a\u4f8b\u79d1\u6280\u6709\u9650\u516c\u53f8"));
                                    startActivity(intent2);
                                }
                                // Leaves the listener, which here has the same effect as break.
                                return;
                            } else {
                                // Neither map app is installed, so the store page of the first map
                                // package is opened.
                                Toast.makeText(getApplicationContext(), "you have not installed baiduMap", Toast.LENGTH_SHORT).show();
                                goToMarket(context, "com.baidu.BaiduMap");
                            }
                        } else {
                            String uriStr = "https://maps.google.com/maps?q=0.000000,0.000000(Example Corporation)&z=17&hl=en";
                            // A missing app gets a toast and its store page, but execution goes
                            // on. The resolveActivity check below then keeps startActivity from
                            // running when nothing can handle the package-bound intent.
                            if (!isAppInstalled(context, "com.google.android.apps.maps")) {
                                Toast.makeText(getApplicationContext(), "you have not installed googlemap", Toast.LENGTH_SHORT).show();
                                goToMarket(context, "com.google.android.apps.maps");
                            }
                            Uri uri2 = Uri.parse(uriStr);
                            Intent intent1 = new Intent(Intent.ACTION_VIEW, uri2);
                            intent1.setPackage("com.google.android.apps.maps");
                            if (intent1.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent1);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Picks the package to look for from the SIM region, a different one for CN. If that package
     * is missing, it shows a toast, opens the store page and returns without sending the URI.
     * ActivityNotFoundException is swallowed, so a URI that no app handles fails with no feedback.
     */
    public void skype(Context context, String number) {
        try {
            if (isCN(this.context)) {
                if (!isAppInstalled(context, "com.skype.rover")) {
                    Toast.makeText(getApplicationContext(), "you have not installed skype", Toast.LENGTH_SHORT).show();
                    goToMarket(this.context, "com.skype.rover");
                    return;
                }
            } else {
                if (!isAppInstalled(context, "com.skype.raider")) {
                    Toast.makeText(getApplicationContext(), "you have not installed skype", Toast.LENGTH_SHORT).show();
                    goToMarket(this.context, "com.skype.raider");
                    return;
                }
            }
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse(number));
            context.startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
        }
    }


    // 前往应用市场
    public void goToMarket(Context context, String packagename) {
        Uri uri = Uri.parse("market://details?id=" + packagename);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the intent start even when the Context passed in is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    //判断是否安装了指定包名的应用
    public boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // The returned info is ignored. Only the NameNotFoundException matters, and it is
            // turned into false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

            return false;

        }
    }

    /**
     * 判断是是否为中国区
     */
    public static boolean isCN(Context context) {
        // Looks at the SIM's country ISO code, not the device locale. An empty result (for
        // example, no SIM) gives false. The code is upper-cased and tested with contains, so "cn"
        // gives true.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telManager.getSimCountryIso();
        if (TextUtils.isEmpty(country) == false && country.toUpperCase(Locale.US).contains("CN"))
            return true;
        return false;
    }

    /**
     * 返回SIM卡运营商代码
     */
    private static String getSimOperator(Context context) {
        // If getSimOperator throws anything, the result is null, and isOperatorEmpty treats null
        // as empty.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        try {
            return tm.getSimOperator();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null, the empty string, or text containing "null" in any letter case all count as no
     * operator, so "NULL" gives true.
     */
    private static boolean isOperatorEmpty(String opt) {
        if (opt == null)
            return true;
        if (opt.equals(""))
            return true;
        else
            if (opt.toLowerCase(Locale.US).contains("null"))
                return true;
        return false;
    }

    /**
     * The operator code is checked only by its prefix: "46001" gives true, while "310260" or an
     * empty or null code gives false.
     */
    public static boolean isChinaSimCard(Context context) {
        String opt = getSimOperator(context);
        if (isOperatorEmpty(opt))
            return false;
        else
            return (opt.startsWith("460"));
    }


    public void callPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in. The user still has to press
        // call, and no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

}
