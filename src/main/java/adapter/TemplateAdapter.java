/*
 * Each row shows an icon from ICONS and a name from the tsc_template_names array, both picked by
 * the row's position, so the two must stay in the same order.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivia.printer.R;

/**
 * The rows of the TSC template list, in the order TscTemplateActivity opens them: template 1,
 * template 2 (QR code), the barcode label, template 4.
 */
public class TemplateAdapter extends BaseAdapter {
    /**
     * This array runs parallel to the names array: with more than four names, getView for the
     * fifth row would throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] ICONS = {R.mipmap.template_blue, R.mipmap.d2code_blue, R.mipmap.barcode_blue,
            R.mipmap.template_blue};
    private final Context context;
    private final String[] names;

    public TemplateAdapter(Context context) {
        this.context = context;
        this.names = context.getResources().getStringArray(R.array.tsc_template_names);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its view; only the icon and the name are set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tsc_template_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.tsc_template_icon)).setImageResource(ICONS[position]);
        ((TextView) convertView.findViewById(R.id.tsc_template_name)).setText(names[position]);
        return convertView;
    }
}
