package com.melvivia.printer.views.LabelPrint;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.melvivia.printer.AppTestSupport;
import com.melvivia.printer.R;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import entity.TscSettings;
import fakeprinter.FakePrinter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Job 5: the 2D-code label screen (nothing in the app opens it) prints its code in TSPL. */
@RunWith(RobolectricTestRunner.class)
public class LabelQRCodeTest {
    private FakePrinter printer;

    @After
    public void tearDown() {
        if (printer != null) {
            printer.close();
        }
        PortSelectFra.isConnected = false;
        LabelPrintActivity.tscSettings = null;
    }

    @Test
    public void theCodeIsPrintedAndAnEmptyOneIsSaid() throws Exception {
        // The editor's label settings: 40*30 mm, gap paper, 1 copy.
        LabelPrintActivity.tscSettings = new TscSettings();
        Activity screen = Robolectric.buildActivity(LabelQRCode.class).setup().get();
        screen.findViewById(R.id.button_d2code_print).performClick();
        assertEquals(screen.getString(R.string.contentNull), ShadowToast.getTextOfLatestToast());

        printer = AppTestSupport.connectedPrinter();
        PortSelectFra.isConnected = true;
        ((EditText) screen.findViewById(R.id.editText_d2)).setText("QR-1");
        screen.findViewById(R.id.button_d2code_print).performClick();
        String label = "SIZE 40 mm,30 mm\r\nGAP 0 mm,0 mm\r\nQRCODE 80,20,H,8,A,0,\"QR-1\"\r\nPRINT 1\r\n";
        assertEquals(label, new String(printer.awaitBytes(label.length(), 5000), StandardCharsets.US_ASCII));
    }
}
