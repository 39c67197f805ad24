/*
 * Puts labels into the user's cloud folder by saving them from a real editor set to saved location
 * 1. It then works the templates tab's user page against the shared storage map: listing,
 * searching, opening, sharing and deleting. Two tests cover a lost network: a label whose editor
 * opened offline still uploads once the network is back, and a home screen started offline lists
 * the user's labels after a pause and resume online. Every test signs in as amy, whose name starts
 * the cloud keys.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.click;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.list;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.listed;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.name;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.openedSize;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.page;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.row;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.search;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.shared;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.storage;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.tap;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.templatesTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.melvivia.printer.R;
import com.melvivia.printer.views.LabelPrint.Settings.LabelSettings;
import com.melvivia.printer.views.oss.app.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: a signed-in user's labels saved to the cloud, listed, searched, opened, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowNumericAddress.class, qualifiers = "h2000dp")
public class LTempUserTest {

    @Before
    public void setUp() throws Exception {
        TemplateScreens.start();
        Config.USERNAME = "amy";
    }

    @After
    public void tearDown() {
        TemplateScreens.stop();
    }

    /** A new label saved from the editor to the user's cloud folder (the label settings' second choice). */
    private void saveToCloud(String name) {
        EditorSaveTest.saveAs(cloudEditor(), name);
        // The upload runs in the background, so the wait ends when the storage holds its single
        // key.
        waitFor(() -> storage.keys().size() == 1);
    }

    /**
     * Builds the editor directly instead of through EditorScreens.open, so the USERNAME and
     * network state set by the test are kept. Location 1 sends the save to the cloud, and the
     * label is 60 x 30.
     */
    private static LabelPrintActivity cloudEditor() {
        LabelSetFragment.labelSettings = new LabelSettings();
        LabelSetFragment.labelSettings.setSavedLocation(1);
        LabelPrintActivity editor = Robolectric.buildActivity(LabelPrintActivity.class, EditorScreens.newLabelIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog size = ShadowDialog.getLatestDialog();
        ((EditText) size.findViewById(R.id.label_width_et)).setText("60");
        ((EditText) size.findViewById(R.id.label_height_et)).setText("30");
        size.findViewById(R.id.label_size_confirm).performClick();
        return editor;
    }

    @Test
    public void aLabelOpenedOfflineGoesToTheCloudOnceTheNetworkIsBack() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current active network is kept so it can be restored after the editor has opened
        // without one.
        NetworkInfo on = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        network.setActiveNetworkInfo(null);
        LabelPrintActivity editor = cloudEditor();
        network.setActiveNetworkInfo(on);
        // The save happens online even though the editor opened offline, and it must still reach
        // storage.
        EditorSaveTest.saveAs(editor, "Parcel");
        waitFor(() -> storage.keys().size() == 1);
    }

    @Test
    public void aLabelSavedToTheCloudIsListedSearchedOpenedSharedAndDeleted() throws Exception {
        saveToCloud("Parcel");
        String key = storage.keys().get(0);
        // Cloud keys sit under the user's name and a template folder.
        assertTrue(key.startsWith("amy/template/"));
        assertEquals("Parcel", new JSONObject(storage.get(key)).getString("labelName"));

        LabelMainActivity home = templatesTab();
        // Page 1 of the pager is the user page, which the tab opens on here.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.label_template_vpager)).getCurrentItem());
        ListView list = list(page(home, LTempUser.class));
        waitFor(() -> list.getCount() == 1);
        assertEquals("Parcel", name(list, 0));
        click(list, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        // Opening passes the storage key in LabelUserTemplateMap, and the opened editor shows the
        // 60 x 30 size that cloudEditor typed.
        assertEquals(key, open.getStringExtra("LabelUserTemplateMap"));
        assertEquals("Label size: 60*30mm", openedSize(open));

        // Box matches nothing, and the prefix Parc finds Parcel again.
        search(home, "Box");
        assertEquals(0, list.getCount());
        search(home, "Parc");
        assertEquals(1, list.getCount());

        row(list, 0).findViewById(R.id.shareView).performClick();
        // The share code is the key's last path segment, so a key ending in "/abc" gives "abc".
        String code = key.substring(key.lastIndexOf('/') + 1);
        waitFor(() -> shared(code) != null);
        assertEquals(storage.get(key), shared(code));

        // Deleted: the row, the server's table row (a search finds nothing) and the stored label.
        name(list, 0);
        // The row goes at once, but the stored label only after the background removal, hence the
        // wait.
        row(list, 0).findViewById(R.id.deleteView).performClick();
        assertEquals(0, list.getCount());
        waitFor(() -> storage.keys().isEmpty());
        search(home, "Parcel");
        assertEquals(0, list.getCount());
    }

    @Test
    public void offlineAtTheStartTheLabelsAreListedOnResumeOnline() {
        saveToCloud("Parcel");
        ReflectionHelpers.setStaticField(LTempUser.class, "labelOperation", null); // as at the app's start
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager net = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // This goes offline before the home screen exists. It is built with the login extra and
        // its indicator switched to tab 1, the user page, which then lists nothing.
        net.setActiveNetworkInfo(null);
        ActivityController<LabelMainActivity> home = Robolectric.buildActivity(LabelMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LabelMainActivity.class).putExtra("login", true)).setup();
        tap(home.get(), R.id.alphaIndicator, 1);
        listed();
        ListView list = list(page(home.get(), LTempUser.class));
        assertEquals(0, list.getCount());

        net.setActiveNetworkInfo(online);
        // Pausing and then resuming while back online makes the page list the saved label.
        home.pause().resume();
        waitFor(() -> list.getCount() == 1);
        assertEquals("Parcel", name(list, 0));
    }
}
