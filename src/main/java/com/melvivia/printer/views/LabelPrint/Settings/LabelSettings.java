/*
 * Holds the app's saved preferences and converts them to and from JSON text: toString writes the
 * keys that the string constructor reads back. Both constructors first set savedLocation from
 * whether Config.USERNAME is set and take language from LocaleManager. The string constructor then
 * overwrites fields with values from the text. The nested PrinterInfo stores one printer's
 * connection details and is written as a nested object inside the same JSON.
 */
package com.melvivia.printer.views.LabelPrint.Settings;

import application.LocaleManager;

import com.melvivia.printer.views.oss.app.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelSettings {

    public int language = 0;
    public int savedLocation;
    public boolean autoSaveTemp = false;
    public boolean autoLockCtrl = false;
    public static final String LANGUAGE_CHINESE = "zh";
    public LabelSettings.PrinterInfo printerInfo = new LabelSettings.PrinterInfo();
    public boolean userLogin = false;
    /**
     * Paper sizes are whole millimetres; these defaults apply whenever the text has no
     * paperDisplayWidth key.
     */
    public int paperDisplayWidth = 100;
    public int paperDisplayHeight = 200;
    public int paperActualWidth = 100;

    /**
     * An inner, non-static class, so each instance is tied to an outer LabelSettings.
     */
    public class PrinterInfo {
        int port = 2;
        String printerName;
        String printerKey;
        String ip;
        String mac;

        public PrinterInfo() {

        }

        /**
         * A null string leaves the defaults. port, printerKey and printerName are required, and a
         * missing one throws JSONException to the caller; mac and ip are read only if present.
         */
        PrinterInfo(String infoString) throws JSONException {
            if (infoString != null) {
                JSONObject jsonObject = new JSONObject(infoString);
                this.port = jsonObject.getInt("port");
                this.printerKey = jsonObject.getString("printerKey");
                this.printerName = jsonObject.getString("printerName");
                if (jsonObject.has("mac")) {
                    this.mac = jsonObject.getString("mac");
                }
                if (jsonObject.has("ip")) {
                    this.ip = jsonObject.getString("ip");
                }
            }
        }

        public int getPort() {
            return port;
        }

        @Override
        public String toString() {
            // Writes the names as quoted JSON strings, so any character in them reads back. A null
            // name is written as "". mac and ip are not written, so they are lost on the next save
            // and load.
            return "{\"port\":" + port +
                    ", \"printerName\":" + JSONObject.quote(printerName) +
                    ", \"printerKey\":" + JSONObject.quote(printerKey) +
                    '}';
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getPrinterName() {
            return printerName;
        }

        public void setPrinterName(String printerName) {
            this.printerName = printerName;
        }

        public String getPrinterKey() {
            return printerKey;
        }

        public void setPrinterKey(String printerKey) {
            this.printerKey = printerKey;
        }
    }

    public LabelSettings() {
        // 1 when a user name is set, otherwise 0; a parsed savedLocation value replaces this.
        if (Config.USERNAME != null) {
            savedLocation = 1;
        } else {
            savedLocation = 0;
        }
        language = LocaleManager.getLanguage();
    }

    public LabelSettings(String labelSettings) {
        if (Config.USERNAME != null) {
            savedLocation = 1;
        } else {
            savedLocation = 0;
        }
        language = LocaleManager.getLanguage();
        // Null input, as when the file could not be read, leaves every field at the defaults set
        // above.
        if (labelSettings != null) {
            try {
                JSONObject jsonObject = new JSONObject(labelSettings);
                // Parsed first, so a bad printerInfo object jumps to the catch before the paper
                // sizes and the other keys are read, and they all keep their defaults.
                if (jsonObject.has("printerInfo")) {
                 this.printerInfo = new LabelSettings.PrinterInfo(jsonObject.getJSONObject("printerInfo").toString());
                }

                // Only the width key is checked. When it exists, the height and actual width keys
                // must exist too, or parsing stops there.
                if (jsonObject.has("paperDisplayWidth")) {
                    this.paperDisplayWidth = jsonObject.getInt("paperDisplayWidth");
                    this.paperDisplayHeight = jsonObject.getInt("paperDisplayHeight");
                    this.paperActualWidth = jsonObject.getInt("paperActualWidth");
                }

                // These keys are required, and the first missing one ends parsing, so it and every
                // later key keep their defaults. For example, text without "language" also keeps
                // savedLocation and the three flags at their defaults.
                this.language = jsonObject.getInt("language");
                this.savedLocation = jsonObject.getInt("savedLocation");
                this.autoSaveTemp = jsonObject.getBoolean("autoSaveTemp");
                this.autoLockCtrl = jsonObject.getBoolean("autoLockCtrl");
                this.userLogin = jsonObject.getBoolean("userLogin");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setSavedLocation(int savedLocation) {
        this.savedLocation = savedLocation;
    }

    public int getLanguage() {
        return this.language;
    }

    public int getSavedLocation() {
        return this.savedLocation;
    }

    public boolean isAutoSaveTemp() {
        return autoSaveTemp;
    }

    public void setUserLogin(boolean userLogin) {
        this.userLogin = userLogin;
    }

    public boolean isUserLogin() {
        return userLogin;
    }

    public boolean isAutoLockCtrl() {
        return autoLockCtrl;
    }

    public void setAutoSaveTemp(boolean autoSaveTemp) {
        this.autoSaveTemp = autoSaveTemp;
    }

    public void setAutoLockCtrl(boolean autoLockCtrl) {
        this.autoLockCtrl = autoLockCtrl;
    }

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public void setPrinterInfo(PrinterInfo printerInfo) {
        this.printerInfo = printerInfo;
    }

    @Override
    public String toString() {
        // The key names must match those the string constructor reads. Values are written
        // unquoted, except inside printerInfo, whose toString supplies a nested object, so
        // printerInfo must be non-null here.
        return "{\"language\":" + language +
                ", \"savedLocation\":" + savedLocation +
                ", \"autoSaveTemp\":" + autoSaveTemp +
                ", \"autoLockCtrl\":" + autoLockCtrl +
                ", \"printerInfo\":" + printerInfo.toString() +
                ", \"userLogin\":" + userLogin +
                ", \"paperDisplayWidth\":" + paperDisplayWidth +
                ", \"paperDisplayHeight\":" + paperDisplayHeight +
                ", \"paperActualWidth\":" + paperActualWidth +
                '}';
    }
}
