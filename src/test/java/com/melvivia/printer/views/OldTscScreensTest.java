/*
 * Tests the TSC label screens by typing content, tapping print and comparing the exact GBK text a
 * local fake printer receives. The screens read their label settings from the static
 * PosPrintSelect.tscSettings, so setUp puts a fresh TscSettings there and tearDown clears it. The
 * settings test shows that choices made on the settings screen carry into a later template's SIZE,
 * BLINE and PRINT lines. print() reads only the bytes that arrive after its click, so several
 * labels can be checked in turn on one connection. Other tests cover where the template list
 * leads, the code dialogs, gallery and camera pictures, and the toasts for empty content or no
 * printer.
 */
package com.melvivia.printer.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The older copies of the TSC label screens (LabelPrint/tsc and LabelPrint/LabelBarcode are the
 * current ones). Nothing opens them; they read PosPrintSelect.tscSettings, which PosPrintSelect
 * makes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldTscScreensTest {
    /**
     * Expected labels are measured, and received bytes decoded, in GBK, so byte counts match what
     * the printer gets.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Every label starts with this header under default settings: a 40 x 30 mm size, a zero gap
     * and a cleared buffer.
     */
    private static final String HEAD = "SIZE 40 mm,30 mm\r\nGAP 0 mm,0 mm\r\nCLS\r\n";
    private FakePrinter printer;

    @Before
    public void setUp() {
        // The screens read this static directly, so each test needs a fresh object in place before
        // any screen is built.
        PosPrintSelect.tscSettings = new TscSettings();
    }

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        // The static is cleared so no screen in another test class sees settings left by these
        // tests.
        PosPrintSelect.tscSettings = null;
        if (printer != null) {
            printer.close();
        }
    }

    private void connect() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // Spinner selections and other posted setup take effect only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the picture, types the code's content in the dialog and confirms it. */
    private static void enterCode(Activity screen, int image, String content) {
        screen.findViewById(image).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_1)).setText(content);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the confirm lets the dialog's handler finish before the picture is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A drawable on the picture confirms the code was generated before printing.
        assertNotNull(((ImageView) screen.findViewById(image)).getDrawable());
    }

    /** Clicks the view and returns the text the printer received for it. */
    private String print(View button, String expected) throws Exception {
        // The test notes how many bytes were already received, so the returned slice covers only
        // this click's output.
        int before = printer.received().length;
        button.performClick();
        // The wait target is the GBK byte length of the expected text, for example 10 for
        // SELFTEST\r\n.
        int n = expected.getBytes(GBK).length;
        AppTestSupport.waitFor(() -> printer.received().length >= before + n);
        byte[] got = printer.received();
        // Everything after before is decoded, so any bytes sent beyond the expected text make the
        // equality check fail instead of being hidden.
        return new String(Arrays.copyOfRange(got, before, got.length), GBK);
    }

    @Test
    public void theTemplateListOpensTheCurrentTemplateScreens() {
        TscTemplateActivity list = open(TscTemplateActivity.class);
        ListView rows = list.findViewById(R.id.template_listview);
        Class<?>[] screens = {com.melvivia.printer.views.LabelPrint.tsc.TscTemp1Activity.class,
                com.melvivia.printer.views.LabelPrint.tsc.TscTemp2Activity.class,
                com.melvivia.printer.views.LabelPrint.LabelBarcode.class,
                com.melvivia.printer.views.LabelPrint.tsc.TscTemp4Activity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each row is clicked with a view the adapter builds, since the list has no laid-out
            // children to pass.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            // Row i must start the i-th class in screens: rows 0, 1 and 3 open tsc templates and
            // row 2 opens the barcode label.
            assertEquals(screens[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsChosenThereArePrintedWithAndTheSelfTestGoesOut() throws Exception {
        TscSettingActivity settings = open(TscSettingActivity.class);
        Spinner size = settings.findViewById(R.id.spinner_labelsize);
        // A fresh TscSettings starts with a size of 40*30.
        assertEquals("40*30", size.getSelectedItem());
        settings.findViewById(R.id.btn_selfTest).performClick();
        // The self-test button checks for a connection first.
        assertEquals("打印机未连接！", ShadowToast.getTextOfLatestToast());

        // Size item 4 is 60*40 and gap item 1 turns the gap off, as the asserts below show. The
        // looper is idled so the spinner listeners store these choices.
        size.setSelection(4);
        ((Spinner) settings.findViewById(R.id.jianxiID)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // m_set and n_set later appear as BLINE 2 mm,1 mm, and fenshuID appears as PRINT 2.
        type(settings, R.id.m_set, "2");
        type(settings, R.id.n_set, "1");
        type(settings, R.id.fenshuID, "2");
        assertEquals("60*40", PosPrintSelect.tscSettings.getLabelSize());
        assertFalse(PosPrintSelect.tscSettings.isGap());

        connect();
        // The self-test command is the whole output of that button.
        assertEquals("SELFTEST\r\n", print(settings.findViewById(R.id.btn_selfTest), "SELFTEST\r\n"));
        AppTestSupport.waitFor(() -> "数据发送成功".equals(ShadowToast.getTextOfLatestToast()));

        // The settings chosen above are still in the static, so this template prints a 60 x 40
        // label with a black-line gap and two copies.
        TscTemp1Activity temp1 = open(TscTemp1Activity.class);
        type(temp1, R.id.temp1_et1, "T");
        // Centred at double size on a 60 mm label: (480 - 24) / 2 = 228.
        String label = "SIZE 60 mm,40 mm\r\nBLINE 2 mm,1 mm\r\nCLS\r\nTEXT 228,16,\"TSS24.BF2\",0,2,2,\"T\"\r\n"
                + "TEXT 8,88,\"TSS24.BF2\",0,1,1,\"\"\r\nTEXT 8,128,\"TSS24.BF2\",0,1,1,\"\"\r\nPRINT 2\r\n";
        assertEquals(label, print(temp1.findViewById(R.id.temp1_btn), label));
    }

    @Test
    public void eachTemplatePrintsItsLabel() throws Exception {
        connect();
        TscTemp1Activity temp1 = open(TscTemp1Activity.class);
        type(temp1, R.id.temp1_et1, "Title");
        type(temp1, R.id.temp1_et2, "Line 2");
        type(temp1, R.id.temp1_et3, "Line 3");
        // Centring gives (320 - 5 * 24) / 2 = 100 for a five-character title on the 320-dot, 40 mm
        // label. Empty fields still print as empty TEXT lines.
        String label1 = HEAD + "TEXT 100,16,\"TSS24.BF2\",0,2,2,\"Title\"\r\n"
                + "TEXT 8,88,\"TSS24.BF2\",0,1,1,\"Line 2\"\r\nTEXT 8,128,\"TSS24.BF2\",0,1,1,\"Line 3\"\r\nPRINT 1\r\n";
        assertEquals(label1, print(temp1.findViewById(R.id.temp1_btn), label1));

        TscTemp2Activity temp2 = open(TscTemp2Activity.class);
        type(temp2, R.id.temp2_et1, "Box");
        enterCode(temp2, R.id.temp2_imageView, "QR-1");
        // Box is centred at (320 - 3 * 24) / 2 = 124, and the dialog's content becomes the QRCODE
        // data.
        String label2 = HEAD + "TEXT 124,16,\"TSS24.BF2\",0,2,2,\"Box\"\r\nQRCODE 100,96,H,4,A,0,\"QR-1\"\r\nPRINT 1\r\n";
        assertEquals(label2, print(temp2.findViewById(R.id.temp2_btn), label2));

        TscTemp4Activity temp4 = open(TscTemp4Activity.class);
        // The title takes at most 40 * 8 / 24 / 2 = 6 characters.
        type(temp4, R.id.temp4_et1, "Title 4 cut");
        type(temp4, R.id.temp4_et2, "a");
        // The six kept characters include the trailing space, so the title centres at (320 - 6 *
        // 24) / 2 = 88.
        String label4 = HEAD + "TEXT 88,16,\"TSS24.BF2\",0,2,2,\"Title \"\r\nTEXT 8,88,\"TSS24.BF2\",0,1,1,\"a\"\r\n"
                + "TEXT 8,128,\"TSS24.BF2\",0,1,1,\"\"\r\nTEXT 8,168,\"TSS24.BF2\",0,1,1,\"\"\r\n"
                + "TEXT 8,208,\"TSS24.BF2\",0,1,1,\"\"\r\nPRINT 1\r\n";
        assertEquals(label4, print(temp4.findViewById(R.id.temp4_btn), label4));

        LabelBarcode barcode = open(LabelBarcode.class);
        type(barcode, R.id.temp3_et2, "Name");
        type(barcode, R.id.temp3_et3, "Price");
        enterCode(barcode, R.id.temp3_imageView, "12345");
        // Both texts sit at the fixed x of 10, and the code's content goes into a CODE 128 BARCODE
        // line.
        String label3 = HEAD + "TEXT 10,18,\"TSS24.BF2\",0,1,1,\"Name\"\r\nTEXT 10,78,\"TSS24.BF2\",0,1,1,\"Price\"\r\n"
                + "BARCODE 100,120,\"128\",100,1,0,2,6,\"12345\"\r\nPRINT 1\r\n";
        assertEquals(label3, print(barcode.findViewById(R.id.temp3_btn), label3));
    }

    @Test
    public void theTwoDimensionalCodeLabelPrintsTheChosenSymbology() throws Exception {
        connect();
        LabelQRCode screen = open(LabelQRCode.class);
        type(screen, R.id.editText_d2, "PDF-1");
        ((Spinner) screen.findViewById(R.id.spinner_d2code)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.button_ok_d2).performClick();
        // Generating must show a preview before printing.
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView3)).getDrawable());
        // This label's header has SIZE and GAP but no CLS, so HEAD is not used here.
        String label = "SIZE 40 mm,30 mm\r\nGAP 0 mm,0 mm\r\nPDF417 80,20,400,200,0,E3,\"PDF-1\"\r\nPRINT 1\r\n";
        assertEquals(label, print(screen.findViewById(R.id.button_d2code_print), label));
    }

    @Test
    public void theTextLabelPrintsItsRows() throws Exception {
        connect();
        TscLabelActivity screen = open(TscLabelActivity.class);
        ListView rows = screen.findViewById(R.id.label_listview);
        View first = rows.getChildAt(0);
        ((EditText) first.findViewById(R.id.tsc_label_item_text)).setText("Hi");
        ((Spinner) first.findViewById(R.id.tsc_label_item_alignment)).setSelection(1);
        ((CheckBox) first.findViewById(R.id.tsc_label_item_double)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Alignment item 1 with double size centres Hi at (320 - 2 * 24) / 2 = 136.
        StringBuilder label = new StringBuilder(HEAD + "TEXT 136,16,\"TSS24.BF2\",0,2,2,\"Hi\"\r\n");
        // The other five rows print empty at y 88, 128, 168, 208 and 248, 40 dots apart, so the
        // list holds six rows.
        for (int y = 88; y <= 248; y += 40) {
            label.append("TEXT 8,").append(y).append(",\"TSS24.BF2\",0,1,1,\"\"\r\n");
        }
        label.append("PRINT 1\r\n");
        // The top bar's right button (its second child) prints.
        View printButton = ((TopBar) screen.findViewById(R.id.topbar_label)).getChildAt(1);
        assertEquals(label.toString(), print(printButton, label.toString()));
    }

    @Test
    public void theImageLabelPrintsAGalleryPicture() throws Exception {
        TscImageActivity screen = open(TscImageActivity.class);
        screen.findViewById(R.id.button_iamge_print).performClick();
        // Printing with no picture chosen shows the empty-content toast.
        assertEquals("打印内容不能为空！", ShadowToast.getTextOfLatestToast());

        // A 16 x 2 dark grey picture: under the threshold, so every dot prints (0 bits).
        Bitmap grey = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(100, 100, 100));
        File file = new File(screen.getCacheDir(), "grey.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture is served from a registered content Uri, so the screen reads it through the
        // content resolver as it would a gallery result.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        screen.findViewById(R.id.button_tuku).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Answering the gallery request with that Uri loads the grey picture.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        screen.findViewById(R.id.button_iamge_print).performClick();
        // With a picture but no printer, the screen asks for a connection.
        assertEquals("请连接打印机！", ShadowToast.getTextOfLatestToast());

        connect();
        // A picture 16 dots wide needs 2 bytes per row, and with 2 rows the data is four bytes.
        // All four are zero because every dot is dark, and each \0 is a single NUL byte in GBK.
        String label = HEAD + "BITMAP 10,10,2,2,0,\0\0\0\0\r\nPRINT 1\r\n";
        assertEquals(label, print(screen.findViewById(R.id.button_iamge_print), label));
    }

    @Test
    public void theImageLabelReadsTheCameraPictureWhenTheAnswerHasNoThumbnail() throws Exception {
        AppTestSupport.forgetFileProviderRoots();
        TscImageActivity screen = open(TscImageActivity.class);
        // The camera button starts a capture request, which is answered below.
        screen.findViewById(R.id.button_carmer).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        File photo = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer Intent is empty, so any picture the screen shows must come from the pic.jpg
        // written above.
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(((ImageView) screen.findViewById(R.id.imageView_image)).getDrawable());
    }

    @Test
    public void emptyContentOrNoPrinterIsSaid() {
        TscTemp1Activity temp1 = open(TscTemp1Activity.class);
        // With no content and no printer, template 1 reports the lost connection.
        temp1.findViewById(R.id.temp1_btn).performClick();
        assertEquals("当前连接已断开,请重新连接打印机！", ShadowToast.getTextOfLatestToast());

        TscTemp2Activity temp2 = open(TscTemp2Activity.class);
        temp2.findViewById(R.id.temp2_btn).performClick();
        // The other screens check content first, each with its own wording of the empty-content
        // toast.
        assertEquals("打印内容不能为空！", ShadowToast.getTextOfLatestToast());

        LabelBarcode barcode = open(LabelBarcode.class);
        barcode.findViewById(R.id.temp3_btn).performClick();
        assertEquals("打印内容不能为空", ShadowToast.getTextOfLatestToast());

        LabelQRCode qr = open(LabelQRCode.class);
        qr.findViewById(R.id.button_d2code_print).performClick();
        assertEquals("打印内容不能为空！", ShadowToast.getTextOfLatestToast());
        // Once text is present, the 2D label moves on to the connection check.
        type(qr, R.id.editText_d2, "x");
        qr.findViewById(R.id.button_d2code_print).performClick();
        assertEquals("请连接打印机！", ShadowToast.getTextOfLatestToast());
    }
}
