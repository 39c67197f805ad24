/*
 * Drives the label home under Robolectric: the first tab's rows and the templates page they open,
 * a cloud listing that appears once the network returns, and the settings tab, which writes to and
 * reads back from the labelSettings file under Config.RootFilePath. Tests build LabelMainActivity
 * with the "login" extra as LoginActivity does, except the one that checks the login screen comes
 * first without it. Static state (Config.USERNAME, Config.USERTYPE,
 * LabelSetFragment.labelSettings, the network) is set by each test. setUp fixes the file root and
 * goes offline, and tearDown clears the user name.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import application.LocaleManager;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TabMenuLayout;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.Settings.LabelServiceSet;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.RegisterAndLogin.LoginActivity;
import com.melvivia.printer.views.oss.app.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LabelMainActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The local template folder and the settings file are both built from this root, so it
        // must be set before any activity starts.
        Config.RootFilePath = app.getExternalFilesDir(null).getParent();
        // Offline: the template tab's cloud listings (the template pages' own tests) stay out of these.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @After
    public void tearDown() {
        // Config.USERNAME is static and outlives the activity, so a signed-in test would otherwise
        // leave the next test signed in.
        Config.USERNAME = null;
    }

    /** The label home as LoginActivity opens it. */
    private LabelMainActivity home() {
        // setup() runs create, start and resume, so the fragments and their views exist when this
        // returns.
        return Robolectric.buildActivity(LabelMainActivity.class,
                new Intent(app, LabelMainActivity.class).putExtra("login", true)).setup().get();
    }

    /** The label home turned to its settings tab (the last one). */
    private LabelMainActivity settingsTab() {
        LabelMainActivity home = home();
        TabMenuLayout tabs = home.findViewById(R.id.alphaIndicator);
        // The settings tab is found by position, as the tab bar's last child. Idling the main
        // looper lets the fragment switch run before the caller looks up settings views.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private JSONObject savedSettings() throws Exception {
        // Every settings key the tests check (paper sizes, savedLocation, autoLockCtrl,
        // autoSaveTemp, userLogin) is read from this one file.
        return new JSONObject(ReadWriteFile.readFromSDString(Config.RootFilePath + "/melvivia/local/labelSettings"));
    }

    @Test
    public void theFirstTabsRowsOpenTheTemplatesAndANewLabel() {
        LabelMainActivity home = home();
        ListView rows = null;
        // The first tab's list lives in the LabelBlankFragment; position 0 is the templates row
        // and position 1 the new-label row.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof LabelBlankFragment) rows = f.getView().findViewById(R.id.list_app);
        }
        // The templates row: LabelTemplate lists the labels saved on this phone; one opens in the editor.
        String saved = Config.RootFilePath + "/melvivia/local/template";
        // Saves one label as the file "shelf" in the local template folder before the templates
        // page lists that folder.
        ReadWriteFile.saveStringToFile(saved, "shelf", "{\"labelName\":\"shelf\",\"controllerArray\":[]}");
        rows.performItemClick(null, 0, 0);
        Intent templates = shadowOf(home).getNextStartedActivity();
        assertEquals(LabelTemplate.class.getName(), templates.getComponent().getClassName());
        LabelTemplate list = Robolectric.buildActivity(LabelTemplate.class, templates).setup().get();
        GridView grid = list.findViewById(R.id.list_app);
        // The grid gets its adapter only after a background listing, so the test waits for it.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getCount()); // the label's row (two columns) and one footer row
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(LabelPrintActivity.class.getName(), open.getComponent().getClassName());
        // The editor is told which file to load through the LabelLocalTemplateMap extra, which
        // holds the tapped file's full path.
        assertEquals(saved + "/shelf", open.getStringExtra("LabelLocalTemplateMap"));

        // The new-label row.
        rows.performItemClick(null, 1, 1);
        Intent newLabel = shadowOf(home).getNextStartedActivity();
        assertEquals(LabelPrintActivity.class.getName(), newLabel.getComponent().getClassName());
        // The new-label intent carries no template path, and the editor must still stay open.
        assertFalse(Robolectric.buildActivity(LabelPrintActivity.class, newLabel).setup().get().isFinishing());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowNumericAddress.class)
    public void aUserOfflineAtTheStartSeesTheCloudLabelsOnResumeOnline() throws Exception {
        // Points Config at the fake server and storage; the finally block stops them even when a
        // wait times out.
        TemplateScreens.start();
        try {
            Config.USERNAME = "amy";
            TemplateScreens.storage.put("amy/template/parcel", TemplateScreens.label("Parcel"));
            // labelOperation is a static of SavedLabelFragment; setting it to null gives the page
            // the state it has before anything has set it.
            ReflectionHelpers.setStaticField(SavedLabelFragment.class, "labelOperation", null); // as at the app's start
            ActivityController<LabelTemplate> templates = Robolectric.buildActivity(LabelTemplate.class).setup();
            GridView grid = templates.get().findViewById(R.id.list_app);
            waitFor(() -> grid.getAdapter() != null);
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
            // Pausing and resuming with Wi-Fi now connected makes the page list again, this time
            // from the cloud.
            templates.pause().resume();
            // Four cells, as in the local case: the one stored cloud label's two-column row plus
            // the footer row.
            waitFor(() -> grid.getCount() == 4);
        } finally {
            TemplateScreens.stop();
        }
    }

    @Test
    public void theSettingsAreSavedAndReadBackOnTheNextStart() throws Exception {
        // Saved earlier under another language: the app's language wins.
        int otherLanguage = 1 - LocaleManager.getLanguage();
        ReadWriteFile.saveStringToFile(Config.RootFilePath + "/melvivia/local", "labelSettings",
                "{\"language\":" + otherLanguage + ", \"savedLocation\":1, \"autoSaveTemp\":false, \"autoLockCtrl\":false, \"userLogin\":true}");
        // With USERTYPE 0 the system-location choice is clicked below and takes effect; the logout
        // test's USERTYPE 1 finds it hidden.
        Config.USERNAME = "alice01";
        Config.USERTYPE = 0;
        LabelMainActivity home = settingsTab();
        assertEquals(LocaleManager.getLanguage(), LabelSetFragment.labelSettings.getLanguage());
        assertEquals(home.getString(R.string.labelSet_signedIn, "alice01"),
                ((TextView) home.findViewById(R.id.labelSet_account)).getText().toString());
        // The file's savedLocation of 1 shows as the cloud choice checked.
        assertTrue(((RadioButton) home.findViewById(R.id.labelSet_cloud)).isChecked());

        // The print service's paper size, saved meanwhile in its settings screen, stays as saved there.
        LabelServiceSet sizes = Robolectric.buildActivity(LabelServiceSet.class).setup().get();
        ((EditText) sizes.findViewById(R.id.paperWidth)).setText("70");
        ((EditText) sizes.findViewById(R.id.paperHeight)).setText("50");
        ((EditText) sizes.findViewById(R.id.actualWidth)).setText("72");
        // btn_h writes the three sizes into the same labelSettings file while the home still holds
        // its own settings in memory.
        sizes.findViewById(R.id.btn_h).performClick();

        home.findViewById(R.id.labelSet_system).performClick();
        home.findViewById(R.id.labelSet_autoLock).performClick();
        // Each click on the home saves at once, and the file then holds the service's sizes beside
        // the home's changes: saving from the home keeps the sizes the settings screen wrote.
        JSONObject saved = savedSettings();
        assertEquals(70, saved.getInt("paperDisplayWidth"));
        assertEquals(50, saved.getInt("paperDisplayHeight"));
        assertEquals(72, saved.getInt("paperActualWidth"));
        // 2 is the system location the click chose, replacing the 1 read at start.
        assertEquals(2, saved.getInt("savedLocation"));
        assertTrue(saved.getBoolean("autoLockCtrl"));
        assertFalse(saved.getBoolean("autoSaveTemp"));

        // A fresh LabelSettings replaces the static one, so the next settings tab has to read the
        // file rather than reuse memory.
        LabelSetFragment.labelSettings = new LabelSettings();
        home = settingsTab();
        assertEquals(2, LabelSetFragment.labelSettings.getSavedLocation());
        assertTrue(LabelSetFragment.labelSettings.isAutoLockCtrl());
        assertTrue(((RadioButton) home.findViewById(R.id.labelSet_system)).isChecked());
        assertTrue(((Switch) home.findViewById(R.id.labelSet_autoLock)).isChecked());
    }

    @Test
    public void loggingOutLeavesTheLabelBranchAndTheNextVisitAsksToLogIn() throws Exception {
        Config.USERNAME = "alice01";
        Config.USERTYPE = 1;
        LabelMainActivity home = settingsTab();
        assertEquals(View.GONE, home.findViewById(R.id.labelSet_system).getVisibility());
        // Logout clears the user name, writes userLogin false and finishes the home.
        home.findViewById(R.id.labelSet_logout).performClick();
        assertNull(Config.USERNAME);
        assertFalse(savedSettings().getBoolean("userLogin"));
        assertTrue(home.isFinishing());

        // The launcher's label logo opens the home without the extra: the login screen comes first.
        LabelMainActivity again = Robolectric.buildActivity(LabelMainActivity.class,
                new Intent(app, LabelMainActivity.class)).setup().get();
        // Without the "login" extra the home starts LoginActivity first.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Having gone on without an account, the settings show it: no cloud, no logout.
        home = settingsTab();
        // Config.USERNAME is still null, so a fresh home shows the not-signed-in text, disables
        // the cloud choice and hides logout.
        assertEquals(home.getString(R.string.labelSet_notSignedIn),
                ((TextView) home.findViewById(R.id.labelSet_account)).getText().toString());
        assertFalse(home.findViewById(R.id.labelSet_cloud).isEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.labelSet_logout).getVisibility());
    }
}
