/*
 * Builds the help screen and checks that its contact list holds seven rows. It clicks four of them
 * through the click helper and checks each started intent's action and data: the website, the
 * store fallback for a missing chat app, the mail chooser and the dial intent.
 */
package com.melvivia.printer.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.melvivia.printer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older About screen (nothing opens it; CompanyInfoActivity is the current one): its contact rows. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void eachContactRowOpensItsChannel() {
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)).setup().get();
        ListView rows = screen.findViewById(R.id.list_contact);
        // The adapter must hold exactly seven rows, although only four are clicked.
        assertEquals(7, rows.getAdapter().getCount());

        click(rows, 0);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.printer-maker.example", web.getDataString());

        // No chat app installed: the store page of the app instead.
        click(rows, 1);
        // The toast text is asserted exactly as the screen shows it for this row.
        assertEquals("market://details?id=com.tencent.mobileqq", shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals("you have not installed baiduMap", ShadowToast.getTextOfLatestToast());

        click(rows, 3);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        // The chooser carries the send intent in EXTRA_INTENT, and the address is its first EMAIL
        // entry.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@printer-maker.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // A SIM from outside China: the international form of the number.
        click(rows, 4);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dial opens the dialer with the number as a tel: URI and does not place a call.
        assertEquals("tel:+86-0000-0000000", dial.getDataString());
    }

    /**
     * The row's own view, position and id are passed as a real tap would pass them.
     */
    private static void click(ListView rows, int row) {
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
    }
}
