/*
 * Shows a network printer's live status as ten read-only check boxes and lets the user open, poll
 * or close the network connection. A Timer fires every 50 ms and posts message 1 to a main-thread
 * Handler, which reads the last buffer received by MyApplication.binder and sets each box from
 * single status bits. The open and monitor buttons connect to port 9100 at PortSelectFra.ip when
 * there is no connection, and then write through the binder. The connection flag and the connect
 * button label are shared through static fields of PortSelectFra.
 */
package com.melvivia.printer.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

public class PosNetmonitiorActivity extends AppCompatActivity {

	private TopBar mTopBar;
	private CheckBox checkbox1,checkbox2,checkbox3,checkbox4,checkbox5,checkbox6,checkbox7,checkbox8,checkbox9,checkbox10;
	private int pos;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Starts true, so setUpViews always starts the polling timer; the close button sets it to
	 * false, and starNetmonitior sets it back to true.
	 */
	private boolean isStart=true;
	private ButtonBgUi open,close,monitor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.netmonitior_activity);
		setUpViews();
		addListener();

	}
	
	// polls the printer's status buffer and reflects its bits in the check boxes
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			
			super.handleMessage(msg);
			// Only what 1 is handled; the TimerTask posts exactly that value.
			if (msg.what==1) {
				byte[] readBuff = MyApplication.binder.readBuffer().getLast();
				if (readBuff!=null)
				{System.out.println("data:"+readBuff);
				
				
				checkbox10.setChecked(true);
				
				// Each box follows one mask on one of the first three bytes; for example,
				// readBuff[0] = 0x44 checks checkbox5 and checkbox6 and clears checkbox3 and
				// checkbox8.
				if ((readBuff[0] & 0x04) != 0)//高压开启
				{
					checkbox5.setChecked(true);
				}
				else {
					checkbox5.setChecked(false);//高压关闭
					}

				if ((readBuff[0] & 0x08) != 0)//分散热时间
				{
					checkbox3.setChecked(true);
				}else {
					checkbox3.setChecked(false);
			}
				
			
				if ((readBuff[0] & 0x20) != 0) //钱箱状态
				{
					checkbox8.setChecked(true);
				}
				else {
					checkbox8.setChecked(false);
				}
				
				if ((readBuff[0] & 0x40) != 0)//是否缺纸
				{
					checkbox6.setChecked(true);
				}
				else {
					checkbox6.setChecked(false);
				}
				
				if ((readBuff[1] & 0x08) != 0) //是否开盖
				{
					checkbox7.setChecked(true);
				}
				else {
					checkbox7.setChecked(false);
				}

				if ((readBuff[1] & 0x20) != 0) //切刀切纸中
				{
					checkbox2.setChecked(true);
				}else {
					checkbox2.setChecked(false);
				}
				
				
				if ((readBuff[1] & 0x40) != 0)
				{
					checkbox1.setChecked(true);
				}
				else {
					checkbox1.setChecked(false);
				}
				
				
				// This mask and the next one test two bits each, so either bit being set checks
				// the box.
				if ((readBuff[2] & 0x03) != 0)//出纸键
				{
					checkbox4.setChecked(true);
				}
				else {
					checkbox4.setChecked(false);
				}
				
				
				if ((readBuff[2] & 0x0C) != 0)//切纸状态
				{
					checkbox9.setChecked(true);
				}
				else {
					checkbox9.setChecked(false);
				}
				}
				else {
					// With no buffer available, every status box, including the one that marks
					// data as received, is cleared.
					checkbox10.setChecked(false);

						checkbox9.setChecked(false);
					
						checkbox8.setChecked(false);
						
						checkbox7.setChecked(false);
						checkbox6.setChecked(false);
						checkbox5.setChecked(false);
	
						checkbox4.setChecked(false);
						
						checkbox3.setChecked(false);
		
						checkbox3.setChecked(false);
					checkbox2.setChecked(false);
									
								checkbox1.setChecked(false);
					
				}
			}
			
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background timer thread so it no longer posts messages to the handler after
		// the activity is gone.
		timer.cancel();
	}

	private void setUpViews() {
		open=((ButtonBgUi)findViewById(R.id.open_port));
		close=((ButtonBgUi)findViewById(R.id.close_port));
		monitor=((ButtonBgUi)findViewById(R.id.monitor_port));
		

		timer=new Timer();
		// The task runs on the Timer's own thread, so it only posts a message, and the Handler,
		// created on the main thread, does the view updates.
		timerTask=new TimerTask() {
			@Override
			public void run() {
				Message msg=new Message();
				msg.what=1;
				handler.sendMessage(msg);
			}
		};
		// Zero delay and a 50 ms period, so about 20 status reads per second while the activity
		// lives.
		if (isStart) timer.schedule(timerTask, 0,50);
		else timer.cancel();
		mTopBar = findViewById(R.id.topbar_pos_netmonitior);
		checkbox1=((CheckBox) findViewById(R.id.checkbox1_netmo));
		checkbox2=((CheckBox) findViewById(R.id.checkbox2_netmo));
		checkbox3=((CheckBox) findViewById(R.id.checkbox3_netmo));
		checkbox4=((CheckBox) findViewById(R.id.checkbox4_netmo));
		checkbox5=((CheckBox) findViewById(R.id.checkbox5_netmo));
		checkbox6=((CheckBox) findViewById(R.id.checkbox6_netmo));
		checkbox7=((CheckBox) findViewById(R.id.checkbox7_netmo));
		checkbox8=((CheckBox) findViewById(R.id.checkbox8_netmo));
		checkbox9=((CheckBox) findViewById(R.id.checkbox9_netmo));
		checkbox10=((CheckBox) findViewById(R.id.checkbox10_netmo));
		
		// Disabled so the boxes only display status and cannot be toggled by the user.
		checkbox1.setEnabled(false);
		checkbox2.setEnabled(false);
		checkbox3.setEnabled(false);
		checkbox4.setEnabled(false);
		checkbox5.setEnabled(false);
		checkbox6.setEnabled(false);
		checkbox7.setEnabled(false);
		checkbox8.setEnabled(false);
		checkbox9.setEnabled(false);
		checkbox10.setEnabled(false);
		
		
	}

	

	private void addListener() {
		mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {

			@Override
			public void clickRightButton() {
			}

			@Override
			public void clickLeftButton() {
				PosNetmonitiorActivity.this.finish();
			}
		});
		
		open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starNetmonitior();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isStart=false;
				// The shared connection flag is updated only in the callbacks, which keeps the
				// port-select screen in line with the real result of the disconnect.
				MyApplication.binder.disconnectCurrentPort(new UiExecute() {

					@Override
					public void onsucess() {
						PortSelectFra.isConnected = false;
						PortSelectFra.btn_con.setText("");
						
					}

					@Override
					public void onfailed() {
						PortSelectFra.isConnected = true;
					}
				});
			}
		});
		
		
		monitor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					starNetmonitior();
			}
		});
		
		
	}

	
	private void starNetmonitior() {

		isStart=true;
		// The connect call is asynchronous; the write below is issued right after it, without
		// waiting for the connect callback.
		if (!PortSelectFra.isConnected)
			MyApplication.binder.connectNetPort(PortSelectFra.ip, 9100,
					new UiExecute() {
						@Override
						public void onsucess() {
							PortSelectFra.isConnected = true;
							mTopBar.MysetRightButton(4);
							
							PortSelectFra.btn_con.setText(getResources().getString(R.string.disconnect));
							// Reception is started only after a successful connect, and a failure
							// there marks the shared connection as lost and relabels the connect
							// button.
							MyApplication.binder.acceptdatafromprinter(
									new UiExecute() {

										@Override
										public void onfailed() {
											PortSelectFra.isConnected = false;
							
											PortSelectFra.btn_con.setText(getResources().getString(R.string.reconnect));

										}

										@Override
										public void onsucess() {

										}
									});
						}

						@Override
						public void onfailed() {
							PortSelectFra.isConnected = false;
							mTopBar.MysetRightButton(5);
				
										PortSelectFra.btn_con.setText(getResources().getString(R.string.reconnect));

						}
					});
		
		
		MyApplication.binder.writeDataByYouself(new UiExecute() {
			@Override
			public void onsucess() {
				
				mTopBar.MysetRightButton("");
			}

			@Override
			public void onfailed() {

			}
		}, new ProcessData() {
			@Override
			public List<byte[]> processDataBeforeSend() {
				
				List<byte[]> list = new ArrayList<>();
				// The same array instance is added twice, so the binder receives a list of two
				// entries.
				byte[] b=new byte[]{};
				list.add(b);
				list.add(b);
				return list;
			}
		});
		
		
	}

}
