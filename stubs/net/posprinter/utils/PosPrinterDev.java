// Stand-in for the printer SDK's device helper (net.posprinter), which is not served:
// the USB device listing that the port screen uses, and the description of a printer for the
// binder's list of several printers (PrinterBinder.AddPrinter).
package net.posprinter.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class PosPrinterDev {

    // The names (UsbDevice.getDeviceName()) of the attached USB devices, or null when there are none.
    public static List<String> GetUsbPathNames(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (UsbDevice device : manager.getDeviceList().values()) {
            names.add(device.getDeviceName());
        }
        return names.isEmpty() ? null : names;
    }

    // How a printer of the binder's list is reached.
    public enum PortType {
        Ethernet
    }

    // One printer of the binder's list: its name, its port type and address (an IP, TCP port 9100,
    // or "ip:port"), and its type ID as PrinterBinder.GetPrinterType gave it.
    public static class PrinterInfo {
        public final String printerName;
        public final PortType portType;
        public final String portInfo;
        public final int printerType;

        public PrinterInfo(String printerName, PortType portType, String portInfo, int printerType) {
            this.printerName = printerName;
            this.portType = portType;
            this.portInfo = portInfo;
            this.printerType = printerType;
        }
    }
}
