/*
 * Builds a one-byte printer DIP setting from six switches and a baud-rate spinner, then sends it
 * as a six-byte command. Each switch listener and the spinner listener store their share in a
 * separate byte field, and the fields use bits that do not overlap: the switches use bits 0 to 5
 * and the spinner uses bits 6 and 7. The button handler ORs the fields together at click time, so
 * only the latest state of each control counts. It passes the command to sendDataToPrinter, which
 * writes it through the shared binder only when the port is flagged as connected.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import net.posprinter.posprinterface.TaskCallback;

public class DIPset extends AppCompatActivity {

    private TopBar mTopBar;
    private ButtonBgUi btn_dip;
    private Switch dip80_sw1,dip80_sw2,dip80_sw3,dip80_sw4,dip80_sw5,dip80_sw6;
    private Spinner spinner_baudrate;

    private byte[] buffer,secondBuffer;
    private byte dipValue;
    /**
     * Each switch field holds either 0 or its single mask, where switch n uses 1 << (n-1).
     * baudrateBits holds 0x00, 0x40, 0x80 or 0xC0. All of them start at 0 and change only when
     * their control's listener fires.
     */
    private byte sw1Bit,sw2Bit,sw3Bit,sw4Bit,sw5Bit,sw6Bit,baudrateBits;
    private byte bufferLength1,bufferLength2,position1,position3;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dipset);

        // setUpViews must run before addListener, because addListener calls methods on the view
        // fields and would throw NullPointerException on unassigned ones.
        setUpViews();

        addListener();

    }

    // 获取组件
    private void setUpViews() {

        mTopBar = findViewById(R.id.topbar_DIPset);
        btn_dip = findViewById(R.id.btn_dip_set);
        dip80_sw1= findViewById(R.id.dip80_sw1) ;
        dip80_sw2= findViewById(R.id.dip80_sw2) ;
        dip80_sw3= findViewById(R.id.dip80_sw3) ;
        dip80_sw4= findViewById(R.id.dip80_sw4) ;
        dip80_sw5= findViewById(R.id.dip80_sw5) ;
        dip80_sw6= findViewById(R.id.dip80_sw6) ;
        spinner_baudrate = findViewById(R.id.spinner_baudrate);

    }


    /**
     * 设置监听
     */
    private void addListener() {
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                // Closes the screen without sending anything.
                DIPset.this.finish();
            }
            @Override
            public void clickRightButton() {

            }
        });

        btn_dip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //DIP设置指令，第五字节为各开关位的组合
                dipValue=(byte) (sw1Bit|sw2Bit|sw3Bit|sw4Bit|sw5Bit|sw6Bit|baudrateBits);
                // The masks never overlap, so the OR acts as a sum. For example, switches 1 and 2
                // checked, 3 to 5 unchecked, 6 unchecked and spinner item 2 give 0x01|0x1C|0xC0 =
                // 0xDD. The byte operands widen to int for the OR, and the cast keeps the low
                // eight bits.
                byte[] dip={0x1F, 0x1B, 0x1F,(byte)0xBF, dipValue, 0x00};
                sendDataToPrinter(dip);

            }
        });

        dip80_sw1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

                // Switch 1, off at the start like switch 6, sets 0x01 when checked.
                if(isChecked) {
                    sw1Bit=(byte)0x01;
                } else {
                    sw1Bit=0;
                }
            }
        });

        dip80_sw2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

                // Switches 2 to 5 work the opposite way to switches 1 and 6: checked clears the
                // bit and unchecked sets it, here 0x02.
                if (isChecked) {
                    sw2Bit=0;
                } else {
                    sw2Bit=(byte)0x02;
                }
            }
        });

        dip80_sw3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

                if(isChecked) {
                    sw3Bit=0;
                } else {
                    sw3Bit=(byte)0x04;
                }
            }
        });

        dip80_sw4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

                if(isChecked) {
                    sw4Bit=0;
                } else {
                    sw4Bit=(byte)0x08;
                }
            }
        });

        dip80_sw5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

                if(isChecked) {
                    sw5Bit=0;
                } else {
                    sw5Bit=(byte)0x10;
                }
            }
        });

        dip80_sw6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {

                if(isChecked) {
                    sw6Bit=(byte)0x20;
                } else {
                    sw6Bit=0;
                }
            }
        });


        spinner_baudrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position picks the top two bits. A position outside 0 to 3 matches
                // no case and leaves baudrateBits at its previous value.
                switch (i){
                    case 0:
                        baudrateBits=(byte)0x40;
                        break;
                    case 1:
                        baudrateBits=0;
                        break;
                    case 2:
                        baudrateBits=(byte)0xC0;
                        break;
                    case 3:
                        baudrateBits=(byte)0x80;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    //发送打印数据
    private void sendDataToPrinter(byte[] databuffer) {
        // When the port is not flagged as connected, nothing is written and only a toast asking
        // the user to connect is shown.
        if (PortSelectFra.isConnected) {
            // The result comes back through TaskCallback. Success shows the restart warning, and
            // failure shows nothing to the user.
            MyApplication.binder.Write(databuffer, new TaskCallback() {
                @Override
                public void OnSucceed() {
                    //此指令发送后，会导致打印机重启，请重连打印机！
                    Toast.makeText(getApplicationContext(),"此指令发送后，会导致打印机重启，请重连打印机！",Toast.LENGTH_SHORT).show();

                }
                @Override
                public void OnFailed() {
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Copies byte_1 and then byte_2 into a new array of their combined length. For example,
     * lengths 3 and 2 give 5 bytes, with byte_2 starting at index 3. A null argument throws
     * NullPointerException when .length is read.
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2){
        byte[] byte_3 = new byte[byte_1.length+byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }



}
