/*
 * Checks the bytes that NetSetActivity, reached through row 1 of the WifiSet menu, and
 * LanSetActivity write to a connected FakePrinter. Each test types addresses into the screen's
 * fields and clicks a button. It then compares only the bytes that arrived after the click, which
 * sendAndRead cuts from the printer's running total, against a frame built by hand. Other tests
 * show that bad addresses or a missing printer send nothing, or show a toast instead. connect and
 * tearDown set and clear the shared PortSelectFra.isConnected flag around the printer from
 * AppTestSupport.
 */
package com.melvivia.printer.views.PrinterSetting;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** IP, mask, gateway and Wi-Fi frames over the open connection: NetSetActivity (Wi-Fi menu) and LanSetActivity (tab row 2). */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {
    /**
     * Toast text that NetSetActivity shows after sending; it is only compared, never shown by the
     * test.
     */
    private static final String RESTART = "此操作后，打印机会重启，需要重新连接打印机！";
    private FakePrinter printer;

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    private void connect() throws Exception {
        // The screens read the static flag below, so both must be set before any button is
        // clicked.
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Joins frames in order; ByteArrayOutputStream's write(byte[], int, int) throws no checked
     * exception, so no try block is needed.
     */
    private static byte[] cat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /**
     * Records the byte count before the click, asks the fake printer for before + n bytes with a
     * 3000 ms limit, and returns only the bytes past before, so frames from earlier clicks don't
     * enter the comparison.
     */
    private byte[] sendAndRead(Activity a, int button, int n) throws Exception {
        int before = printer.received().length;
        a.findViewById(button).performClick();
        byte[] got = printer.awaitBytes(before + n, 3000);
        return java.util.Arrays.copyOfRange(got, before, got.length);
    }

    private static Activity fromWifiMenu(int row) {
        // The Wi-Fi menu is built only to produce the intent that its row would start.
        Activity menu = Robolectric.buildActivity(WifiSet.class, new Intent()).setup().get();
        ListView list = menu.findViewById(R.id.list_mywifiset);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        try {
            // The screen is built from the same intent the row sent, so any extras it carries
            // reach the screen as they would in the app.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void netSetSendsAddressWifiAndBothFrames() throws Exception {
        connect();
        Activity net = fromWifiMenu(1);
        type(net, R.id.et_ip1_set, "192.168.1.87");
        type(net, R.id.et_ip2_set, "255.255.255.0");
        type(net, R.id.et_ip3_set, "192.168.1.1");
        type(net, R.id.et_wife_set, "Shop");
        type(net, R.id.et_mima_set, "pw12");
        shadowOf(Looper.getMainLooper()).idle();
        // Each dotted address is split into four bytes, giving 12 bytes for IP, mask and gateway,
        // in the order they were typed.
        byte[] address = {(byte) 192, (byte) 168, 1, 87, (byte) 255, (byte) 255, (byte) 255, 0, (byte) 192, (byte) 168, 1, 1};
        // The Wi-Fi security spinner starts on position 6, which is sent as it is.
        byte[] wifi = cat(new byte[]{6}, "Shop".getBytes("GBK"), new byte[]{0}, "pw12".getBytes("GBK"), new byte[]{0});

        // The address frame is a 4-byte head plus the 12 address bytes, 16 in all.
        assertArrayEquals(cat(new byte[]{0x1f, 0x1b, 0x1f, (byte) 0xb2}, address), sendAndRead(net, R.id.btn_set_all, 16));
        // The Wi-Fi frame is 4 head bytes plus 1 security byte, "Shop" and a 0, and "pw12" and a
        // 0: 4 + 1 + 5 + 5 = 15.
        assertArrayEquals(cat(new byte[]{0x1f, 0x1b, 0x1f, (byte) 0xb3}, wifi), sendAndRead(net, R.id.btn_set_all1, 15));
        // The combined frame carries the address bytes and then the Wi-Fi bytes after its own
        // head: 4 + 12 + 11 = 27.
        assertArrayEquals(cat(new byte[]{0x1f, 0x1b, 0x1f, (byte) 0xb4}, address, wifi), sendAndRead(net, R.id.btn_set_all2, 27));
        waitFor(() -> RESTART.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addressesThatAreNotFourNumbersUpTo255AreNotSent() throws Exception {
        connect();
        Activity net = fromWifiMenu(1);
        Activity lan = Robolectric.buildActivity(LanSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LanSetActivity.class)).setup().get();
        for (Activity a : new Activity[]{net, lan}) {
            type(a, R.id.et_ip1_set, "192.168.1");
            type(a, R.id.et_ip2_set, "255.255.255.0");
            type(a, R.id.et_ip3_set, "192.168.1.300");
            a.findViewById(R.id.btn_set_all).performClick();
        }
        // The combined button checks the same address fields, so it must also send nothing.
        net.findViewById(R.id.btn_set_all2).performClick();
        // Sends happen off the UI thread, so the test waits before asserting that nothing arrived.
        Thread.sleep(300);
        assertEquals(0, printer.received().length);
    }

    @Test
    public void netSetWithoutAPrinterAsksToConnect() {
        // No connect() here, so the shared flag is still false from tearDown.
        Activity net = fromWifiMenu(1);
        net.findViewById(R.id.btn_set_all).performClick();
        assertEquals("请连接打印机！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lanSetSendsTheIpFrameAndTheDhcpFrame() throws Exception {
        connect();
        Activity lan = Robolectric.buildActivity(LanSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LanSetActivity.class)).setup().get();
        type(lan, R.id.et_ip1_set, "192.168.1.87");
        type(lan, R.id.et_ip2_set, "255.255.255.0");
        type(lan, R.id.et_ip3_set, "192.168.1.1");
        // Only the IP goes out: the mask and gateway are read but, as the code says, not sent.
        assertArrayEquals(new byte[]{0x1f, 0x1b, 0x1f, (byte) 0x91, 0, 0x49, 0x50, (byte) 192, (byte) 168, 1, 87},
                sendAndRead(lan, R.id.btn_set_all, 11));
        // The DHCP button sends a fixed 5-byte frame that ends in 0x01.
        assertArrayEquals(new byte[]{0x1f, 0x1b, 0x1f, (byte) 0xba, 0x01}, sendAndRead(lan, R.id.btn_setDhcp, 5));
        waitFor(() -> lan.getString(R.string.willRestart).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lanSetSendsNothingForAnInvalidIpOrWithoutAPrinter() throws Exception {
        Activity lan = Robolectric.buildActivity(LanSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LanSetActivity.class)).setup().get();
        lan.findViewById(R.id.btn_set_all).performClick();
        // Without a printer, the click only shows the connect-first toast.
        assertEquals(lan.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());

        connect();
        // Clears the first toast, so the null check at the end proves the invalid IP produced no
        // toast at all.
        ShadowToast.reset();
        // A letter in the last part makes the IP invalid, even though the mask and gateway are
        // well formed.
        type(lan, R.id.et_ip1_set, "192.168.1.x");
        type(lan, R.id.et_ip2_set, "255.255.255.0");
        type(lan, R.id.et_ip3_set, "192.168.1.1");
        lan.findViewById(R.id.btn_set_all).performClick();
        Thread.sleep(300);
        // Runs any toast the background work may have posted, so a missing toast really means none
        // was made.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, printer.received().length);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
