/*
 * Exercises how elements get onto the label canvas and how they are handled there. Each tool
 * button adds one MoveLayout to the canvas's list, and the tests read that list by index, so
 * indices follow the order of the clicks. The picture and PDF tools go through a started activity
 * whose result is fed back with receiveResult. The png and pdf helpers write the files those
 * results point to, and the PDF is rendered through the shadowed PdfRenderer named in the config.
 * The drag and tap helpers move, resize and select elements, and double taps open the content
 * editor.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.views.LabelPrint.EditorScreens.canvas;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.drag;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.newLabel;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.ThermalPrint.ItemPdfPdfactivity;
import com.melvivia.printer.views.ThermalPrint.ShadowJvmPdfRenderer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Pattern;

/** Job 2: the tool buttons add the elements; elements are moved, resized, selected, deleted, edited. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = {ShadowJvmPdfRenderer.class, ShadowJvmPdfRenderer.ShadowPage.class})
public class EditorElementsTest {

    @Test
    public void eachToolAddsItsElementOneStepFurtherIn() throws Exception {
        LabelPrintActivity editor = newLabel("50", "30");
        // The six tools are clicked before the looper is idled, and all six are added in click
        // order.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.line_btn, R.id.ract_btn, R.id.date_btn}) {
            editor.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        List<MoveLayout> elements = canvas(editor).GetMoveList();
        // The expected type codes for the six tools in click order. Code 3 belongs to the picture
        // tool checked further down.
        int[] types = {0, 1, 2, 4, 5, 6};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], elements.get(i).type);
            // Each new element sits 20 px further right and down than the one before: the first at
            // 0,0 and the fourth (i = 3) at 60,60.
            assertEquals(i * 20, elements.get(i).getLeft());
            assertEquals(i * 20, elements.get(i).getTop());
        }
        // The barcode and the QR code start with the same sample content and already have a
        // rendered code image.
        assertEquals("12345678", elements.get(0).Content);
        assertNotNull(elements.get(0).getImageView().getDrawable());
        assertEquals("12345678", elements.get(1).Content);
        assertNotNull(elements.get(1).getImageView().getDrawable());
        // A new text element shows the plsInputCont placeholder string.
        assertEquals(editor.getString(R.string.plsInputCont), elements.get(2).getTextView().getText().toString());
        // The date element's content is matched against a digit pattern, so the check does not
        // depend on the day the test runs.
        assertTrue(Pattern.matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d:\\d\\d", elements.get(5).Content));

        // A picture from the gallery (after the storage permission), at the top left.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.btn4).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(300, 200))));
        shadowOf(Looper.getMainLooper()).idle();
        // elements was read before the picture was added yet now holds it, so GetMoveList returns
        // the canvas's live list.
        MoveLayout picture = elements.get(6);
        assertEquals(3, picture.type);
        // Unlike the tool elements, the picture is placed at the left edge rather than one step
        // further in.
        assertEquals(0, picture.getLeft());
        assertNotNull(picture.getImageView().getDrawable());

        // Page 1 of a PDF chosen in the file list, as a fixed-size picture.
        editor.findViewById(R.id.form_btn).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // The PDF tool opens the file list activity and asks for pdf files through the fileType
        // extra. The chosen path comes back in the data_return extra.
        assertEquals(ItemPdfPdfactivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("pdf", chooser.getStringExtra("fileType"));
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data_return", pdf().getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // The first page becomes another picture element of type 3, whose decoded bitmap is wider
        // than 0.
        assertEquals(8, elements.size());
        assertEquals(3, elements.get(7).type);
        assertTrue(((BitmapDrawable) elements.get(7).getImageView().getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void anElementIsMovedResizedSelectedAndDeleted() {
        LabelPrintActivity editor = newLabel("50", "30");
        editor.findViewById(R.id.btn1).performClick();
        editor.findViewById(R.id.btn3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DragView canvas = canvas(editor);
        MoveLayout barcode = canvas.GetMoveList().get(0);
        // The width is read once before any drag, so the resize below can be measured against it.
        int width = barcode.getWidth();

        // Grabbing the middle moves the element: a 30 by 40 px drag places its top left at 30,40.
        drag(barcode, width / 2, barcode.getHeight() / 2, 30, 40);
        assertEquals(30, barcode.getLeft());
        assertEquals(40, barcode.getTop());
        // Grabbing 10 px inside the right edge resizes instead: the width grows by the 50 px
        // dragged and the left edge stays at 30.
        drag(barcode, width - 10, barcode.getHeight() / 2, 50, 0);
        assertEquals(width + 50, barcode.getWidth());
        assertEquals(30, barcode.getLeft());

        // Lifting the finger selects it: the barcode panel shows its place in mm.
        assertEquals(0, canvas.getSelectedID());
        assertEquals(View.VISIBLE, LabelAttributesFra.LayoutArr.getChildAt(0).getVisibility());
        assertEquals(View.GONE, LabelAttributesFra.LayoutArr.getChildAt(2).getVisibility());
        // The left readout adds the element's stretch to its 30 px left and converts with 50 mm
        // over 1173 px. With a stretch of 0 that is 30 * 50 / 1173 = 1.2788, shown as "1.28mm".
        String left = String.format("%.2fmm", (30 + barcode.getStretch()) * 50f / 1173);
        assertEquals(left, ((TextView) editor.findViewById(R.id.barLeftTxt)).getText().toString());

        // btn7 deletes the selected barcode: it leaves the list, the text element shifts to index
        // 0, and the barcode's view leaves the canvas.
        editor.findViewById(R.id.btn7).performClick();
        assertEquals(1, canvas.GetMoveList().size());
        assertEquals(2, canvas.GetMoveList().get(0).type);
        assertEquals(-1, ((RelativeLayout) canvas).indexOfChild(barcode));
        // Nothing selected any more after the last one goes: the last element is deleted, then nothing.
        editor.findViewById(R.id.btn7).performClick();
        editor.findViewById(R.id.btn7).performClick();
        // Pressing btn7 again with nothing left to delete does not throw, and the list stays
        // empty.
        assertEquals(0, canvas.GetMoveList().size());
    }

    @Test
    public void aDoubleTapEditsBarcodeAndTextButNotShapes() {
        LabelPrintActivity editor = newLabel("50", "30");
        editor.findViewById(R.id.btn1).performClick();
        editor.findViewById(R.id.btn3).performClick();
        editor.findViewById(R.id.ract_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<MoveLayout> elements = canvas(editor).GetMoveList();
        // The content input panel and its EditText are shared by all elements, so their state is
        // read again after each double tap.
        View input = editor.findViewById(R.id.label_content_input);
        EditText content = editor.findViewById(R.id.input_content);

        MoveLayout barcode = elements.get(0);
        // The bitmap is kept from before editing, to check that confirming renders a new one.
        Bitmap before = ((BitmapDrawable) barcode.getImageView().getDrawable()).getBitmap();
        tap(barcode, barcode.getWidth() / 2, barcode.getHeight() / 2);
        // Two taps at the same spot count as a double tap: they open the input panel and hide the
        // top bar while it is up.
        tap(barcode, barcode.getWidth() / 2, barcode.getHeight() / 2);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.topbar_LablePrint).getVisibility());
        // The hint shows the barcode's current content.
        assertEquals("12345678", content.getHint().toString());
        content.setText("ABC-123");
        editor.findViewById(R.id.label_input_confirm).performClick();
        // Confirming sets the content, updates the caption and replaces the code bitmap; idling
        // lets queued work finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.topbar_LablePrint).getVisibility());
        assertEquals("ABC-123", barcode.Content);
        assertEquals("ABC-123", barcode.getTextView().getText().toString());
        assertNotSame(before, ((BitmapDrawable) barcode.getImageView().getDrawable()).getBitmap());

        MoveLayout text = elements.get(1);
        tap(text, text.getWidth() / 2, text.getHeight() / 2);
        // Text elements take the same double tap and confirm path, and the new string goes
        // straight into their TextView.
        tap(text, text.getWidth() / 2, text.getHeight() / 2);
        content.setText("Best before 05/2025");
        editor.findViewById(R.id.label_input_confirm).performClick();
        assertEquals("Best before 05/2025", text.getTextView().getText().toString());

        MoveLayout rect = elements.get(2);
        tap(rect, rect.getWidth() / 2, rect.getHeight() / 2);
        tap(rect, rect.getWidth() / 2, rect.getHeight() / 2);
        // Rectangles ignore the double tap, and the input panel stays hidden.
        assertEquals(View.GONE, input.getVisibility());

        // A QR code confirmed empty keeps its picture.
        editor.findViewById(R.id.btn2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MoveLayout qr = elements.get(3);
        // The QR drawable is kept so that the empty confirm below can be checked by identity.
        Drawable code = qr.getImageView().getDrawable();
        tap(qr, qr.getWidth() / 2, qr.getHeight() / 2);
        tap(qr, qr.getWidth() / 2, qr.getHeight() / 2);
        content.setText("");
        editor.findViewById(R.id.label_input_confirm).performClick();
        // An empty confirm leaves the same drawable object in place, so no code is rendered from
        // empty content.
        assertSame(code, qr.getImageView().getDrawable());
    }

    // Writes a solid black w x h PNG to picked.png in the app cache, replacing any earlier file,
    // for use as a gallery result.
    private static File png(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File pdf() throws Exception {
        // Writes a one-page PDF with a 200 x 100 point page to Download/label.pdf under external
        // storage, creating the folder first. try-with-resources closes the PDDocument after
        // saving.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/label.pdf");
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(new PDRectangle(200, 100)));
            document.save(file);
        }
        return file;
    }
}
