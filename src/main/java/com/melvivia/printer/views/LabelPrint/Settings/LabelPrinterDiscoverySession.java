/*
 * Builds the single printer this print service reports and gives it paper sizes taken from the
 * label settings file that LabelServiceSet writes. The constructor reads and parses that file
 * through LabelSettings, picks one of two capability sets, and stores the result.
 * onStartPrinterDiscovery then hands that stored printer to the print framework each time
 * discovery starts. The other callbacks do nothing, so the printer is never revalidated or
 * tracked.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrinterDiscoverySession;

import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.oss.app.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class LabelPrinterDiscoverySession extends PrinterDiscoverySession {

    /**
     * Static and reassigned by each constructor call, so every session shares this one value.
     */
    public static LabelSettings labelSettings = new LabelSettings();
    /**
     * The incoming printer rebuilt with capabilities; discovery reports this object, not the
     * constructor argument.
     */
    private PrinterInfo printerInfo;

    LabelPrinterDiscoverySession(PrinterInfo printerInfo) {

        String labelSettingsFilePath = Config.RootFilePath + "/melvivia/local/labelSettings";
        // Stays null when the read throws, and LabelSettings then falls back to its defaults, so a
        // missing or unreadable file does not stop the session.
        String labelSaved = null;
        try {
            labelSaved = ReadWriteFile.readFromSDString(labelSettingsFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // When nothing is read, the defaults keep paperDisplayWidth at 100, so the custom branch
        // runs with a 100mm*200mm entry. The built-in list is used only when the stored width is
        // 0.
        labelSettings = new LabelSettings(labelSaved);

        // Without a saved custom size, offer the built-in sizes only
        if (labelSettings == null || labelSettings.paperDisplayWidth == 0) {
            // Sizes are in mils: mm * 39.37, truncated, e.g. 58 mm -> 2283, 100 mm -> 3937. The
            // 100 mm entry is the default here.
            PrinterCapabilitiesInfo printerCapabilities = new PrinterCapabilitiesInfo
                    .Builder(printerInfo.getId())
                    .addMediaSize(new PrintAttributes.MediaSize("58mm", "58mm*100mm",
                            (int) (58 * 39.37), (int) (100 * 39.37)), false)
                    .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*150mm",
                            (int) (80 * 39.37), (int) (150 * 39.37)), false)
                    .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*210mm",
                            (int) (80 * 39.37), (int) (210 * 39.37)), false)
                    .addMediaSize(new PrintAttributes.MediaSize("100mm", "100mm*300mm",
                            (int) (100 * 39.37), (int) (300 * 39.37)), true)
                    .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0))
                    .addResolution(new PrintAttributes
                            .Resolution("1234", "Default", 200, 200), true)
                    .setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME,
                            PrintAttributes.COLOR_MODE_MONOCHROME).build();
            // Copies the incoming printer's id, name and status into a new PrinterInfo and puts in
            // the capabilities just built.
            this.printerInfo = new PrinterInfo.Builder(printerInfo)
                    .setCapabilities(printerCapabilities).build();
        } else {
            // The saved size becomes the default entry: its id is the actual width, its label is
            // the display size, and its dimensions are the display size in mils. For example,
            // width 60, height 40 and actual width 56 give id "56mm", label "60mm*40mm" and 2362 x
            // 1574 mils.
            PrinterCapabilitiesInfo printerCapabilitiesInfo = new PrinterCapabilitiesInfo
                    .Builder(printerInfo.getId())
                    .addMediaSize(new PrintAttributes.MediaSize(labelSettings.paperActualWidth + "mm",
                            labelSettings.paperDisplayWidth + "mm*" + labelSettings.paperDisplayHeight + "mm",
                            (int) (labelSettings.paperDisplayWidth * 39.37), (int) (labelSettings.paperDisplayHeight * 39.37)), true)
                    .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*150mm",
                            (int) (80 * 39.37), (int) (150 * 39.37)), false)
                    .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*210mm",
                            (int) (80 * 39.37), (int) (210 * 39.37)), false)
                    .addMediaSize(new PrintAttributes.MediaSize("100mm", "100mm*300mm",
                            (int) (100 * 39.37), (int) (300 * 39.37)), false)
                    .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0))
                    .addResolution(new PrintAttributes
                            .Resolution("1234", "Default", 200, 200), true)
                    .setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME,
                            PrintAttributes.COLOR_MODE_MONOCHROME).build();
            this.printerInfo = new PrinterInfo.Builder(printerInfo)
                    .setCapabilities(printerCapabilitiesInfo).build();
        }
    }

    @Override
    public void onStartPrinterDiscovery(List<PrinterId> priorityList) {
        // The priority list is ignored, and the same single printer is reported on every start.
        final List<PrinterInfo> printers = new ArrayList<PrinterInfo>();
        printers.add(printerInfo);
        addPrinters(printers);
    }

    /**
     * Nothing to stop: the printer was added at once when discovery started, with its capabilities
     * already set.
     */
    @Override
    public void onStopPrinterDiscovery() {
    }

    @Override
    public void onValidatePrinters(List<PrinterId> printerIds) {
    }

    @Override
    public void onStartPrinterStateTracking(PrinterId printerId) {
    }

    @Override
    public void onStopPrinterStateTracking(PrinterId printerId) {
    }

    @Override
    public void onDestroy() {
    }
}
