/*
 * Puts the PosPrintSelect receipt fragment into a bare FragmentActivity and clicks each of its
 * first eight rows in turn. It checks that each click starts the expected print screen, read back
 * as the class name of the next started intent. Attaching the fragment must fill in the static
 * PosPrintSelect.tscSettings.
 */
package com.melvivia.printer.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvivia.printer.R;
import com.melvivia.printer.views.ThermalPrint.BarcodeAcitivity;
import com.melvivia.printer.views.ThermalPrint.PdfPrintActivity;
import com.melvivia.printer.views.ThermalPrint.PosNvActivity;
import com.melvivia.printer.views.ThermalPrint.PosRsaterImageActivity;
import com.melvivia.printer.views.ThermalPrint.QrcodePrintActivity;
import com.melvivia.printer.views.ThermalPrint.TextPrintAcitvity;
import com.melvivia.printer.views.ThermalPrint.ThermalSave;
import com.melvivia.printer.views.ThermalPrint.webPrint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The older receipt menu, a fragment (ThermalPrint/ThermalPrintSelect is the tab MainActivity
 * shows); nothing hosts it, so the test puts it in a plain activity. Its rows open the current screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PosPrintSelectTest {

    @Test
    public void eachRowOpensItsScreen() {
        // The field is cleared first, so the non-null check below proves this fragment instance
        // set it.
        PosPrintSelect.tscSettings = null;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PosPrintSelect()).commitNow();
        // The fragment fills in this static field when it is attached, and the row screens
        // presumably read it.
        assertNotNull(PosPrintSelect.tscSettings);
        ListView rows = host.findViewById(R.id.list_app);
        // Row 7 shows entry 9 of the service_child array, so the adapter does not list the array
        // one entry per row.
        assertEquals(host.getResources().getStringArray(R.array.service_child)[9],
                ((TextView) rows.getAdapter().getView(7, null, rows).findViewById(R.id.txt_aname)).getText());

        // The index in this array is the row number: row 0 must start TextPrintAcitvity, and so on
        // through row 7, which starts ThermalSave.
        Class<?>[] screens = {TextPrintAcitvity.class, BarcodeAcitivity.class, QrcodePrintActivity.class,
                PosNvActivity.class, PosRsaterImageActivity.class, webPrint.class, PdfPrintActivity.class, ThermalSave.class};
        for (int i = 0; i < screens.length; i++) {
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            // getNextStartedActivity takes each intent off the shadow's queue, so every loop pass
            // sees only the intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
