/*
 * Wraps the system WifiManager, taken from the application context. openWiFi and closeWifi change
 * the radio only when its state differs. connectWiFi replaces any saved network of the same name
 * with a new configuration built from the given password and type, then switches to it.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Turns the phone's Wi-Fi on or off and joins a network by name, e.g. the printer's own
 * access point ("WIFI Printer") before its setup page is opened.
 */
public class WiFi {
    private final WifiManager mWifiManager;

    public WiFi(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWiFi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Joins the network ssid. type: 1 = open, 2 = WEP, 3 = WPA/WPA2-PSK.
     * Returns true when the network was added and enabled.
     */
    public boolean connectWiFi(String ssid, String pwd, int type) {
        // A saved entry of the same name is removed first, so the new password and security type
        // take effect instead of the old ones.
        WifiConfiguration old = findConfigured(ssid);
        if (old != null) {
            mWifiManager.removeNetwork(old.networkId);
        }
        int netId = mWifiManager.addNetwork(createConfig(ssid, pwd, type));
        if (netId == -1) {
            return false;
        }
        // Passing true also disables the other saved networks, so the phone connects to this one.
        return mWifiManager.enableNetwork(netId, true);
    }

    private WifiConfiguration findConfigured(String ssid) {
        if (mWifiManager.getConfiguredNetworks() == null) {
            return null;
        }
        for (WifiConfiguration config : mWifiManager.getConfiguredNetworks()) {
            // Saved configurations keep the SSID in double quotes, so the name is quoted before
            // comparing; createConfig stores it the same way.
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    private WifiConfiguration createConfig(String ssid, String pwd, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.hiddenSSID = true;
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else {
            // Any type other than 1 or 2, including values out of range, is set up as
            // WPA/WPA2-PSK.
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }
}
