package com.melvivia.printer.views.LabelPrint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melvivia.printer.R;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.oss.app.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** What the label editor tests share: opening the editor as the app does, typing a size, touching elements. */
final class EditorScreens {

    /**
     * Opens the editor with the Intent a row sends (LabelBlankFragment's new-label row sends none,
     * LTempLocal's a "LabelLocalTemplateMap"), with the storage root the launcher sets, nobody
     * signed in, the default label settings and no printer connected.
     */
    static LabelPrintActivity open(Intent intent) {
        // Default settings, so a test that set others earlier does not carry them into this one.
        return open(intent, new LabelSettings());
    }

    /** As open(intent), with these label settings (LabelSetFragment's). */
    static LabelPrintActivity open(Intent intent, LabelSettings settings) {
        // These statics are read while the editor is created, so they are set on every open before
        // buildActivity, and each test starts from the same user, settings and connection state.
        Config.RootFilePath = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + RuntimeEnvironment.getApplication().getPackageName()).getPath();
        Config.USERNAME = null;
        LabelSetFragment.labelSettings = settings;
        PortSelectFra.isConnected = false;
        LabelPrintActivity editor = Robolectric.buildActivity(LabelPrintActivity.class, intent).setup().get();
        // Runs what setup posted before the caller looks at the screen, such as the size dialog
        // newLabel reads next.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** The Intent of LabelBlankFragment's new-label row. */
    static Intent newLabelIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), LabelPrintActivity.class);
    }

    /** A new label of the size typed in the size dialog. */
    static LabelPrintActivity newLabel(String width, String height) {
        return newLabel(width, height, new LabelSettings());
    }

    static LabelPrintActivity newLabel(String width, String height, LabelSettings settings) {
        LabelPrintActivity editor = open(newLabelIntent(), settings);
        // The size dialog is taken as the latest one shown, so nothing else may open a dialog
        // between open and here.
        Dialog size = ShadowDialog.getLatestDialog();
        ((EditText) size.findViewById(R.id.label_width_et)).setText(width);
        ((EditText) size.findViewById(R.id.label_height_et)).setText(height);
        size.findViewById(R.id.label_size_confirm).performClick();
        // Lets the editor apply the typed size before the caller touches the canvas.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    static DragView canvas(LabelPrintActivity editor) {
        // The editor's drawing surface is the view with the id main.
        return editor.findViewById(R.id.main);
    }

    /** Taps the element (down and up at x, y within it); two taps in a row are a double tap. */
    static void tap(View element, int x, int y) {
        touch(element, MotionEvent.ACTION_DOWN, x, y);
        touch(element, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses at x, y within the element, moves the finger by dx, dy and lifts it. */
    static void drag(View element, int x, int y, int dx, int dy) {
        touch(element, MotionEvent.ACTION_DOWN, x, y);
        touch(element, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(element, MotionEvent.ACTION_UP, x + dx, y + dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A press (down only) on a view, as the attribute panels' step buttons take it. */
    static void press(View view) {
        // Only a down is sent, at 1, 1, and no up follows.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * x and y are in the view's own coordinates, since the event goes straight to its
     * dispatchTouchEvent. Down time and event time are the same, and the event is recycled to the
     * pool that obtain took it from.
     */
    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Static helpers only.
     */
    private EditorScreens() {
    }
}
