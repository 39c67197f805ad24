/*
 * Shows a two-entry menu list and opens a different activity for each entry. onCreateView inflates
 * the layout, then calls onViewCreated itself so the top bar and list exist before addListener
 * attaches the item-click handler. onViewCreated hides the top bar's left button and fills the
 * list from the first two strings of R.array.Label_print, each with its own icon. Both top-bar
 * handlers are empty.
 */
package com.melvivia.printer.views.LabelPrint;

import adapter.MyListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.CustomController.TopBar;

import java.util.ArrayList;
import java.util.List;

public class LabelBlankFragment extends Fragment {

    private TopBar mTopBar;
    private Spinner spinner1, spinner2;
    private ListView list_app;
    private View dialogView; //对话框view
    private byte[] pendingBytes;
    private byte pendingByte;
    private MyListAdapter<LabelListItem> myListAdapter1 = null;

    private List<LabelListItem> mData1 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_label_select, container, false);

        // Called by hand so the views exist before addListener runs. The fragment framework also
        // calls onViewCreated after onCreateView returns, so the binding runs a second time and
        // replaces the adapter, while the item listener stays on the same ListView.
        onViewCreated(view, savedInstanceState);
        this.addListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTopBar= view.findViewById(R.id.topbar_sel);
        mTopBar.vissiableLeftButton(false);

        list_app = view.findViewById(R.id.list_app);
        // R.array.Label_print needs at least two entries, because only indexes 0 and 1 are read.
        String[] banner = getResources().getStringArray(R.array.Label_print);
        mData1 = new ArrayList<LabelListItem>();
        mData1.add(new LabelListItem(R.mipmap.template_blue, banner[0]));
        mData1.add(new LabelListItem(R.mipmap.barcode_blue, banner[1]));

        // The cast holds because mData1 was just created as an ArrayList.
        myListAdapter1 = new MyListAdapter<LabelListItem>((ArrayList<LabelListItem>) mData1, R
                .layout.item_one) {
            @Override
            public void bindView(MyListAdapter.ViewHolder holder, LabelListItem obj) {
                holder.setImageResource(R.id.img_icon, obj.getaIcon());
                holder.setText(R.id.txt_aname, obj.getaName());
            }
        };
        list_app.setAdapter(myListAdapter1);
    }
    private void addListener() {
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the order the items were added above: 0 opens LabelTemplate and
                // 1 opens LabelPrintActivity.
                switch (i) {
                    case 0://标签打印模板
                        startActivity(new Intent(getActivity(), LabelTemplate.class));
                        break;
                    case 1://标签设置
                        startActivity(new Intent(getActivity(), LabelPrintActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
        // Both handlers are empty, and the left button was hidden in onViewCreated.
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {

            }

            @Override
            public void clickRightButton() {

            }
        });
    }
}
