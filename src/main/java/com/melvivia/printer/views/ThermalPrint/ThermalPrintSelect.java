/*
 * Shows the thermal print features as an icon-and-label list and opens the matching activity when
 * a row is tapped. onCreateView inflates the layout and calls onViewCreated directly, so the top
 * bar and list fields exist. Only then does it wire the listeners that use them. Row labels come
 * from the service_child string array, while icons and target activities are fixed in code. The
 * row order in onViewCreated and the case numbers in the click switch must therefore stay in step.
 */
package com.melvivia.printer.views.ThermalPrint;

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
import com.melvivia.printer.views.ThermalPrint.MultiPrinter.MultiPrinterActivity;

import java.util.ArrayList;
import java.util.List;

public class ThermalPrintSelect extends Fragment {

	private ListView list_app;// 列表数据展示
	/**
	 * Adapter for mData1. Its bindView fills each item_one row's icon and name from one
	 * LabelListItem.
	 */
	private MyListAdapter<LabelListItem> myListAdapter1 = null;
	private List<LabelListItem> mData1 = null; // 数据源
	private TopBar mTopBar;
	private View dialogView;
	private Spinner spinner1, spinner2;
	private byte b;
	private byte[] bs;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_select, container, false);
		// Called directly so that mTopBar and list_app are assigned before addListener uses them.
		onViewCreated(view, savedInstanceState);
		addListener();
		return view;
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		mTopBar =  rootView.findViewById(R.id.topbar_sel);
		// The left button is hidden here and its click handler is empty, so this screen has no
		// back action of its own.
		mTopBar.vissiableLeftButton(false);

		list_app =  rootView.findViewById(R.id.list_app);
		// The array must hold at least ten entries because index 9 is read below. A shorter array
		// throws ArrayIndexOutOfBoundsException.
		String[] services_child = getResources().getStringArray(R.array.service_child);

		mData1 = new ArrayList<LabelListItem>();
		mData1.add(new LabelListItem(R.mipmap.text, 
				services_child[0]));
		mData1.add(new LabelListItem(R.mipmap.barcode_blue, 
				services_child[1]));
		mData1.add(new LabelListItem(R.mipmap.d2code_blue, 
				services_child[2]));
		mData1.add(new LabelListItem(R.mipmap.image_blue, 
				services_child[3]));
		mData1.add(new LabelListItem(R.mipmap.picture, 
				services_child[4]));
		mData1.add(new LabelListItem(R.mipmap.print_test, 
				services_child[5]));
		mData1.add(new LabelListItem(R.mipmap.pdf,
				services_child[6]));
		mData1.add(new LabelListItem(R.mipmap.save_blue,
				services_child[7]));
		// The ninth row takes its label from index 9, skipping index 8, and opens ThermalSave when
		// tapped.
		mData1.add(new LabelListItem(R.mipmap.save_blue,
				services_child[9]));

		// The cast holds because mData1 was created as an ArrayList just above.
		myListAdapter1 = new MyListAdapter<LabelListItem>((ArrayList<LabelListItem>) mData1, R.layout.item_one) {
			@Override
			public void bindView(MyListAdapter.ViewHolder holder, LabelListItem obj) {
				holder.setImageResource(R.id.img_icon, obj.getaIcon());
				holder.setText(R.id.txt_aname, obj.getaName());
			}
		};

		list_app.setAdapter(myListAdapter1);

	}

	private void addListener() {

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
				// position is the row index, in the order the rows were added. For example, row 2
				// carries d2code_blue and opens QrcodePrintActivity.
				switch(position){
					case 0:
						startActivity(new Intent(getActivity(), TextPrintAcitvity.class));
						break;
					case 1:
						startActivity(new Intent(getActivity(), BarcodeAcitivity.class));
						break;
					case 2:
						startActivity(new Intent(getActivity(), QrcodePrintActivity.class));
						break;
					case 3:
						startActivity(new Intent(getActivity(), PosNvActivity.class));
						break;
					case 4:
						startActivity(new Intent(getActivity(), PosRsaterImageActivity.class));
						break;
					case 5:
						startActivity(new Intent(getActivity(), webPrint.class));
						break;
					case 6:
						startActivity(new Intent(getActivity(), PdfPrintActivity.class));
						break;
					case 7:
						startActivity(new Intent(getActivity(), FilePrint.class));
						break;
					case 8:
						startActivity(new Intent(getActivity(), ThermalSave.class));
						break;
					case 9:
						startActivity(new Intent(getActivity(), MultiPrinterActivity.class));
						break;


				}
			}
		});

	}

}
