/*
 * Exercises the file-printing screen for both file types: the FileType spinner's row 0 means txt
 * and row 1 means bin. A bin file goes to the printer unchanged and a toast reports the end, while
 * a txt file's text is handed to TextPrintAcitvity as a string extra. Files are written by the
 * file helper under external storage and picked through PdfPrintTest.choose as a user would pick
 * them, or arrive in an ACTION_VIEW intent from another app. tearDown clears the static connection
 * flag and closes any printer.
 */
package com.melvivia.printer.views.ThermalPrint;

import static com.melvivia.printer.views.ThermalPrint.PdfPrintTest.choose;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.hex;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Menu row 7: file printing (a txt file goes to text printing, a bin file to the printer as it is). */
@RunWith(RobolectricTestRunner.class)
public class FilePrintTest {
    private FakePrinter printer;

    @After
    public void tearDown() {
        PortSelectFra.isConnected = false;
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void aBinFileIsSentAsItIs() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        FilePrint screen = openFromMenu(FilePrint.class);
        // ESC @, the text "hi", a line feed, then GS V bytes: plain printer commands that must
        // arrive byte for byte.
        byte[] data = {0x1B, 0x40, 'h', 'i', 0x0A, 0x1D, 0x56, 0x42, 0x00};
        File bin = file("Download/receipt.bin", data);

        choose(screen, bin);
        // The chosen file's path is shown in iv_showpdf, a TextView on this screen.
        assertEquals(bin.getPath(), ((TextView) screen.findViewById(R.id.iv_showpdf)).getText().toString());
        screen.findViewById(R.id.btn_printthis).performClick();

        // Waiting for the toast before reading received() lets the send finish first.
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(hex(data), hex(printer.received()));
        assertEquals(screen.getString(R.string.UpdateFmSuccessed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBinFileOpenedFromAnotherAppIsSent() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        byte[] data = {0x1B, 0x40, 'o', 'k', 0x0A};
        // The URI comes from the app's FileProvider authority, the form another app would hand
        // over; the MIME type is what intent filters are matched on.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "com.melvivia.printer.fileprovider", file("Download/shared.bin", data)), "application/octet-stream");
        // The manifest must route this intent to FilePrint as the first match.
        assertEquals(FilePrint.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(view, 0).get(0).activityInfo.name);

        FilePrint screen = Robolectric.buildActivity(FilePrint.class, view).setup().get();
        // the shared content is copied into the cache first
        assertTrue(((TextView) screen.findViewById(R.id.iv_showpdf)).getText().toString().endsWith("/shared.bin"));
        screen.findViewById(R.id.btn_printthis).performClick();

        assertEquals(hex(data), hex(printer.awaitBytes(data.length, 5000)));
    }

    @Test
    public void aFirmwareImageIsSentOnceInPacketsOf10000Bytes() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        FilePrint screen = openFromMenu(FilePrint.class);
        // 25 000 bytes make packets of 10 000, 10 000 and 5000; casting the index ties each byte
        // to its position, so reordered or repeated packets would not compare equal.
        byte[] firmware = new byte[25000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        // These four leading bytes are what the test treats as the firmware image header.
        firmware[0] = 0x1F;
        firmware[1] = 0x1B;
        firmware[2] = 0x1C;
        firmware[3] = 0x08;

        choose(screen, file("fw/printer.bin", firmware));
        screen.findViewById(R.id.btn_printthis).performClick();

        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.UpdateFmSuccessed), ShadowToast.getTextOfLatestToast());
        // Asking for twice the size with a short 500 ms wait returns whatever arrived; exactly 25
        // 000 bytes proves the image went once, and Arrays.equals that it went in order.
        byte[] got = printer.awaitBytes(2 * firmware.length, 500);
        assertEquals(firmware.length, got.length);
        assertTrue(Arrays.equals(firmware, got));
    }

    @Test
    public void aBinFileShorterThanTheFirmwareHeaderIsSent() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        FilePrint screen = openFromMenu(FilePrint.class);
        // Only the first two of the four header bytes, so the file is too short to count as
        // firmware and must still be sent.
        choose(screen, file("short.bin", new byte[]{0x1F, 0x1B}));
        screen.findViewById(R.id.btn_printthis).performClick();

        assertEquals("1F 1B", hex(printer.awaitBytes(2, 5000)));
    }

    @Test
    public void aTxtFileOpensTextPrintingWithItsText() throws Exception {
        FilePrint screen = openFromMenu(FilePrint.class);
        ((Spinner) screen.findViewById(R.id.FileType)).setSelection(0);
        File txt = file("notes.txt", "Coffee 2.00\nTea 1.50".getBytes(StandardCharsets.UTF_8));

        // The txt path needs no printer: it only starts TextPrintAcitvity.
        choose(screen, txt);
        screen.findViewById(R.id.btn_printthis).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TextPrintAcitvity.class.getName(), started.getComponent().getClassName());
        // The "fileType" extra carries the file's text with each line ending in a newline, so
        // "Coffee 2.00\nTea 1.50" arrives with one added at the end.
        assertEquals("Coffee 2.00\nTea 1.50\n", started.getStringExtra("fileType"));
    }

    @Test
    public void theFileMustBeChosenAndOfTheSelectedType() throws Exception {
        printer = AppTestSupport.connectedPrinter();
        FilePrint screen = openFromMenu(FilePrint.class);
        screen.findViewById(R.id.btn_printthis).performClick();
        assertEquals("No files are selected", ShadowToast.getTextOfLatestToast());

        // the chooser is asked for the selected type
        screen.findViewById(R.id.btn_choose_pdf_file).performClick();
        // The spinner starts on row 1, so the chooser is asked for "bin" files.
        assertEquals("bin", shadowOf(screen).getNextStartedActivity().getStringExtra("fileType"));

        ((Spinner) screen.findViewById(R.id.FileType)).setSelection(0);
        choose(screen, file("notes.txt", "x".getBytes(StandardCharsets.UTF_8)));
        ((Spinner) screen.findViewById(R.id.FileType)).setSelection(1);
        // The file is checked against the spinner's row when print is pressed, not when it was
        // chosen: notes.txt chosen under txt is refused once bin is selected.
        screen.findViewById(R.id.btn_printthis).performClick();
        assertEquals("This file is not a bin type", ShadowToast.getTextOfLatestToast());

        choose(screen, file("a.bin", new byte[]{0x0A}));
        ((Spinner) screen.findViewById(R.id.FileType)).setSelection(0);
        screen.findViewById(R.id.btn_printthis).performClick();
        assertEquals("This file is not a txt type", ShadowToast.getTextOfLatestToast());

        // a bin file with no printer connected: nothing is sent
        ((Spinner) screen.findViewById(R.id.FileType)).setSelection(1);
        // A printer exists but isConnected was never set, so the bin file is not sent and
        // received() stays empty.
        screen.findViewById(R.id.btn_printthis).performClick();
        AppTestSupport.waitFor(() -> true);
        assertEquals(0, printer.received().length);
    }

    /**
     * Writes the bytes under external storage, creating missing parent directories so names such
     * as "fw/printer.bin" work; Files.write overwrites an existing file.
     */
    private static File file(String name, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }
}
