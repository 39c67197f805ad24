/*
 * Lists the TSC label templates and opens the screen for the tapped row. The item listener maps
 * row positions by index: 0 opens TscTemp1Activity, 1 TscTemp2Activity, 2 LabelBarcode and 3
 * TscTemp4Activity, while any other position does nothing. The top bar's left button closes the
 * screen and its right button has no action.
 */
package com.melvivia.printer.views.LabelPrint.tsc;

import adapter.TemplateAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.LabelPrint.LabelBarcode;

public class TscTemplateActivity extends AppCompatActivity {
    private TopBar mTopBar;
    private ListView listView;
    private TemplateAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsc_template_activity);
        setUpViews();
        addListener();
    }

    private void addListener()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are plain indexes, so these cases have to follow the order in which
                // TemplateAdapter supplies its rows.
                switch (position)
                {
                    case 0:
                        startActivity(new Intent(TscTemplateActivity.this,TscTemp1Activity.class));
                        break;
                    case 1:
                        startActivity(new Intent(TscTemplateActivity.this,TscTemp2Activity.class));
                        break;
                    case 2:
                        startActivity(new Intent(TscTemplateActivity.this,LabelBarcode.class));
                        break;
                    case 3:
                        startActivity(new Intent(TscTemplateActivity.this,TscTemp4Activity.class));
                        break;
                }
            }
        });

        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
    }

    private void setUpViews()
    {
        mTopBar= findViewById(R.id.topbar_template);
        listView= findViewById(R.id.template_listview);
        adapter=new TemplateAdapter(this);
        // The adapter is built with this activity as context and supplies the rows whose positions
        // the click listener maps.
        listView.setAdapter(adapter);
    }
}
