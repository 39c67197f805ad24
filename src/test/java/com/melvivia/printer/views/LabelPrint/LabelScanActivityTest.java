/*
 * Checks the scan screen: on start it asks CaptureActivity for a result, then looks the scanned
 * text up among labels shared on the fake server. A known code opens the editor and an unknown one
 * shows a toast; the screen finishes in each case shown, and a cancelled scan also finishes it.
 * setUp shares one 50*30 label under the code "f1" through the endpoint the template pages use,
 * and tearDown stops the fake server and storage.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.views.LabelPrint.TemplateScreens.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.Http.HttpPost;
import com.melvivia.printer.views.ThermalPrint.CaptureActivity;
import com.melvivia.printer.views.oss.app.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 4: a scanned code opens the label shared under it in the editor. */
@RunWith(RobolectricTestRunner.class)
public class LabelScanActivityTest {

    @Before
    public void setUp() throws Exception {
        // Must come before the share below, because it points Config.SERVER at the fake server.
        TemplateScreens.start();
        // As a template page shares a label.
        new HttpPost().addToTable(Config.SERVER + "/PrinterServer/ShareLabelTemp.php", new JSONObject()
                .put("labelFileName", "f1").put("labelContent", label("Parcel")).put("operation", "1"));
    }

    @After
    public void tearDown() {
        TemplateScreens.stop();
    }

    /** Starts the scan screen and answers its camera request as CaptureActivity does. */
    private LabelScanActivity scan(int result, String text) {
        LabelScanActivity scan = Robolectric.buildActivity(LabelScanActivity.class).setup().get();
        // The scan screen starts the camera screen for a result as soon as it is set up.
        ShadowActivity.IntentForResult capture = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        // A cancelled scan returns no data intent, so null is passed in that case.
        shadowOf(scan).receiveResult(capture.intent, result, text == null ? null : new Intent().putExtra("result", text));
        return scan;
    }

    @Test
    public void aSharedLabelsCodeOpensItInTheEditor() {
        LabelScanActivity scan = scan(Activity.RESULT_OK, "f1");
        Intent open = shadowOf(scan).getNextStartedActivity();
        assertEquals(LabelPrintActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(scan.isFinishing());
        LabelPrintActivity editor = EditorScreens.open(open);
        // The size line shows 50*30mm only if the editor loaded the label shared under "f1".
        assertEquals("Label size: 50*30mm", ((TextView) editor.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void anUnknownCodeIsSaidAndACancelledScanCloses() {
        // "f2" was never shared, so the server has no label for it.
        LabelScanActivity scan = scan(Activity.RESULT_OK, "f2");
        assertEquals(scan.getString(R.string.shared_label_unknown), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertTrue(scan(Activity.RESULT_CANCELED, null).isFinishing());
    }
}
