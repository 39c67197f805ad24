/*
 * Opens the main activity, switches to its second tab and taps each receipt list row in turn,
 * checking which activity each row starts. The expected classes run in list order, so adding or
 * moving a row means changing the screens array to match.
 */
package com.melvivia.printer.views.ThermalPrint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.FirstEnterApp;
import com.melvivia.printer.views.MainInterface.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The receipt tab (tab 2 of the main screen): each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptMenuTest {

    @Test
    public void eachRowOpensItsScreen() {
        // The static FirstEnterApp.shared is cleared before MainActivity is built, so the activity
        // starts with it unset.
        FirstEnterApp.shared = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.alphaIndicator)).getChildAt(1).performClick();
        // Runs the work queued by the tab tap before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.list_app);

        Class<?>[] screens = {TextPrintAcitvity.class, BarcodeAcitivity.class, QrcodePrintActivity.class,
                PosNvActivity.class, PosRsaterImageActivity.class, webPrint.class, PdfPrintActivity.class,
                FilePrint.class, ThermalSave.class};
        for (int row = 0; row < screens.length; row++) {
            // Builds the row's view from the adapter and clicks it with position and id both equal
            // to row.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            // getNextStartedActivity removes the Intent it returns, so each loop pass sees only
            // the start caused by its own click.
            assertEquals(screens[row].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
