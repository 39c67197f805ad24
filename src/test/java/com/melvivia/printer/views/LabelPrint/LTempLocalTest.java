/*
 * Fills the phone's local template folder with three labels, each written as a file plus a Realm
 * index row the way the editor saves them. It then works the templates tab's local page: listing,
 * name search, opening, sharing through the card dialog, and manage-mode share and delete. A
 * second test removes a file behind the list's back and checks that a search drops it from both
 * the list and the index. TemplateScreens.start and stop bracket every test.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.click;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.label;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.list;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.name;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.page;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.row;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.search;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.shared;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.tap;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.templatesTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.RealmHelper;
import com.melvivia.printer.views.oss.app.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 1: the labels saved on the phone, listed, searched, opened, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowNumericAddress.class, qualifiers = "h2000dp")
public class LTempLocalTest {
    /**
     * This is the local template folder, read after TemplateScreens.start has run.
     */
    private String folder;

    @Before
    public void setUp() throws Exception {
        TemplateScreens.start();
        folder = Config.RootFilePath + "/melvivia/local/template";
        // The order and names matter below: row 1 of the full list is Box, and a search for Parcel
        // keeps f1 and f3.
        save("f1", "Parcel");
        save("f2", "Box");
        save("f3", "Parcel small");
    }

    @After
    public void tearDown() {
        TemplateScreens.stop();
    }

    /** As the editor saves a label on the phone: its file and its index row. */
    private void save(String file, String name) {
        ReadWriteFile.saveStringToFile(folder, file, label(name));
        labelFile row = new labelFile();
        row.setFileName(file);
        row.setLabelName(name);
        RealmHelper index = new RealmHelper(RuntimeEnvironment.getApplication());
        index.addlabelFile(row);
        index.close();
    }

    @Test
    public void savedLabelsAreListedSearchedOpenedSharedAndDeleted() throws Exception {
        LabelMainActivity home = templatesTab();
        // Page 2 of the pager is the local page, and the tab opens on it here.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.label_template_vpager)).getCurrentItem());
        ListView list = list(page(home, LTempLocal.class));
        assertEquals(3, list.getCount());
        assertEquals("Box", name(list, 1));

        // The search leaves Parcel and Parcel small. Row 1 is Parcel small, so clicking it opens
        // f3's path.
        search(home, "Parcel");
        assertEquals(2, list.getCount());
        assertEquals("Parcel small", name(list, 1));
        click(list, 1);
        assertEquals(folder + "/f3", shadowOf(home).getNextStartedActivity().getStringExtra("LabelLocalTemplateMap"));

        // Shared: the server keeps it under the code of the QR code; the card is sent with the share sheet.
        row(list, 0).findViewById(R.id.shareView).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Parcel", ((TextView) card.findViewById(R.id.label_share_title)).getText().toString());
        // The upload is awaited. The shared text is keyed by the file name f1 and must equal the
        // label's JSON.
        waitFor(() -> shared("f1") != null);
        assertEquals(label("Parcel"), shared("f1"));
        card.findViewById(R.id.share_qrcode).performClick();
        // The share sheet is a chooser whose wrapped Intent carries the card as a content Uri.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Manage mode: tick both, share the first (its card saved as a picture), then delete both.
        tap(home, R.id.topbar_LabelTemplate, 1);
        row(list, 0).findViewById(R.id.label_checkbox).performClick();
        row(list, 1).findViewById(R.id.label_checkbox).performClick();
        // Manage-bar item 1 shares, and saving the card writes share/Parcel.png, named after the
        // first ticked label.
        tap(home, R.id.manager_layout, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_qrcode).performClick();
        assertTrue(new File(Config.RootFilePath + "/melvivia/share/Parcel.png").exists());
        // Item 0 deletes both ticked labels. The list empties, one file (f2) stays in the folder,
        // and f1's index row goes while Box's row remains.
        tap(home, R.id.manager_layout, 0);
        assertEquals(0, list.getCount());
        assertEquals(1, new File(folder).list().length);
        RealmHelper index = new RealmHelper(home);
        assertNull(index.queryByFileName("f1"));
        assertEquals("Box", index.queryByFileName("f2").getLabelName());
        index.close();
    }

    @Test
    public void aSearchForgetsLabelsDeletedMeanwhile() {
        LabelMainActivity home = templatesTab();
        ListView list = list(page(home, LTempLocal.class));
        // f2's file is removed directly and its index row is left behind. The search for Box must
        // then show nothing and also drop that stale row.
        new File(folder, "f2").delete();
        search(home, "Box");
        assertEquals(0, list.getCount());
        RealmHelper index = new RealmHelper(home);
        assertNull(index.queryByFileName("f2"));
        index.close();
    }
}
