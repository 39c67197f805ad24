/*
 * Builds a contact screen of six list rows, each starting a different way of getting in touch: a
 * web page, a chat app, another messaging app, an email chooser, the phone dialer and a map.
 * onCreate fills the list from a string array and maps a tapped row's position to one of these
 * actions, so the order of that array must match the switch cases. Before launching an outside
 * app, the code checks that it is installed with isAppInstalled; if it is missing, it shows a
 * toast and opens the app's store page with goToMarket. The SIM's country and operator code, read
 * by isCN and isChinaSimCard, choose the phone number format, the messaging package and which map
 * apps are tried.
 */
package com.melvivia.printer.views.AdvancedFunc;

import adapter.MyListAdapter;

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
import android.widget.TextView;
import android.widget.Toast;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.Book;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.PrivacyAndAgreement.PrivacyPolicyActivity;
import com.melvivia.printer.views.PrivacyAndAgreement.UserAgreementActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompanyInfoActivity extends BaseAndPermission {
    private TopBar mTopBar;
    private ListView list_book;
    private MyListAdapter<Book> myListAdapter1 = null;
    private List<Book> mData1 = null;
    private TextView PrivacyPolicy,UserAgreement;
    /**
     * Set at construction to the activity itself; the helpers below receive it as their Context
     * argument.
     */
    private Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        list_book = findViewById(R.id.list_contact);

        // The array needs at least six entries, because indices 0 to 5 are read directly and a
        // shorter array throws ArrayIndexOutOfBoundsException.
        String[] books = getResources().getStringArray(R.array.contact);

        mData1 = new ArrayList<Book>();
        mData1.add(new Book(books[0]));
        mData1.add(new Book(books[1]));
        mData1.add(new Book(books[2]));
        mData1.add(new Book(books[3]));
        mData1.add(new Book(books[4]));
        mData1.add(new Book(books[5]));
        // The cast works because mData1 was created as an ArrayList just above.
        myListAdapter1 = new MyListAdapter<Book>((ArrayList<Book>) mData1, R.layout.item_two) {
            @Override
            public void bindView(ViewHolder holder, Book obj) {
                holder.setText(R.id.text_aname, obj.getbName());
            }
        };
        list_book.setAdapter(myListAdapter1);
        mTopBar = findViewById(R.id.topbar_about);

        PrivacyPolicy = findViewById(R.id.PrivacyPolicy);
        UserAgreement = findViewById(R.id.UserAgreement);
        PrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyInfoActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        UserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyInfoActivity.this, UserAgreementActivity.class);
                startActivity(intent);
            }
        });
        // The right top-bar button has no action on this screen; the left one closes it.
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickRightButton() {

            }

            @Override
            public void clickLeftButton() {
                finish();
            }
        });

        list_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position equals the row index, so case n handles the row built from
                // books[n].
                switch (position) {
                    case 0:
                        Uri uri = Uri.parse("http://www.company.example");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                        break;
                    case 1:
                        // When the app is missing, the break inside the if skips the chat launch,
                        // so the user is left on the store page.
                        if (!isAppInstalled(context, "com.tencent.mobileqq")) {
                            Toast.makeText(getApplicationContext(), "you have not installed QQ", Toast.LENGTH_SHORT).show();
                            goToMarket(context, "com.tencent.mobileqq");
                            break;
                        }
                        final Intent intent4 = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=1234567890"));
                        startActivity(intent4);
                        break;
                    case 2:
                        skype(context, "skype:live:123456789?chat");
                        break;
                    case 3:
                        // The message/rfc822 type limits the chooser to apps that handle email,
                        // and EXTRA_EMAIL fills in the recipient.
                        Intent email = new Intent(android.content.Intent.ACTION_SEND);
                        email.setType("message/rfc822");
                        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"rd@company.example"});
                        startActivity(Intent.createChooser(email, "Select email application."));
                        break;
                    case 4:
                        // The local number format needs both checks to pass; a SIM whose country
                        // is CN but whose operator code does not start with 460 still gets the
                        // international form.
                        if (isCN(context) && (isChinaSimCard(context))) {
                            callPhone("0000-1234567");
                        } else {
                            callPhone("+86-0000-1234567");
                        }
                        break;
                    case 5:
                        // Here the choice of map depends only on the SIM country, not on the
                        // operator code.
                        if (isCN(context) ){
                            boolean b = isAppInstalled(context, "com.baidu.BaiduMap");
                            boolean c = isAppInstalled(context, "com.autonavi.minimap");
                            // With neither map installed, only the first package's store page
                            // opens and no map is launched.
                            if (!b&&!c) {
                                Toast.makeText(getApplicationContext(), "you have not installed baiduMap", Toast.LENGTH_SHORT).show();
                                goToMarket(context, "com.baidu.BaiduMap");
                            }else {
                                // The first map app is used whenever it is installed, so the two b
                                // branches do the same thing; the second app is used only when it
                                // is the only one installed.
                                if (b && c) {
                                    Intent intent2 = new Intent();
                                    intent2.setData(Uri.parse("baidumap://map/geocoder?src=andr.baidu.openAPIdemo&address=示例地址"));
                                    startActivity(intent2);
                                }else if( b && !c ){
                                    Intent intent2 = new Intent();
                                    intent2.setData(Uri.parse("baidumap://map/geocoder?src=andr.baidu.openAPIdemo&address=示例地址"));
                                    startActivity(intent2);
                                }else if( c && !b ){
                                    Intent intent  = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("androidamap://navi?sourceApplication=SampleApp&lat=&dev=0"));
                                    intent.setPackage("com.autonavi.minimap");
                                    // setData replaces the URI passed to the constructor, so the
                                    // poi keyword search is launched rather than the navi URI, and
                                    // setPackage limits the launch to that one app.
                                    intent.setData(Uri.parse("androidamap://poi?sourceApplication=SampleApp&keywords=示例地址"));
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // No return follows the store page, so the code still builds the map
                            // intent. resolveActivity returns null when no installed app can take
                            // the intent, which skips startActivity instead of letting it throw
                            // ActivityNotFoundException.
                            if (!isAppInstalled(context, "com.google.android.apps.maps")){
                                Toast.makeText(getApplicationContext(), "you have not installed googlemap", Toast.LENGTH_SHORT).show();
                                goToMarket(context, "com.google.android.apps.maps");
                            }
                            String stringUri = "https://maps.google.com/maps?q=0.000000,0.000000(Example Corporation)&z=17&hl=en";
                            Uri gmmIntentUri = Uri.parse(stringUri);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(mapIntent);
                            }
                        }
                        break;
                }
            }
        });

    }
    /**
     * Opens callString after checking that the package for the SIM's region is installed; if it is
     * missing, the user gets a toast and its store page instead. The region test and the store
     * launch use the context field, while the install check and the launch use the activity
     * argument; onCreate passes the same object for both. Only ActivityNotFoundException is
     * caught, so when no app handles the URI the method does nothing.
     */
    public void skype(Context activity, String callString) {
        try {
            if(isCN(context)){
                if (!isAppInstalled(activity, "com.skype.rover")){
                    Toast.makeText(getApplicationContext(), "you have not installed skype", Toast.LENGTH_SHORT).show();
                    goToMarket(context, "com.skype.rover");
                    return;
                }
            }else if(!isAppInstalled(activity, "com.skype.raider")){
                Toast.makeText(getApplicationContext(), "you have not installed skype", Toast.LENGTH_SHORT).show();
                goToMarket(context, "com.skype.raider");
                return;
            }
            Intent sky = new Intent(Intent.ACTION_VIEW);
            sky.setData(Uri.parse(callString));
            activity.startActivity(sky);
        } catch (ActivityNotFoundException ex) {
        }
    }
    public void goToMarket(Context context, String s) {
        Uri uri = Uri.parse("market://details?id=" + s);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(goToMarket);
    }
    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * what produces false; the returned info itself is never used.
     */
    public boolean isAppInstalled(Context cx, String packageName) {
        PackageManager pm = cx.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * getSimCountryIso returns an ISO country code, empty when there is no SIM. Upper-casing with
     * Locale.US keeps the test independent of the device locale; e.g. "cn" becomes "CN" and the
     * method returns true.
     */
    public static boolean isCN(Context context) {
        TelephonyManager manager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        String localStr = manager.getSimCountryIso();
        if (!TextUtils.isEmpty(localStr) && localStr.toUpperCase(Locale.US).contains("CN"))
            return true;
        return false;
    }
    private static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        // Stays null when the lookup throws, and callers treat null as no operator.
        String operator = null;
        try {
            operator = telephonyManager.getSimOperator();
        } catch (Exception e) {
        }
        return operator;
    }
    private static boolean isOperatorEmpty(String operator) {
        if (operator == null) {
            return true;
        }
        // A value that contains "null" in any letter case also counts as empty.
        return operator.equals("") || operator.toLowerCase(Locale.US).contains("null");
    }
    public static boolean isChinaSimCard(Context context) {
        String operator = getSimOperator(context);
        if (isOperatorEmpty(operator)) {
            return false;
        }
        // The operator string begins with the mobile country code; e.g. "46001" passes and "31026"
        // does not.
        return operator.startsWith("460");
    }
    public void callPhone(String phoneNumber){
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still has to
        // press call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }
}
