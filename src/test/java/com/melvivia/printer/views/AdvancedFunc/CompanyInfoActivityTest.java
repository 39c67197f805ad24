/*
 * Drives the about screen's contact list and its two link views, checking the intent each one
 * starts. The tap helper clicks a list row; tapView clicks a view by id. Both return the next
 * started intent and remove it from the shadow's queue. The two tests differ only in whether a
 * fake package is installed, which decides between an app link and a store link.
 */
package com.melvivia.printer.views.AdvancedFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.PrivacyAndAgreement.PrivacyPolicyActivity;
import com.melvivia.printer.views.PrivacyAndAgreement.UserAgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Advanced tab, row 5: the contact rows and the two links of the about screen (SIM outside China). */
@RunWith(RobolectricTestRunner.class)
public class CompanyInfoActivityTest {
    private CompanyInfoActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CompanyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompanyInfoActivity.class)).setup().get();
    }

    /** Taps a contact row and returns the intent it started. */
    private Intent tap(int row) {
        // The same row view, position and id are passed as a real item tap would pass them, so the
        // screen's item listener sees the usual arguments.
        ListView list = activity.findViewById(R.id.list_contact);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent tapView(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsAndLinksStartTheirIntents() {
        // Row order as tested: 0 website, 1 QQ, 2 Skype, 3 mail, 4 dial, 5 maps.
        assertEquals("http://www.company.example", tap(0).getDataString());
        // Mail is wrapped in a chooser, so the address is read from the inner intent in
        // EXTRA_INTENT.
        Intent mail = tap(3);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("rd@company.example",
                ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent dial = tap(4);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+86-0000-1234567", dial.getDataString());

        // Registering this package with the shadow package manager makes row 1 open its chat
        // scheme instead of the store page it opens in the other test.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=1234567890", tap(1).getDataString());

        assertEquals(PrivacyPolicyActivity.class.getName(), tapView(R.id.PrivacyPolicy).getComponent().getClassName());
        assertEquals(UserAgreementActivity.class.getName(), tapView(R.id.UserAgreement).getComponent().getClassName());
    }

    @Test
    public void aMissingAppSaysSoAndOpensTheStore() {
        // With no such package installed, the row shows a toast and opens the app's store page.
        assertEquals("market://details?id=com.tencent.mobileqq", tap(1).getDataString());
        assertEquals("you have not installed QQ", ShadowToast.getTextOfLatestToast());
        // Null here confirms the tap started exactly one intent, the store link already taken by
        // tap().
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals("market://details?id=com.skype.raider", tap(2).getDataString());
        assertEquals("you have not installed skype", ShadowToast.getTextOfLatestToast());

        assertEquals("market://details?id=com.google.android.apps.maps", tap(5).getDataString());
        assertEquals("you have not installed googlemap", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
