/*
 * Checks the start screen that chooses between the label app and the thermal app. Both logos load
 * through Glide, and each logo starts its home activity. Config.RootFilePath is set from the app's
 * external files folder. A stored login is restored into Config when the label settings file under
 * that folder says so. Back shows a toast the first time and goes to the home screen the second
 * time. Config and Glide hold static state, so tearDown resets them.
 */
package com.melvivia.printer.views.MainInterface;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvivia.printer.R;
import com.melvivia.printer.views.LabelPrint.LabelMainActivity;
import com.melvivia.printer.views.oss.app.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LabelOrThActivityTest {

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance; tearing it down stops its state carrying into the
        // next test.
        Glide.tearDown();
        // Only the restore test sets USERNAME, but it is static and would leak into later tests.
        Config.USERNAME = null;
    }

    @Test
    public void showsBothLogosAndEachOpensItsHome() {
        LabelOrThActivity chooser = Robolectric.buildActivity(LabelOrThActivity.class).setup().get();
        ImageView label = chooser.findViewById(R.id.label_LOrT);
        ImageView thermal = chooser.findViewById(R.id.thermal_LOrT);
        // The logos are loaded asynchronously, so the test waits until both have drawables before
        // clicking.
        waitFor(() -> label.getDrawable() != null && thermal.getDrawable() != null);
        // The root folder is the parent of the external files directory; the settings file below
        // is found under it.
        assertEquals(chooser.getExternalFilesDir(null).getParent(), Config.RootFilePath);

        thermal.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        label.performClick();
        assertEquals(LabelMainActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoresTheSignedInUserWhenTheLabelSettingsSaySo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File settings = new File(app.getExternalFilesDir(null).getParent(), "melvivia/local/labelSettings");
        settings.getParentFile().mkdirs();
        // The settings are stored as a serialized Java String holding JSON; "userLogin":true is
        // what makes the screen restore the saved user.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(settings))) {
            out.writeObject("{\"userLogin\":true}");
        }
        // commit() writes synchronously, so the saved user is there when the screen reads it
        // during setup.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("user", "[{\"name\":\"ann\",\"pwd\":\"pw\",\"userType\":\"0\"}]").commit();

        Robolectric.buildActivity(LabelOrThActivity.class).setup();
        assertEquals("ann", Config.USERNAME);
        // The stored userType "0" is read as the number 0.
        assertEquals(0, Config.USERTYPE);
    }

    @Test
    public void backOnceWarnsAndStaysBackTwiceLeaves() {
        LabelOrThActivity chooser = Robolectric.buildActivity(LabelOrThActivity.class).setup().get();
        chooser.onBackPressed();
        assertEquals(chooser.getString(R.string.exitApp), ShadowToast.getTextOfLatestToast());
        // The first back only warns; the screen stays open.
        assertFalse(chooser.isFinishing());

        // A second back press starts the launcher home intent and finishes the screen.
        chooser.onBackPressed();
        Intent home = shadowOf(chooser).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(chooser.isFinishing());
    }
}
