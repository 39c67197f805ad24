/*
 * Drives ThermalPrintService through the PrintSpooler helper, the way Android's spooler does.
 * Native graphics and the ShadowJvmPdfRenderer shadows let PDF pages render to real bitmaps. setUp
 * points Config.RootFilePath into the test sandbox, so saved settings and files land there. The
 * tests check the manifest entry, the default paper size (from saved settings or 72mm*297mm), a
 * full two-page job received by a FakePrinter, and failure when the saved printer is unreachable
 * or missing.
 */
package com.melvivia.printer.views.ThermalPrint;

import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.hex;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.print.PrintAttributes;
import android.print.PrintJobInfo;
import android.printservice.PrintService;
import android.widget.EditText;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.PrintSpooler;
import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.PrinterSetting.PaperSizeSetActivity;
import com.melvivia.printer.views.oss.app.Config;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The system print service, driven as Android's print spooler drives it: bound, given a client,
 * asked for printers, handed a queued job whose PDF it reads through the client.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {ShadowJvmPdfRenderer.class, ShadowJvmPdfRenderer.ShadowPage.class})
public class ThermalPrintServiceTest {
    // Only the completing-job test starts a printer here; tearDown closes it when it is set.
    private FakePrinter printer;

    @Before
    public void setUp() {
        // Must be set before any screen or service runs: saveSettings and the app's own file reads
        // both build paths from it.
        Config.RootFilePath = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParent();
    }

    @After
    public void tearDown() {
        // Static flag, cleared so a failed or finished job cannot leave later tests connected.
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void theManifestDeclaresItAsAPrintService() {
        // The intent is limited to this one class and carries the print service action, so exactly
        // one match means the manifest declares it.
        Intent intent = new Intent(PrintService.SERVICE_INTERFACE)
                .setClassName(RuntimeEnvironment.getApplication(), ThermalPrintService.class.getName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(intent, PackageManager.GET_META_DATA);

        assertEquals(1, found.size());
        // Android binds print services only when they are guarded by BIND_PRINT_SERVICE. The
        // metadata must point at the service's XML configuration.
        assertEquals(Manifest.permission.BIND_PRINT_SERVICE, found.get(0).serviceInfo.permission);
        assertEquals(R.xml.thermal_print_service, found.get(0).serviceInfo.metaData.getInt(PrintService.SERVICE_META_DATA));
    }

    @Test
    public void thePaperSizeSavedInTheSettingsIsTheDefaultOffered() throws Exception {
        // Paper settings, opened from the PDF screen's button.
        PdfPrintActivity pdfScreen = openFromMenu(PdfPrintActivity.class);
        // The settings screen is reached through the PDF screen's button. The intent it starts is
        // reused below to build the settings screen twice.
        pdfScreen.findViewById(R.id.btn_setpdf_thermal).performClick();
        Intent toSettings = shadowOf(pdfScreen).getNextStartedActivity();
        PaperSizeSetActivity settings = Robolectric.buildActivity(PaperSizeSetActivity.class, toSettings).setup().get();
        ((EditText) settings.findViewById(R.id.paperWidth)).setText("58");
        ((EditText) settings.findViewById(R.id.paperHeight)).setText("100");
        ((EditText) settings.findViewById(R.id.actualWidth)).setText("58");
        // This button saves the three fields; the SetSuccess toast confirms the save.
        settings.findViewById(R.id.btn_h).performClick();
        assertEquals(settings.getString(R.string.SetSuccess), ShadowToast.getTextOfLatestToast());

        // The spooler is created after saving, so discovery reads the stored sizes.
        PrintSpooler spooler = new PrintSpooler(ThermalPrintService.class);
        spooler.startDiscovery();

        assertEquals(1, spooler.printers.size());
        // The label is built as width*height in millimetres from the saved 58 and 100.
        assertEquals("58mm*100mm", spooler.printers.get(0).getCapabilities().getDefaults().getMediaSize().getLabel(null));
        // and the settings screen shows what it saved when opened again
        PaperSizeSetActivity again = Robolectric.buildActivity(PaperSizeSetActivity.class, toSettings).setup().get();
        assertEquals("58", ((EditText) again.findViewById(R.id.paperWidth)).getText().toString());
    }

    @Test
    public void withoutSavedSizes72mmIsTheDefault() throws Exception {
        PrintSpooler spooler = new PrintSpooler(ThermalPrintService.class);
        spooler.startDiscovery();

        // Nothing was saved in this fresh sandbox, so the fallback of 72 x 297 mm is offered.
        assertEquals("72mm*297mm", spooler.printers.get(0).getCapabilities().getDefaults().getMediaSize().getLabel(null));
    }

    @Test
    public void aQueuedJobIsPrintedOnTheSavedPrinterAndCompletes() throws Exception {
        printer = new FakePrinter(9100);
        printer.start();
        saveSettings("{\"printerInfo\":{\"port\":2,\"printerKey\":\"127.0.0.1\"}}");
        PrintSpooler spooler = new PrintSpooler(ThermalPrintService.class);

        // MediaSize takes thousandths of an inch: 2283 x 3937 is about 58 x 100 mm.
        spooler.print(TestPdf.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "job.pdf"), "Page 1", "Page 2"),
                new PrintAttributes.MediaSize("58mm", "58mm*100mm", 2283, 3937), 1);
        // 58 mm = 464 dots = 58 bytes a row; a 200 x 100 pt page drawn 400 px wide becomes 464 x 232.
        int page = 2 + 8 + 58 * 232;
        // The total is a leading 2-byte ESC @, two pages, and a trailing ESC @: 2 + 26932 + 2 =
        // 26936.
        int all = 2 + 2 * page + 2;
        // Waits on both the job state and the byte count, so the checks below see the whole job.
        AppTestSupport.waitFor(() -> spooler.job.getState() == PrintJobInfo.STATE_COMPLETED && printer.received().length >= all);

        byte[] got = printer.received();
        assertEquals(all, got.length);
        // cash drawer step: ESC @ (its command is withheld); each page: ESC @ then GS v 0 58 x 232
        assertEquals("1B 40 1B 40 1D 76 30 00 3A 00 E8 00", hex(java.util.Arrays.copyOf(got, 12)));
        // Counts black dots in the first page's raster. More than 100 shows the text was rendered,
        // not left blank.
        assertTrue("the page's text is drawn", countBlack(got, 12, 58 * 232) > 100);
        // The job ends with ESC @ after the last page.
        assertEquals("1B 40", hex(java.util.Arrays.copyOfRange(got, all - 2, all)));
    }

    @Test
    public void aJobFailsWhenTheSavedPrinterCannotBeReached() throws Exception {
        // No fake printer is started in this test, so nothing listens at the saved loopback
        // printer and the job must fail.
        saveSettings("{\"printerInfo\":{\"port\":2,\"printerKey\":\"127.0.0.1\"}}");
        PrintSpooler spooler = new PrintSpooler(ThermalPrintService.class);

        spooler.print(TestPdf.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "job.pdf"), "Page 1"),
                new PrintAttributes.MediaSize("58mm", "58mm*100mm", 2283, 3937), 1);

        AppTestSupport.waitFor(() -> spooler.job.getState() == PrintJobInfo.STATE_FAILED);
    }

    @Test
    public void aJobWithNoSavedPrinterFailsAndLeavesTheAppUnconnected() throws Exception {
        // No settings are saved at all, so the service has no printer to use.
        PrintSpooler spooler = new PrintSpooler(ThermalPrintService.class);

        spooler.print(TestPdf.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "job.pdf"), "Page 1"),
                new PrintAttributes.MediaSize("58mm", "58mm*100mm", 2283, 3937), 1);

        // Also requires that the app's connected flag is still false after the failure.
        AppTestSupport.waitFor(() -> spooler.job.getState() == PrintJobInfo.STATE_FAILED && !PortSelectFra.isConnected);
    }

    private static void saveSettings(String json) {
        // Stores the JSON with the app's own file helper under
        // RootFilePath/melvivia/thermalSettings. The service then finds its printer there, as the
        // completing job shows.
        ReadWriteFile.saveStringToFile(Config.RootFilePath + "/melvivia/thermalSettings", "thermalSettings", json);
    }

    // In the raster a set bit is a black dot. The & 0xFF stops negative bytes from sign-extending,
    // so 0xFF counts 8 and not 32.
    private static int countBlack(byte[] data, int from, int length) {
        int n = 0;
        for (int i = from; i < from + length; i++) {
            n += Integer.bitCount(data[i] & 0xFF);
        }
        return n;
    }
}
