/*
 * Opens the camera scanner as soon as it starts, then posts the scanned text as a label file name
 * to the server's ShareLabelTemp.php. An "OK" reply stores the returned message in labelString and
 * opens LabelPrintActivity; other replies, or a cancelled scan, end the activity.
 */
package com.melvivia.printer.views.LabelPrint;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.MyPermission;
import com.melvivia.printer.views.Http.HttpPost;
import com.melvivia.printer.views.ThermalPrint.CaptureActivity;
import com.melvivia.printer.views.oss.app.Config;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelScanActivity extends MyPermission {
    /**
     * Static, so the message from the last "OK" reply stays set after this activity finishes.
     */
    public static String labelString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scan();
    }

    private void scan() {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        // Marks the scan as started from this screen; key and value are the same text.
        openCameraIntent.putExtra("LabelScanActivity", "LabelScanActivity");
        // Request code 111 is the one checked in onActivityResult.
        startActivityForResult(openCameraIntent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request closes this screen without contacting the server.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            readShareLabel(scanResult);
        } else {
            finish();
        }
    }

    public void readShareLabel(String scanResult) {
        JSONObject jsonobject = new JSONObject();
        try {
            // The request carries the scanned text as the file name, an empty content field and
            // operation "0".
            jsonobject.put("labelFileName", scanResult);
            jsonobject.put("labelContent", "");
            jsonobject.put("operation", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            HttpPost httpPost = new HttpPost();
            // The reply's "code" must equal "OK" before its "message" is used as the label data.
            JSONObject result = httpPost.queryFromTable(Config.SERVER + "/PrinterServer/ShareLabelTemp.php", jsonobject);
            if (result.get("code").toString().equals("OK")) {
                labelString = result.get("message").toString();
                Intent intent = new Intent(this, LabelPrintActivity.class);
                // Passes the same marker key and value used for the scanner intent.
                intent.putExtra("LabelScanActivity", "LabelScanActivity");
                startActivity(intent);
                // Finishing here means going back from LabelPrintActivity skips this empty screen.
                finish();
            } else {
                Toast.makeText(this, R.string.shared_label_unknown, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
