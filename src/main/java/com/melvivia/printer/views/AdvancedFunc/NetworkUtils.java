/*
 * Converts between an InetAddress and an IPv4 address packed into an int with its first octet in
 * the lowest byte; each method undoes the other.
 */
package com.melvivia.printer.views.AdvancedFunc;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {

    /**
     * 将以整数表示的IP地址转换为InetAddress对象。{@link InetAddress}
     */
    public static InetAddress intToInetAddress(int hostAddress) {
        // E.g. 0x0100A8C0 gives the bytes C0, A8, 00, 01, which is 192.168.0.1.
        byte[] addressBytes = { (byte) (0xff & hostAddress),

                (byte) (0xff & (hostAddress >> 8)),

                (byte) (0xff & (hostAddress >> 16)),

                (byte) (0xff & (hostAddress >> 24)) };

        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            // getByAddress fails only on an illegal array length, and a four-byte array is always
            // legal.
            throw new AssertionError();
        }
    }

    /**

     * 将InetAddress对象转换为以整数表示的IP地址。{@link InetAddress}
     */
    public static int inetAddressToInt(InetAddress inetAddress)
            throws IllegalArgumentException {

        byte[] addr = inetAddress.getAddress();

        // Expects a four-byte address; addr[0] goes back into the lowest byte.
        return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16)

                | ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);

    }
}
