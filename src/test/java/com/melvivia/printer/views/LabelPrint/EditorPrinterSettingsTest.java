/*
 * Drives the label editor's printer-settings screen under Robolectric with a FakePrinter. The
 * tests check three things: values chosen on that screen land in the static
 * LabelPrintActivity.tscSettings and shape the header of the next print, the screen opens on the
 * label's own size, and the self test is refused without a connection. Each test first makes the
 * editor through EditorScreens.newLabel, which clears PortSelectFra.isConnected. The settings
 * screen is then built from the Intent that the editor's btn5 started.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.newLabel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.LabelPrint.tsc.TscSettingActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Job 4: the editor's printer settings (btn5) and the values printing takes from them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorPrinterSettingsTest {
    /**
     * Only the first test sets this, so it stays null in the others, hence the null check on
     * teardown.
     */
    private FakePrinter printer;

    @After
    public void tearDown() {
        // isConnected is static and outlives the test, so it is cleared for whatever runs next.
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void sizeAndBlackMarkChosenThereArePrintedWithAndTheSelfTestGoesOut() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        LabelPrintActivity editor = newLabel("40", "30");
        // This is set after newLabel because opening the editor clears it, and both the self test
        // and the print are expected to reach the printer.
        PortSelectFra.isConnected = true;
        editor.findViewById(R.id.btn5).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(TscSettingActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<TscSettingActivity> settings = Robolectric.buildActivity(TscSettingActivity.class, open).setup();
        TscSettingActivity screen = settings.get();
        // Runs what the screen posted during setup before the spinners are changed.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.spinner_labelsize)).setSelection(4);
        ((Spinner) screen.findViewById(R.id.jianxiID)).setSelection(1);
        // A Spinner applies setSelection at its next layout, which runs from the main looper, so
        // the looper is idled before tscSettings is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.m_set)).setText("2");
        ((EditText) screen.findViewById(R.id.n_set)).setText("1");
        ((EditText) screen.findViewById(R.id.fenshuID)).setText("3");
        // Here spinner entry 4 reads "60*40" and the gap spinner's entry 1 turns the gap off. The
        // copies typed as "3" are read back as rep 3.
        assertEquals("60*40", LabelPrintActivity.tscSettings.getLabelSize());
        assertFalse(LabelPrintActivity.tscSettings.isGap());
        assertEquals(3, LabelPrintActivity.tscSettings.getRep());

        screen.findViewById(R.id.btn_selfTest).performClick();
        byte[] selfTest = "SELFTEST\r\n".getBytes(StandardCharsets.US_ASCII);
        // The self test's ten ASCII bytes must arrive before anything else.
        assertEquals("SELFTEST\r\n", new String(printer.awaitBytes(selfTest.length, 5000), StandardCharsets.US_ASCII));
        waitFor(() -> "数据发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The settings screen is taken down before printing from the editor.
        settings.pause().stop().destroy();

        EditorPrintTest.print(editor);
        byte[] head = ("SIZE 60 mm,40 mm\r\nBLINE 2 mm,1 mm\r\nCLS\r\n").getBytes(StandardCharsets.US_ASCII);
        // The printer still holds the self test, so the wait is for 10 + 40 = 50 bytes and the
        // header is compared from offset 10. It is SIZE from the 60*40 choice, then BLINE from m 2
        // and n 1 since the gap is off, then CLS.
        byte[] got = printer.awaitBytes(selfTest.length + head.length, 5000);
        assertEquals(new String(head, StandardCharsets.US_ASCII),
                new String(got, selfTest.length, head.length, StandardCharsets.US_ASCII));
    }

    @Test
    public void theSettingsOpenOnTheLabelsSize() {
        // With a 60 x 40 label, the settings screen must preselect the matching spinner entry and
        // also store it.
        LabelPrintActivity editor = newLabel("60", "40");
        editor.findViewById(R.id.btn5).performClick();
        TscSettingActivity screen = Robolectric.buildActivity(TscSettingActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60*40", ((Spinner) screen.findViewById(R.id.spinner_labelsize)).getSelectedItem());
        assertEquals("60*40", LabelPrintActivity.tscSettings.getLabelSize());
    }

    @Test
    public void theSelfTestNeedsAConnectedPrinter() {
        LabelPrintActivity editor = newLabel("40", "30");
        editor.findViewById(R.id.btn5).performClick();
        TscSettingActivity screen = Robolectric.buildActivity(TscSettingActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();

        // No printer is connected here, because newLabel cleared the flag, so the click shows the
        // not-connected toast.
        screen.findViewById(R.id.btn_selfTest).performClick();
        assertEquals("打印机未连接！", ShadowToast.getTextOfLatestToast());
    }
}
