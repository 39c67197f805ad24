// Stand-in for the printer SDK's data callback (net.posprinter), which is not served:
// the binder asks for the bytes on its worker thread, just before sending them.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    // Arrays are sent in list order; empty arrays and null entries are skipped.
    List<byte[]> processDataBeforeSend();
}
