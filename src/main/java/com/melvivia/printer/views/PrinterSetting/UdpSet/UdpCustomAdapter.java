/*
 * Lists the printer IPs found by the UDP search, one per row, each with three buttons that act on
 * that row's IP. The test button adds the IP to MyApplication.binder as an Ethernet printer, sends
 * an empty list of data and removes it again, all on a new thread. The change button asks for a
 * new address and passes it to UdpSetActivity.SocketSetIP, and the DHCP button calls
 * UdpSetActivity.SocketSetDHCP. Each button reads the IP from its row's TextView when clicked, so
 * it acts on the item currently bound to that row. The activity replaces the whole list through
 * setmData.
 */
package com.melvivia.printer.views.PrinterSetting.UdpSet;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import application.MyApplication;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.melvivia.printer.R;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.PosPrinterDev;

public class UdpCustomAdapter extends RecyclerView.Adapter<UdpCustomAdapter.ViewHolder> {
    private static final String TAG = "CustomAdapter";

    /**
     * Printer IPs shown one per row. setmData replaces the array and removeData shrinks it. It may
     * start as null, which getItemCount turns into an empty array.
     */
    private String[] mDataSet;
    private Context context;
    /**
     * Hosts the input dialog and is cast to UdpSetActivity by the change and DHCP buttons, so it
     * must be that activity or those clicks throw ClassCastException.
     */
    private AppCompatActivity appCompatActivity;

    public UdpCustomAdapter(String[] mDataSet, Context context, AppCompatActivity appCompatActivity) {
        this.mDataSet = mDataSet;
        this.context = context;
        this.appCompatActivity = appCompatActivity;
    }

    /**
     * Takes the caller's array as it is and redraws every row; UdpSetActivity passes a newly built
     * array on each change.
     */
    public void setmData(String[] mData) {
        this.mDataSet = mData;
        notifyDataSetChanged();
    }

    /**
     * Builds an array one entry shorter without the first entry that is the same String object as
     * item, since == compares references. Removing index 1 from {a,b,c} copies j=0 to a and j=1 to
     * c. With no match the array is kept, but the list is still redrawn.
     */
    public void removeData(String item) {
        for (int i = 0; i < mDataSet.length; i++) {
            if (mDataSet[i] == item) {
                String[] temp = new String[mDataSet.length - 1];
                for (int j = 0; j < mDataSet.length - 1; j++) {
                    // skip the matched entry
                    temp[j] = mDataSet[j < i ? j : j + 1];
                }
                mDataSet = temp;
                break;
            }
        }
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.udp_row_item, viewGroup, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        viewHolder.getTextView().setText(mDataSet[position]);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // UdpSetActivity builds this adapter before its dataset exists, so a null array is
        // replaced here and counts as zero rows; onBindViewHolder then reads the same empty array.
        if (mDataSet == null) {
            mDataSet = new String[0];
        }
        return mDataSet.length;
    }

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private Button test_btn, change_btn, dhcp_btn;
        private int cmdType = 0;

        public ViewHolder(View view) {
            super(view);
            // Define click listener for the ViewHolder's View.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Element " + getAdapterPosition() + " clicked.");
                }
            });

            textView = view.findViewById(R.id.textView);
            test_btn = view.findViewById(R.id.test_btn);
            // The printer calls run on a new thread because the one-second sleep below would
            // otherwise block the UI thread.
            test_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Registers the row IP as an Ethernet printer, using the same IP as
                            // its name and a type looked up by the binder.
                            PosPrinterDev.PrinterInfo info = new PosPrinterDev.PrinterInfo(textView.getText().toString(), PosPrinterDev.PortType.Ethernet, textView.getText().toString(), MyApplication.binder.GetPrinterType(textView.getText().toString()));
                            MyApplication.binder.GetPrinterType(textView.getText().toString());
                            MyApplication.binder.AddPrinter(info, new TaskCallback() {
                                @Override
                                public void OnSucceed() {

                                }

                                @Override
                                public void OnFailed() {

                                }
                            });

                            // Pauses one second after AddPrinter before sending. The callbacks are
                            // empty, so nothing here waits for AddPrinter's outcome.
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            MyApplication.binder.SendDataToPrinter(textView.getText().toString(), new TaskCallback() {
                                @Override
                                public void OnSucceed() {

                                }

                                @Override
                                public void OnFailed() {

                                }
                            }, new ProcessData() {
                                // Returns an empty list of byte arrays, so no print data is
                                // produced for the send.
                                @Override
                                public List<byte[]> processDataBeforeSend() {
                                    ArrayList<byte[]> data = new ArrayList<>();
                                    return data;
                                }
                            });
                            // Removes the printer by IP right after the send call, which ends the
                            // add, send and remove sequence.
                            MyApplication.binder.RemovePrinter(textView.getText().toString(), new TaskCallback() {
                                @Override
                                public void OnSucceed() {

                                }

                                @Override
                                public void OnFailed() {

                                }
                            });
                        }
                    }).start();

                }
            });
            change_btn = view.findViewById(R.id.change_btn);
            change_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On OK, the typed text goes unchecked to SocketSetIP together with the row
                    // IP. SocketSetIP writes new addresses only when that text matches an IP
                    // pattern.
                    InputDialog.show(appCompatActivity, context.getString(R.string.inputIpTitle), context.getString(R.string.prompt), context.getString(R.string.confirm), context.getString(R.string.Cancel)).setOnOkButtonClickListener(new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            ((UdpSetActivity)appCompatActivity).SocketSetIP(textView.getText().toString(), inputStr);
                            return false;
                        }
                    });
                }
            });
            dhcp_btn = view.findViewById(R.id.dhcp_btn);
            // DHCP needs no input: the row IP alone selects the stored reply that SocketSetDHCP
            // uses as its template.
            dhcp_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((UdpSetActivity)appCompatActivity).SocketSetDHCP(textView.getText().toString());
                }
            });
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
