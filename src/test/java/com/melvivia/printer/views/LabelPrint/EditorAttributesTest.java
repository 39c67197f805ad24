/*
 * Drives the label editor's attribute panels under Robolectric and checks that each control
 * changes the selected element on the canvas. Every test builds a 50 x 30 mm label with newLabel
 * and adds elements through the tool buttons. It idles the main looper and taps an element to
 * select it, which shows that element's panel inside LabelAttributesFra.LayoutArr. Panel buttons
 * and switches are then clicked, and the element's fields, layout params, spans and the panel's
 * captions are read back.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.views.LabelPrint.EditorScreens.canvas;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.drag;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.newLabel;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.press;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.switchbutton.SwitchButton;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 3: the attribute panels change the selected element. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorAttributesTest {

    /**
     * Reads the caption of the TextView with this id as a String, so panel readouts can be
     * compared with expected text.
     */
    private static String text(LabelPrintActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    @Test
    public void theTextPanelTurnsMovesSizesSpacesAlignsAndStyles() {
        LabelPrintActivity editor = newLabel("50", "30");
        editor.findViewById(R.id.btn3).performClick();
        // Runs the queued main-looper work so the new text element is added and sized before it is
        // read and tapped at half its width and height.
        shadowOf(Looper.getMainLooper()).idle();
        MoveLayout text = canvas(editor).GetMoveList().get(0);
        tap(text, text.getWidth() / 2, text.getHeight() / 2);
        // Child 2 of the panel container is the text panel, shown once the tap selects the text
        // element.
        assertEquals(View.VISIBLE, LabelAttributesFra.LayoutArr.getChildAt(2).getVisibility());

        editor.findViewById(R.id.text_rot_btn2).performClick();
        // Rotation button 2 sets both the element's stored Rotation field and the view's own
        // rotation to 90 degrees, so the stored value and the drawing agree.
        assertEquals(90, text.Rotation);
        assertEquals(90f, text.getRotation(), 0);

        press(editor.findViewById(R.id.textTopPlus));
        // One press of the top plus moves the element 1 px through its RelativeLayout top margin,
        // while the readout shows that distance in millimetres.
        assertEquals(1, ((RelativeLayout.LayoutParams) text.getLayoutParams()).topMargin);
        assertTrue(text(editor, R.id.textTopTxt).endsWith("mm"));
        press(editor.findViewById(R.id.textleft_minus));
        // The left minus goes below zero: a margin of -1 px is accepted, not held at the canvas
        // edge.
        assertEquals(-1, ((RelativeLayout.LayoutParams) text.getLayoutParams()).leftMargin);

        editor.findViewById(R.id.text_size_plus).performClick();
        // One size step raises textSize to 16, and the readout shows the bare number.
        assertEquals(16, text.textSize);
        assertEquals("16", text(editor, R.id.textSizeTxt));
        editor.findViewById(R.id.text_lesp_plus).performClick();
        // Letter spacing moves in steps of 0.01 and is shown with two decimals.
        assertEquals(0.01f, text.lesp, 1e-6);
        assertEquals("0.01", text(editor, R.id.textLespTxt));
        editor.findViewById(R.id.text_lnsp_btn2).performClick();
        // Line spacing button 2 selects the 1.5 multiplier and its caption.
        assertEquals(1.5f, text.lnspMulti, 0);
        assertEquals("1.5倍", text(editor, R.id.text_lnspTxt));

        editor.findViewById(R.id.text_align_btn2).performClick();
        ((SwitchButton) editor.findViewById(R.id.text_bold)).setChecked(true);
        ((SwitchButton) editor.findViewById(R.id.text_itatic)).setChecked(true);
        ((SwitchButton) editor.findViewById(R.id.text_underL)).setChecked(true);
        ((SwitchButton) editor.findViewById(R.id.text_strikeT)).setChecked(true);
        // Style, alignment and decoration are applied as spans on the element's TextView text, so
        // they are read back from the Spanned. The test expects the two StyleSpans in the order
        // the switches were set: bold first, italic second.
        Spanned shown = (Spanned) text.getTextView().getText();
        StyleSpan[] styles = shown.getSpans(0, shown.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, styles[0].getStyle());
        assertEquals(Typeface.ITALIC, styles[1].getStyle());
        assertEquals(1, shown.getSpans(0, shown.length(), UnderlineSpan.class).length);
        assertEquals(1, shown.getSpans(0, shown.length(), StrikethroughSpan.class).length);
        // Alignment button 2 is the centre choice and leaves an AlignmentSpan set to ALIGN_CENTER.
        assertEquals(Layout.Alignment.ALIGN_CENTER, shown.getSpans(0, shown.length(), AlignmentSpan.class)[0].getAlignment());

        editor.findViewById(R.id.text_hor).performClick();
        // The horizontal centre button adds the CENTER_HORIZONTAL rule to the element's layout
        // params.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) text.getLayoutParams()).getRule(RelativeLayout.CENTER_HORIZONTAL));
    }

    /**
     * The three elements are added in one go, so list positions 0, 1 and 2 follow the click order:
     * barcode, rectangle, date.
     */
    @Test
    public void barcodeCaptionAndWidthRectangleEdgeAndDateFormats() {
        LabelPrintActivity editor = newLabel("50", "30");
        editor.findViewById(R.id.btn1).performClick();
        editor.findViewById(R.id.ract_btn).performClick();
        editor.findViewById(R.id.date_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MoveLayout barcode = canvas(editor).GetMoveList().get(0);
        MoveLayout rect = canvas(editor).GetMoveList().get(1);
        MoveLayout date = canvas(editor).GetMoveList().get(2);

        tap(barcode, barcode.getWidth() / 2, barcode.getHeight() / 2);
        editor.findViewById(R.id.bar_txtloc_btn1).performClick();
        // Caption position button 1 stores textLoc 0 and hides the barcode's caption TextView.
        assertEquals(0, barcode.textLoc);
        assertEquals(View.GONE, barcode.getTextView().getVisibility());
        int width = barcode.getLayoutParams().width;
        press(editor.findViewById(R.id.bar_width_plus));
        // The width plus widens the barcode's layout width by 1 px per press.
        assertEquals(width + 1, barcode.getLayoutParams().width);

        tap(rect, rect.getWidth() / 2, rect.getHeight() / 2);
        // Child 5 of the panel container is the rectangle panel.
        assertEquals(View.VISIBLE, LabelAttributesFra.LayoutArr.getChildAt(5).getVisibility());
        press(editor.findViewById(R.id.rectEdge_plus));
        assertEquals(6, rect.edgeWidth);
        // The edge readout converts pixels with the canvas ratio of 50 mm over 1173 px: 6 px gives
        // 6 * 50 / 1173 = 0.2557, shown as "0.26mm".
        assertEquals(String.format("%.2fmm", 6 * 50f / 1173), text(editor, R.id.rectEdgeTxt));
        // The height shown is the frame's height (as laid out when pressed) in mm of the label's 30 mm.
        int height = rect.getHeight();
        press(editor.findViewById(R.id.rect_h_plus));
        // For example, a frame measured at 100 px before the press reads 100 * 30 / 703 = 4.2674,
        // shown as "4.27mm".
        assertEquals(String.format("%.2fmm", height * 30f / 703), text(editor, R.id.rectHeiTxt));

        tap(date, date.getWidth() / 2, date.getHeight() / 2);
        editor.findViewById(R.id.dateFormat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals("yyyy/MM/dd", date.dateFormat);
        assertEquals("yyyy/MM/dd", text(editor, R.id.dateFormat));
        editor.findViewById(R.id.timeFormat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Time format entry 0 leaves the time off, so the element shows only today's date in the
        // stored pattern.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), date.getTextView().getText().toString());
        // A date format picked afterwards still shows no time.
        editor.findViewById(R.id.dateFormat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
        // Entry 6 is the dash pattern, and the displayed text is rebuilt with it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), date.getTextView().getText().toString());

        ((SwitchButton) editor.findViewById(R.id.date_auto)).setChecked(true);
        assertTrue(date.autoUpdate);
        // Turning auto update on creates a timer task on the element. Turning it off clears the
        // flag and sets the task reference back to null.
        assertNotNull(date.timerTask);
        ((SwitchButton) editor.findViewById(R.id.date_auto)).setChecked(false);
        assertFalse(date.autoUpdate);
        assertNull(date.timerTask);
    }

    @Test
    public void lockedElementsNeitherMoveNorShowTheirHandles() {
        // Auto lock is set in the LabelSettings handed to newLabel, so the barcode added below is
        // locked from the start.
        LabelSettings settings = new LabelSettings();
        settings.setAutoLockCtrl(true);
        LabelPrintActivity editor = newLabel("50", "30", settings);
        editor.findViewById(R.id.btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MoveLayout barcode = canvas(editor).GetMoveList().get(0);

        drag(barcode, barcode.getWidth() / 2, barcode.getHeight() / 2, 30, 40);
        // The locked barcode stays at 0,0 after a 30 by 40 px drag.
        assertEquals(0, barcode.getLeft());
        assertEquals(0, barcode.getTop());
        RelativeLayout frame = (RelativeLayout) barcode.getChildAt(0);
        // Child 3 of the element's first child frame is the handle view, and it stays GONE for a
        // locked element.
        assertEquals(View.GONE, frame.getChildAt(3).getVisibility());
        // The drag still selects the element: selecting works even though moving does not.
        assertEquals(0, canvas(editor).getSelectedID());
    }
}
