package com.melvivia.printer.views.LabelPrint;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On a device, InetAddresses.isNumericAddress is true only for an IP literal; under Robolectric it
 * is also true for a name the JVM resolves, such as "localhost". The OSS SDK asks it of the storage's
 * host (FakeStorage's "localhost") and, for an IP, addresses the bucket in another way. This shadow
 * answers as the device does.
 */
@Implements(InetAddresses.class)
public class ShadowNumericAddress {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        // Four dot-separated groups of 1 to 3 digits count as IPv4, and any colon counts as IPv6.
        // The groups are not range-checked, and "localhost" matches neither rule.
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
    }
}
