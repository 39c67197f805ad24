/*
 * Binds each PrintContent of the caller's list to a recycled row view. Each row view keeps one
 * Holder, and its three listeners, set up once, write every edit straight back into
 * Holder.content, the item the row shows now. getView repoints content on each bind, so a reused
 * row always edits the item it was last bound to. Alignment and double size map to the row's
 * Spinner and CheckBox by enum order.
 */
package adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.melvivia.printer.R;

import entity.PrintContent;

import java.util.ArrayList;

/**
 * Edits the rows of a TSC text label in place: each row's text (at most columnCount characters),
 * its alignment and whether it is printed at double size.
 */
public class ListLabelAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's own list is kept, not a copy, so edits made in the rows change the caller's
     * PrintContent objects.
     */
    private final ArrayList<PrintContent> list;
    /**
     * The maximum number of characters per row, applied as a LengthFilter to each row's EditText;
     * typed or pasted text past it is cut off.
     */
    private final int columnCount;

    public ListLabelAdapter(Context context, ArrayList<PrintContent> list, int columnCount) {
        this.context = context;
        this.list = list;
        this.columnCount = columnCount;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A new row view gets a Holder, which wires its listeners; a reused view brings its Holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tsc_label_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The listeners write to the row shown now; they are quiet while the row is filled in.
        holder.content = null;
        PrintContent pc = list.get(position);
        // Without the null above, this setText would fire afterTextChanged and copy this item's
        // text into the item the view showed before.
        holder.text.setText(pc.getContent());
        // The spinner position equals the Alignment ordinal, so the spinner's entries must list
        // the alignments in enum order, since onItemSelected maps back with values()[position].
        holder.alignment.setSelection(pc.getAlignment().ordinal());
        // Any font other than doubel shows as unchecked.
        holder.doubleSize.setChecked(pc.getFont() == PrintContent.Font.doubel);
        // Set last, so only from here on do edits reach this item.
        holder.content = pc;
        return convertView;
    }

    private class Holder {
        final EditText text;
        final Spinner alignment;
        final CheckBox doubleSize;
        PrintContent content;

        Holder(View row) {
            text = row.findViewById(R.id.tsc_label_item_text);
            alignment = row.findViewById(R.id.tsc_label_item_alignment);
            doubleSize = row.findViewById(R.id.tsc_label_item_double);
            // Set once per row view, which works because columnCount is fixed for the whole
            // adapter.
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(columnCount)});
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // content is null only while getView is filling the row in.
                    if (content != null) {
                        content.setContent(s.toString());
                    }
                }
            });
            alignment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (content != null) {
                        content.setAlignment(PrintContent.Alignment.values()[position]);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            doubleSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (content != null) {
                        // Unchecking always stores nolmar, whatever font the item had before.
                        content.setFont(isChecked ? PrintContent.Font.doubel : PrintContent.Font.nolmar);
                    }
                }
            });
        }
    }
}
