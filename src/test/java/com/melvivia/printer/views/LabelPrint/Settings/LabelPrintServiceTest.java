/*
 * Tests LabelPrintService from the outside. One test checks how the package manager resolves it as
 * a print service. The others run whole jobs through PrintSpooler, which discovers the service's
 * one printer and prints a PDF at that printer's default media size. Output goes to a FakePrinter
 * on a loopback port. PortSelectFra.isConnected is the static flag the print path sees: a test
 * sets it only when a printer is connected, and tearDown clears it and closes the printer. The
 * shadowed renderer draws the PDF pages on the JVM with native graphics.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.printservice.PrintService;
import android.printservice.PrintServiceInfo;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.PrintSpooler;
import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.ThermalPrint.ShadowJvmPdfRenderer;
import com.melvivia.printer.views.ThermalPrint.TestPdf;
import com.melvivia.printer.views.oss.app.Config;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The label print service, driven as Android's print spooler drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {ShadowJvmPdfRenderer.class, ShadowJvmPdfRenderer.ShadowPage.class})
public class LabelPrintServiceTest {
    private Application app;
    // Null until a test starts a printer; tearDown closes it only then.
    private FakePrinter printer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Config.RootFilePath = app.getExternalFilesDir(null).getParent();
    }

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void theSystemFindsItWithLabelServiceSetAsItsSettings() {
        // Resolves the service by its class name and the print service action, as the system
        // matches print services.
        Intent intent = new Intent(PrintService.SERVICE_INTERFACE).setClassName(app, LabelPrintService.class.getName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);

        assertEquals(1, found.size());
        assertEquals(Manifest.permission.BIND_PRINT_SERVICE, found.get(0).serviceInfo.permission);
        assertEquals(R.xml.label_print_service, found.get(0).serviceInfo.metaData.getInt(PrintService.SERVICE_META_DATA));
        // PrintServiceInfo reads the metadata XML, which names LabelServiceSet as the service's
        // settings screen.
        assertEquals(LabelServiceSet.class.getName(), PrintServiceInfo.create(app, found.get(0)).getSettingsActivityName());
    }

    /** A two-page job, twice, at the label size saved in LabelServiceSet (70 x 50 mm). */
    private PrintSpooler printTwoPagesTwice() throws Exception {
        // Discovery takes its sizes from this file, so the printer's default media size is the
        // saved 70 by 50 mm.
        ReadWriteFile.saveStringToFile(Config.RootFilePath + "/melvivia/local", "labelSettings",
                "{\"paperDisplayWidth\":70, \"paperDisplayHeight\":50, \"paperActualWidth\":72}");
        PrintSpooler spooler = new PrintSpooler(LabelPrintService.class);
        spooler.startDiscovery();
        PrintAttributes.MediaSize saved = spooler.printers.get(0).getCapabilities().getDefaults().getMediaSize();
        // The last argument is the copy count: two pages times two copies gives four labels.
        spooler.print(TestPdf.write(new File(app.getCacheDir(), "job.pdf"), "Page 1", "Page 2"), saved, 2);
        return spooler;
    }

    @Test
    public void eachPageIsPrintedAsOneLabelPerCopy() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        PrintSpooler spooler = printTwoPagesTwice();

        // 70 x 50 mm at 8 dots per mm: 560 x 400 dots, 70 bytes a row.
        byte[] head = "SIZE 70 mm,50 mm\r\nCLS\r\nBITMAP 0,0,70,400,0,".getBytes(StandardCharsets.US_ASCII);
        byte[] tail = "\r\nPRINT 1\r\n".getBytes(StandardCharsets.US_ASCII);
        // One label's length: header, 70 * 400 = 28000 bitmap bytes, then trailer. Four such
        // labels are expected back to back.
        int label = head.length + 70 * 400 + tail.length;
        // Waits on both the job state and the received byte count, since either can be reached
        // first.
        AppTestSupport.waitFor(() -> spooler.job.getState() == PrintJobInfo.STATE_COMPLETED && printer.received().length >= 4 * label);
        byte[] got = printer.received();
        assertEquals(4 * label, got.length);
        byte[][] labels = new byte[4][];
        for (int i = 0; i < 4; i++) {
            labels[i] = Arrays.copyOfRange(got, i * label, (i + 1) * label);
            assertArrayEquals(head, Arrays.copyOf(labels[i], head.length));
            assertArrayEquals(tail, Arrays.copyOfRange(labels[i], label - tail.length, label));
        }
        // page 1, page 2, then the second copy of each; the pages differ and are drawn (0 bits print)
        assertFalse(Arrays.equals(labels[0], labels[1]));
        assertArrayEquals(labels[0], labels[2]);
        assertArrayEquals(labels[1], labels[3]);
        int black = 0;
        for (int i = head.length; i < head.length + 70 * 400; i++) {
            // Counts the zero bits in the first label's bitmap: each byte adds 8 minus its set
            // bits, so the byte 0x0F adds 4.
            black += 8 - Integer.bitCount(labels[0][i] & 0xFF);
        }
        assertTrue("the page's text is drawn", black > 100);
    }

    @Test
    public void withoutAPrinterTheJobFailsAndNothingIsSent() throws Exception {
        // A printer listens on a port, but isConnected stays false, and the job must then fail
        // with nothing received.
        printer = new FakePrinter(0);
        printer.start();
        PrintSpooler spooler = printTwoPagesTwice();

        assertEquals(PrintJobInfo.STATE_FAILED, spooler.job.getState());
        assertEquals(0, printer.received().length);
    }
}
