/*
 * Runs the UDP printer search screen against a FakeUdpPrinter on loopback. setUp checks that the
 * screen broadcasts to loopback, starts the fake and opens UdpSetActivity, whose search fills the
 * RecyclerView. foundRow waits for the single answering printer to appear, and changeIp drives the
 * change dialog. The fake collects the SAVE frames the screen sends back, and the tests read them
 * by fixed byte offsets. tearDown destroys the activity unless a test already did, then closes the
 * fake, so no timers or sockets outlive the test.
 */
package com.melvivia.printer.views.PrinterSetting;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.networkInfoUtil;
import com.melvivia.printer.views.PrinterSetting.UdpSet.UdpSetActivity;

import fakeprinter.FakePrinter;
import fakeprinter.FakeUdpPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Tab row 3: the UDP search lists the printers that answer, and sets their IP or DHCP (on loopback). */
@RunWith(RobolectricTestRunner.class)
public class UdpSetActivityTest {
    /**
     * A field initializer, so each test instance gets a fresh fake.
     */
    private final FakeUdpPrinter udp = new FakeUdpPrinter();
    private ActivityController<UdpSetActivity> controller;
    private UdpSetActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The static broadcastAddress must already be loopback or the search would never reach the
        // fake; the one test that changes it restores it in finally.
        assertEquals("127.0.0.1", UdpSetActivity.broadcastAddress);
        udp.start();
        controller = Robolectric.buildActivity(UdpSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UdpSetActivity.class)).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.printer_list);
    }

    @After
    public void tearDown() {
        // Some tests destroy the screen themselves, and a second destroy through the controller
        // would fail.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
        udp.close();
    }

    private View foundRow() {
        // A RecyclerView creates children only when laid out, so each poll measures and lays it
        // out before counting; a count of exactly one means the fake answered once.
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            return list.getChildCount() == 1;
        });
        View row = list.getChildAt(0);
        // The row shows the address the answer came from, which is loopback because the fake
        // replies from there.
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        return row;
    }

    /**
     * Splits a dotted address into four bytes, casting each part to a signed byte (192 becomes
     * -64), the way it sits in a frame. It needs at least four parts, or p[i] throws.
     */
    private static byte[] octets(String dotted) {
        String[] p = dotted.split("\\.");
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) Integer.parseInt(p[i]);
        }
        return b;
    }

    private void changeIp(View row, String ip) {
        row.findViewById(R.id.change_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(ip);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theFoundPrinterGetsANewIpThenDhcp() throws Exception {
        View row = foundRow();
        changeIp(row, "192.168.1.87");
        row.findViewById(R.id.dhcp_btn).performClick();
        // Each frame goes from a thread of its own: tell them by the DHCP flag (byte 32).
        List<byte[]> saves = udp.awaitSaves(2, 3000);
        // The two sends race on separate threads, so the frames are told apart by the flag at byte
        // 32: zero marks the fixed-IP frame and the other is the DHCP frame.
        byte[] ip = saves.get(0)[32] == 0 ? saves.get(0) : saves.get(1);
        byte[] dhcp = saves.get(0)[32] == 0 ? saves.get(1) : saves.get(0);

        // The SAVE frame is the printer's own answer moved one byte left under the SAVE header.
        assertEquals("ZY0001SAVE", new String(ip, 0, 10, StandardCharsets.US_ASCII));
        // Bytes 18-21 hold the new IP, 22-25 the phone's subnet mask, 26-29 the gateway, and 30-32
        // end with the DHCP flag.
        assertArrayEquals(octets("192.168.1.87"), Arrays.copyOfRange(ip, 18, 22));
        assertArrayEquals(octets(networkInfoUtil.getSubnetMask()), Arrays.copyOfRange(ip, 22, 26));
        assertArrayEquals(new byte[4], Arrays.copyOfRange(ip, 26, 30)); // the phone's gateway: unknown here
        assertArrayEquals(new byte[]{(byte) 0x8c, 0x23, 0}, Arrays.copyOfRange(ip, 30, 33));

        // DHCP starts from the printer's answer, not from the frame sent before it.
        assertArrayEquals(new byte[]{127, 0, 0, 1}, Arrays.copyOfRange(dhcp, 18, 22));
        // The DHCP frame keeps the printer's reported loopback address at bytes 18-21 and sets the
        // flag byte to 1.
        assertArrayEquals(new byte[]{(byte) 0x8c, 0x23, 1}, Arrays.copyOfRange(dhcp, 30, 33));
    }

    @Test
    public void anInvalidIpKeepsThePrinterAddress() throws Exception {
        // An address with only three parts is rejected, so the screen sends the address the
        // printer reported, with the DHCP flag left at zero.
        changeIp(foundRow(), "192.168.1");
        byte[] save = udp.awaitSaves(1, 3000).get(0);
        assertArrayEquals(new byte[]{127, 0, 0, 1}, Arrays.copyOfRange(save, 18, 22));
        assertEquals(0, save[32]);
    }

    @Test
    public void aClosedScreenStopsItsTimers() throws Exception {
        // After a full teardown, two waits with a drain between them give any timer still posting
        // to the main looper time to show itself; isIdle then proves nothing new was queued.
        controller.pause().stop().destroy();
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1100);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void aSearchWhoseFirstBroadcastFailsLetsStartSearchAgain() throws Exception {
        controller.destroy();
        // An address that cannot be parsed makes the first broadcast fail at once. finally
        // restores loopback even if setup throws, since the static value is shared with later
        // tests.
        UdpSetActivity.broadcastAddress = "::1::1"; // the broadcast cannot go out (no network)
        try {
            // Built without an intent; Robolectric supplies a default one for the activity class.
            controller = Robolectric.buildActivity(UdpSetActivity.class).setup();
            Thread.sleep(500);
        } finally {
            UdpSetActivity.broadcastAddress = "127.0.0.1";
        }
        list = controller.get().findViewById(R.id.printer_list);
        // Start Search must still work after the failed first search; foundRow proves it by
        // listing the fake.
        controller.get().findViewById(R.id.startSearch_btn).performClick();
        foundRow();
    }

    @Test
    public void testAddsThePrinterToTheListSendsAndRemovesIt() throws Exception {
        View row = foundRow();
        // try-with-resources closes the TCP fake on port 9100 even when an assertion fails.
        try (FakePrinter printer = new FakePrinter(9100)) {
            printer.start();
            row.findViewById(R.id.test_btn).performClick();
            // Its type is asked twice (GS I 2 on connections of their own); the test data itself is blank in this commit.
            byte[] got = printer.awaitBytes(6, 5000);
            // Two GS I 2 requests of three bytes each add up to the six bytes expected.
            assertArrayEquals(new byte[]{0x1d, 0x49, 0x02, 0x1d, 0x49, 0x02}, got);
            // Waiting and then finding the count still at six shows that nothing more arrives
            // afterward.
            Thread.sleep(1500);
            assertEquals(6, printer.received().length);
        }
    }
}
