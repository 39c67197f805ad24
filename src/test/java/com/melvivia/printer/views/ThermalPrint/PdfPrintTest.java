/*
 * Tests the PDF screen: choosing a file, paging through it, and printing one page or all pages as
 * ESC/POS raster images or, with the pdfToText switch on, as the PDF's text drawn into a picture.
 * Pages are rendered by the ShadowJvmPdfRenderer shadows set on the class, and TestPdf writes
 * small PDFs with one text line per page. choose drives the file chooser activity and feeds its
 * result back to the screen; FilePrintTest reuses it. black counts set bits in raster bytes to
 * show that something was drawn.
 */
package com.melvivia.printer.views.ThermalPrint;

import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.hex;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.PrinterSetting.PaperSizeSetActivity;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Menu row 6: PDF printing. Android's PdfRenderer cannot open a PDF under Robolectric (its
 * constructor fails: no native PDF library), so the pages are drawn by ShadowJvmPdfRenderer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowJvmPdfRenderer.class, ShadowJvmPdfRenderer.ShadowPage.class})
public class PdfPrintTest {
    // A 200 x 100 pt page is drawn 400 x 200 px, then scaled to the paper: 576 dots (72 bytes a row) x 288 rows.
    private static final int PAGE_576 = 2 + 8 + 72 * 288;
    // Created only by tests that print; tearDown closes it when set.
    private FakePrinter printer;

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void aChosenPdfIsPagedThroughAndPrintedPageByPage() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        PdfPrintActivity screen = openFromMenu(PdfPrintActivity.class);
        // Two pages, "Page 1" and "Page 2", so the page label reads n/2.
        choose(screen, TestPdf.write(new File(Environment.getExternalStorageDirectory(), "Download/menu.pdf"), "Page 1", "Page 2"));
        TextView page = screen.findViewById(R.id.tv_showpage);
        assertEquals("1/2", page.getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.iv_showpdf)).getDrawable());
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("2/2", page.getText().toString());
        screen.findViewById(R.id.btn_pre).performClick();
        assertEquals("1/2", page.getText().toString());

        screen.findViewById(R.id.btn_printthis).performClick();
        // PAGE_576 = 2 (ESC @) + 8 (GS v 0 header) + 72 × 288 = 20 746 bytes, exactly one page.
        byte[] got = printer.awaitBytes(PAGE_576, 5000);
        assertEquals(PAGE_576, got.length);
        // ESC @, then GS v 0 in mode 0, width 0x0048 = 72 bytes and height 0x0120 = 288 rows, each
        // low byte first.
        assertEquals("1B 40 1D 76 30 00 48 00 20 01", hex(Arrays.copyOf(got, 10)));
        // The raster starts at byte 10; more than 100 black dots means the page text was drawn,
        // not a blank image.
        assertTrue("the page's text is drawn", black(got, 10, 72 * 288) > 100);

        // all pages: both, in order (the cut between them is withheld: an empty command)
        screen.findViewById(R.id.btn_printpdf).performClick();
        // Cumulative: the single page already sent plus both pages, 3 × 20 746 bytes with nothing
        // between them.
        got = printer.awaitBytes(3 * PAGE_576, 5000);
        assertEquals(3 * PAGE_576, got.length);
        // The image at offset 2 × PAGE_576 is the second page of the print-all run and carries the
        // same header.
        assertEquals("1B 40 1D 76 30 00 48 00 20 01", hex(Arrays.copyOfRange(got, 2 * PAGE_576, 2 * PAGE_576 + 10)));
    }

    @Test
    public void pdfToTextPrintsThePdfsTextAsAPicture() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        PdfPrintActivity screen = openFromMenu(PdfPrintActivity.class);
        choose(screen, TestPdf.write(new File(Environment.getExternalStorageDirectory(), "menu.pdf"), "Soup 4.50"));

        ((Switch) screen.findViewById(R.id.pdfToText)).setChecked(true);
        screen.findViewById(R.id.btn_printthis).performClick();

        // the text drawn 576 dots wide, as many rows as its lines take
        byte[] head = printer.awaitBytes(10, 5000);
        // The height depends on the text, so only the first 8 header bytes are fixed.
        assertEquals("1B 40 1D 76 30 00 48 00", hex(Arrays.copyOf(head, 8)));
        // Rows are read low byte first from header bytes 8 and 9: for example 0x20 and 0x01 give
        // 32 + 256 = 288.
        int rows = (head[8] & 0xFF) + (head[9] & 0xFF) * 256;
        byte[] got = printer.awaitBytes(10 + 72 * rows, 5000);
        assertEquals(10 + 72 * rows, got.length);
        // The raster after the 10-byte header must hold more than 20 black dots.
        assertTrue("the text is drawn", black(got, 10, 72 * rows) > 20);

        // all pages of a two-page PDF: its text once
        choose(screen, TestPdf.write(new File(Environment.getExternalStorageDirectory(), "two.pdf"), "Soup 4.50", "Tea 1.50"));
        // Everything received so far; the next job's header starts at this offset.
        int before = got.length;
        screen.findViewById(R.id.btn_printpdf).performClick();
        head = printer.awaitBytes(before + 10, 5000);
        // Size of the text job for the two-page PDF: 10 header bytes plus 72 bytes for each row
        // its header reports.
        int text = 10 + 72 * ((head[before + 8] & 0xFF) + (head[before + 9] & 0xFF) * 256);
        // Asking for twice that with a 1000 ms wait gets exactly one job, so the text of all pages
        // went out once, not once per page.
        assertEquals(before + text, printer.awaitBytes(before + 2 * text, 1000).length);
    }

    @Test
    public void printAllInTextModeBeforeAPdfIsChosenThrowsNothing() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        PdfPrintActivity screen = openFromMenu(PdfPrintActivity.class);
        ((Switch) screen.findViewById(R.id.pdfToText)).setChecked(true);
        // Collects exceptions from any thread that has no handler of its own, including threads
        // the click may start.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            screen.findViewById(R.id.btn_printpdf).performClick();
            // Gives work started by the click time to fail before the handler is restored.
            Thread.sleep(300);
        } finally {
            // Restored in finally so later tests keep the original handler even if the click
            // throws.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // List.of() equals any empty list, so this passes only if nothing was thrown.
        assertEquals(List.of(), thrown);
    }

    @Test
    public void thePaperWidthFromPaperSettingsScalesThePage() throws Exception {
        PdfPrintActivity screen = openFromMenu(PdfPrintActivity.class);
        // The paper settings screen is built from the intent this button starts; the 58 mm width
        // entered there is applied by btn_h before the PDF is chosen and printed.
        screen.findViewById(R.id.btn_setpdf_thermal).performClick();
        PaperSizeSetActivity settings = Robolectric.buildActivity(PaperSizeSetActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) settings.findViewById(R.id.paperWidth)).setText("58");
        ((EditText) settings.findViewById(R.id.paperHeight)).setText("100");
        ((EditText) settings.findViewById(R.id.actualWidth)).setText("58");
        settings.findViewById(R.id.btn_h).performClick();
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        choose(screen, TestPdf.write(new File(Environment.getExternalStorageDirectory(), "menu.pdf"), "Page 1"));

        screen.findViewById(R.id.btn_printthis).performClick();

        // 58 mm = 464 dots: the page becomes 464 x 232, a raster as wide as the paper (58 bytes)
        int length = 2 + 8 + 58 * 232;
        // 2 + 8 + 58 × 232 = 13 466 bytes.
        byte[] got = printer.awaitBytes(length, 5000);
        assertEquals(length, got.length);
        // Width byte 0x3A = 58, height 0x00E8 = 232 rows, which is 464 × 100 / 200.
        assertEquals("1B 40 1D 76 30 00 3A 00 E8 00", hex(Arrays.copyOf(got, 10)));
    }

    @Test
    public void withoutAPdfOrAPrinterNothingIsSent() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PdfPrintActivity screen = openFromMenu(PdfPrintActivity.class);
        PortSelectFra.isConnected = true;
        // A connected printer but no PDF: print and next must send nothing and not fail.
        screen.findViewById(R.id.btn_printthis).performClick();
        screen.findViewById(R.id.btn_next).performClick();

        // chooser left without a choice
        screen.findViewById(R.id.btn_choose_pdf_file).performClick();
        // Returns RESULT_CANCELED with no data to the screen, as backing out of the chooser would.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_showpage)).getText().toString());

        // Now a PDF but no connection: neither print button may send.
        PortSelectFra.isConnected = false;
        choose(screen, TestPdf.write(new File(Environment.getExternalStorageDirectory(), "menu.pdf"), "Page 1"));
        screen.findViewById(R.id.btn_printthis).performClick();
        screen.findViewById(R.id.btn_printpdf).performClick();
        // Allows any send work to start before the stream is checked.
        Thread.sleep(300);
        AppTestSupport.waitFor(() -> true);
        assertEquals(0, printer.received().length);
    }

    @Test
    public void aPdfSharedByAnotherAppOpens() throws Exception {
        AppTestSupport.forgetFileProviderRoots();
        File pdf = TestPdf.write(new File(Environment.getExternalStorageDirectory(), "Download/shared.pdf"), "Page 1");
        // ACTION_SEND carries the file as an EXTRA_STREAM content URI, unlike the ACTION_VIEW data
        // used in FilePrintTest.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.melvivia.printer.fileprovider", pdf));
        List<ResolveInfo> takers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0);
        // The manifest must offer PdfPrintActivity as the first taker of a shared PDF.
        assertEquals(PdfPrintActivity.class.getName(), takers.get(0).activityInfo.name);

        PdfPrintActivity screen = Robolectric.buildActivity(PdfPrintActivity.class, share).setup().get();

        // "1/1" shows that the shared content was opened and its single page rendered.
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.tv_showpage)).getText().toString());
    }

    @Test
    public void theChooserListsOnlyFilesOfTheAskedType() throws Exception {
        TestPdf.write(new File(Environment.getExternalStorageDirectory(), "a/b.pdf"), "x");
        new File(Environment.getExternalStorageDirectory(), "a/c.txt").createNewFile();
        // Asks for bin files while storage holds only a PDF and a txt file.
        Intent ask = new Intent().putExtra("fileType", "bin");
        ItemPdfPdfactivity chooser = Robolectric.buildActivity(ItemPdfPdfactivity.class, ask).setup().get();

        // The empty view is awaited before the count is checked.
        AppTestSupport.waitFor(() -> chooser.findViewById(R.id.tv_item_pdf_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) chooser.findViewById(R.id.lv_item_pdf)).getCount());
    }

    /** As the user does it: the choose button, the file tapped in the list, back on the screen. */
    static void choose(Activity screen, File file) {
        // The chooser is built from the intent the screen started, so the file type it was asked
        // for reaches it.
        screen.findViewById(R.id.btn_choose_pdf_file).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(ItemPdfPdfactivity.class.getName(), ask.getComponent().getClassName());
        ItemPdfPdfactivity chooser = Robolectric.buildActivity(ItemPdfPdfactivity.class, ask).setup().get();
        ListView list = chooser.findViewById(R.id.lv_item_pdf);
        // Waits for at least one row; each row's item is compared to the file's path.
        AppTestSupport.waitFor(() -> list.getCount() > 0);
        int row = -1;
        // Scans every row and keeps the last one whose item equals the path.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(file.getPath())) {
                row = i;
            }
        }
        // Clicking the row must make the chooser finish with RESULT_OK and an intent naming the
        // file.
        list.performItemClick(null, row, row);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // That result is delivered to the screen for the request it started, as the system would
        // on return.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    // Adds up the set bits of bytes from..from+length, stopping at the array's end; 0xFF counts 8
    // and 0x81 counts 2, and masking with 0xFF keeps negative bytes from adding sign-extended
    // bits.
    static int black(byte[] data, int from, int length) {
        int n = 0;
        for (int i = from; i < from + length && i < data.length; i++) {
            n += Integer.bitCount(data[i] & 0xFF);
        }
        return n;
    }
}
