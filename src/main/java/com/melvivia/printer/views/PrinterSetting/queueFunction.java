/*
 * Lets the user pick queue settings (queue type, copy count, number enabling, time mode, an
 * initial number) and a date and time, then builds byte commands from them and passes those to the
 * printer link. onCreate runs setUpVeiws before addListeners, because the listeners attach to the
 * views that setUpVeiws looks up, and setUpVeiws also fills the spinners and the date and time
 * buttons. The shared `calendar` field holds the chosen moment: the two pickers write into it,
 * updateTimeShow shows it again, and both send buttons read year, month, day, hour, minute and
 * second from it. Every send goes through change, which writes only while PortSelectFra reports a
 * connection and otherwise shows a reconnect message.
 */
package com.melvivia.printer.views.PrinterSetting;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

public class queueFunction extends BaseAndPermission {

    // 设置数据时间按钮
    private ButtonBgUi btn_date, btn_time, setDateTime, setAll;
    //栏目和选择框下拉列表
    private Spinner comboQueuFunType, comboBoxCopies, comboBoxFunEn, comboBoxTimeEn;
    //队列初始号码
    private EditText textInitialNo;
    //自定义顶部UI
    private TopBar topbar_queueFunc;

    /**
     * Last text put on the date and time buttons; only updateTimeShow assigns these.
     */
    private String date, time;
    /**
     * Starts at the moment the activity instance is created and is the one store for the chosen
     * date and time; no picker sets SECOND, so the seconds that are sent stay at that creation
     * value.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Pads month and day to two digits, so month 3, day 5 shows as ".../03/05" on the date button.
     */
    SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd");
    SimpleDateFormat format3 = new SimpleDateFormat("");
    /**
     * 当前界面生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setUpVeiws, since every findViewById there looks
        // inside this content view.
        setContentView(R.layout.activity_queue_function);
        setUpVeiws(); // 各种控件
        addListeners();
    }

    /**
     * 刷新日期和时间按钮上的显示
     */
    private void updateTimeShow(){
        // Reads the calendar on each call, and it is called after every picker change and once
        // during setup, so the buttons always show what will be sent.
        date = format2.format(calendar.getTime());
        time = format3.format(calendar.getTime());
        btn_date.setText(date);
        btn_time.setText(time);
    }
    private void setUpVeiws() {
        topbar_queueFunc= findViewById(R.id.topbar_queueFunc);
        comboQueuFunType = findViewById(R.id.comboQueuFunType);
        comboQueuFunType.setSelection(4);
        comboBoxCopies = findViewById(R.id.comboBoxCopies);
        comboBoxFunEn = findViewById(R.id.comboBoxFunEn);
         comboBoxFunEn.setSelection(1);
        comboBoxTimeEn = findViewById(R.id.comboBoxTimeEn);
        textInitialNo = findViewById(R.id.textInitialNo);

        btn_date = findViewById(R.id.btn_date);
        btn_time = findViewById(R.id.btn_time);
        setDateTime = findViewById(R.id.setDateTime);
        setAll = findViewById(R.id.setAll);


        //当栏目方式下拉列表初始化
        String[] types = getResources().getStringArray(R.array.queue_group2);
        //创建ArrayAdapter对象
        ArrayAdapter<String> queueAdapter = new ArrayAdapter<>(queueFunction.this, R.layout.spinner_custom_style, types);
        // The closed spinner uses the app's spinner_custom_style, while the opened list uses the
        // platform's simple dropdown row.
        queueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //将创建的ArrayAdapter与Spinner进行绑定

        comboQueuFunType.setAdapter(queueAdapter);
        //与选择框下拉列表相同
        String[] helps = getResources().getStringArray(R.array.comboBoxCopies);
        //创建 ArrayAdapter对象
        ArrayAdapter<String> twoAdapter = new ArrayAdapter<>(queueFunction.this, R.layout.spinner_custom_style, helps);
        //下拉样式
        twoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将创建的ArrayAdapter与Spinner进行绑定
        comboBoxCopies.setAdapter(twoAdapter);


        //与选择框下拉列表相同
        String[] funEns = getResources().getStringArray(R.array.comboBoxFunEn);
        //创建 ArrayAdapter对象
        ArrayAdapter<String> threeAdapter = new ArrayAdapter<>(queueFunction.this, R.layout.spinner_custom_style, funEns);
        //下拉样式
        threeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将创建的ArrayAdapter与Spinner进行绑定
        comboBoxFunEn.setAdapter(threeAdapter);


        //与选择框下拉列表相同
        String[] modes = getResources().getStringArray(R.array.comboBoxTimeEn);
        //创建 ArrayAdapter对象
        ArrayAdapter<String> fourAdapter = new ArrayAdapter<>(queueFunction.this, R.layout.spinner_custom_style, modes);
        //下拉样式
        fourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将创建的ArrayAdapter与Spinner进行绑定
        comboBoxTimeEn.setAdapter(fourAdapter);

        //数据日期显示
        updateTimeShow();

    }
    /**
     * Wraps one command in a single-element list for WriteSendData, so the whole array goes out as
     * one write; both callbacks are empty, so the user gets no success or failure message.
     */
    private void change(final byte[] data) {
        if (PortSelectFra.isConnected) {
            //直接发送数据，output stream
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
                    List<byte[]> list=new ArrayList<>();
                    list.add(data);
                    return list;
                }
            });
        }else {
            // When disconnected, nothing is queued and only the disReconnect message is shown.
            Toast.makeText(getApplicationContext(),R.string.disReconnect,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 各种控件按键的响应事件
     */
    private void addListeners() {
        // The left button closes this screen; the right button has no action.
        topbar_queueFunc.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });

        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the calendar's current values, so it starts from the last
                // chosen date instead of today.
                DatePickerDialog datePickerDialog = new DatePickerDialog(queueFunction.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is 0-based like Calendar.MONTH, so it is stored as
                        // is; the shift to 1–12 happens only when building a command.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        updateTimeShow();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        btn_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(queueFunction.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        // HOUR_OF_DAY is the 0–23 hour, which matches the 24-hour dialog requested
                        // by the true argument below.
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, min);
                        updateTimeShow();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timePickerDialog.show();
            }
        });
        setDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] senddata = new byte[]{};
                byte timeEn = (byte) comboBoxTimeEn.getSelectedItemPosition();
                // Keeps two digits of the year, for example 2031 % 100 gives 31.
                byte year = (byte) (calendar.get(Calendar.YEAR) % 100);
                // Calendar numbers January as 0, so adding 1 gives the 1–12 month, for example 0
                // becomes 1.
                byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
                byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
                byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                byte min = (byte) calendar.get(Calendar.MINUTE);
                byte sec = (byte) calendar.get(Calendar.SECOND);
                // Date flag: 1 for time-mode positions 1 and 2, and 0 for positions 0 and 3.
                byte time_en = (byte) ((timeEn == 1 || timeEn == 2) ? 1 : 0);
                senddata[6] = time_en;
                senddata[7] = year;
                senddata[8] = month;
                senddata[9] = day;
                // Time flag: 1 only for position 2. Position 1 therefore gives date flag 1 and
                // time flag 0, and position 2 gives 1 and 1.
                time_en = (byte) ((timeEn == 2) ? 1 : 0);
                senddata[10] = time_en;
                senddata[11] = hour;
                senddata[12] = min;
                senddata[13] = sec;
                change(senddata);
            }
        });
        setAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 picks the first command layout below; any other position picks the
                // second.
                byte qtype = (byte) comboQueuFunType.getSelectedItemPosition();
                // Position plus 1, so position 0 sends 1 copy and position 2 sends 3.
                byte copy = (byte) (comboBoxCopies.getSelectedItemPosition() + 1);
                byte queuenum = (byte) comboBoxFunEn.getSelectedItemPosition();
                int qnum;
                try {
                    // Empty or non-numeric text shows SetFailed and returns before any command is
                    // built or sent.
                    qnum = Integer.parseInt(textInitialNo.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), R.string.SetFailed, Toast.LENGTH_SHORT).show();
                    return;
                }
                byte timeEn = (byte) comboBoxTimeEn.getSelectedItemPosition();
                byte year = (byte) (calendar.get(Calendar.YEAR) % 100);
                byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
                byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
                byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
                byte min = (byte) calendar.get(Calendar.MINUTE);
                byte sec = (byte) calendar.get(Calendar.SECOND);
                byte[] senddata = new byte[]{};

                // Queue type 0 also carries the date settings; the branch below it then depends on
                // time-mode position 2, position 3, or any other position.
                if (qtype == 0) {
                    senddata[4] = 0x01;
                    senddata[5] = queuenum;
                    // Splits the number into low byte then high byte, for example 1000 gives 232
                    // and 3; anything above 65535 loses its upper bits when the high part is cast
                    // to a byte.
                    senddata[6] = (byte) (qnum % 256);
                    senddata[7] = (byte) (qnum / 256);
                    if (timeEn == 2) {
                        senddata[4] = 0x07;
                        senddata[8] = copy;
                        senddata[9] = 0x01;
                        senddata[10] = year;
                        senddata[11] = month;
                        senddata[12] = day;
                        senddata[13] = 0x01;
                        senddata[14] = hour;
                        senddata[15] = min;
                        senddata[16] = sec;
                        change(senddata);
                    } else if ((timeEn == 3)) {
                        senddata[4] = 0x07;
                        senddata[8] = copy;
                        senddata[9] = 0x00;
                        senddata[13] = 0x00;
                        change(senddata);

                    } else {
                        // For time-mode positions 0 and 1, the position itself is sent as the
                        // flag, followed by the date without the time.
                        senddata[8] = timeEn;
                        senddata[9] = year;
                        senddata[10] = month;
                        senddata[11] = day;
                        change(senddata);
                    }
                } else {
                    senddata[4] = 0x10;
                    senddata[5] = 0x01;
                    // Subtracting 1 maps spinner position 1 to 0, position 2 to 1, and so on,
                    // because position 0 uses the other layout.
                    senddata[6] = (byte) (qtype - 1);
                    senddata[7] = queuenum;
                    senddata[8] = copy;
                    senddata[9] = (byte) (qnum % 256);
                    senddata[10] = (byte) (qnum / 256);
                    change(senddata);
                }


            }
        });
    }
}
