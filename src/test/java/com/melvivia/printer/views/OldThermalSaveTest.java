package com.melvivia.printer.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.ThermalPrint.QrcodePrintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The older saved-pictures screen (ThermalPrint/ThermalSave is the one the receipt menu opens). */
@RunWith(RobolectricTestRunner.class)
public class OldThermalSaveTest {

    @Test
    public void aSavedPictureOpensTheScreenOfItsKind() throws Exception {
        File qr = new File(Environment.getExternalStorageDirectory(), "melvivia/image/thermal/Qrcode/menu.jpg");
        qr.getParentFile().mkdirs();
        new FileOutputStream(qr).close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        ThermalSave screen = Robolectric.buildActivity(ThermalSave.class,
                new Intent(RuntimeEnvironment.getApplication(), ThermalSave.class)).setup().get();
        ExpandableListView list = screen.findViewById(R.id.thermal_expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(5, adapter.getGroupCount());
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));

        list.expandGroup(1);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(QrcodePrintActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(qr.getPath(), opened.getStringExtra("hh"));
    }
}
