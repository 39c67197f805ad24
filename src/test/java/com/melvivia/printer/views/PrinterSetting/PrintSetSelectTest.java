/*
 * Checks the "more printer settings" menu and the five screens its rows open. The open helper
 * builds the menu, clicks a row and builds the screen from the intent the row sent. Setting tests
 * use press to compare only the bytes that arrive at a connected FakePrinter after one button
 * click against a hand-built frame. Other tests check the connect-first toasts and the refusal of
 * empty numbers. The paper size test saves settings to a file under Config.RootFilePath and reads
 * them back into a new screen. connect and tearDown set and clear the shared
 * PortSelectFra.isConnected flag.
 */
package com.melvivia.printer.views.PrinterSetting;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.oss.app.Config;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** "More printer settings" (tab row 8) and the five screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class PrintSetSelectTest {
    private FakePrinter printer;

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    private void connect() throws Exception {
        // Both the printer and the static flag must be in place before a screen's button is
        // clicked.
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
    }

    /** Opens the screen of a row of the menu, from the intent the row sends. */
    private static Activity open(int row) {
        Activity menu = Robolectric.buildActivity(PrintSetSelect.class,
                new Intent(RuntimeEnvironment.getApplication(), PrintSetSelect.class)).setup().get();
        ListView list = menu.findViewById(R.id.list_wifiset);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        try {
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Runs the main-thread work queued while the screen was built, so field values loaded
            // at start are in place before the test reads or changes them.
            shadowOf(Looper.getMainLooper()).idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the byte count before the click and returns only the bytes after it, waiting up to
     * 3000 ms for n more, so earlier frames are left out of the comparison.
     */
    private byte[] press(Activity screen, int button, int n) throws Exception {
        int before = printer.received().length;
        screen.findViewById(button).performClick();
        byte[] got = printer.awaitBytes(before + n, 3000);
        return Arrays.copyOfRange(got, before, got.length);
    }

    @Test
    public void theRowsOpenTheirScreens() {
        Class<?>[] screens = {basicSet.class, DIPset.class, BlackLabel.class, PaperSizeSetActivity.class, zm02_SetActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Rows 0 to 4 must build exactly these classes, in this order.
            assertEquals(screens[i], open(i).getClass());
        }
    }

    @Test
    public void basicSetSendsDensityAndSpeed() throws Exception {
        connect();
        Activity basic = open(0);
        ((Spinner) basic.findViewById(R.id.spinner_density)).setSelection(5);
        ((Spinner) basic.findViewById(R.id.spinner_speed)).setSelection(3);
        // Two 7-byte frames; the test expects density position 5 to go out as 2 and speed position
        // 3 to go out as 4.
        assertArrayEquals(new byte[]{0x1d, 0x28, 0x4b, 0x02, 0x00, 0x31, 2, 0x1d, 0x28, 0x4b, 0x02, 0x00, 0x32, 4},
                press(basic, R.id.btn_basic_set, 14));
        waitFor(() -> basic.getString(R.string.SetSuccess).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dipSetSendsTheSwitchesAndBaudRate() throws Exception {
        connect();
        Activity dip = open(1);
        ((Switch) dip.findViewById(R.id.dip80_sw2)).setChecked(false);
        ((Switch) dip.findViewById(R.id.dip80_sw6)).setChecked(true);
        ((Spinner) dip.findViewById(R.id.spinner_baudrate)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The fifth byte is the one-byte flag value formed from the two switch changes and baud
        // position 2, as the OR expression spells out, followed by a 0.
        assertArrayEquals(new byte[]{0x1f, 0x1b, 0x1f, (byte) 0xbf, (byte) (0xc0 | 0x20 | 0x02), 0x00},
                press(dip, R.id.btn_dip_set, 6));
        waitFor(() -> "此指令发送后，会导致打印机重启，请重连打印机！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dipSetSendsSwitch1() throws Exception {
        connect();
        Activity dip = open(1);
        ((Switch) dip.findViewById(R.id.dip80_sw1)).setChecked(true);
        ((Spinner) dip.findViewById(R.id.spinner_baudrate)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // With switch 1 on and baud position 1, the flag byte is just 0x01.
        assertArrayEquals(new byte[]{0x1f, 0x1b, 0x1f, (byte) 0xbf, 0x01, 0x00}, press(dip, R.id.btn_dip_set, 6));
    }

    @Test
    public void blackLabelSendsBothPositionsAndRefusesAWrongNumber() throws Exception {
        connect();
        Activity black = open(2);
        ((EditText) black.findViewById(R.id.et_print_offset)).setText("300");
        ((EditText) black.findViewById(R.id.et_cut_offset)).setText("-8");
        // 300 is 0x012C, so it goes out low byte first as 44, 1; -8 goes out as 8, 0. Each
        // position is a 9-byte frame, 18 bytes in all.
        assertArrayEquals(new byte[]{0x1d, 0x28, 0x46, 0x04, 0x00, 1, 0x30, 44, 1, 0x1d, 0x28, 0x46, 0x04, 0x00, 2, 0x31, 8, 0},
                press(black, R.id.btn_black_label_set, 18));

        ((EditText) black.findViewById(R.id.et_cut_offset)).setText("");
        // An empty cut offset must be refused before anything is sent.
        black.findViewById(R.id.btn_black_label_set).performClick();
        waitFor(() -> black.getString(R.string.SetFailed).equals(ShadowToast.getTextOfLatestToast()));
        // Still exactly the 18 bytes from the first click: the failed click sent nothing.
        assertEquals(18, printer.received().length);
    }

    @Test
    public void theSettingScreensAskForAPrinterFirst() {
        // Each pair holds a menu row and the button on the screen that row opens; DIP is checked
        // apart, since its toast is a literal string, not a resource.
        int[][] buttons = {{0, R.id.btn_basic_set}, {2, R.id.btn_black_label_set}};
        for (int[] b : buttons) {
            ShadowToast.reset();
            Activity screen = open(b[0]);
            screen.findViewById(b[1]).performClick();
            assertEquals(screen.getString(R.string.plsConPrinter), ShadowToast.getTextOfLatestToast());
        }
        Activity dip = open(1);
        dip.findViewById(R.id.btn_dip_set).performClick();
        assertEquals("请连接打印机！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paperSizeIsSavedAndShownAgain() {
        // The settings file is written under this root, so it must point at a folder inside the
        // test app's storage.
        Config.RootFilePath = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParent();
        Activity paper = open(3);
        ((EditText) paper.findViewById(R.id.paperWidth)).setText("72");
        ((EditText) paper.findViewById(R.id.paperHeight)).setText("200");
        ((EditText) paper.findViewById(R.id.actualWidth)).setText("64");
        ((Spinner) paper.findViewById(R.id.spinner_cutopt)).setSelection(2);
        paper.findViewById(R.id.btn_h).performClick();
        assertEquals(paper.getString(R.string.SetSuccess), ShadowToast.getTextOfLatestToast());
        // The file path is the root plus a fixed subpath, so this check confirms the save actually
        // reached storage.
        assertEquals(true, new File(Config.RootFilePath + "/melvivia/thermalSettings/thermalSettings").isFile());

        // A new screen must show the saved values, which proves they are read back from the file.
        Activity again = open(3);
        assertEquals("72", ((EditText) again.findViewById(R.id.paperWidth)).getText().toString());
        assertEquals("200", ((EditText) again.findViewById(R.id.paperHeight)).getText().toString());
        assertEquals("64", ((EditText) again.findViewById(R.id.actualWidth)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_cutopt)).getSelectedItemPosition());
    }

    @Test
    public void paperSizeAndCodePageRefuseAnEmptyNumber() throws Exception {
        connect();
        Activity paper = open(3);
        ((EditText) paper.findViewById(R.id.actualWidth)).setText("");
        paper.findViewById(R.id.btn_h).performClick();
        assertEquals(paper.getString(R.string.SetFailed), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Activity zm02 = open(4);
        ((EditText) zm02.findViewById(R.id.et_codepage)).setText("");
        zm02.findViewById(R.id.btn_setcodepage).performClick();
        // Both screens use the same SetFailed resource, so the first screen's getString gives the
        // right text.
        assertEquals(paper.getString(R.string.SetFailed), ShadowToast.getTextOfLatestToast());
        // Sends run off the UI thread, so the test waits before checking that neither refused
        // click sent bytes.
        Thread.sleep(300);
        assertEquals(0, printer.received().length);
    }

    @Test
    public void zm02SetsAndPrintsTheCodePage() throws Exception {
        connect();
        Activity zm02 = open(4);
        ((EditText) zm02.findViewById(R.id.et_codepage)).setText("17");
        // Code page 17 goes out as a single byte after the 4-byte head.
        assertArrayEquals(new byte[]{0x1f, 0x1b, 0x1f, (byte) 0xff, 17}, press(zm02, R.id.btn_setcodepage, 5));

        // The code page print's command bytes are blank in this commit: the 256 characters go out twice.
        byte[] table = press(zm02, R.id.btn_printcodepage, 512);
        assertEquals(512, table.length);
        // The first copy of the table ends at 0xff in index 255, and index 256 starts the second
        // copy at 0.
        assertEquals((byte) 0xff, table[255]);
        assertEquals(0, table[256]);

        // There is no ZM02.bin firmware in the app's assets, so the update sends nothing.
        zm02.findViewById(R.id.btn_update).performClick();
        Thread.sleep(300);
        // 5 bytes from the code page frame plus 512 from the table make 517, so the update button
        // added nothing.
        assertEquals(517, printer.received().length);
    }
}
