package com.melvivia.printer.views.MainInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receipt printer settings, stored as a JSON string through toString and read back by the string
 * constructor. Sizes are in mm; 0 = not set. cashDrawer, logoPrint and cutOption are the chosen
 * positions of the paper settings screen's spinners.
 */
public class ThermalSettings {

    public int paperDisplayWidth;
    public int paperDisplayHeight;
    public int paperActualWidth;
    public int cashDrawer;
    public int logoPrint;
    public int cutOption;
    // The connected printer ({port, printerKey}) the print service reconnects to; kept as read.
    private JSONObject printerInfo;

    public ThermalSettings() {
    }

    /**
     * null (nothing saved yet) keeps the defaults; missing keys keep theirs too.
     */
    public ThermalSettings(String json) throws JSONException {
        if (json != null) {
            // A string that is not a JSON object throws JSONException to the caller. Only null
            // falls back to the defaults.
            JSONObject jsonObject = new JSONObject(json);
            // optInt also accepts a numeric string or a double and truncates it, so "58" and 58.9
            // both read as 58.
            paperDisplayWidth = jsonObject.optInt("paperDisplayWidth", paperDisplayWidth);
            paperDisplayHeight = jsonObject.optInt("paperDisplayHeight", paperDisplayHeight);
            paperActualWidth = jsonObject.optInt("paperActualWidth", paperActualWidth);
            cashDrawer = jsonObject.optInt("cashDrawer", cashDrawer);
            logoPrint = jsonObject.optInt("logoPrint", logoPrint);
            cutOption = jsonObject.optInt("cutOption", cutOption);
            // A missing or non-object value leaves printerInfo null, and toString then writes no
            // key, so the absence survives a round trip.
            printerInfo = jsonObject.optJSONObject("printerInfo");
        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("paperDisplayWidth", paperDisplayWidth);
            jsonObject.put("paperDisplayHeight", paperDisplayHeight);
            jsonObject.put("paperActualWidth", paperActualWidth);
            jsonObject.put("cashDrawer", cashDrawer);
            jsonObject.put("logoPrint", logoPrint);
            jsonObject.put("cutOption", cutOption);
            if (printerInfo != null) {
                jsonObject.put("printerInfo", printerInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
