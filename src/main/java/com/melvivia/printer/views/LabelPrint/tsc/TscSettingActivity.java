/*
 * Edits the shared TSC print settings in LabelPrintActivity.tscSettings and can send a self-test
 * command to the printer. Each control writes straight into tscSettings as it changes. The size
 * spinner stores a string from R.array.label_size and the spacing spinner chooses gap or black
 * line. Three text fields set the two spacing values and the copy count, which TscImageActivity
 * and TscLabelActivity read when they print. setupviews loads the current values into the controls
 * before addListener attaches the listeners.
 */
package com.melvivia.printer.views.LabelPrint.tsc;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.LabelPrint.LabelPrintActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.DataForSendToPrinterTSC;

/**
 * 关于tsc标签打印机设置界面的逻辑
 */
public class TscSettingActivity extends AppCompatActivity {
    /**
     * spinner1 chooses the label size and spinner2 the spacing mode.
     */
    private Spinner spinner1, spinner2;
    /**
     * Copy count and the two values passed to gapBymm or blineBymm.
     */
    private EditText et_rep, et_m, et_n;
    private TopBar mTopBar;
    private ButtonBgUi btn_test;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsc_setting);
        // Initial values are set before the listeners exist, so filling the text fields does not
        // write back to tscSettings.
        setupviews();
        addListener();

    }

    private void addListener() {
        //顶栏按钮
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        //侦听尺寸的Spiner
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into the string array, so the stored size is the
                // exact array text that the print screens later parse.
                String[] labels = getResources().getStringArray(R.array.label_size);
                LabelPrintActivity.tscSettings.setLabelSize(labels[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means gap spacing; any other position means black-line spacing.
                LabelPrintActivity.tscSettings.setGap(position == 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //侦听三个Edittext输入行为
        et_m.addTextChangedListener(new MyTextWatch(et_m));
        et_n.addTextChangedListener(new MyTextWatch(et_n));
        et_rep.addTextChangedListener(new MyTextWatch(et_rep));

        //自检按钮
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test sends only the self-test command, with no size or spacing setup, and
                // reports the result in a toast.
                if (PortSelectFra.isConnected) {
                    MyApplication.binder.WriteSendData(new TaskCallback() {
                        @Override
                        public void OnSucceed() {
                            Toast.makeText(getApplicationContext(), "数据发送成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void OnFailed() {
                            Toast.makeText(getApplicationContext(), "数据发送失败", Toast.LENGTH_SHORT).show();

                        }
                    }, new ProcessData() {
                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            List<byte[]> list = new ArrayList<>();
                            //发送自检代码
                            list.add(DataForSendToPrinterTSC.selfTest());
                            return list;
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "打印机未连接！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    private void setupviews() {
        spinner1 = findViewById(R.id.spinner_labelsize);
        // The size spinner starts at the stored size, so its first selection event stores the same
        // size again.
        spinner1.setSelection(Arrays.asList(getResources().getStringArray(R.array.label_size)).indexOf(LabelPrintActivity.tscSettings.getLabelSize()));
        spinner2 = findViewById(R.id.jianxiID);
        // Uses the same mapping as the spacing listener: gap is position 0.
        spinner2.setSelection(LabelPrintActivity.tscSettings.isGap() ? 0 : 1);
        et_m = findViewById(R.id.m_set);
        et_m.setText(String.valueOf(LabelPrintActivity.tscSettings.getmSize()));
        et_n = findViewById(R.id.n_set);
        et_n.setText(String.valueOf(LabelPrintActivity.tscSettings.getnSize()));
        et_rep = findViewById(R.id.fenshuID);
        et_rep.setText(String.valueOf(LabelPrintActivity.tscSettings.getRep()));
        btn_test = findViewById(R.id.btn_selfTest);
        mTopBar = findViewById(R.id.topbar_setting);
    }

    /**
     * One watcher class serves all three fields; afterTextChanged compares its field by reference
     * to choose which setting to update.
     */
    class MyTextWatch implements TextWatcher {
        EditText et;

        public MyTextWatch(EditText et) {
            this.et = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change is stored at once, so typing 12 stores 1 and then 12; Integer.valueOf
            // throws NumberFormatException on empty or non-numeric text, which the catch absorbs.
            try {
                if (et == et_m) {
                    LabelPrintActivity.tscSettings.setmSize(Integer.valueOf(s.toString()));
                } else if (et == et_n) {
                    LabelPrintActivity.tscSettings.setnSize(Integer.valueOf(s.toString()));
                } else if (et == et_rep) {
                    LabelPrintActivity.tscSettings.setRep(Integer.valueOf(s.toString()));
                }
            } catch (NumberFormatException e) {
                // empty or partial input: keep the previous setting
            }

        }
    }
}
