/*
 * Tests the paper size round trip. LabelServiceSet shows the size saved in labelSettings, or its
 * defaults when there is no file, and its save button writes the typed values. The label print
 * service's discovery then offers the saved size as the printer's default media size, ahead of
 * built-in sizes. Each screen is opened fresh, so the values it shows come from the file. setUp
 * sets Config.RootFilePath and tearDown clears it.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.widget.EditText;

import com.melvivia.printer.PrintSpooler;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.oss.app.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The label print service's paper size: LabelServiceSet saves it, the service's discovery session offers it. */
@RunWith(RobolectricTestRunner.class)
public class LabelServiceSetTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As the launcher (LabelOrThActivity) sets it.
        Config.RootFilePath = app.getExternalFilesDir(null).getParent();
    }

    @After
    public void tearDown() {
        Config.RootFilePath = null;
    }

    private LabelServiceSet open() {
        LabelServiceSet screen = Robolectric.buildActivity(LabelServiceSet.class,
                new Intent(app, LabelServiceSet.class)).setup().get();
        // Idles the main looper so work the screen posts while starting has run before its fields
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(LabelServiceSet screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    private static void save(LabelServiceSet screen, String width, String height, String actual) {
        ((EditText) screen.findViewById(R.id.paperWidth)).setText(width);
        ((EditText) screen.findViewById(R.id.paperHeight)).setText(height);
        ((EditText) screen.findViewById(R.id.actualWidth)).setText(actual);
        // btn_h saves the three fields; idling lets any work it posts finish before the next step.
        screen.findViewById(R.id.btn_h).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The printer the label print service reports, with its media sizes (first = the default one). */
    private PrinterCapabilitiesInfo discover() throws Exception {
        PrintSpooler spooler = new PrintSpooler(LabelPrintService.class);
        spooler.startDiscovery();
        // The service must report exactly one printer, whose capabilities hold the offered sizes.
        assertEquals(1, spooler.printers.size());
        return spooler.printers.get(0).getCapabilities();
    }

    private String label(PrintAttributes.MediaSize size) {
        return size.getLabel(app.getPackageManager());
    }

    @Test
    public void savedSizeIsShownOnReopeningAndOfferedByTheService() throws Exception {
        LabelServiceSet screen = open();
        // No settings file yet: the defaults.
        assertEquals("100", text(screen, R.id.paperWidth));
        assertEquals("200", text(screen, R.id.paperHeight));
        assertEquals("100", text(screen, R.id.actualWidth));

        save(screen, "60", "40", "58");
        // The top bar's left button (its first child) closes the screen.
        ((TopBar) screen.findViewById(R.id.topbar_papersize)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());

        LabelServiceSet again = open();
        assertEquals("60", text(again, R.id.paperWidth));
        assertEquals("40", text(again, R.id.paperHeight));
        assertEquals("58", text(again, R.id.actualWidth));

        PrinterCapabilitiesInfo caps = discover();
        List<PrintAttributes.MediaSize> sizes = caps.getMediaSizes();
        assertEquals("60mm*40mm", label(caps.getDefaults().getMediaSize()));
        assertEquals("58mm", caps.getDefaults().getMediaSize().getId());
        // Four sizes: the saved one first and three others.
        assertEquals(4, sizes.size());
        // Mils are millimetres times 39.37, truncated to an int: 60 mm gives 2362 and 40 mm gives
        // 1574.
        assertEquals((int) (60 * 39.37), sizes.get(0).getWidthMils());
        // The saved size is labelled with width and height but takes the actual width, 58mm, as
        // its id.
        assertEquals((int) (40 * 39.37), sizes.get(0).getHeightMils());
    }

    @Test
    public void zeroWidthOffersTheBuiltInSizesOnly() throws Exception {
        // With a width of 0 the saved size is left out, so the list begins with a built-in size
        // and the default falls back to 100 by 300 mm, which is 3937 by 11811 mils.
        save(open(), "0", "40", "58");

        PrinterCapabilitiesInfo caps = discover();
        assertEquals("58mm*100mm", label(caps.getMediaSizes().get(0)));
        assertEquals("100mm*300mm", label(caps.getDefaults().getMediaSize()));
        assertEquals((int) (100 * 39.37), caps.getDefaults().getMediaSize().getWidthMils());
        assertEquals((int) (300 * 39.37), caps.getDefaults().getMediaSize().getHeightMils());
    }

    @Test
    public void aPrinterNameWithAQuoteKeepsTheSavedSizeAndAnEmptyFieldIsNotSaved() throws Exception {
        // The file already holds printer info whose name contains an apostrophe; saving must still
        // keep the typed size.
        ReadWriteFile.saveStringToFile(Config.RootFilePath + "/melvivia/local", "labelSettings",
                "{\"printerInfo\":{\"port\":2, \"printerName\":\"Amy's printer\", \"printerKey\":\"k\"}}");
        save(open(), "60", "40", "58");
        // An empty width field must leave the earlier 60 in the file, as the third open shows.
        save(open(), "", "40", "58");
        assertEquals("60", text(open(), R.id.paperWidth));
    }
}
