/*
 * Lists TSC label templates through TemplateAdapter and opens the screen for the tapped row.
 * setUpViews must run before addListener, which attaches handlers to the views it found. The left
 * top-bar button closes the activity and the right one does nothing.
 */
package com.melvivia.printer.views;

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
import com.melvivia.printer.views.LabelPrint.tsc.TscTemp1Activity;
import com.melvivia.printer.views.LabelPrint.tsc.TscTemp2Activity;
import com.melvivia.printer.views.LabelPrint.tsc.TscTemp4Activity;

public class TscTemplateActivity extends AppCompatActivity{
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

	private void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Screens are chosen by row index alone, so this mapping must follow the order of
				// TemplateAdapter's items; position 2 opens LabelBarcode rather than a numbered
				// template, and rows past 3 do nothing.
				switch (position){
					case 0:
						Intent intent=new Intent(TscTemplateActivity.this,TscTemp1Activity.class);
						startActivity(intent);
						break;
					case 1:
						Intent in2=new Intent(TscTemplateActivity.this,TscTemp2Activity.class);
						startActivity(in2);
						break;
					case 2:
						Intent in3=new Intent(TscTemplateActivity.this,LabelBarcode.class);
						startActivity(in3);
						break;
					case 3:
						Intent in4=new Intent(TscTemplateActivity.this,TscTemp4Activity.class);
						startActivity(in4);
						break;
					default:
						break;
				}
			}
		});
		mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
			@Override
			public void clickLeftButton() {
				TscTemplateActivity.this.finish();
			}

			@Override
			public void clickRightButton() {

			}
		});
	}

	private void setUpViews() {
		mTopBar = findViewById(R.id.topbar_template);
		listView= findViewById(R.id.template_listview);
		// The adapter receives this activity as its context.
		adapter=new TemplateAdapter(TscTemplateActivity.this);
		listView.setAdapter(adapter);
	}

}
