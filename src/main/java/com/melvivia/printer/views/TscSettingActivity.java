/*
 * Edits the shared TSC label settings in PosPrintSelect.tscSettings and sends a printer self-test.
 * setupviews loads the current settings into two spinners and three number fields. addListener
 * then attaches handlers that write each change straight back into that same settings object, with
 * no separate save step. The template activities read those values when they build print jobs. The
 * self-test button sends only when PortSelectFra.isConnected is true, handing a one-command job to
 * MyApplication.binder and reporting the result with a toast.
 */
package com.melvivia.printer.views;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import application.MyApplication;

import androidx.appcompat.app.AppCompatActivity;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class TscSettingActivity extends AppCompatActivity {
    private TopBar mTopBar;
    private Spinner spinner1;
    private Spinner spinner2;
    private EditText et_m,et_n;
    private EditText et_rep;
    private Button btn_test;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsc_setting);
        // Views must be found and filled before listeners are attached, because the watchers
        // compare against the fields set there. The initial setText calls also run before any
        // watcher exists, so loading the saved values does not write them back.
        setupviews();//初始化组件
        addListener();

    }

    private void addListener() {
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                TscSettingActivity.this.finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        //标签大小
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner entries are R.array.label_size, in the same order.
                PosPrintSelect.tscSettings.setLabelSize(getResources().getStringArray(R.array.label_size)[i]);//设置标签大小
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //间隙与连续
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 stores gap mode and any other position stores continuous mode. The
                // templates then send gapBymm in gap mode and blineBymm otherwise, both with the m
                // and n values below.
                PosPrintSelect.tscSettings.setGap(i==0);//设置间隙连续
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // One watcher class serves all three fields, and each instance keeps its own field so
        // afterTextChanged can tell which setting to update.
        et_m.addTextChangedListener(new MyTextWatch(et_m));
        et_n.addTextChangedListener(new MyTextWatch(et_n));
        et_rep.addTextChangedListener(new MyTextWatch(et_rep));
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the shared connection flag is false, nothing is sent and a not-connected
                // toast is shown instead.
                if (PortSelectFra.isConnected) {
                    MyApplication.binder.writeDataByYouself(new UiExecute() {
                        @Override
                        public void onsucess() {
                            Toast.makeText(TscSettingActivity.this.getApplicationContext(),"数据发送成功",Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onfailed() {
                            Toast.makeText(TscSettingActivity.this.getApplicationContext(),"数据发送失败",Toast.LENGTH_SHORT).show();
                        }
                    }, new ProcessData() {
                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            List<byte[]> data = new ArrayList<>();
                            data.add(DataForSendToPrinterTSC.selfTest());
                            return data;
                        }
                    });
                }
                else {
                    Toast.makeText(TscSettingActivity.this.getApplicationContext(),"打印机未连接！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupviews() {
        //标签大小
        spinner1= findViewById(R.id.spinner_labelsize);
        // Finds where the stored label size sits in the same string array the spinner listener
        // reads, so the spinner opens on the saved entry.
        int labelsizeselect=Arrays.asList(getResources().getStringArray(R.array.label_size)).indexOf(PosPrintSelect.tscSettings.getLabelSize());
        spinner1.setSelection(labelsizeselect);//设置默认值
        //间隙与连续
        spinner2= findViewById(R.id.jianxiID);
        // Uses the listener's mapping in reverse: gap mode is position 0 and continuous is
        // position 1.
        spinner2.setSelection((PosPrintSelect.tscSettings.isGap())?(0):(1));//设置默认值
        //输入标签大小
        et_m= findViewById(R.id.m_set);
        // m and n are shown as plain integers; the template activities pass them to gapBymm or
        // blineBymm as the two distances in millimetres.
        et_m.setText(String.valueOf(PosPrintSelect.tscSettings.getmSize()));
        et_n= findViewById(R.id.n_set);
        et_n.setText(String.valueOf(PosPrintSelect.tscSettings.getnSize()));
        //输入份数
        et_rep= findViewById(R.id.fenshuID);
        // Copy count, which the templates pass to their final print command.
        et_rep.setText(String.valueOf(PosPrintSelect.tscSettings.getRep()));

        btn_test= findViewById(R.id.btn_selfTest);
        mTopBar= findViewById(R.id.topbar_setting);
    }

    class MyTextWatch implements TextWatcher {

        EditText et;
        public MyTextWatch(EditText et)
        {
            this.et=et;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field leaves the stored value unchanged, so clearing a box to retype a
            // number keeps the old value until new digits arrive.
            if (editable.toString().isEmpty()) {
                return;//输入框清空时不更新设置
            }
            // Reference identity picks the setting: et_m updates mSize, et_n updates nSize and
            // et_rep updates the copy count. Each edit is parsed as a decimal integer and stored
            // at once.
            if (et==et_m){
                PosPrintSelect.tscSettings.setmSize(Integer.valueOf(editable.toString()));//设置尺寸
            }
            else if(et==et_n){
                PosPrintSelect.tscSettings.setnSize(Integer.valueOf(editable.toString()));//设置尺寸
            }
            else if(et==et_rep){
                PosPrintSelect.tscSettings.setRep(Integer.valueOf(editable.toString()));//设置份数
            }
        }
    }
}
