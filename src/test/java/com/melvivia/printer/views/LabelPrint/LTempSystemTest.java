/*
 * Seeds the shared storage map with system templates under the English folder, one in a Drinks
 * group and twenty-one in Food. It then works the templates tab's system page: the group list,
 * paging twenty at a time, opening, sharing and the administrator's delete. The other tests check
 * that an empty first group does not hide the rest, that the delete entry stays hidden when
 * USERTYPE is left unset, and that nothing is listed without a network. Each test opens the tab
 * through templatesTab and swipes the pager to page 0, where the system page sits.
 */
package com.melvivia.printer.views.LabelPrint;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.click;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.label;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.list;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.listed;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.name;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.openedSize;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.page;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.row;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.shared;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.storage;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.tap;
import static com.melvivia.printer.views.LabelPrint.TemplateScreens.templatesTab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.melvivia.printer.R;
import com.melvivia.printer.views.oss.app.Config;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the system templates in the storage, by group and page; an administrator deletes them. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowNumericAddress.class, qualifiers = "h2000dp")
public class LTempSystemTest {
    // The English app's folder (LabelSetFragment's language 1).
    private static final String SYSTEM = "system/english/template/";

    @Before
    public void setUp() throws Exception {
        TemplateScreens.start();
        storage.put(SYSTEM + "Drinks/tea", label("Tea"));
        // %02d gives keys f00 to f20, so their lexical and numeric order agree, and 21 templates
        // are one more than a page.
        for (int i = 0; i < 21; i++) {
            storage.put(SYSTEM + String.format("Food/f%02d", i), label("Food " + i));
        }
        // This signs in a user; whether the manage menu's delete entry shows also depends on
        // USERTYPE.
        Config.USERNAME = "amy";
    }

    @After
    public void tearDown() {
        TemplateScreens.stop();
    }

    /** The templates tab swiped to its system page once its groups are listed. */
    private LTempSystem systemPage(LabelMainActivity home) {
        ((ViewPager) home.findViewById(R.id.label_template_vpager)).setCurrentItem(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        LTempSystem system = page(home, LTempSystem.class);
        ListView groups = system.getView().findViewById(R.id.groupList_System);
        // Groups and list load in the background, so the page is polled until both groups are in
        // and the list has an adapter.
        waitFor(() -> groups.getCount() == 2 && list(system).getAdapter() != null);
        listed();
        return system;
    }

    @Test
    public void groupsAndPagesAreListedOpenedSharedAndAnAdministratorDeletes() {
        // In this test USERTYPE 0 is the user the delete entry shows for.
        Config.USERTYPE = 0;
        LabelMainActivity home = templatesTab();
        LTempSystem system = systemPage(home);
        // LTempSystem keeps the group names in a static array.
        assertArrayEquals(new String[]{"Drinks", "Food"}, LTempSystem.labelGroups);
        ListView list = list(system);
        // Group 0 is shown first, so its Tea template fills the list.
        assertEquals("Tea", name(list, 0));

        // A page of 20, and at its end the next one.
        shadowOf((ListView) system.getView().findViewById(R.id.groupList_System)).performItemClick(1);
        // Clicking Food loads its first page: 20 rows starting at Food 0.
        waitFor(() -> list.getCount() == 20 && "Food 0".equals(name(list, 0)));
        list.setSelection(19);
        row(list, 19);
        // Reaching row 19 and reporting an idle scroll fetches the next page, which holds the one
        // remaining template, f20.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getCount() == 21);
        assertEquals("Food 0", name(list, 0));
        click(list, 20);
        Intent open = shadowOf(home).getNextStartedActivity();
        // The Intent carries the full storage key of the clicked template.
        assertEquals(SYSTEM + "Food/f20", open.getStringExtra("LabelSystemTemplateMap"));

        row(list, 0).findViewById(R.id.shareView).performClick();
        // The shared copy is keyed by the last part of the template's key.
        waitFor(() -> shared("f00") != null);
        assertEquals(label("Food 0"), shared("f00"));

        // The administrator's manage menu: the two ticked ones leave the list and the storage.
        tap(home, R.id.topbar_LabelTemplate, 1);
        // Child 0 of the manage bar is the delete entry, and it is visible for this user.
        assertEquals(View.VISIBLE, ((ViewGroup) home.findViewById(R.id.manager_layout)).getChildAt(0).getVisibility());
        row(list, 0).findViewById(R.id.label_checkbox).performClick();
        row(list, 1).findViewById(R.id.label_checkbox).performClick();
        tap(home, R.id.manager_layout, 0);
        // Deleting f00 and f01 leaves 19 rows. The storage goes from 22 keys (1 Tea + 21 Food) to
        // 20 once both removals land.
        assertEquals(19, list.getCount());
        waitFor(() -> storage.get(SYSTEM + "Food/f01") == null);
        assertNull(storage.get(SYSTEM + "Food/f00"));
        assertEquals(20, storage.keys().size());
        assertEquals("Label size: 50*30mm", openedSize(open));
    }

    @Test
    public void aGroupIsListedWhenTheFirstOneIsEmpty() {
        // An empty value under a key ending in "/" makes Aaa an empty group, which takes position
        // 0 and moves Drinks to position 1.
        storage.put(SYSTEM + "Aaa/", "");
        LabelMainActivity home = templatesTab();
        ((ViewPager) home.findViewById(R.id.label_template_vpager)).setCurrentItem(0, true);
        LTempSystem system = page(home, LTempSystem.class);
        ListView groups = system.getView().findViewById(R.id.groupList_System);
        // There are three groups now: Aaa, Drinks and Food.
        waitFor(() -> groups.getCount() == 3);
        shadowOf(groups).performItemClick(1);
        assertEquals("Tea", name(list(system), 0));
    }

    @Test
    public void theManageMenuIsOnlyForAnAdministratorAndNothingIsListedOffline() {
        LabelMainActivity home = templatesTab();
        systemPage(home);
        tap(home, R.id.topbar_LabelTemplate, 1);
        // USERTYPE is not set in this test, and the delete entry stays invisible.
        assertEquals(View.INVISIBLE, ((ViewGroup) home.findViewById(R.id.manager_layout)).getChildAt(0).getVisibility());

        // With no active network, a new home screen's system page lists nothing.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home = templatesTab();
        ((ViewPager) home.findViewById(R.id.label_template_vpager)).setCurrentItem(0, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(page(home, LTempSystem.class)).getCount());
    }
}
