/*
 * Builds the printer-settings list screen and turns each row tap into a dialog, a new settings
 * screen or a raw byte write to the connected printer. onViewCreated fills the list and its
 * adapter, and addListener then maps the tapped row position to an action, so the row order and
 * the switch cases must stay in step. Bluetooth and USB changes go through sendData, which hands
 * MyApplication.binder a ProcessData callback that builds the payload only when the binder asks
 * for it. The static helpers build those payloads: one encodes strings, one concatenates arrays,
 * one picks the USB bytes.
 */
package com.melvivia.printer.views;

import adapter.MyAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.PrinterSetting.PrintSetSelect;
import com.melvivia.printer.views.PrinterSetting.WifiSet;
import com.melvivia.printer.views.PrinterSetting.alarmset;
import com.melvivia.printer.views.PrinterSetting.queueEditSet;
import com.melvivia.printer.views.PrinterSetting.queueFunction;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

public class PortSetActivity extends Fragment {
	private MyAdapter<App> myAdapter1 = null;
	private List<App> mData1 = null;
	private ListView list_app;
	private TopBar mTopBar;
	 /**
	  * Kept as fields because sendData's payload callback reads the Bluetooth name and PIN from
	  * these views after the dialog has closed; case 0 of the row listener must run first to
	  * assign them.
	  */
	 private View dialogView1;
	 private EditText et_bt_name,et_bt_pinkey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.printer_setting_activity,container,false);
		// list_app is assigned inside onViewCreated, so calling it here makes the list exist
		// before addListener attaches the click listener; swapping the two calls would throw a
		// NullPointerException.
		onViewCreated(view, savedInstanceState);
		addListener();
		return view;
	}

	private void addListener() {

		list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions follow the order of the mData1 rows, so 0 is Bluetooth, 1 Wi-Fi, 2 USB
				// and 3 to 6 open the remaining settings screens.
				switch (position) {
				case 0:

					LayoutInflater inflater = LayoutInflater.from(getActivity());
					dialogView1 = inflater.inflate(R.layout.bt_name_set, null);
					 et_bt_name= dialogView1.findViewById(R.id.editText1_bt);
					 et_bt_pinkey= dialogView1.findViewById(R.id.editText2_bt);
					new AlertDialog.Builder(getActivity())
							.setTitle(
									getResources().getString(R.string.bt_set))
							.setView(dialogView1)
							.setPositiveButton( // 设置确定按钮
									getResources().getString(R.string.set),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											sendData(0);
										}
									}).create().show();
					break;
				case 1:
					Intent intent2 = new Intent(getActivity(), WifiSet.class);// tcp
																		// 设置
					startActivity(intent2);
					break;
				case 2:
					// The chosen index is shifted by one before it reaches sendData: 0 becomes 1
					// and 1 becomes 2, which sendData then turns into sendUSBset(0) and
					// sendUSBset(1).
					final String[] item = { "USB Printing", "Virtual COM" };
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								sendData(1);
								break;
							case 1:
								sendData(2);
								break;
							default:
								break;
							}
						}
					};

					new AlertDialog.Builder(getActivity())
							.setTitle(getResources().getString(R.string.usb_set))
							.setItems(item, listener).create().show();
					break;
				case 3:
					Intent intent3 = new Intent(getActivity(),
							queueFunction.class);// 排队
					startActivity(intent3);
					break;
				case 4:
					Intent intent4= new Intent(getActivity(),
							queueEditSet.class);
					startActivity(intent4);
					break;
				case 5:
					Intent intent5= new Intent(getActivity(),
							alarmset.class);
					startActivity(intent5);
					break;
				case 6:
					Intent intent6= new Intent(getActivity(),
							PrintSetSelect.class);
					startActivity(intent6);
					break;
				default:
					break;
				}

			}
		});

	}

	private void sendData(final int position) {
		// The write is attempted only when the port-select screen has a live connection; otherwise
		// only a toast is shown.
		if (PortSelectFra.isConnected) {
			MyApplication.binder.writeDataByYouself(new UiExecute() {

				@Override
				public void onsucess() {
					Toast.makeText(
							getActivity().getApplicationContext(), 
							"此操作后，打印机会重启，需要重新连接打印机！",
							Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onfailed() {

				}
			}, new ProcessData() {
				@Override
				public List<byte[]> processDataBeforeSend() {

					// Runs when the binder is ready to send, so the EditText values are read at
					// that moment rather than when the dialog button was tapped.
					List<byte[]> list = new ArrayList<>();

					switch (position) {
					case 0:
						list.add(sendSetBt(
								et_bt_name.getText().toString(),
								et_bt_pinkey.getText().toString()));
						break;

					case 1:
						list.add(sendUSBset(0));
						break;
					case 2:
						list.add(sendUSBset(1));
						break;
					default:
						break;
					}
					return list;
				}
			});
		} else
			Toast.makeText(getActivity().getApplicationContext(), "",
					Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTopBar = view.findViewById(R.id.topbar_port_set);
		list_app = view.findViewById(R.id.lsv_set_port);
		
		 // Only indices 0, 1 and 4 to 8 of the string array are used, so the array needs at least
		 // nine entries, or this line throws ArrayIndexOutOfBoundsException.
		 String[] data = getResources().getStringArray(R.array.set_port);
		mData1 = new ArrayList<App>();
		mData1.add(new App(R.mipmap.bluetooth, data[0])); 
		mData1.add(new App(R.mipmap.wifi_signal,data[1]));
		mData1.add(new App(R.mipmap.usb, data[4]));
		mData1.add(new App(R.mipmap.queue_printer_set, data[5])); 
		mData1.add(new App(R.mipmap.queu_print_edit, data[6]));
		mData1.add(new App(R.mipmap.led_alarm, data[7]));
		mData1.add(new App(R.mipmap.printer_settings, data[8]));
				 

		// The cast is valid because mData1 was just created as an ArrayList.
		myAdapter1 = new MyAdapter<App>((ArrayList<App>) mData1, R.layout.item_one) {
			@Override
			public void bindView(ViewHolder holder, App app) {
				holder.setImageResource(R.id.img_icon, app.getaIcon());
				holder.setText(R.id.txt_aname, app.getaName());
			}
		};
		list_app.setAdapter(myAdapter1);
	}

	/**
	 * Inputs 0 and 1 return the array created on the next line, and any other value returns null.
	 */
	public static byte[] sendUSBset(int x) {

		byte[] data = {};
		switch (x) {
		case 0:

			break;
		case 1:

			break;
		default:
			data = null;
			break;
		}
		return data;

	}

	/**
	 * Produces the name bytes followed by the PIN bytes in a single array built by repeated calls
	 * to byteMerger; if strTobytes returns null for either string, byteMerger throws a
	 * NullPointerException.
	 */
	public static byte[] sendSetBt(String btname, String pinkey) {
		byte[] b = new byte[] {};
		byte[] btnamebytes = strTobytes(btname);
		byte[] bpinkeybytes = strTobytes(pinkey);
		b = byteMerger(b, btnamebytes);
		b = byteMerger(b, new byte[] {});
		b = byteMerger(b, bpinkeybytes);
		b = byteMerger(b, new byte[] {});
		return b;
	}

	/**
	 * Encodes the string as UTF-8, decodes it back and encodes it again; if any step raises
	 * UnsupportedEncodingException, the stack trace is printed and null is returned.
	 */
	public static byte[] strTobytes(String str) {
		byte[] b = null;
		try {
			byte[] bstr = str.getBytes("utf-8");
			String strr = new String(bstr, "utf-8");// 编码后的str
			b = strr.getBytes("");// 转成byte数组
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * Allocates the combined length and copies data1 first, then data2 right after it, so inputs
	 * of lengths 3 and 2 give a 5-byte array with data2 starting at index 3.
	 */
	public static byte[] byteMerger(byte[] data1, byte[] data2) {
		byte[] data = new byte[data1.length + data2.length];
		System.arraycopy(data1, 0, data, 0, data1.length);
		System.arraycopy(data2, 0, data, data1.length, data2.length);
		return data;
	}

}
