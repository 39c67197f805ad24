/*
 * Saves labels from the editor through its btn8 name dialog and checks what lands on disk: the
 * label's JSON file in the local template folder, its row in the Realm index, and the elements
 * restored when the file is reopened with the LabelLocalTemplateMap extra. The main test then
 * changes the reopened label and leaves with the back key under auto-save, expecting the same file
 * to be rewritten. Two smaller tests cover an apostrophe in the name and the cases that must write
 * nothing: a cancelled dialog and a cloud save without a network.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.views.LabelPrint.EditorScreens.canvas;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.drag;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.newLabel;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.open;
import static com.melvivia.printer.views.LabelPrint.EditorScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.oss.app.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 6: a label saved on the phone (file and index) is listed where the local list looks and opens again. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorSaveTest {

    /** The folder LTempLocal and SavedLabelFragment list. */
    static File localTemplates() {
        // The path is built from Config.RootFilePath, which EditorScreens.open sets, so it points
        // where the editor writes once an editor has been opened that way.
        return new File(Config.RootFilePath + "/melvivia/local/template");
    }

    static void saveAs(LabelPrintActivity editor, String name) {
        // btn8 opens the name dialog, and the latest dialog is taken to be that one.
        editor.findViewById(R.id.btn8).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_dialog_et)).setText(name);
        dialog.findViewById(R.id.input_confirm).performClick();
        // Idling lets work the save posted to the main looper finish before the caller looks at
        // files.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSavedLabelIsWrittenIndexedAndOpensAgainWithItsElements() throws Exception {
        LabelPrintActivity editor = newLabel("50", "30");
        // Two elements are added. In the canvas list the first is the text element edited next,
        // and the second is kept as qrBefore to compare its place after reopening.
        editor.findViewById(R.id.btn3).performClick();
        editor.findViewById(R.id.btn2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MoveLayout text = canvas(editor).GetMoveList().get(0);
        // This tap picks the text for the rotate button, whose effect later shows up as a Rotation
        // of 90.
        tap(text, text.getWidth() / 2, text.getHeight() / 2);
        editor.findViewById(R.id.text_rot_btn2).performClick();
        // Tapping the text again leads to input_content, the field filled next.
        tap(text, text.getWidth() / 2, text.getHeight() / 2);
        ((EditText) editor.findViewById(R.id.input_content)).setText("Fragile");
        editor.findViewById(R.id.label_input_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MoveLayout qrBefore = canvas(editor).GetMoveList().get(1);
        saveAs(editor, "Parcel");

        File[] saved = localTemplates().listFiles();
        // One save writes one file, named by the editor, and that name is repeated inside the JSON
        // as filename.
        assertEquals(1, saved.length);
        JSONObject label = new JSONObject(ReadWriteFile.readFromSDString(saved[0].getPath()));
        assertEquals("Parcel", label.getString("labelName"));
        assertEquals(saved[0].getName(), label.getString("filename"));
        assertEquals(50, label.getInt("labelWidth"));
        // Element order in controllerArray follows the canvas list, so index 0 is the text.
        JSONArray elements = label.getJSONArray("controllerArray");
        assertEquals(2, elements.length());
        assertEquals("Fragile", elements.getJSONObject(0).getString("content"));
        // The index row the local list searches by name (Realm's default file in the app's files).
        JSONObject index = new JSONObject(new String(Files.readAllBytes(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "default.realm").toPath()), "UTF-8"));
        // The index row links the same file name to the label name.
        JSONObject row = index.getJSONArray("labelFile").getJSONObject(0);
        assertEquals(saved[0].getName(), row.getString("fileName"));
        assertEquals("Parcel", row.getString("labelName"));

        // Opened from the local list: no size question, the size and elements come back.
        LabelSettings autoSave = new LabelSettings();
        // With auto-save on, the reopened editor writes back on leaving without asking, which the
        // back-key step below relies on.
        autoSave.setAutoSaveTemp(true);
        LabelPrintActivity again = open(new Intent(RuntimeEnvironment.getApplication(), LabelPrintActivity.class)
                .putExtra("LabelLocalTemplateMap", saved[0].getPath()), autoSave);
        // A file opened this way carries its own size, so the latest dialog must not be a
        // LabelSizeInputDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LabelSizeInputDialog);
        assertEquals("Label size: 50*30mm", ((TextView) again.findViewById(R.id.textView)).getText().toString());
        List<MoveLayout> restored = canvas(again).GetMoveList();
        assertEquals(2, restored.size());
        // Type 2 is the text element and type 1 the other one, whose position and width must come
        // back unchanged to the pixel.
        assertEquals(2, restored.get(0).type);
        assertEquals("Fragile", restored.get(0).getTextView().getText().toString());
        assertEquals(90, restored.get(0).Rotation);
        assertEquals(1, restored.get(1).type);
        assertEquals(qrBefore.getLeft(), restored.get(1).getLeft());
        assertEquals(qrBefore.getTop(), restored.get(1).getTop());
        assertEquals(qrBefore.getWidth(), restored.get(1).getWidth());

        // Moved and left with the back key (labels saved without asking): the same file is rewritten.
        MoveLayout qr = restored.get(1);
        // This drags 100 px right from the element's centre. If it sat at left 40 in the first
        // JSON, the rewritten JSON must hold 140.
        drag(qr, qr.getWidth() / 2, qr.getHeight() / 2, 100, 0);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        // There is still one file, because leaving rewrites the file it was opened from instead of
        // adding another.
        assertEquals(1, localTemplates().listFiles().length);
        JSONObject rewritten = new JSONObject(ReadWriteFile.readFromSDString(saved[0].getPath()));
        assertEquals(elements.getJSONObject(1).getInt("left") + 100,
                rewritten.getJSONArray("controllerArray").getJSONObject(1).getInt("left"));
        // Saved twice, the turned text keeps its angle.
        MoveLayout turned = canvas(open(new Intent(RuntimeEnvironment.getApplication(), LabelPrintActivity.class)
                .putExtra("LabelLocalTemplateMap", saved[0].getPath()), autoSave)).GetMoveList().get(0);
        assertEquals(90, turned.Rotation);
        assertEquals(90f, turned.getRotation(), 0);
    }

    @Test
    public void aNameWithAnApostropheIsSaved() throws Exception {
        // The apostrophe must reach labelName unchanged.
        saveAs(newLabel("50", "30"), "Jo's jam");
        File[] saved = localTemplates().listFiles();
        assertEquals("Jo's jam", new JSONObject(ReadWriteFile.readFromSDString(saved[0].getPath())).getString("labelName"));
    }

    @Test
    public void cancelledOrForTheCloudWithoutNetworkNothingIsWritten() {
        LabelPrintActivity editor = newLabel("50", "30");
        editor.findViewById(R.id.btn8).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.input_cancle).performClick();
        assertFalse(dialog.isShowing());
        // listFiles returns null because the folder does not exist, so the cancel wrote nothing,
        // not even the directory.
        assertNull(localTemplates().listFiles());

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        LabelSettings cloud = new LabelSettings();
        cloud.setSavedLocation(1);
        // A second editor is set to saved location 1, the cloud per the test's name, while no
        // network is active.
        editor = EditorScreens.newLabel("50", "30", cloud);
        // This is set after newLabel, because opening the editor clears USERNAME, so the save runs
        // as a signed-in user.
        Config.USERNAME = "amy";
        saveAs(editor, "Parcel");
        // The refused save shows the checkNet toast, and the local folder stays absent.
        assertEquals(editor.getString(R.string.checkNet), ShadowToast.getTextOfLatestToast());
        assertNull(localTemplates().listFiles());
        // Clears the static user for later tests.
        Config.USERNAME = null;
    }
}
