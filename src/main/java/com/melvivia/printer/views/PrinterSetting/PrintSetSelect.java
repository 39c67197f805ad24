/*
 * Shows five printer setting entries, taken from the Printset string array, in a list and opens a
 * separate setting activity for the tapped row. setupviews builds the Book list and its adapter,
 * then addListener makes the top bar's left button finish the screen and maps each row position to
 * its activity.
 */
package com.melvivia.printer.views.PrinterSetting;

import adapter.MyListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.Book;
import com.melvivia.printer.views.CustomController.TopBar;

import java.util.ArrayList;
import java.util.List;

public class PrintSetSelect extends BaseAndPermission {
    private TopBar mTopBar;
    private ListView list_book;
    private MyListAdapter<Book> myListAdapter1 = null;
    private List<Book> mData1 = null;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printsetselect);
        setupviews();
        addListener();
    }

    public void setupviews(){
        mTopBar= findViewById(R.id.wifiset_topbar);
        list_book= findViewById(R.id.list_wifiset);
        // Printset needs at least five entries or an ArrayIndexOutOfBoundsException is thrown
        // here; entries past the fifth are not shown.
        String settings[]=getResources().getStringArray(R.array.Printset);
        mData1 = new ArrayList<Book>();
        mData1.add(new Book(settings[0] ));
        mData1.add(new Book(settings[1] ));
        mData1.add(new Book(settings[2] ));
        mData1.add(new Book(settings[3] ));
        mData1.add(new Book(settings[4] ));
        // The cast holds because mData1 was just created as an ArrayList; each row shows the
        // Book's name in text_aname of the item_two layout.
        myListAdapter1 = new MyListAdapter<Book>((ArrayList<Book>) mData1, R.layout.item_two) {
            @Override
            public void bindView(ViewHolder holder, Book obj) {
                holder.setText(R.id.text_aname, obj.getbName());

            }
        };
        list_book.setAdapter(myListAdapter1);

    }

    private void addListener(){
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });

        list_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position follows the order the Books were added, so settings[0] through
                // settings[4] map to cases 0 to 4; reordering the array changes the labels without
                // changing which activity opens. Any other position does nothing.
                switch (i){
                    case 0:
                        startActivity(new Intent(PrintSetSelect.this,basicSet.class));
                        break;
                    case 1:
                        startActivity(new Intent(PrintSetSelect.this,DIPset.class));
                        break;
                    case 2:
                        startActivity(new Intent(PrintSetSelect.this,BlackLabel.class));
                        break;
                    case 3:
                        startActivity(new Intent(PrintSetSelect.this,PaperSizeSetActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(PrintSetSelect.this,zm02_SetActivity.class));
                        break;
                }
            }
        });
    }
}
