/*
 * Fragment that lists the thermal-print features as icon-and-name rows taken from the
 * service_child string array, and opens the matching activity when a row is tapped. onCreateView
 * inflates the layout, replaces the static tscSettings, fills the list through onViewCreated, and
 * only then attaches the click listener. That listener maps row positions 0 to 7 to activities.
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
import com.melvivia.printer.views.ThermalPrint.BarcodeAcitivity;
import com.melvivia.printer.views.ThermalPrint.PdfPrintActivity;
import com.melvivia.printer.views.ThermalPrint.PosNvActivity;
import com.melvivia.printer.views.ThermalPrint.PosRsaterImageActivity;
import com.melvivia.printer.views.ThermalPrint.QrcodePrintActivity;
import com.melvivia.printer.views.ThermalPrint.TextPrintAcitvity;
import com.melvivia.printer.views.ThermalPrint.ThermalSave;
import com.melvivia.printer.views.ThermalPrint.webPrint;

import entity.TscSettings;

import java.util.ArrayList;
import java.util.List;

public class PosPrintSelect extends Fragment {

	private View dialogView;
	private MyAdapter<App> myAdapter1 = null;
	private List<App> mData1;
	private byte[] spareBytes;
	private byte spareByte;
	private TopBar mTopBar;
	private ListView list_app;
	/**
	 * Public and static, so it is reachable without a fragment reference; a fresh instance
	 * replaces it each time this view is created.
	 */
	public static TscSettings tscSettings;
	private Spinner spinner1,spinner2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_select, container, false);
		tscSettings= new TscSettings();
		// Called by hand so that list_app exists before addListener uses it. The framework calls
		// onViewCreated again after onCreateView returns, so the list data and adapter are built a
		// second time and the second adapter replaces the first.
		onViewCreated(view, savedInstanceState);
		addListener();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTopBar = view.findViewById(R.id.topbar_sel);
		// Only the left top-bar button is hidden here.
		mTopBar.vissiableLeftButton(false);
		list_app = view.findViewById(R.id.list_app);

		// Assumes service_child has at least ten entries (the saved-images row shows entry 9); the
		// order here must match the position switch in addListener.
		String[] server_child = getResources().getStringArray(R.array.service_child);
		mData1 = new ArrayList<App>();
		mData1.add(new App(R.mipmap.text, server_child[0]));
		mData1.add(new App(R.mipmap.barcode_blue, server_child[1]));
		mData1.add(new App(R.mipmap.d2code_blue, server_child[2]));
		mData1.add(new App(R.mipmap.image_blue, server_child[3]));
		mData1.add(new App(R.mipmap.picture, server_child[4]));
		mData1.add(new App(R.mipmap.print_test, server_child[5]));
		mData1.add(new App(R.mipmap.pdf, server_child[6]));
		// The eighth row takes entry 9 and skips entries 7 and 8, so position 7 in the click
		// switch carries that label and opens ThermalSave.
		mData1.add(new App(R.mipmap.save_blue, server_child[9]));
		// Casting mData1 to ArrayList is valid because it was created as one just above.
		myAdapter1 = new MyAdapter<App>((ArrayList<App>) mData1, R.layout.item_one) {
			@Override
			public void bindView(ViewHolder holder, App obj) {
				holder.setImageResource(R.id.img_icon, obj.getaIcon());
				holder.setText(R.id.txt_aname, obj.getaName());

			}
		};
		list_app.setAdapter(myAdapter1);

	}

	private void addListener() {
		list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions follow the add order in onViewCreated; any position above 7 falls to
				// default and does nothing.
				switch (position) {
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
						startActivity(new Intent(getActivity(), ThermalSave.class));
						break;
					default:
						break;
				}
			}

		});

	}
}
