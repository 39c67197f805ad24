package com.melvivia.printer.views.PrinterSetting.UdpSet;

import java.util.Arrays;

/**
 * Parsed view of one 64-byte search reply. Reply layout: IP 19-22, subnet mask 23-26, gateway
 * 27-30, port 31-32 (low byte first).
 */
public class UdpPrinter {
    // Reply layout: IP 19-22, subnet mask 23-26, gateway 27-30, port 31-32 (low byte first)

    public byte[] data;
    public String printerName = "";
    public String printerIP = "";
    public String printerPort = "";
    public String printerMac = "";
    public String printerSubnetMask = "";
    public String printerGateway = "";

    UdpPrinter(byte[] Printerdata) {
        data = Printerdata;
        // Takes characters of the Arrays.toString text (e.g. "[90, 89, ..."), not raw bytes, so
        // the result is a slice of that decimal listing.
        printerMac = Arrays.toString(Printerdata).substring(10, 16);
        for (int i = 0; i < 4; i++) {
            // Masking with 0xff turns signed bytes into 0-255, so byte -64 reads as 192.
            printerIP += (int) (Printerdata[19 + i] & 0xff);
            if (i < 3)
                printerIP += ".";
        }
        for (int i = 0; i < 4; i++) {
            printerSubnetMask += (int) (Printerdata[23 + i] & 0xff);
            if (i < 3)
                printerSubnetMask += ".";
        }
        for (int i = 0; i < 4; i++) {
            printerGateway += (int) (Printerdata[27 + i] & 0xff);
            if (i < 3)
                printerGateway += ".";
        }
        // Little-endian port: bytes 0x8C, 0x23 give 140 + 35*256 = 9100.
        printerPort = String.valueOf((Printerdata[31] & 0xff) + (Printerdata[32] & 0xff) * 256);
        // Like the MAC, this slices the Arrays.toString text, and the input must make that text at
        // least 63 characters long.
        printerName = Arrays.toString(Printerdata).substring(33, 63);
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
