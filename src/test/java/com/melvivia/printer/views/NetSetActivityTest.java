/*
 * Tests the network settings screen by typing values and checking the exact bytes a local fake
 * printer receives. One test sends the address block and then the Wi-Fi block and compares both
 * with a hand-built stream. Another feeds malformed addresses and checks that nothing is sent, and
 * the last checks the prompt shown when no printer is connected. hex() renders byte arrays as
 * spaced uppercase pairs so a failing comparison shows which byte differs, and other tests in the
 * package reuse it.
 */
package com.melvivia.printer.views;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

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

import java.io.ByteArrayOutputStream;

/** The older network settings screen (PrinterSetting.NetSetActivity is the one WifiSet opens). */
@RunWith(RobolectricTestRunner.class)
public class NetSetActivityTest {
    private FakePrinter printer;

    /**
     * This runs after every test, so neither a printer opened by one test nor the static
     * connection flag leaks into the next.
     */
    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    private static NetSetActivity open() {
        return Robolectric.buildActivity(NetSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NetSetActivity.class)).setup().get();
    }

    @Test
    public void theAddressesAndTheWifiAreSentToThePrinter() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        // The fake printer is connected and the flag set before the screen is built, so the screen
        // finds a live link.
        NetSetActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_ip1_set)).setText("192.168.1.87");
        ((EditText) screen.findViewById(R.id.et_ip2_set)).setText("255.255.255.0");
        ((EditText) screen.findViewById(R.id.et_ip3_set)).setText("192.168.1.1");
        ((EditText) screen.findViewById(R.id.et_wife_set)).setText("shop");
        ((EditText) screen.findViewById(R.id.et_mima_set)).setText("pw");

        screen.findViewById(R.id.btn_set_all).performClick();
        // 1F 1B 1F B2, then the address, mask and gateway octets
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(new byte[]{0x1F, 0x1B, 0x1F, (byte) 0xB2, (byte) 192, (byte) 168, 1, 87,
                (byte) 255, (byte) 255, (byte) 255, 0, (byte) 192, (byte) 168, 1, 1});
        // Waiting for the restart toast orders the two sends, so the address block reaches the
        // printer before the Wi-Fi block.
        waitFor(() -> "此操作后，打印机会重启，需要重新连接打印机！".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.btn_set_all1).performClick();
        // 1F 1B 1F B3, the mode (the spinner's item 6), SSID, 00, password, 00
        expected.write(new byte[]{0x1F, 0x1B, 0x1F, (byte) 0xB3, 6, 's', 'h', 'o', 'p', 0, 'p', 'w', 0});
        byte[] want = expected.toByteArray();
        // Both blocks arrive on one connection, so a single comparison of 29 bytes (16 plus 13)
        // checks them in order.
        assertEquals(hex(want), hex(printer.awaitBytes(want.length, 5000)));
    }

    @Test
    public void anAddressThatIsNotFourNumbersUpTo255IsNotSent() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        NetSetActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_ip1_set)).setText("192.168.1");
        ((EditText) screen.findViewById(R.id.et_ip2_set)).setText("255.255.255.0");
        ((EditText) screen.findViewById(R.id.et_ip3_set)).setText("192.168.1.300");
        screen.findViewById(R.id.btn_set_all).performClick();
        // Both send buttons are tapped, and neither may send anything.
        screen.findViewById(R.id.btn_set_all2).performClick();
        // A check that nothing was sent has no event to wait for, so a fixed pause gives any
        // background send time to arrive.
        Thread.sleep(300);
        assertEquals(0, printer.received().length);
    }

    @Test
    public void withoutAPrinterItAsksToConnect() {
        open().findViewById(R.id.btn_set_all2).performClick();
        assertEquals("请连接打印机！", ShadowToast.getTextOfLatestToast());
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // %02X applied to a Byte prints its unsigned value, so (byte) 0xB2 shows as B2 rather
            // than a sign-extended form.
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }
}
