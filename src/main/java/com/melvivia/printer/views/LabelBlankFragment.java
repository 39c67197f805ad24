/*
 * Lists five label printing options with an icon and a name each, and opens LabelPrintActivity
 * when the fifth one is tapped. Each time the view is created, a new TscSettings object replaces
 * the shared static one.
 */
package com.melvivia.printer.views;

import adapter.MyAdapter;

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
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.LabelPrint.LabelPrintActivity;

import entity.TscSettings;

import java.util.ArrayList;
import java.util.List;

public class LabelBlankFragment extends Fragment {

    private MyAdapter<App> myAdapter1 = null;
    private List<App> mData1 = null;
    private ListView list_app;

    private Spinner spinner1, spinner2;
    private View dialogView;// 声明dialog对话框上的视图
    /**
     * Static, so other classes can read it; a new object replaces it on every onCreateView.
     */
    public static TscSettings tscSettings;

    private TopBar mTopBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_select,container,false);
        tscSettings=new TscSettings();
        // Called directly so list_app exists before addListener runs. The framework calls
        // onViewCreated again after onCreateView returns, which builds the list and adapter a
        // second time.
        onViewCreated(view, savedInstanceState);
        addListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopBar=view.findViewById(R.id.topbar_sel);
        // Hides the back button on this screen's top bar.
        mTopBar.vissiableLeftButton(false);
        list_app = view.findViewById(R.id.list_app);
        // The array needs at least five entries, or indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] listBtn = getResources().getStringArray(R.array.Label_print);
        // 为ListView的各选项设置文字及图片
        mData1 = new ArrayList<App>();
        mData1.add(new App(R.mipmap.text, listBtn[0]));
        mData1.add(new App(R.mipmap.barcode_blue, listBtn[1]));
        mData1.add(new App(R.mipmap.d2code_blue, listBtn[2]));
        mData1.add(new App(R.mipmap.image_blue, listBtn[3]));
        mData1.add(new App(R.mipmap.picture, listBtn[4]));
        // 定义一个ListView的适配器
        myAdapter1 = new MyAdapter<App>((ArrayList<App>) mData1, R.layout.item_one) {
            @Override
            public void bindView(ViewHolder holder, App obj) {
                holder.setImageResource(R.id.img_icon, obj.getaIcon());
                holder.setText(R.id.txt_aname, obj.getaName());

            }
        };

        list_app.setAdapter(myAdapter1);
    }

    /**
     * 设置监听器
     */
    private void addListener() {
        list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only position 4 opens a screen; taps on positions 0 to 3 do nothing.
                switch (position) {

                    case 4:
                        startActivity(new Intent(getActivity(), LabelPrintActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private byte[] scratchBytes;
    private byte scratchByte;


}
