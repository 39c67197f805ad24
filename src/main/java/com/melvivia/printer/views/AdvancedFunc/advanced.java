/*
 * Builds a list of advanced-feature rows and opens a different activity for each tapped row.
 * onCreateView inflates the layout and runs onViewCreated to find the top bar and list view and to
 * fill the adapter. It then attaches the listeners, which rely on those views already being set.
 * Rows are matched to activities only by list position, so the order of entries added in
 * onViewCreated must stay in step with the switch cases.
 */
package com.melvivia.printer.views.AdvancedFunc;

import adapter.MyListAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class advanced extends Fragment {
    private ListView list_app;
    private MyListAdapter<LabelListItem> myListAdapter1 = null;
    /**
     * Backing list for the adapter; its order defines the positions that the click handler
     * switches on.
     */
    private List<LabelListItem> mData1 = null;
    private TopBar mTopBar;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_advanced, container, false);
        // Called here so that mTopBar and list_app are assigned before addListener uses them;
        // swapping these two calls would leave both fields null.
        this.onViewCreated(v, savedInstanceState);
        addListener();
        return v;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopBar = view.findViewById(R.id.topbar_advanced);
        list_app = view.findViewById(R.id.list_advanced);
        // Labels come from a string array resource, which needs at least five entries, and six
        // when the extra row below is added, or the indexing throws.
        String list[] = getResources().getStringArray(R.array.advanced_list);
        mData1 = new ArrayList<>();
        mData1.add(new LabelListItem(R.mipmap.netion, list[0]));//网络配置
        mData1.add(new LabelListItem(R.mipmap.scan, list[1]));//扫描打印
        mData1.add(new LabelListItem(R.mipmap.queue_monitor_single, list[2]));//队列监控单选
        mData1.add(new LabelListItem(R.mipmap.queue_monitor_group, list[3]));//队列监控
        mData1.add(new LabelListItem(R.mipmap.cloudprint, list[4]));//云打印
        // The sixth row is added only when the running package name equals this value; otherwise
        // the list has five rows and position 5 never arrives.
        if(Objects.equals(AppUtils.getPackageName(getContext()), "com.melvivia.printer")){
            mData1.add(new LabelListItem(R.mipmap.about, list[5]));//公司信息
        }
        // The cast holds because mData1 was created as an ArrayList just above; bindView fills
        // each row's icon and name from its item.
        myListAdapter1 = new MyListAdapter<LabelListItem>((ArrayList<LabelListItem>) mData1, R.layout.item_one) {
            @SuppressLint({"SdCardPath", "WrongConstant"})
            @Override
            public void bindView(ViewHolder holder, LabelListItem obj) {
                holder.setImageResource(R.id.img_icon, obj.getaIcon());
                holder.setText(R.id.txt_aname, obj.getaName());
            }
        };
        list_app.setAdapter(myListAdapter1);


    }

    private void addListener(){
        // Both top-bar handlers are empty, so taps on its buttons do nothing on this screen.
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
            }

            @Override
            public void clickRightButton() {
            }
        });
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the row's index in mData1, so tapping the third row gives 2 and
                // opens queueMonitorSingle; any other value falls through to default.
                switch (position){
                    case 0 :
                        startActivity(new Intent(getActivity(), monitor.class));
                    break;
                    case 1:
                        startActivity(new Intent(getActivity(), ScanActivity.class));
                    break;
                    case 2:
                        startActivity(new Intent(getActivity(), queueMonitorSingle.class));
                    break;
                    case 3:
                        startActivity(new Intent(getActivity(), queueMonitor.class));
                    break;
                    case 4:
                        startActivity(new Intent(getActivity(), cloudPrint.class));
                    break;
                    case 5:
                        startActivity(new Intent(getActivity(), CompanyInfoActivity.class));
                    break;
                    default:
                        break;
                }
            }
        });
    }
}
