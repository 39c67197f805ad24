/*
 * Shows a three-row settings menu built from a string resource array and opens a different screen
 * for each tapped row. onCreate inflates the layout, then setupviews finds the views and fills the
 * list, and only then does addListener attach handlers, since the listeners need the views
 * setupviews looked up.
 */
package com.melvivia.printer.views.PrinterSetting;

import adapter.MyListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.Book;
import com.melvivia.printer.views.CustomController.TopBar;

import java.util.ArrayList;
import java.util.List;

public class WifiSet extends AppCompatActivity {

    private ListView list_book;
    private Context mContext;
    private TopBar mTopBar;
    private MyListAdapter<Book> myAdapter1 = null;
    private List<Book> mData1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_set);
        setupviews();
        addListener();
    }

    /*
   * 控件初始化
   */
    public void setupviews() {
        mTopBar= this.findViewById(R.id.mywifiset_topbar);
        list_book = this.findViewById(R.id.list_mywifiset);

        // Only the first three array entries are read; an array with fewer than three throws
        // ArrayIndexOutOfBoundsException here, and any extra entries are never shown.
        String[] wifiset=getResources().getStringArray(R.array.wifiset);
        mData1 = new ArrayList<Book>();
        mData1.add(new Book(wifiset[0]));
        mData1.add(new Book(wifiset[1]));
        mData1.add(new Book(wifiset[2]));
        // The cast holds because mData1 was just created as an ArrayList; each row inflates
        // item_two and puts the Book's name into text_aname.
        myAdapter1 = new MyListAdapter<Book>((ArrayList<Book>) mData1,
                R.layout.item_two) {
            @Override
            public void bindView(ViewHolder holder, Book obj) {

                holder.setText(R.id.text_aname, obj.getbName());
            }
        };
        list_book.setAdapter(myAdapter1);
    }

    private void addListener() {
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                WifiSet.this.finish();
            }

            @Override
            public void clickRightButton() {

            }
        });

        list_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Rows map to screens by index alone, so reordering the array entries changes
                // which label opens which screen; any other position does nothing.
                switch (position){
                    case 0:
                        intent=new Intent(WifiSet.this,drawerLayoutActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent1=new Intent(WifiSet.this,NetSetActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2=new Intent(WifiSet.this,SmartLinkActivity.class);
                        startActivity(intent2);
                        break;
                }
            }
        });
    }

}
