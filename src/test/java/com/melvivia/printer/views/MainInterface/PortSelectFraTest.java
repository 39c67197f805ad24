/*
 * Tests the connect page, the first fragment of the home activity, across its three transports.
 * Each test picks a port type and fills the address button through a dialog. It then taps the
 * connect button and waits for the static connection flag, after which the button shows the
 * disconnect label. Network tests talk to a local fake printer on port 9100, while the Bluetooth
 * and USB tests use devices planted in Robolectric shadows. setUp and tearDown reset the flag so
 * no test inherits another's connection, and one test checks that destroying the home activity
 * drops the link that the text print screen sees.
 */
package com.melvivia.printer.views.MainInterface;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.ThermalPrint.TextPrintAcitvity;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

/** The connect tab, page 0 of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PortSelectFraTest {
    /**
     * The controller is kept so a test can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;
    private View page;

    @Before
    public void setUp() {
        FirstEnterApp.shared = null;
        PortSelectFra.isConnected = false;
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        // Fragment 0 is the connect page, and its view is held so buttons can be found without
        // going through the pager.
        page = main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
    }

    /**
     * The connect button's label is how the tests tell the connected, disconnected and failed
     * states apart.
     */
    private String connectButton() {
        return ((TextView) page.findViewById(R.id.button3)).getText().toString();
    }

    @Test
    public void networkConnectsToTheTypedAddressAndDisconnects() throws Exception {
        page.findViewById(R.id.btnNet).performClick();
        // Choosing the network port opens a dialog first, and its negative button dismisses it so
        // the address dialog can open next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_selectNegative).performClick();
        page.findViewById(R.id.button2).performClick();
        Dialog net = ShadowDialog.getLatestDialog();
        ((EditText) net.findViewById(R.id.editText_ip)).setText("127.0.0.1");
        net.findViewById(R.id.button5).performClick();
        // The typed address is stored in a static field that the connect button reads.
        assertEquals("127.0.0.1", PortSelectFra.ip);

        // try-with-resources closes the fake printer even when an assertion fails, which frees
        // port 9100 for other tests.
        try (FakePrinter printer = new FakePrinter(9100)) {
            printer.start();
            page.findViewById(R.id.button3).performClick();
            // The connection is made off the main thread, so the test polls the flag instead of
            // asserting right after the click.
            waitFor(() -> PortSelectFra.isConnected);
            assertEquals(main.getString(R.string.disconnect), connectButton());

            // A second tap on the same button disconnects.
            page.findViewById(R.id.button3).performClick();
            waitFor(() -> !PortSelectFra.isConnected);
        }
        // Nothing listens there (other tests may hold 127.0.0.1:9100).
        PortSelectFra.ip = "127.0.0.2";
        page.findViewById(R.id.button3).performClick();
        // The failure toast comes from the background attempt, so the test waits for it. After the
        // failure the flag stays false and the button offers a reconnect.
        waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PortSelectFra.isConnected);
        assertEquals(main.getString(R.string.reconnect), connectButton());
    }

    @Test
    public void leavingTheReceiptHomeDropsTheConnection() throws Exception {
        try (FakePrinter printer = AppTestSupport.connectedPrinter()) {
            // The flag is set by hand to match the open link, so the screen counts as connected
            // before it is destroyed.
            PortSelectFra.isConnected = true;
            // Taking the activity all the way to destroy is the step under test. A fresh home is
            // then built in its place.
            home.pause().stop().destroy();
            Robolectric.buildActivity(MainActivity.class).setup();
            TextPrintAcitvity text = Robolectric.buildActivity(TextPrintAcitvity.class).setup().get();
            ((EditText) text.findViewById(R.id.et_text)).setText("hello");
            text.findViewById(R.id.btn_print_text).performClick();
            // The print attempt is refused with the connect-first message, which shows the link
            // was dropped on destroy.
            assertEquals(text.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void bluetoothListsTheBondedPrintersAndConnectsOne() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter must be enabled and must hold the bonded set before the device list
        // is opened.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("BT Printer");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        // Another app's scan ends before the list was ever opened.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();

        page.findViewById(R.id.button2).performClick();
        ListView bonded = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // Each row holds the device name, a newline, then the address.
        assertEquals("BT Printer\n00:11:22:33:44:55", bonded.getAdapter().getItem(0));
        shadowOf(bonded).performItemClick(0);
        // Picking a row writes the address onto the address button, and the connect tap then uses
        // it.
        assertEquals("00:11:22:33:44:55", ((TextView) page.findViewById(R.id.button2)).getText().toString());

        page.findViewById(R.id.button3).performClick();
        waitFor(() -> PortSelectFra.isConnected);
        assertEquals(main.getString(R.string.disconnect), connectButton());
    }

    @Test
    public void usbListsTheAttachedDevicesAndConnectsOne() {
        // Endpoint address 0x01 has bit 7 clear, which USB defines as host-to-device, so this is a
        // bulk OUT endpoint.
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[]{out});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[]{printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, "Maker", "Printer",
                "1.0", new UsbConfiguration[]{config}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        // The second argument grants the app permission for the device, so no permission prompt
        // stands between picking it and connecting.
        shadowOf((UsbManager) main.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

        page.findViewById(R.id.btnUSB).performClick();
        page.findViewById(R.id.button2).performClick();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        shadowOf(devices).performItemClick(0);
        // The picked row stores the device's path, not its name, in the static field.
        assertEquals("/dev/bus/usb/001/002", PortSelectFra.usbDev);

        page.findViewById(R.id.button3).performClick();
        waitFor(() -> PortSelectFra.isConnected);
        assertTrue(connectButton().equals(main.getString(R.string.disconnect)));
    }
}
