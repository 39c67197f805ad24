/*
 * When the print button is tapped, the screen reads the typed address and fetches that document on
 * a worker thread. It then returns to the UI thread to show the text and queue it for printing
 * through the shared MyApplication.binder. It runs only while the static PortSelectFra.isConnected
 * flag is true. Network work stays off the UI thread, and the views are touched only on the UI
 * thread.
 */
package com.melvivia.printer.views.AdvancedFunc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.DataForSendToPrinterPos80;

/**
 * Cloud print: downloads the text document at the typed web address, shows it and prints it on the
 * connected printer.
 */
public class cloudPrint extends BaseAndPermission {

    /**
     * These views are looked up in onCreate after setContentView, and they are null before then.
     */
    private TopBar mTopBar;
    private EditText url;
    private TextView content;
    private ButtonBgUi print;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById, or each lookup returns null.
        setContentView(R.layout.activity_cloud_print);
        mTopBar = findViewById(R.id.topbar_cloud);
        url = findViewById(R.id.cloud_url);
        content = findViewById(R.id.cloud_content);
        print = findViewById(R.id.cloud_print);
        // The left top-bar button closes the screen, and the right one does nothing.
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {
            }
        });
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the shared static connection flag, so no download is started while it
                // is false.
                if (!PortSelectFra.isConnected) {
                    Toast.makeText(getApplicationContext(), R.string.plsConPrinter, Toast.LENGTH_LONG).show();
                    return;
                }
                // The text is read here on the UI thread and captured as final, so the worker
                // thread never touches the EditText.
                final String address = url.getText().toString();
                // An empty address does nothing and shows no message. Blank or malformed text
                // throws MalformedURLException, an IOException, so it ends in the failure toast.
                if (!address.equals("")) {
                    // Android forbids network access on the main thread, so the download runs on a
                    // new thread for each tap.
                    new Thread() {
                        @Override
                        public void run() {
                            final String text = download(address);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null result stands for any IOException in download,
                                    // including a timeout or a bad address.
                                    if (text == null) {
                                        Toast.makeText(getApplicationContext(), R.string.adv_download_failed, Toast.LENGTH_LONG).show();
                                    } else {
                                        content.setText(text);
                                        // The text is shown first and then queued for printing;
                                        // the print outcome is not reported to the user.
                                        printText(text);
                                    }
                                }
                            });
                        }
                    }.start();
                }
            }
        });
    }

    /** The body of the document as text, or null when it cannot be fetched. */
    private static String download(String address) {
        try {
            // openConnection does not connect yet; the request is made by getInputStream below.
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // The connect and read waits are each limited to 5000 ms. A timeout throws
            // SocketTimeoutException, an IOException, so the result is null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // The body is always decoded as UTF-8, whatever charset the server declares. A status
            // of 400 or above makes getInputStream throw, which gives null.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops each line ending and '\n' is added back. For example,
                    // "a\r\nb" becomes "a\nb\n", and an empty body gives "".
                    text.append(line).append('\n');
                }
                return text.toString();
            } finally {
                // The reader is closed by try-with-resources before this finally block releases
                // the connection.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Both callbacks are empty, so a failed send is neither shown nor retried.
     */
    private void printText(final String text) {
        MyApplication.binder.WriteSendData(new TaskCallback() {
            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnFailed() {
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                List<byte[]> list = new ArrayList<byte[]>();
                // The bytes go in this order: reset the printer, the text, print and feed, then
                // cut, so the cut comes after the last printed line.
                list.add(DataForSendToPrinterPos80.initializePrinter());
                // Receipt printers take Chinese text in GBK, as the printer settings screens send it.
                list.add(text.getBytes(Charset.forName("GBK")));
                list.add(DataForSendToPrinterPos80.printAndFeedLine());
                list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(66, 5));
                return list;
            }
        });
    }
}
