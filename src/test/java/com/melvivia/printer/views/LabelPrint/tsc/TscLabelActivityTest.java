/*
 * Drives the free-text label screen. The label's height sets how many editable rows its ListView
 * gets. Each row's text, alignment spinner and double-size box turn into one TEXT command, and the
 * whole label is sent to a fake printer. The test checks the exact GBK text received and the
 * toast, and that pressing print with no connection only shows a message.
 */
package com.melvivia.printer.views.LabelPrint.tsc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.LabelPrint.LabelPrintActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import entity.TscSettings;
import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;

/** The free text label: one edited row per 40 dots of the label, printed as TEXT commands. */
@RunWith(RobolectricTestRunner.class)
public class TscLabelActivityTest {
    /**
     * Created only by the printing test; tearDown closes it when set.
     */
    private FakePrinter printer;

    @Before
    public void setUp() {
        // The label settings the editor (LabelPrintActivity.bindViews) holds: 40*30 mm, gap paper, 1 copy.
        LabelPrintActivity.tscSettings = new TscSettings();
    }

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        LabelPrintActivity.tscSettings = null;
        if (printer != null) {
            printer.close();
        }
    }

    /**
     * After setup(), idling the main looper lets the ListView lay out its rows, which edit() then
     * reaches as child views.
     */
    private static TscLabelActivity open() {
        TscLabelActivity screen = Robolectric.buildActivity(TscLabelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TscLabelActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * row is a child index, which matches the adapter position only because all six rows are laid
     * out at once; alignment 0 is left, 1 centre, 2 right, as the expected TEXT x values show.
     */
    private static void edit(ListView rows, int row, String text, int alignment, boolean doubleSize) {
        View item = rows.getChildAt(row);
        ((EditText) item.findViewById(R.id.tsc_label_item_text)).setText(text);
        ((Spinner) item.findViewById(R.id.tsc_label_item_alignment)).setSelection(alignment);
        ((CheckBox) item.findViewById(R.id.tsc_label_item_double)).setChecked(doubleSize);
        // Lets the row's listeners push the new text, alignment and size back before the next row
        // is edited or printed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The top bar's right button (its second child) prints. */
    private static void pressPrint(TscLabelActivity screen) {
        ((TopBar) screen.findViewById(R.id.topbar_label)).getChildAt(1).performClick();
    }

    @Test
    public void editedRowsArePrintedAsTextLines() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        TscLabelActivity screen = open();
        ListView rows = screen.findViewById(R.id.label_listview);
        // 30 mm * 8 dots / 40 dots a row.
        assertEquals(6, rows.getAdapter().getCount());
        // Centred double size: (40 * 8 - 2 chars * 12 * 2) / 2 = (320 - 48) / 2 = 136.
        edit(rows, 0, "Hi", 1, true);
        // Right aligned: 320 - 16 - 5 * 12 = 244; its y of 88 is 72 below the first row, because
        // that row is double height, while single rows sit 40 apart.
        edit(rows, 1, "Right", 2, false);
        // At most (40 * 8 - 16) / 12 = 25 characters a row.
        edit(rows, 2, "abcdefghijklmnopqrstuvwxyz", 0, false);

        pressPrint(screen);
        // Rows left empty are still sent as TEXT commands with "", each 40 dots below the one
        // before.
        String expected = "SIZE 40 mm,30 mm\r\nGAP 0 mm,0 mm\r\nCLS\r\n"
                + "TEXT 136,16,\"TSS24.BF2\",0,2,2,\"Hi\"\r\n"
                + "TEXT 244,88,\"TSS24.BF2\",0,1,1,\"Right\"\r\n"
                + "TEXT 8,128,\"TSS24.BF2\",0,1,1,\"abcdefghijklmnopqrstuvwxy\"\r\n"
                + "TEXT 8,168,\"TSS24.BF2\",0,1,1,\"\"\r\n"
                + "TEXT 8,208,\"TSS24.BF2\",0,1,1,\"\"\r\n"
                + "TEXT 8,248,\"TSS24.BF2\",0,1,1,\"\"\r\nPRINT 1\r\n";
        AppTestSupport.waitFor(() -> printer.received().length >= expected.length());
        // The bytes are decoded as GBK because that is the charset the label text is sent in; for
        // ASCII text both agree.
        assertEquals(expected, new String(printer.received(), Charset.forName("GBK")));
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Send Data Sucess!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPrinterIsSaid() {
        // No printer connected, so nothing is sent and only the disconnection toast appears.
        pressPrint(open());
        assertEquals("当前连接已断开,请重新连接打印机！", ShadowToast.getTextOfLatestToast());
    }
}
