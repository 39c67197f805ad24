/*
 * Checks the first-run consent dialog that MainActivity shows depending on the SIM country. For a
 * Chinese SIM the dialog's two links must open the user agreement and privacy policy screens.
 * Agreeing closes the dialog, and a later MainActivity must not show it again. Any other SIM
 * country gets no dialog. FirstEnterApp.shared is static, so setUp clears it and each test starts
 * as a first run.
 */
package com.melvivia.printer.views.MainInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.PrivacyAndAgreement.PrivacyPolicyActivity;
import com.melvivia.printer.views.PrivacyAndAgreement.UserAgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstEnterAppTest {

    @Before
    public void setUp() {
        // Static state from an earlier test would otherwise count as an earlier agreement.
        FirstEnterApp.shared = null;
    }

    private static void simCountry(String iso) {
        Context app = RuntimeEnvironment.getApplication();
        // The dialog is chosen from the SIM's ISO country code, set here through the
        // TelephonyManager shadow.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    @Test
    public void aChineseSimGetsTheConsentDialogOnceWithLinksToBothTexts() {
        simCountry("cn");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView content = dialog.findViewById(R.id.tv_content);
        // The links are returned in text order: the first opens the user agreement, the second the
        // privacy policy.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        Intent agreement = shadowOf(main).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        links[1].onClick(content);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // Each started intent is used to build its screen, which proves the intent opens it and
        // its text loads.
        PrivacyPolicyActivity policyScreen = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        String text = ((TextView) policyScreen.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(text.contains("Privacy"));
        UserAgreementActivity agreementScreen = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        assertTrue(((TextView) agreementScreen.findViewById(R.id.tv_content)).getText().toString().contains("Agreement"));

        // Agreeing closes the dialog and must be remembered for later launches.
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        // Without this reset, the old dialog would still count as the latest one.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anotherSimGetsNoDialog() {
        // Any country but "cn" starts without the dialog.
        simCountry("us");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
