/*
 * Presents nine connection and printer setting entries with icons and routes each tap either to
 * another setting activity or to a dialog whose choice is sent to the connected printer. Row 0
 * collects a Bluetooth name and pin key and row 4 picks one of two USB modes; both end in
 * sendData, which, only when PortSelectFra.isConnected, hands MyApplication.binder.WriteSendData a
 * ProcessData callback that builds the command bytes with sendSetBt or sendUSBset. The Bluetooth
 * dialog's views are kept in fields so that callback can read the typed text.
 */
package com.melvivia.printer.views.PrinterSetting;

import adapter.MyListAdapter;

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
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.PrinterSetting.UdpSet.UdpSetActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

public class PrinterSetSelectActivity extends Fragment {
    private TopBar mTopBar;
    private ListView list_app;
    private MyListAdapter<LabelListItem> myListAdapter1 = null;
    private List<LabelListItem> mData1 = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.printer_setting_activity,container,false);
        // Called directly so mTopBar and list_app exist before addListener uses them; the
        // framework calls onViewCreated again after this returns, which builds a fresh list and
        // adapter on the same ListView while the listeners set here stay attached.
        onViewCreated(view,savedInstanceState);
        addListener();
        return view;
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
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Case numbers are list positions in the order mData1 is filled in onViewCreated:
                // 0 and 4 open dialogs, every other position from 1 to 8 starts an activity.
                switch (i) {
                    case 0:
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        // Stored in fields rather than locals because sendData's callback reads
                        // et_bt_name and et_bt_pinkey later; opening the dialog again replaces
                        // them.
                        dialogView1 = inflater.inflate(R.layout.bt_name_set, null);
                        et_bt_name = dialogView1.findViewById(R.id.editText1_bt);
                        et_bt_pinkey = dialogView1.findViewById(R.id.editText2_bt);
                        new  AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.bt_set))
                                .setView(dialogView1)
                                .setPositiveButton(getResources().getString(R.string.set),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendData(0);
                                    }
                                }).create().show();

                        break;
                    case 8:
                        startActivity(new Intent(getActivity(), PrintSetSelect.class));
                        break;

                    case 1:
                        startActivity(new Intent(getActivity(), WifiSet.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), LanSetActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), UdpSetActivity.class));
                        break;
                    case 4:
                        final String[] items = new String[]{"USB Printing", "Virtual COM"};
                        DialogInterface.OnClickListener sil = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // whichButton is the index of the tapped item, so USB Printing
                                // sends code 1 and Virtual COM code 2, which sendData turns into
                                // sendUSBset(0) and sendUSBset(1).
                                switch (whichButton) {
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
                                .setTitle(getResources()
                                        .getString(R.string.usb_set ))

                                .setItems(items, sil)
                                .create().show();
                        break;

                    case 5:
                        startActivity(new Intent(getActivity(), queueFunction.class));
                        break;
                    case 6:
                        startActivity(new Intent(getActivity(), queueEditSet.class));
                        break;
                    case 7:
                        startActivity(new Intent(getActivity(), alarmset.class));
                        break;
                }
            }
        });
    }

    private EditText et_bt_name, et_bt_pinkey;
    private View dialogView1;

    /**
     * posi selects the payload: 0 for the Bluetooth name and pin key, 1 and 2 for the two USB
     * modes. With no connected printer only the plsConPrinter toast appears and nothing is sent; a
     * successful write shows willRestart.
     */
    private void sendData(final int posi) {
        if (PortSelectFra.isConnected) {
            MyApplication.binder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.willRestart, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {

                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    // The byte list is built inside this callback, so the text fields are read
                    // when the binder invokes it rather than when sendData runs; an unknown posi
                    // yields an empty list.
                    List<byte[]> list = new ArrayList<byte[]>();
                    switch (posi) {
                        case 0:
                            byte[] bt = sendSetBt(et_bt_name.getText().toString(), et_bt_pinkey.getText().toString());
                            list.add(bt);
                            break;
                        case 1:
                            byte[] usb = sendUSBset(0);
                            list.add(usb);
                            break;
                        case 2:
                            byte[] usb1 = sendUSBset(1);
                            list.add(usb1);
                            break;
                    }
                    return list;
                }
            });
        } else {
            Toast.makeText(getActivity().getApplicationContext(), R.string.plsConPrinter, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns calbt for 0, calusb for 1 and null for any other value.
     */
    public static byte[] sendUSBset(int usb) {
        byte[] sendData = null;
        byte[] calbt = {};
        byte[] calusb = {};
        switch (usb) {
            case 0:
                sendData = calbt;
                break;
            case 1:
                sendData = calusb;
                break;
        }
        return sendData;
    }

    /**
     * Builds the payload by appending, in order, the name bytes, sp1, the pin key bytes and sp2
     * with byteMerger, starting from the empty btData; a name of n bytes and a pin key of m bytes
     * give n + m bytes plus the lengths of the two separators.
     */
    public static byte[] sendSetBt(String blueName, String pinkey) {
        byte[] btData = {};
        byte[] blueNameType = strTobytes(blueName);
        byte[] sp1 = {};
        byte[] pinkeyType = strTobytes(pinkey);
        byte[] sp2 = {};
        btData = byteMerger(btData, blueNameType);
        btData = byteMerger(btData, sp1);
        btData = byteMerger(btData, pinkeyType);
        btData = byteMerger(btData, sp2);
        return btData;
    }
    /**
     * Encodes text as UTF-8, decodes it back into a String, then encodes that with the charset
     * named in the last getBytes call; if any step throws UnsupportedEncodingException the trace
     * is printed and null is returned. A null text throws NullPointerException.
     */
    public static byte[] strTobytes(String text) {
        byte[] byteText = null;
        byte[] by = null;
        String str = null;
        try {
            byteText = text.getBytes("utf-8");
            str = new String(byteText, "utf-8");
            by = str.getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return by;
    }

    /**
     * Concatenates two non-null arrays into a new one without changing either: lengths 3 and 2
     * give a 5-byte array with byte_1 at indices 0 to 2 and byte_2 at 3 to 4.
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopBar = view.findViewById(R.id.topbar_port_set);
        list_app = view.findViewById(R.id.lsv_set_port);
        // set_port must hold at least nine entries; item positions here are the case numbers
        // handled in addListener, so icons, labels and the switch must stay in step.
        String settings[] = getResources().getStringArray(R.array.set_port);
        mData1 = new ArrayList<LabelListItem>();
        mData1.add(new LabelListItem(R.mipmap.bluetooth, settings[0]));
        mData1.add(new LabelListItem(R.mipmap.wifi_signal, settings[1]));
        mData1.add(new LabelListItem(R.mipmap.wifi_signal, settings[2]));
        mData1.add(new LabelListItem(R.mipmap.wifi_signal, settings[3]));
        mData1.add(new LabelListItem(R.mipmap.usb, settings[4]));
        mData1.add(new LabelListItem(R.mipmap.queue_printer_set, settings[5]));
        mData1.add(new LabelListItem(R.mipmap.queu_print_edit, settings[6]));
        mData1.add(new LabelListItem(R.mipmap.led_alarm, settings[7]));
        mData1.add(new LabelListItem(R.mipmap.printer_settings, settings[8]));
        // bindView fills each item_one row with the item's icon in img_icon and its name in
        // txt_aname.
        myListAdapter1 = new MyListAdapter<LabelListItem>((ArrayList<LabelListItem>) mData1, R.layout.item_one) {
            @Override
            public void bindView(ViewHolder holder, LabelListItem obj) {
                holder.setImageResource(R.id.img_icon, obj.getaIcon());
                holder.setText(R.id.txt_aname, obj.getaName());


            }
        };
        list_app.setAdapter(myListAdapter1);
    }

}
