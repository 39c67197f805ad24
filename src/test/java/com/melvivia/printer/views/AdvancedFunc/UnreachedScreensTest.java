/*
 * Builds two activities directly from explicit intents. The test fails only if either throws
 * during setup or if the update screen lacks its top bar.
 */
package com.melvivia.printer.views.AdvancedFunc;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.melvivia.printer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens that nothing opens (UserInfoActivity, checkNewVersion) start from their manifest entries. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

    @Test
    public void theyStart() {
        // No assertion: the test fails only if create, start or resume throws.
        Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup();
        checkNewVersion update = Robolectric.buildActivity(checkNewVersion.class,
                new Intent(RuntimeEnvironment.getApplication(), checkNewVersion.class)).setup().get();
        // The lookup shows the update screen inflated a layout that holds this top bar id.
        assertNotNull(update.findViewById(R.id.topbar_advanced));
    }
}
