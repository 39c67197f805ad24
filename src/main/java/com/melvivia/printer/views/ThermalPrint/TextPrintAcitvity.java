/*
 * Reads the edit field when the print button or the top bar's right button is pressed. It sends
 * the text through the shared binder as an initialize command, the text in GBK and a line feed,
 * but only while PortSelectFra.isConnected is set. An empty field shows a toast instead, and so
 * does a missing connection.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.DataForSendToPrinterPos80;

/**
 * Text printing: the text (typed, or a text file's content handed over by FilePrint in the extra
 * "fileType") is printed as printer text.
 */
public class TextPrintAcitvity extends BaseAndPermission {

    private TopBar mTopBar;
    private EditText et;
    private ButtonBgUi btn_print;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_print);
        mTopBar = findViewById(R.id.topbar_text);
        et = findViewById(R.id.et_text);
        btn_print = findViewById(R.id.btn_print_text);

        // Without the extra, the field keeps whatever the layout gives it.
        String text = getIntent().getStringExtra("fileType");
        if (text != null) {
            et.setText(text);
        }

        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {
                // The right button of the top bar prints exactly as the print button does.
                printText();
            }
        });
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printText();
            }
        });
    }

    private void printText() {
        // The text is read once, when the button is pressed, and kept final. processDataBeforeSend
        // therefore sends that snapshot, even if the field changes before the binder builds the
        // data.
        final String content = et.getText().toString();
        // Emptiness is checked before the connection, so an empty field gets the empty-content
        // toast even when no printer is connected.
        if (content.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.contentNull, Toast.LENGTH_SHORT).show();
        } else if (PortSelectFra.isConnected) {
            // WriteSendData sends to the single connected printer. Both callbacks are empty, so
            // the user gets no word of success or failure.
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
                    List<byte[]> list = new ArrayList<>();
                    // The initialize command comes first, so modes left over from an earlier job
                    // do not apply to this text.
                    list.add(DataForSendToPrinterPos80.initializePrinter());
                    // Chinese receipt printers take text in GBK (ASCII stays single bytes).
                    list.add(content.getBytes(Charset.forName("GBK")));
                    // LF prints the last line.
                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                    return list;
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), R.string.plsConPrinter, Toast.LENGTH_SHORT).show();
        }
    }
}
