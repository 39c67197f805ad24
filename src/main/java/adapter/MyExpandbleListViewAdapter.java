/*
 * getGroupCount and getChildrenCount read their sizes from names, the group view adds that count
 * to its title, and getChild hands back the file path rather than the shown name. A delete in a
 * child row works on the very arrays the caller passed in: that group's two rows are swapped for
 * copies one entry shorter. names and paths must therefore keep equal lengths within each group.
 */
package adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivia.printer.R;

import java.io.File;

/**
 * Saved pictures in groups (one per kind, titles from R.array.thermal_save_groups): names[g][c]
 * is the file name shown, paths[g][c] the file. A row's delete button deletes the file, takes it
 * out of both arrays (the caller's arrays, so its indexes stay in step) and tells the
 * DeleteMoveLayout listener. A null row is an empty group.
 */
public class MyExpandbleListViewAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final String[][] names;
    private final String[][] paths;
    private final String[] groups;
    /**
     * Optional; when it is null, a delete still removes the file and both entries.
     */
    private DeleteMoveLayout deleteMoveLayout;

    public interface DeleteMoveLayout {
        /**
         * Receives the group whose entry was just removed, not the child position.
         */
        void onDeleteMoveLayout(int position);
    }

    public MyExpandbleListViewAdapter(Context context, String[][] names, String[][] paths) {
        this.context = context;
        this.names = names;
        this.paths = paths;
        // Titles by group index; this array needs at least names.length entries, because getGroup
        // indexes it with names' group count.
        this.groups = context.getResources().getStringArray(R.array.thermal_save_groups);
    }

    public void setOnDeleteMoveLayout(DeleteMoveLayout deleteMoveLayout) {
        this.deleteMoveLayout = deleteMoveLayout;
    }

    @Override
    public int getGroupCount() {
        return names.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null row counts as an empty group, so the group still shows, with a count of 0.
        return names[groupPosition] == null ? 0 : names[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return paths[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions that shift whenever an entry is deleted.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_thermal_save_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_save_group))
                .setText(groups[groupPosition] + " (" + getChildrenCount(groupPosition) + ")");
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_thermal_save_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_save_child)).setText(names[groupPosition][childPosition]);
        // A small copy is enough for the row's 48dp picture.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes every 4th pixel each way: a 400x400 file gives a 100x100 bitmap, a sixteenth of
        // the memory. A file that cannot be decoded gives null, which clears the image.
        options.inSampleSize = 4;
        ((ImageView) convertView.findViewById(R.id.iv_save_child))
                .setImageBitmap(BitmapFactory.decodeFile(paths[groupPosition][childPosition], options));
        // The positions are those of this bind. After a delete, the entries below shift, so a
        // click is right only once the list has bound its rows again.
        convertView.findViewById(R.id.btn_save_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result of File.delete is not read, so the entries below are removed
                // either way.
                new File(paths[groupPosition][childPosition]).delete();
                // Both arrays are cut at the same index, so names[g][c] and paths[g][c] keep
                // describing one picture. Each shorter row is stored into the caller's array, so
                // the caller sees the change too.
                names[groupPosition] = without(names[groupPosition], childPosition);
                paths[groupPosition] = without(paths[groupPosition], childPosition);
                if (deleteMoveLayout != null) {
                    deleteMoveLayout.onDeleteMoveLayout(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns a copy of row without the entry at index, which must be in 0..length-1. For example,
     * with row {a,b,c} and index 1, the first copy takes a and the second puts c in slot 1, giving
     * {a,c}.
     */
    private static String[] without(String[] row, int index) {
        String[] shorter = new String[row.length - 1];
        System.arraycopy(row, 0, shorter, 0, index);
        System.arraycopy(row, index + 1, shorter, index, row.length - index - 1);
        return shorter;
    }
}
