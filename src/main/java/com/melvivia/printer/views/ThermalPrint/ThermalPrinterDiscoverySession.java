/*
 * Builds the capability description of one thermal printer from the stored thermal settings and
 * reports that printer each time the print framework starts discovery. The constructor reads the
 * settings text and parses it into the static thermalSettings field. It then chooses between a
 * custom default page size and a fixed list of preset sizes, and keeps the resulting PrinterInfo
 * for onStartPrinterDiscovery to pass to addPrinters. The remaining session callbacks have empty
 * bodies.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrinterDiscoverySession;

import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.MainInterface.ThermalSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

class ThermalPrinterDiscoverySession extends PrinterDiscoverySession {
    private PrinterInfo printerInfo;
    /**
     * Shared by every session instance; when parsing fails in the constructor, it keeps whatever
     * value it held before, which at first is the no-argument ThermalSettings.
     */
    public static ThermalSettings thermalSettings=new ThermalSettings();


    private Context context;


    ThermalPrinterDiscoverySession(PrinterInfo printerInfo, Context context) {
        this.context = context;
        System.out.println("第一"+"/thermalSettings");
        String thermalsettinfs = ReadWriteFile.readStringFromFile2(context,"/thermalSettings","thermalSettings");
        System.out.println("第二"+thermalsettinfs);
        try {
            // On JSONException this assignment does not happen, so the width check below sees the
            // previous static value.
            thermalSettings = new ThermalSettings(thermalsettinfs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("第三"+thermalSettings.toString());
        // A zero paperDisplayWidth selects the preset-only capabilities in the else branch, where
        // 72mm*297mm becomes the default size instead of a custom one.
        if(thermalSettings!=null&&thermalSettings.paperDisplayWidth!=0) {
            // MediaSize takes width and height in thousandths of an inch, so millimetres are
            // multiplied by 39.37 and truncated. For example, 58 mm gives 2283.46, stored as 2283,
            // the same figure the 58mm preset uses. The custom size is listed first and marked
            // default, followed by the four presets, zero minimum margins, one 200x200 resolution
            // and monochrome only.
            PrinterCapabilitiesInfo capabilities =
                    new PrinterCapabilitiesInfo.Builder(printerInfo.getId())
                            .addMediaSize(new PrintAttributes.MediaSize(thermalSettings.paperActualWidth + "mm", thermalSettings.paperDisplayWidth + "mm*" + thermalSettings.paperDisplayHeight + "mm", (int) (thermalSettings.paperDisplayWidth*39.37), (int) (thermalSettings.paperDisplayHeight*39.37)),true)
                            .addMediaSize(new PrintAttributes.MediaSize("58mm", "58mm*100mm", 2283, 3937), false)
                            .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*150mm", 3149, 5905), false)
                            .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*210mm", 3149, 8267), false)
                            .addMediaSize(new PrintAttributes.MediaSize("72mm", "72mm*297mm", 2834, 11692), false)
                            .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0))
                            .addResolution(new PrintAttributes.Resolution("1234", "Default", 200, 200), true)
                            .setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME,
                                    PrintAttributes.COLOR_MODE_MONOCHROME).build();

            // Builds a new PrinterInfo that has the given printer's id and fields but the
            // capabilities chosen above.
            this.printerInfo = new PrinterInfo.Builder(printerInfo).setCapabilities(capabilities).build();
        }else{

            PrinterCapabilitiesInfo capabilities =
                    new PrinterCapabilitiesInfo.Builder(printerInfo.getId())
                            .addMediaSize(new PrintAttributes.MediaSize("58mm", "58mm*100mm", 2283, 3937), false)
                            .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*150mm", 3149, 5905), false)
                            .addMediaSize(new PrintAttributes.MediaSize("80mm", "80mm*210mm", 3149, 8267), false)
                            .addMediaSize(new PrintAttributes.MediaSize("72mm", "72mm*297mm", 2834, 11692), true)
                            .setMinMargins(new PrintAttributes.Margins(0, 0, 0, 0))
                            .addResolution(new PrintAttributes.Resolution("1234", "Default", 200, 200), true)
                            .setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME,
                                    PrintAttributes.COLOR_MODE_MONOCHROME).build();

            this.printerInfo = new PrinterInfo.Builder(printerInfo).setCapabilities(capabilities).build();
        }
    }


    @Override
    public void onStartPrinterDiscovery(List<PrinterId> priorityList) {
        //addPrinters 这个方法之后，界面才会有这个对应的设备，可以选择，否则都搜索不出来设备。
        List<PrinterInfo> printers = new ArrayList<>();
        // The same PrinterInfo built in the constructor is reported on every discovery start, and
        // priorityList is not consulted.
        printers.add(printerInfo);
        addPrinters(printers);

    }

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
