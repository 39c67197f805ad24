/*
 * Checks two editor behaviours under Robolectric with native graphics: the background picture
 * chosen through btn6, and the dialog that the back key opens. The picture test grants storage
 * permission, catches the gallery intent and writes a grey PNG into the cache. It returns that
 * file as the activity result, then reads the canvas background and a screenshot. The back tests
 * send KEYCODE_BACK through onKeyDown and find the dialog's buttons by caption. They then check
 * whether the editor finishes and what lands in the local template folder.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.views.LabelPrint.EditorScreens.canvas;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.newLabel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.melvivia.printer.R;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.oss.app.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 7: the background picture (btn6) and the back key's dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorBackgroundAndBackTest {

    /**
     * Sends a back key-down straight to the activity, then runs queued main-looper work so the
     * dialog is up before the caller reads it.
     */
    private static void back(LabelPrintActivity editor) {
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The back dialog's button that reads this caption. */
    private static Button button(String caption) {
        // Searches the positive, negative and neutral buttons of the most recent dialog, in that
        // order, and returns the first whose text equals the caption. contentEquals compares
        // against the CharSequence as it is. If none matches, an AssertionError naming the caption
        // fails the test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            if (caption.contentEquals(dialog.getButton(which).getText())) {
                return dialog.getButton(which);
            }
        }
        throw new AssertionError("no button " + caption);
    }

    @Test
    public void theBackgroundPictureShowsOnTheCanvasButIsNotPrinted() throws Exception {
        LabelPrintActivity editor = newLabel("50", "30");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.btn6).performClick();
        // The click only starts the gallery request; its result is delivered by hand below.
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Bitmap grey = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "paper.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file comes back as a file Uri in a RESULT_OK intent, like a gallery reply.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();

        DragView canvas = canvas(editor);
        // The canvas background holds the decoded picture at its 100 px width, and no element is
        // added for it.
        assertEquals(100, ((BitmapDrawable) canvas.getBackground()).getBitmap().getWidth());
        assertEquals(0, canvas.GetMoveList().size());
        Bitmap shot = editor.getScreenShot();
        // The screenshot's centre is white although the background is grey, so getScreenShot
        // leaves the background picture out.
        assertEquals(Color.WHITE, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
        // The background is still set after the screenshot, so taking it does not remove the
        // picture.
        assertTrue(canvas.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void backAsksCancelStaysLeaveClosesWithoutSaving() {
        LabelPrintActivity editor = newLabel("50", "30");
        back(editor);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.labelMessage), shadowOf(dialog).getMessage().toString());
        button("Cancel").performClick();
        // Cancel closes the dialog and leaves the editor open.
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        back(editor);
        button("Leave without saving").performClick();
        assertTrue(editor.isFinishing());
        // File.listFiles returns null when the folder does not exist, so leaving without saving
        // creates no local template folder at all.
        assertNull(new File(Config.RootFilePath + "/melvivia/local/template").listFiles());
    }

    @Test
    public void aSaveThatFailsOnTheWayOutIsSaidAndTheEditorStays() {
        LabelSettings system = new LabelSettings();
        system.setSavedLocation(2);
        LabelPrintActivity editor = EditorScreens.newLabel("50", "30", system);
        // An administrator saving to the system templates before their groups were listed.
        Config.USERNAME = "admin";
        Config.USERTYPE = 0;
        LTempSystem.labelGroups = null;
        back(editor);
        button("Save").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The name dialog's confirm runs the save; no name is typed here.
        ShadowDialog.getLatestDialog().findViewById(R.id.input_confirm).performClick();
        // USERNAME is reset before the assertions, so a failing assertion does not leave the admin
        // login set for later tests.
        Config.USERNAME = null;
        assertEquals(editor.getString(R.string.label_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void backThenSaveAsksTheNameSavesAndCloses() {
        LabelPrintActivity editor = newLabel("50", "30");
        editor.findViewById(R.id.btn3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        back(editor);
        button("Save").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input_dialog_et)).setText("Jam");
        name.findViewById(R.id.input_confirm).performClick();

        assertTrue(editor.isFinishing());
        // After the name is typed and confirmed, exactly one file is in the local template folder
        // and the editor finishes.
        assertEquals(1, new File(Config.RootFilePath + "/melvivia/local/template").listFiles().length);
    }
}
