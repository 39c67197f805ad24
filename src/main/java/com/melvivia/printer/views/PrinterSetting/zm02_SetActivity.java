package com.melvivia.printer.views.PrinterSetting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

/**
 * ZM02打印机设置，包括：升级bin文件；自检；设置打印机模式；设置字符集，打印代码页，设置代码页.
 */
public class zm02_SetActivity extends BaseAndPermission {

    /**
     * The activity itself, used as the Context for asset access and toasts inside the anonymous
     * listeners.
     */
    private Context context = this;
    /**
     * Stays 0, the first spinner entry, until the spinner listener records a new position.
     */
    int SelftestPos = 0; //自检标记
    int PrinterModePos = 0; //打印机模式标记
    int CharacterPos = 0; //ZM02的字符集标记
    ButtonBgUi btn_update; //打印机升级按钮
    ButtonBgUi btn_selftest; //自检按钮
    ButtonBgUi btn_setPrinterMode; //打印机设置模式按钮
    ButtonBgUi btn_SetCharacterMode; //打印机设定字符集按钮
    ButtonBgUi btn_PrintCodepage; //打印代码页
    ButtonBgUi btn_SetCodepage; //设定代码页
    EditText edit_codepage;//代码页输入框
    private TopBar mTopBar; //自定义顶部Topbar
    Spinner spin_selftest; //选择下拉框
    Spinner spin_printerMode; //选择下拉框
    Spinner spin_Character; //选择下拉框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initview, since every lookup there searches this content
        // view.
        setContentView(R.layout.activity_zm02__set);
        initview(); //控件
        addOnclick(); //控件添加触发事件
    }

    /**
     * Only looks up views; all behaviour is attached later in addOnclick, so this must run first.
     */
    private void initview() {
        mTopBar = findViewById(R.id.topbar_zm02);
        btn_update = findViewById(R.id.btn_update);
        btn_selftest = findViewById(R.id.zm02_btn_selftest);
        btn_setPrinterMode = findViewById(R.id.btn_setPrinterMode);
        btn_SetCharacterMode = findViewById(R.id.btn_setmode);
        btn_SetCodepage = findViewById(R.id.btn_setcodepage);
        btn_PrintCodepage = findViewById(R.id.btn_printcodepage);

        spin_selftest = findViewById(R.id.spinner_selftest);
        spin_printerMode = findViewById(R.id.spinner_mode);
        spin_Character = findViewById(R.id.spinner_character);

        edit_codepage = findViewById(R.id.et_codepage);
    }

    /**
     * Each spinner listener just stores its position in a field, and the matching button reads
     * that field when clicked, so the command always follows the latest selection.
     */
    private void addOnclick() {
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                zm02_SetActivity.this.finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        //从assets中加载 ZM02.bin 发送到打印机中
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Loads the firmware bundled in the app's assets; a missing asset or a read
                    // error goes to the catch below, which only prints the stack trace and shows
                    // no message.
                    InputStream in = context.getAssets().open("ZM02.bin");
                    final byte[] buffer = StringConvert.InputStreamTOByte(in);
                    byte[] version = Arrays.copyOfRange(buffer, buffer.length - 16, buffer.length);
                    // When disconnected, nothing is sent and no message appears.
                    if (PortSelectFra.isConnected) {
                        MyApplication.binder.WriteSendData(new TaskCallback() {
                            @Override
                            public void OnSucceed() {
                                // Success and failure toasts for the update come from these
                                // callbacks; they are the only send results this screen reports.
                                Toast.makeText(zm02_SetActivity.this, getString(R.string.UpdateFmSuccessed), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void OnFailed() {
                                Toast.makeText(zm02_SetActivity.this, getString(R.string.UpdateFmFialed), Toast.LENGTH_SHORT).show();
                            }
                        }, new ProcessData() {
                            @Override
                            public List<byte[]> processDataBeforeSend() {
                                List<byte[]> list = new ArrayList<>();
                                byte[] byteArray;
                                final int length = 10000;
                                // Splits the file into 10000-byte chunks. Example: 25000 bytes
                                // gives num = 2 + 1 = 3, so the chunks are 10000, 10000 and 5000.
                                // At exactly 20000 bytes, num is also 3 and the last chunk is
                                // 20000 % 10000 = 0 bytes, so an empty array is added.
                                final int num = buffer.length / length + 1;
                                for (int i = 0; i < num; i++) {
                                    if (i < (num - 1)) {
                                        byteArray = new byte[length];
                                        System.arraycopy(buffer, i * length, byteArray, 0, length);
                                        list.add(byteArray);
                                    } else {
                                        // The last chunk starts at i * length and takes only the
                                        // remainder, so the chunks together cover the buffer in
                                        // order.
                                        byteArray = new byte[buffer.length % length];
                                        System.arraycopy(buffer, i * length, byteArray, 0, buffer.length % length);
                                        list.add(byteArray);
                                    }

                                }
                                return list;
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        });
        // Records the self-test choice; nothing is sent until btn_selftest is clicked.
        spin_selftest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelftestPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_selftest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PortSelectFra.isConnected) {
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
                            byte[] buf = new byte[]{};
                            switch (SelftestPos) {
                                case 0:
                                    list.add(buf);
                                    break;
                                case 1:
                                    break;
                                case 2:
                                    list.add(buf);
                                    break;
                            }
                            return list;
                        }
                    });
                }
            }
        });
        // Records the printer-mode choice for the btn_setPrinterMode handler.
        spin_printerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PrinterModePos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_setPrinterMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PortSelectFra.isConnected) {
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
                            List<byte[]> senddata = new ArrayList<>();
                            byte[] buf = new byte[]{};
                            switch (PrinterModePos) {
                                case 0:
                                   senddata.add(buf);
                                    break;
                                case 1:
                                    senddata.add(buf);
                                    break;
                                case 2:
                                    senddata.add(buf);
                                    break;
                            }
                            return senddata;
                        }
                    });
                }
            }
        });
        // Records the character-set choice for the btn_SetCharacterMode handler.
        spin_Character.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CharacterPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_SetCharacterMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] senddata = new byte[]{};
                // Only positions 0 and 1 send a command; any other position does nothing and shows
                // no message.
                switch (CharacterPos) {
                    case 0:
                        sendDataToPrinter(senddata);
                        // The reboot hint appears even when disconnected, because
                        // sendDataToPrinter returns silently in that case.
                        Toast.makeText(context, R.string.ZM02NeedReboot, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        sendDataToPrinter(senddata);
                        Toast.makeText(context, R.string.ZM02NeedReboot, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        btn_PrintCodepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] senddata = new byte[]{};
                // Fills 256 bytes with every value from 0x00 up to 0xFF in order, each at the
                // index equal to its value.
                byte[] data = new byte[0x100];
                for (int i = 0; i < 0x100; i++) {
                    data[i] = (byte) i;
                }
                // The merged result is the running array, then the 256 values, then command, then
                // the 256 values again, then command.
                senddata = StringConvert.byteMerger(senddata, data);
                byte[] command = new byte[]{};
                senddata = StringConvert.byteMerger(senddata, command);
                senddata = StringConvert.byteMerger(senddata, data);
                senddata = StringConvert.byteMerger(senddata, command);
                sendDataToPrinter(senddata);
            }
        });
        btn_SetCodepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Empty or non-numeric input, or a number beyond int range, throws
                    // NumberFormatException and shows SetFailed; numbers in range keep only their
                    // low 8 bits, for example 300 becomes 44 and 256 becomes 0.
                    byte[] senddata = new byte[]{31, 27, 31, (byte) 255, (byte) Integer.parseInt(edit_codepage.getText().toString())};
                    sendDataToPrinter(senddata);
                } catch (NumberFormatException e) {
                    Toast.makeText(context, R.string.SetFailed, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Writes one raw array through Write without chunking; the callbacks are empty, and when
     * disconnected it returns without any message, so callers cannot tell whether a write
     * happened.
     */
    private void sendDataToPrinter(final byte[] data) {
        if (PortSelectFra.isConnected) {
            //直接发送数据output stream
            MyApplication.binder.Write(data, new TaskCallback() {
                @Override
                public void OnSucceed() {

                }

                @Override
                public void OnFailed() {

                }
            });
        }
    }
}
