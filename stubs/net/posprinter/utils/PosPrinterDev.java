// Stand-in for the printer SDK's device helper (net.posprinter), which is not served:
// only the USB device listing that the port screen uses.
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
}
