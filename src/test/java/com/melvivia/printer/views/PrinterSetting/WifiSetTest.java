/*
 * Covers the Wi-Fi menu and the setup page it opens. row taps a menu row by index and returns the
 * intent that tap started; callers either check its class or hand it to Robolectric to build the
 * next screen. The setup page tests answer the join dialog it shows on open, then read the
 * WifiManager shadow and the WebView's last loaded URL.
 */
package com.melvivia.printer.views.PrinterSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import com.melvivia.printer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Wi-Fi menu (row 1 of the settings tab) and the printer's web setup page it opens. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetTest {

    private static Intent row(Activity menu, int row) {
        ListView list = menu.findViewById(R.id.list_mywifiset);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // getNextStartedActivity removes the intent it returns, so each call sees only its own
        // tap, and returns null if the row started nothing.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void theRowsOpenTheWebSetupNetworkAndSmartLinkScreens() {
        Activity menu = Robolectric.buildActivity(WifiSet.class, new Intent()).setup().get();
        // Exactly three rows, one for each index checked below.
        assertEquals(3, ((ListView) menu.findViewById(R.id.list_mywifiset)).getAdapter().getCount());
        assertEquals(drawerLayoutActivity.class.getName(), row(menu, 0).getComponent().getClassName());
        assertEquals(NetSetActivity.class.getName(), row(menu, 1).getComponent().getClassName());
        assertEquals(SmartLinkActivity.class.getName(), row(menu, 2).getComponent().getClassName());
    }

    @Test
    public void theSetupPageJoinsThePrinterAccessPointThenOpensItsPage() {
        Activity menu = Robolectric.buildActivity(WifiSet.class, new Intent()).setup().get();
        drawerLayoutActivity page = Robolectric.buildActivity(drawerLayoutActivity.class, row(menu, 0)).setup().get();
        // The navigation drawer list holds five entries.
        assertEquals(5, ((ListView) page.findViewById(R.id.nav_list)).getAdapter().getCount());

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_selectPositive).performClick();
        // Draining the looper runs the join and load work posted by the click before the shadows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        assertTrue(wifi.isWifiEnabled());
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(enabled.first);
        // SSID and key are both stored in quotes, the form WifiConfiguration expects for a network
        // name and a WPA passphrase.
        assertEquals("\"WIFI Printer\"", joined.SSID);
        assertEquals("\"012345678\"", joined.preSharedKey);
        assertEquals("http://10.10.100.254", shadowOf(page.<android.webkit.WebView>findViewById(R.id.wView)).getLastLoadedUrl());
        // The dialog closes once the positive choice is made.
        assertTrue(!ask.isShowing());
    }

    @Test
    public void declinedTheSetupPageOpensWithoutJoining() {
        drawerLayoutActivity page = Robolectric.buildActivity(drawerLayoutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), drawerLayoutActivity.class)).setup().get();
        // Declining skips the join, so no network is enabled, yet the page still loads the same
        // address.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectNegative).performClick();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        assertNull(shadowOf(wifi).getLastEnabledNetwork());
        assertEquals("http://10.10.100.254", shadowOf(page.<android.webkit.WebView>findViewById(R.id.wView)).getLastLoadedUrl());
    }
}
