/*
 * Keeps a list of network printers on the app's shared binder and prints one text on each of them.
 * Adding a printer runs on a background thread: it asks the binder for the printer type at that
 * IP, registers a PrinterInfo named by the IP, and on success puts the IP into printers, which the
 * ListView adapter shows. Each row's remove button takes its printer off the binder and, once that
 * succeeds, off the list. Printing sends the same initialize, text and line-feed bytes to every
 * listed name. onDestroy removes every listed printer from the binder. The printers list is the
 * one piece of state shared by the adapter, the callbacks and these calls.
 */
package com.melvivia.printer.views.ThermalPrint.MultiPrinter;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import adapter.MyListAdapter;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.PosPrinterDev;

/**
 * Several network printers at once, through the binder's list of printers: each printer added by
 * its IP (which is also its name there, as in the UDP search screen) gets its own connection, and
 * one text is printed on all of them. Leaving the screen takes them off the list.
 */
public class MultiPrinterActivity extends BaseAndPermission {
    private TopBar mTopBar;
    private EditText etIp, etText;
    private ButtonBgUi btnAdd, btnPrint;
    private ListView lvPrinters;
    /**
     * The IPs whose adding succeeded, in the order they were added, and the names used with the
     * binder for sending and removing. The adapter holds this same list, so each change must be
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<String> printers = new ArrayList<>();
    private MyListAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_printer);
        mTopBar = findViewById(R.id.topbar_multi_printer);
        etIp = findViewById(R.id.et_printer_ip);
        etText = findViewById(R.id.et_multi_text);
        btnAdd = findViewById(R.id.btn_add_printer);
        btnPrint = findViewById(R.id.btn_multi_print);
        lvPrinters = findViewById(R.id.lv_printers);

        // Each row shows a printer's name and a remove button bound to that name. The name is
        // final so the listener can capture it.
        adapter = new MyListAdapter<String>(printers, R.layout.item_multi_printer) {
            @Override
            public void bindView(MyListAdapter.ViewHolder holder, final String name) {
                holder.setText(R.id.tv_printer_name, name);
                holder.getView(R.id.btn_remove_printer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePrinter(name);
                    }
                });
            }
        };
        lvPrinters.setAdapter(adapter);

        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The IP is trimmed, so an IP typed with spaces around it does not carry them into
                // the printer's name, and a field of only spaces fails the empty check.
                addPrinter(etIp.getText().toString().trim());
            }
        });
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printAll(etText.getText().toString());
            }
        });
    }

    /**
     * An empty IP shows a toast and starts no thread, so no printer is registered under an empty
     * name.
     */
    private void addPrinter(final String ip) {
        if (ip.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.contentNull, Toast.LENGTH_SHORT).show();
            return;
        }
        // Asking the printer for its type waits for its answer: not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The IP serves as both the printer's name and its address. GetPrinterType is
                // asked first, so the type is already known when the printer is registered.
                PosPrinterDev.PrinterInfo info = new PosPrinterDev.PrinterInfo(ip, PosPrinterDev.PortType.Ethernet, ip, MyApplication.binder.GetPrinterType(ip));
                MyApplication.binder.AddPrinter(info, new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                        // The binder may accept the same IP again, but the list keeps a single row
                        // for it. That matters because removePrinter's list.remove takes out only
                        // one occurrence.
                        if (!printers.contains(ip)) {
                            printers.add(ip);
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.multi_added) + ip, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnFailed() {
                        Toast.makeText(getApplicationContext(), getString(R.string.multi_add_failed) + ip, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * The list changes only when the binder confirms the removal. On failure the row stays, and it
     * can be pressed again.
     */
    private void removePrinter(final String name) {
        MyApplication.binder.RemovePrinter(name, new TaskCallback() {
            @Override
            public void OnSucceed() {
                printers.remove(name);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    private void printAll(final String text) {
        // The printers list is checked before the text, so with no printers the user is told about
        // that first, even if the text is empty too.
        if (printers.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.multi_no_printer, Toast.LENGTH_SHORT).show();
            return;
        }
        if (text.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.contentNull, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each name gets its own send with its own callbacks, so every printer reports success or
        // failure in a toast that carries its name. The loop starts all the sends without waiting
        // for any of them to finish.
        for (final String name : printers) {
            MyApplication.binder.SendDataToPrinter(name, new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(getApplicationContext(), getString(R.string.multi_sent) + name, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    Toast.makeText(getApplicationContext(), getString(R.string.multi_send_failed) + name, Toast.LENGTH_SHORT).show();
                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    // As text printing sends it: initialize, the text in GBK, LF for the last line.
                    List<byte[]> list = new ArrayList<>();
                    list.add(DataForSendToPrinterPos80.initializePrinter());
                    list.add(text.getBytes(Charset.forName("GBK")));
                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                    return list;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // No callback is given, so nothing waits for these removals. The list itself is not
        // cleared here.
        for (String name : printers) {
            MyApplication.binder.RemovePrinter(name, null);
        }
        super.onDestroy();
    }
}
