/*
 * Opens each of the four screens listed by the TSC template list, fills them in and checks the
 * exact TSPL text each sends to one shared fake printer. Screens with a QR code or barcode take
 * their content from a dialog opened by tapping the picture. print() separates each screen's
 * output by remembering how many bytes had already arrived. A second test checks what each screen
 * says, and that nothing is sent, when content or the printer is missing.
 */
package com.melvivia.printer.views.LabelPrint.tsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.LabelPrint.LabelBarcode;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.Arrays;

/** The TSC template list and its four template screens, each printing its TSPL. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TscTemplateActivityTest {
    /**
     * Only eachTemplatePrintsItsLabel connects one; all four templates write to it in turn.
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

    /** Opens the template list, taps a row and opens the screen it starts. */
    private static Activity openTemplate(int row, Class<?> expected) {
        // Robolectric records started activities but does not launch them. The list is built here,
        // one row is clicked, the started intent is checked against the expected class, and then
        // that screen is built from the same intent.
        Activity list = Robolectric.buildActivity(TscTemplateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TscTemplateActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.template_listview);
        // Four rows, one per template screen, in the order the tests open them.
        assertEquals(4, rows.getAdapter().getCount());
        // The row's view is fetched from the adapter so the click carries a real view along with
        // its position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the picture, types the code's content in the dialog and confirms it. */
    private static void enterCode(Activity screen, int image, String content) {
        // Tapping the picture opens a dialog for the code's content; the newest AlertDialog is
        // that one.
        screen.findViewById(image).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_1)).setText(content);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A drawable on the picture shows the code was generated from the content.
        assertNotNull(((ImageView) screen.findViewById(image)).getDrawable());
    }

    /** Presses the button and returns the TSPL text the printer received for it. */
    private String print(Activity screen, int button, String expected) throws Exception {
        // The printer keeps all bytes from earlier templates, so only the bytes after this offset
        // belong to this print.
        int before = printer.received().length;
        // Clears the previous template's toast, so the wait below sees this print's toast only.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // The wait counts GBK bytes, not characters, because that is what the printer receives.
        int n = expected.getBytes(Charset.forName("GBK")).length;
        AppTestSupport.waitFor(() -> printer.received().length >= before + n);
        byte[] got = printer.received();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Send Data Sucess!", ShadowToast.getTextOfLatestToast());
        return new String(Arrays.copyOfRange(got, before, got.length), Charset.forName("GBK"));
    }

    @Test
    public void eachTemplatePrintsItsLabel() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        String head = "SIZE 40 mm,30 mm\r\nGAP 0 mm,0 mm\r\nCLS\r\n";

        Activity temp1 = openTemplate(0, TscTemp1Activity.class);
        type(temp1, R.id.temp1_et1, "Title");
        type(temp1, R.id.temp1_et2, "Line 2");
        type(temp1, R.id.temp1_et3, "Line 3");
        // A centred double-size title ((320 - 5 * 12 * 2) / 2 = 100), then two rows 40 dots apart.
        String label1 = head + "TEXT 100,16,\"TSS24.BF2\",0,2,2,\"Title\"\r\n"
                + "TEXT 8,88,\"TSS24.BF2\",0,1,1,\"Line 2\"\r\n"
                + "TEXT 8,128,\"TSS24.BF2\",0,1,1,\"Line 3\"\r\nPRINT 1\r\n";
        assertEquals(label1, print(temp1, R.id.temp1_btn, label1));

        Activity temp2 = openTemplate(1, TscTemp2Activity.class);
        type(temp2, R.id.temp2_et1, "Box");
        enterCode(temp2, R.id.temp2_imageView, "QR-1");
        // "Box" centred at double size: (320 - 3 * 12 * 2) / 2 = (320 - 72) / 2 = 124; the QR
        // code's position does not depend on the title.
        String label2 = head + "TEXT 124,16,\"TSS24.BF2\",0,2,2,\"Box\"\r\n"
                + "QRCODE 100,96,H,4,A,0,\"QR-1\"\r\nPRINT 1\r\n";
        assertEquals(label2, print(temp2, R.id.temp2_btn, label2));

        Activity barcode = openTemplate(2, LabelBarcode.class);
        type(barcode, R.id.temp3_et2, "Name");
        type(barcode, R.id.temp3_et3, "Price");
        enterCode(barcode, R.id.temp3_imageView, "12345");
        // The barcode template places its text and barcode at fixed positions, whatever the
        // lengths of the texts.
        String label3 = head + "TEXT 10,18,\"TSS24.BF2\",0,1,1,\"Name\"\r\n"
                + "TEXT 10,78,\"TSS24.BF2\",0,1,1,\"Price\"\r\n"
                + "BARCODE 100,120,\"128\",100,1,0,2,6,\"12345\"\r\nPRINT 1\r\n";
        assertEquals(label3, print(barcode, R.id.temp3_btn, label3));

        Activity temp4 = openTemplate(3, TscTemp4Activity.class);
        // The title takes at most 40 * 8 / 24 / 2 = 6 characters, the lines 13.
        type(temp4, R.id.temp4_et1, "Title 4 cut");
        type(temp4, R.id.temp4_et2, "a");
        type(temp4, R.id.temp4_et3, "b");
        type(temp4, R.id.temp4_et4, "c");
        type(temp4, R.id.temp4_et5, "d");
        String label4 = head + "TEXT 88,16,\"TSS24.BF2\",0,2,2,\"Title \"\r\n"
                + "TEXT 8,88,\"TSS24.BF2\",0,1,1,\"a\"\r\nTEXT 8,128,\"TSS24.BF2\",0,1,1,\"b\"\r\n"
                + "TEXT 8,168,\"TSS24.BF2\",0,1,1,\"c\"\r\nTEXT 8,208,\"TSS24.BF2\",0,1,1,\"d\"\r\nPRINT 1\r\n";
        assertEquals(label4, print(temp4, R.id.temp4_btn, label4));
    }

    @Test
    public void emptyContentOrNoPrinterIsSaidAndNothingIsSent() {
        // With fields empty and no printer, template 1 reports the lost connection.
        Activity temp1 = openTemplate(0, TscTemp1Activity.class);
        temp1.findViewById(R.id.temp1_btn).performClick();
        assertEquals("当前连接已断开,请重新连接打印机！", ShadowToast.getTextOfLatestToast());

        Activity temp2 = openTemplate(1, TscTemp2Activity.class);
        type(temp2, R.id.temp2_et1, "Box");
        // Template 2 checks for a code before the connection, so the missing QR content is
        // reported first.
        temp2.findViewById(R.id.temp2_btn).performClick();
        assertEquals(temp2.getString(R.string.contentNull), ShadowToast.getTextOfLatestToast());
        enterCode(temp2, R.id.temp2_imageView, "QR-1");
        temp2.findViewById(R.id.temp2_btn).performClick();
        assertEquals("当前连接已断开,请重新连接打印机！", ShadowToast.getTextOfLatestToast());

        Activity barcode = openTemplate(2, LabelBarcode.class);
        type(barcode, R.id.temp3_et2, "Name");
        type(barcode, R.id.temp3_et3, "Price");
        barcode.findViewById(R.id.temp3_btn).performClick();
        // The barcode screen uses its own message for missing content.
        assertEquals("打印内容不能为空", ShadowToast.getTextOfLatestToast());
        enterCode(barcode, R.id.temp3_imageView, "12345");
        barcode.findViewById(R.id.temp3_btn).performClick();
        // The barcode screen's disconnection message is worded differently from the other
        // templates'.
        assertEquals("当前连接已断开，请重连打印机！", ShadowToast.getTextOfLatestToast());

        // Template 4 says nothing when no printer is connected.
        ShadowToast.reset();
        Activity temp4 = openTemplate(3, TscTemp4Activity.class);
        temp4.findViewById(R.id.temp4_btn).performClick();
        // No toast at all from template 4, so the count rather than the text is checked.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
