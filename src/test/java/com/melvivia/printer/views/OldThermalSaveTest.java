/*
 * Tests the saved-pictures screen, which lists files from the thermal image folders as an
 * expandable list of 5 groups. An empty menu.jpg is placed in the Qrcode folder. With storage
 * granted up front, that file is the only child of group 1, and tapping it starts the QR print
 * screen with the file's path in the extra hh. The second test leaves permission ungranted so the
 * screen asks for it, then answers the request and checks that the group header counts the file.
 */
package com.melvivia.printer.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.ThermalPrint.QrcodePrintActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The older saved-pictures screen (ThermalPrint/ThermalSave is the one the receipt menu opens). */
@RunWith(RobolectricTestRunner.class)
public class OldThermalSaveTest {

    @Test
    public void aSavedPictureOpensTheScreenOfItsKind() throws Exception {
        File qr = new File(Environment.getExternalStorageDirectory(), "melvivia/image/thermal/Qrcode/menu.jpg");
        qr.getParentFile().mkdirs();
        // Opening and closing the stream creates a zero-length file, and the tests need only its
        // presence.
        new FileOutputStream(qr).close();
        // Permissions are granted before the screen is built, so it can read the folders straight
        // away.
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
        // A child's position must be flattened while its group is expanded, and the packed
        // position for group 1, child 0 gives the row to click.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(QrcodePrintActivity.class.getName(), opened.getComponent().getClassName());
        // The started screen receives the file's full path.
        assertEquals(qr.getPath(), opened.getStringExtra("hh"));
    }

    @Test
    public void picturesShowOnceTheUserGrantsStorage() throws Exception {
        File qr = new File(Environment.getExternalStorageDirectory(), "melvivia/image/thermal/Qrcode/menu.jpg");
        qr.getParentFile().mkdirs();
        new FileOutputStream(qr).close();
        ThermalSave screen = Robolectric.buildActivity(ThermalSave.class,
                new Intent(RuntimeEnvironment.getApplication(), ThermalSave.class)).setup().get();
        // The screen requested storage access when it started, and the test reuses that request
        // code and permission list to answer it.
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED, given here for each of the two requested
        // permissions.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        // Advancing the looper clock by 100 ms runs any work the screen queued after the grant,
        // including work delayed up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ExpandableListView list = screen.findViewById(R.id.thermal_expandableListView);
        // With group 0 collapsed, row 1 of the list is group 1's header, and its title ends with
        // the child count in brackets.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.tv_save_group)).getText().toString().endsWith("(1)"));
    }
}
