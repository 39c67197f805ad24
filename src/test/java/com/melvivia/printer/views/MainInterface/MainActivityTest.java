/*
 * Drives the home activity under Robolectric and checks its four-page pager. Tapping each tab
 * after page 0 selects that page, colours the tab, resumes the matching fragment and fills its
 * list from a string array, and a rightward swipe steps back one page. A second test starts the
 * activity with the label-editor extra and checks that the tab strip is gone, that the pager takes
 * no touches and that two static flags are set. The tests find the resumed fragment with shown()
 * and feed a synthetic drag through swipe(), which then drains the main looper.
 */
package com.melvivia.printer.views.MainInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvivia.printer.R;
import com.melvivia.printer.views.AdvancedFunc.advanced;
import com.melvivia.printer.views.CustomController.CustomViewPager;
import com.melvivia.printer.views.CustomController.TabMenuLayout;
import com.melvivia.printer.views.PrinterSetting.PrinterSetSelectActivity;
import com.melvivia.printer.views.ThermalPrint.ThermalPrintSelect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // This static survives between tests in one JVM, so it is cleared before each activity is
        // built.
        FirstEnterApp.shared = null;
    }

    @Test
    public void theFourTabsShowTheirMenusAndSwitchByTapOrSwipe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomViewPager pager = main.findViewById(R.id.vpager);
        TabMenuLayout tabs = main.findViewById(R.id.alphaIndicator);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(shown(main) instanceof PortSelectFra);

        // Slot 0 of these parallel arrays is unused, because page 0 is checked before the loop and
        // the loop starts at 1.
        Class<?>[] pages = {PortSelectFra.class, ThermalPrintSelect.class, PrinterSetSelectActivity.class, advanced.class};
        int[] lists = {0, R.id.list_app, R.id.lsv_set_port, R.id.list_advanced};
        int[] texts = {0, R.array.service_child, R.array.set_port, R.array.advanced_list};
        int[] rows = {0, 9, 9, 6};
        for (int i = 1; i < 4; i++) {
            tabs.getChildAt(i).performClick();
            // A tab click changes the page through queued main-looper work, and idling runs that
            // work before the pager state is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(main.getColor(R.color.AppMainColor), ((TextView) tabs.getChildAt(i)).getCurrentTextColor());
            Fragment page = shown(main);
            assertTrue(pages[i].isInstance(page));
            ListView list = page.getView().findViewById(lists[i]);
            assertEquals(rows[i], list.getAdapter().getCount());
            // Row 0 is built straight from the adapter, so its label and icon can be checked
            // without laying out the list.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(main.getResources().getStringArray(texts[i])[0],
                    ((TextView) row.findViewById(R.id.txt_aname)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.img_icon)).getDrawable());
        }

        // After the loop the pager rests on page 3. Dragging from 20% to 90% of its width moves
        // the finger rightwards, which brings back the previous page, 2.
        swipe(pager, 0.2f, 0.9f);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void openedFromTheLabelEditorItHidesTheTabsAndLocksPaging() {
        Intent intent = new Intent().putExtra("Labelprintactivity", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.alphaIndicator).getVisibility());
        CustomViewPager pager = main.findViewById(R.id.vpager);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // A locked pager neither intercepts nor handles a down event, so neither a swipe nor a tap
        // can change its page.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        assertTrue(MainActivity.labelEdit && MainActivity.cantClosePort);
    }

    /** The page shown: the pager resumes only its current fragment. */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // If no fragment is resumed this returns null, and the caller's instanceof check then
            // fails.
            if (f.isResumed()) {
                return f;
            }
        }
        return null;
    }

    /** Drags a finger across the pager from one share of its width to another. */
    private static void swipe(View pager, float from, float to) {
        // Event times start at 0, rise 10 ms with each move and end with the up at 110 ms, so the
        // pager sees an ordered gesture.
        long t = 0;
        int y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // With from 0.2 and to 0.9 each step adds 0.07 of the width, so the tenth move lands
            // at 0.9. The float operand keeps i / 10 from truncating to an integer.
            float x = pager.getWidth() * (from + (to - from) * i / 10);
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, pager.getWidth() * to, y, 0));
        // The pager settles through posted work, so the looper is drained before the caller reads
        // the current item.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
