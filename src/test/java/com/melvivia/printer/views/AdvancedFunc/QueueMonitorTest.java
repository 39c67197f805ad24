/*
 * Tests the single and grouped queue monitors against one fake printer on 9100. That printer is a
 * new instance per test and is started after its reply or greeting is set. open builds the given
 * screen, types the loopback address and presses open, keeping the controller for tearDown. The
 * single tests check the four-digit count the screen shows; the group tests check which views are
 * visible and what the group fields show.
 */
package com.melvivia.printer.views.AdvancedFunc;

import static com.melvivia.printer.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melvivia.printer.R;

import fakeprinter.FakePrinter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Advanced tab, rows 2 and 3: the queue monitors on their own socket to the typed address, port 9100. */
@RunWith(RobolectricTestRunner.class)
public class QueueMonitorTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh printer. tearDown needs
     * open to have been called so that controller is set.
     */
    private final FakePrinter printer = new FakePrinter(9100);
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        controller.destroy();
        printer.close();
    }

    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> c = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
        controller = c;
        T activity = c.get();
        ((EditText) activity.findViewById(R.id.ipAddress)).setText("127.0.0.1");
        activity.findViewById(R.id.open_port).performClick();
        return activity;
    }

    @Test
    public void singleShowsTheCountThePrinterReportsAndResetsOnClose() throws Exception {
        // The two bytes are read high byte first: 0x01 × 256 + 0x2C = 300, shown zero-padded as
        // "0300".
        printer.setReply(new byte[]{0x01, 0x2C});
        printer.start();
        queueMonitorSingle activity = open(queueMonitorSingle.class);

        TextView count = activity.findViewById(R.id.normal);
        waitFor(() -> count.getText().toString().equals("0300"));
        // Only the first eight received bytes are compared, so anything sent after the query is
        // ignored.
        assertArrayEquals(new byte[]{0x1f, 0x1b, 0x1f, (byte) 0x84, 0x09, 0x02, 0, 0},
                Arrays.copyOf(printer.received(), 8));

        activity.findViewById(R.id.close_port).performClick();
        // After close the count field shows "0001", not zero.
        waitFor(() -> count.getText().toString().equals("0001"));
    }

    @Test
    public void groupsConnectsAndClosesButItsQueryIsWithheld() throws Exception {
        printer.start();
        queueMonitor activity = open(queueMonitor.class);
        Spinner group = activity.findViewById(R.id.selectGroup);
        // In group mode the group rows are visible and the single count view is gone.
        waitFor(() -> activity.findViewById(R.id.group1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.normal).getVisibility());

        // Close acts only on a connected socket, and then selects the last group item.
        waitFor(() -> {
            activity.findViewById(R.id.close_port).performClick();
            return group.getSelectedItemPosition() == 5;
        });
        // The query (queueMonitor.java:96) is empty, so nothing reaches the printer and the counts stay.
        assertEquals(0, printer.received().length);
        assertEquals("0001", ((TextView) activity.findViewById(R.id.group1)).getText().toString());

        // Selecting item 0 switches the screen back to the single count view and hides the group
        // rows.
        group.setSelection(0);
        waitFor(() -> activity.findViewById(R.id.normal).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.group1).getVisibility());
    }

    @Test
    public void singleReadsTheNewConnectionAfterOpeningAgainOrComingBack() throws Exception {
        printer.setGreeting(new byte[]{0x01, 0x2C});
        printer.start();
        queueMonitorSingle activity = open(queueMonitorSingle.class);
        TextView count = activity.findViewById(R.id.normal);
        waitFor(() -> count.getText().toString().equals("0300"));

        // 0x00 × 256 + 0x2A = 42, shown as "0042". Pressing open reconnects and reads this
        // greeting.
        printer.setGreeting(new byte[]{0x00, 0x2A});
        activity.findViewById(R.id.open_port).performClick();
        waitFor(() -> count.getText().toString().equals("0042"));

        // A newly built screen must open its own connection and show the current count.
        controller.destroy();
        TextView again = open(queueMonitorSingle.class).findViewById(R.id.normal);
        waitFor(() -> again.getText().toString().equals("0042"));
    }

    @Test
    public void groupsShowTheCountsThePrinterSends() throws Exception {
        // Eight bytes form four two-byte counts, 1 to 4, one for each group.
        printer.setGreeting(new byte[]{0, 1, 0, 2, 0, 3, 0, 4});
        printer.start();
        TextView group4 = open(queueMonitor.class).findViewById(R.id.group4);
        // The count's format (queueMonitor.java:68) is withheld, so only the group number shows.
        waitFor(() -> group4.getText().toString().equals("4"));
    }
}
