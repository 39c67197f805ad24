/*
 * Checks three ways the app hands the router's Wi-Fi details to a printer, each against loopback
 * fakes or Robolectric's Wi-Fi shadow. smartLink sets a shadow connection with a known SSID, opens
 * the Wi-Fi menu and follows its row 2 into SmartLinkActivity. A test then plays the module itself
 * on a bound UDP socket. The first-setup test joins the printer's access point, then sends the
 * router details to a FakePrinter on port 9100, which printerOn9100 opens with retries. tearDown
 * restores the static SmartLink timeout that one test shortens.
 */
package com.melvivia.printer.views.PrinterSetting;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.melvivia.printer.R;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Handing the router's Wi-Fi to the printer: SmartLink (Wi-Fi menu row 2), the first-setup screen and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningTest {

    @After
    public void tearDown() {
        // timeoutMs is static, so a shortened value would otherwise carry into later tests.
        MulticastSmartLinker.timeoutMs = 60000;
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static Activity smartLink() {
        // The menu and the SmartLink screen read the current SSID from WifiManager, so the shadow
        // connection must be in place before they open.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Shop");
        shadowOf(wifi()).setConnectionInfo(info);
        Activity menu = Robolectric.buildActivity(WifiSet.class, new Intent()).setup().get();
        ListView list = menu.findViewById(R.id.list_mywifiset);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The SmartLink screen is built from the exact intent the menu started, so any extras the
        // menu passes are kept.
        return Robolectric.buildActivity(SmartLinkActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @Test
    public void smartLinkHandsTheWifiToTheModuleThatAnswers() throws Exception {
        try (DatagramSocket module = new DatagramSocket(null)) {
            // A socket made with null is unbound, which lets bind target loopback on the port the
            // linker sends to.
            module.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), MulticastSmartLinker.modulePort));
            Activity link = smartLink();
            assertEquals("Shop", ((EditText) link.findViewById(R.id.et_smartlin_wifi)).getText().toString());
            ((EditText) link.findViewById(R.id.et_key_set)).setText("pw12");
            link.findViewById(R.id.btn_start_smartlink).performClick();

            module.setSoTimeout(3000);
            DatagramPacket got = new DatagramPacket(new byte[256], 256);
            module.receive(got);
            // The payload is the SSID, a zero byte and the key, UTF-8 encoded: 4 + 1 + 4 = 9 bytes
            // here.
            assertArrayEquals("Shop\0pw12".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(got.getData(), got.getLength()));
            byte[] answer = "smart_config ACCF23001122".getBytes(StandardCharsets.UTF_8);
            // Replying to the sender's address acts as the module. The text after the prefix is
            // the module id, which the found-module toast shows together with the sender's
            // address.
            module.send(new DatagramPacket(answer, answer.length, got.getSocketAddress()));

            // waitFor polls because the answer is handled off the main thread.
            waitFor(() -> ShadowToast.showedToast(link.getString(R.string.hiflying_smartlinker_completed)));
            // showedToast searches every toast shown, not just the latest, since the completed
            // toast may come after this one.
            assertTrue(ShadowToast.showedToast(link.getString(R.string.hiflying_smartlinker_new_module_found, "ACCF23001122", "127.0.0.1")));
        }
    }

    @Test
    public void smartLinkTimesOutWhenNoModuleAnswers() {
        // A 300 ms timeout makes the no-answer path end quickly.
        MulticastSmartLinker.timeoutMs = 300;
        Activity link = smartLink();
        link.findViewById(R.id.btn_start_smartlink).performClick();
        waitFor(() -> link.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        // After the timeout toast, the progress dialog must already be dismissed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstSetupJoinsThePrinterThenSendsTheRouterWifiToIt() throws Exception {
        FirstWiFiSetActivity first = Robolectric.buildActivity(FirstWiFiSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirstWiFiSetActivity.class)).setup().get();
        ((EditText) first.findViewById(R.id.printer_wifi_name)).setText("WIFI Printer");
        ((EditText) first.findViewById(R.id.printer_wifi_pw)).setText("012345678");
        first.findViewById(R.id.btn_conn_printer).performClick();
        // The shadow keeps SSIDs in quotes, the form WifiConfiguration uses; the screen then opens
        // the system Wi-Fi settings.
        assertEquals("\"WIFI Printer\"", shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first).SSID);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(first).getNextStartedActivity().getAction());

        first.findViewById(R.id.btn_next_step).performClick();
        // The next step swaps in new fields, and draining the looper makes them present before
        // they are typed into.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) first.findViewById(R.id.printer_wifi_routeip)).setText("127.0.0.1");
        ((EditText) first.findViewById(R.id.et_smartlin_wifi)).setText("Shop");
        ((EditText) first.findViewById(R.id.et_key_set)).setText("pw12");
        try (FakePrinter printer = printerOn9100()) {
            first.findViewById(R.id.btn_start_smartlink).performClick();
            // Polling until at least 15 bytes have arrived lets the whole frame land before the
            // exact compare.
            waitFor(() -> printer.received().length >= 15);
            // Five header bytes, then the SSID and the key, each zero-terminated: 5 + 5 + 5 = 15
            // bytes.
            assertArrayEquals(new byte[]{0x1f, 0x1b, 0x1f, (byte) 0xb3, 6, 'S', 'h', 'o', 'p', 0, 'p', 'w', '1', '2', 0}, printer.received());
        }
    }

    /** The screen sends to port 9100 of the typed IP; another run may hold that port for a moment. */
    private static FakePrinter printerOn9100() throws Exception {
        // Makes up to 51 attempts 200 ms apart, about 10 s in all, before the last BindException
        // is rethrown.
        for (int i = 0; ; i++) {
            FakePrinter printer = new FakePrinter(9100);
            try {
                printer.start();
                return printer;
            } catch (java.net.BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void theWebSetupScreenJoinsTheAccessPointAndOpensThePage() {
        webConfigure page = Robolectric.buildActivity(webConfigure.class,
                new Intent(RuntimeEnvironment.getApplication(), webConfigure.class)).setup().get();
        // The screen asks on open, and the positive button joins the printer's access point before
        // the page loads.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectPositive).performClick();
        assertEquals("\"WIFI Printer\"", shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first).SSID);
        // The WebView's last URL shows that the printer's setup page was requested.
        assertEquals("http://10.10.100.254", shadowOf(page.<android.webkit.WebView>findViewById(R.id.wView)).getLastLoadedUrl());
    }
}
