package com.melvivia.printer.views.PrinterSetting.UdpSet;

import java.util.Arrays;

/**
 * Parsed view of one 64-byte search reply. Reply layout: MAC 11-16, IP 19-22, subnet mask 23-26,
 * gateway 27-30, port 31-32 (low byte first), name 34-63.
 */
public class UdpPrinter {
    // Reply layout: MAC 11-16, IP 19-22, subnet mask 23-26, gateway 27-30, port 31-32 (low byte first), name 34-63

    public byte[] data;
    public String printerName = "";
    public String printerIP = "";
    public String printerPort = "";
    public String printerMac = "";
    public String printerSubnetMask = "";
    public String printerGateway = "";

    UdpPrinter(byte[] Printerdata) {
        data = Printerdata;
        // The six MAC bytes as hex, e.g. "001122334455".
        printerMac = UdpSetActivity.bytes2HexString(Arrays.copyOfRange(Printerdata, 11, 17));
        for (int i = 0; i < 4; i++) {
            // Masking with 0xff turns signed bytes into 0-255, so byte -64 reads as 192.
            printerIP += (Printerdata[19 + i] & 0xff);
            if (i < 3)
                printerIP += ".";
        }
        for (int i = 0; i < 4; i++) {
            printerSubnetMask += (Printerdata[23 + i] & 0xff);
            if (i < 3)
                printerSubnetMask += ".";
        }
        for (int i = 0; i < 4; i++) {
            printerGateway += (Printerdata[27 + i] & 0xff);
            if (i < 3)
                printerGateway += ".";
        }
        // Little-endian port: bytes 0x8C, 0x23 give 140 + 35*256 = 9100.
        printerPort = String.valueOf((Printerdata[31] & 0xff) + (Printerdata[32] & 0xff) * 256);
        // The name's text, without the zero bytes that pad it.
        printerName = new String(Printerdata, 34, 30).trim();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"printerName\":'").append(printerName);
        sb.append("', \"printerIP\":'").append(printerIP);
        sb.append("', \"printerPort\":'").append(printerPort);
        sb.append("', \"printerMac\":'").append(printerMac);
        sb.append("', \"printerSubnetMask\":'").append(printerSubnetMask);
        sb.append("', \"printerGateway\":'").append(printerGateway);
        sb.append("'}");
        return sb.toString();
    }
}
