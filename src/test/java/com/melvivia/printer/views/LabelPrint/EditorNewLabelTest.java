/*
 * Checks how the editor gets the label's size: from the size dialog of a new label, from a saved
 * template, or from the 40 x 30 mm default. The canvas width comes from the screen given in the
 * config qualifiers, and the height follows from the label's width-to-height ratio. The tests read
 * both from the DragView, together with the labelWidth and ratioPxToMm it stores.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.views.LabelPrint.EditorScreens.canvas;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.newLabel;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.newLabelIntent;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: a new label asks its size, and the canvas takes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorNewLabelTest {

    @Test
    public void theTypedSizeSizesTheCanvas() {
        LabelPrintActivity editor = newLabel("50", "30");

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Label size: 50*30mm", ((TextView) editor.findViewById(R.id.textView)).getText().toString());
        assertEquals("50*30", LabelPrintActivity.tscSettings.getLabelSize());
        DragView canvas = canvas(editor);
        // 411dp less 20dp at 3 px/dp wide, 50:30 high.
        assertEquals(1173, canvas.getWidth());
        // The height is 1173 * 30 / 50 = 703.8, kept as 703, so fractions are dropped rather than
        // rounded.
        assertEquals(703, canvas.getHeight());
        assertEquals(50, canvas.labelWidth);
        // ratioPxToMm is millimetres per pixel: 50 / 1173, about 0.0426 mm per px.
        assertEquals(50f / 1173, canvas.ratioPxToMm, 1e-6);
    }

    @Test
    public void aTemplateWithoutItsSizeOrNotFoundOpensOnTheDefault40By30() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A template whose DragWidth and DragHeight are empty strings is saved to the cache and
        // opened through the LabelLocalTemplateMap extra.
        ReadWriteFile.saveStringToFile(dir.getPath(), "old-label", "[{\"DragWidth\":\"\",\"DragHeight\":\"\"}]");
        LabelPrintActivity editor = open(newLabelIntent().putExtra("LabelLocalTemplateMap", new File(dir, "old-label").getPath()));
        // The empty sizes fall back to the 40 mm default width.
        assertEquals(40, canvas(editor).labelWidth);

        // A system template neither in the caches nor reachable: the size is asked, as for a new label.
        LabelOperation.mService = null;
        open(newLabelIntent().putExtra("LabelSystemTemplateMap", "system/template/Food/gone"));
        // For an unreachable system template the editor shows the LabelSizeInputDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LabelSizeInputDialog);
    }

    @Test
    public void cancelOrAnEmptyFieldKeepsTheDefault40By30() {
        LabelPrintActivity editor = open(newLabelIntent());
        Dialog size = ShadowDialog.getLatestDialog();
        size.findViewById(R.id.label_size_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(size.isShowing());
        assertEquals("Label size: 40*30mm", ((TextView) editor.findViewById(R.id.textView)).getText().toString());
        // With the 40:30 default the height is 1173 * 30 / 40 = 879.75, which integer division
        // cuts to 879.
        assertEquals(1173 * 30 / 40, canvas(editor).getHeight());

        // An empty width field falls back to 40, while the typed height of 30 is kept.
        editor = newLabel("", "30");
        assertEquals("Label size: 40*30mm", ((TextView) editor.findViewById(R.id.textView)).getText().toString());
        assertEquals(40, canvas(editor).labelWidth);
    }
}
