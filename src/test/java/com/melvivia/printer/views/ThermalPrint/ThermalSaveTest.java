/*
 * Covers the saved-pictures screen. It lists the files under
 * RootFilePath/melvivia/image/thermal/<kind> in five groups whose titles carry counts. Tapping a
 * child starts the screen for that kind with the file path in "hh", and a row's delete button
 * removes the file and updates the list. The single test runs its steps in order, because each
 * step relies on the files and expanded groups the earlier ones left. Native graphics let the png
 * helper produce real image files.
 */
package com.melvivia.printer.views.ThermalPrint;

import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.openFromMenu;
import static com.melvivia.printer.views.ThermalPrint.ReceiptScreens.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.oss.app.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Menu row 8: the pictures the receipt screens saved, by kind; a tap opens the screen of that kind. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThermalSaveTest {

    @Test
    public void aSavedPictureOpensTheScreenOfItsKindAndCanBeDeleted() throws Exception {
        // a first visit, nothing saved yet: every kind is empty
        ExpandableListAdapter empty = list(openFromMenu(ThermalSave.class)).getExpandableListAdapter();
        // Five groups, each with no children while no folder holds files.
        assertEquals(5, empty.getGroupCount());
        for (int group = 0; group < 5; group++) {
            assertEquals(0, empty.getChildrenCount(group));
        }
        // The files are saved before a second screen is opened, so the new screen's lists and
        // counts include them.
        File barcode = save("barCode", "ean.png");
        File web = save("webimage", "menu.jpg");
        ThermalSave screen = openFromMenu(ThermalSave.class);
        ExpandableListView list = list(screen);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 0 lists the barCode folder and group 4 the webimage folder.
        assertEquals("Barcodes (1)", groupTitle(list, 0));
        assertEquals("Web pages (1)", groupTitle(list, 4));

        list.expandGroup(0);
        // Once group 0 is expanded, flat position 0 is its header and 1 is its first child.
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BarcodeAcitivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(barcode.getPath(), opened.getStringExtra("hh"));

        list.expandGroup(4);
        // The flat position is looked up because expanded groups shift it. With group 0 open and
        // holding one child, group 4's header is at 5 and its child at 6.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);
        opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(webPrint.class.getName(), opened.getComponent().getClassName());
        assertEquals(web.getPath(), opened.getStringExtra("hh"));

        // The row view is taken straight from the adapter, so its delete button can be clicked
        // without a layout pass.
        View row = adapter.getChildView(0, 0, false, null, list);
        assertEquals("ean.png", ((TextView) row.findViewById(R.id.tv_save_child)).getText().toString());
        // The click deletes the file and drops the row from group 0, with the title count
        // following.
        row.findViewById(R.id.btn_save_delete).performClick();
        assertFalse(barcode.exists());
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals("Barcodes (0)", groupTitle(list, 0));
        // the web picture keeps its place
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);
        assertEquals(web.getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("hh"));
    }

    private static ExpandableListView list(ThermalSave screen) {
        return screen.findViewById(R.id.thermal_expandableListView);
    }

    private static File save(String kind, String name) throws Exception {
        // The path follows the layout the screen reads:
        // RootFilePath/melvivia/image/thermal/<kind>/<name>.
        File file = new File(Config.RootFilePath + "/melvivia/image/thermal/" + kind, name);
        file.getParentFile().mkdirs();
        // Copies a picture made by the shared png helper, so the saved file is a readable image.
        Files.copy(png(name, 40, 20).toPath(), file.toPath());
        return file;
    }

    /**
     * The title is read from the adapter's group view, because the count is part of the title
     * text.
     */
    private static String groupTitle(ExpandableListView list, int group) {
        View view = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) view.findViewById(R.id.tv_save_group)).getText().toString();
    }
}
