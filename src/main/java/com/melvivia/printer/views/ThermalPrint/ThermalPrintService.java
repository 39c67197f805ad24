/*
 * An Android print service that offers one receipt printer and turns each print job into image
 * data sent through MyApplication.binder. onCreate builds the printer entry, onConnected creates
 * the handler, and onPrintJobQueued posts jobs to it, so onConnected must run before any job
 * arrives. The handler copies the document to a PDF, connects from saved settings when
 * PortSelectFra.isConnected is false, and renders pages to bitmaps scaled to the media width. It
 * sends each bitmap in chunks, and each copy ends with a trailer send. A successful trailer later
 * clears the shared connection flag.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrinterInfo;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.util.Log;

import application.MyApplication;

import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.AppUtils;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.MainInterface.ThermalSettings;
import com.melvivia.printer.views.oss.app.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.DataForSendToPrinterPos80;

import org.json.JSONException;
import org.json.JSONObject;

public class ThermalPrintService extends PrintService {

	private static final String LOG_TAG = "ThermalPrintService";
	/**
	 * Built once in onCreate and passed to every discovery session.
	 */
	private PrinterInfo mThermalPrinter;

	/**
	 * Created in onConnected; onPrintJobQueued and onRequestCancelPrintJob both use it.
	 */
	private Handler mHandler;
	/**
	 * Per-job copies of the logo and cut settings. They are kept as fields because the ProcessData
	 * callbacks read them when the binder builds data.
	 */
	int logoPrint = 0;
	int cutOpt = 0;
	/**
	 * Connection type from the settings: 0 connects with ConnectBtPort, 2 with ConnectNetPort, and
	 * any other value makes no connection.
	 */
	int port = 0;

	@Override
	public void onCreate() {
		// The printer id comes from the fixed local id ReceiptPrinter, and the name is the app
		// name followed by [Receipt]. The printer starts idle.
		PrinterInfo.Builder builder = new PrinterInfo.Builder(generatePrinterId(
				"ReceiptPrinter"),
				AppUtils.getAppName(getApplicationContext()) + "[Receipt]",
				PrinterInfo.STATUS_IDLE);

		File rootPath = getExternalFilesDir(null);

		String result = null;
		try {

			// When the settings file has a printerInfo object, its printerKey becomes the printer
			// description; otherwise the description is empty.
			result = ReadWriteFile
					.readFromSDString(Config.RootFilePath + "/melvivia/thermalSettings/thermalSettings");
			int port = 0;
			StringBuilder sb = new StringBuilder();
			if (result != null) {
				JSONObject file = new JSONObject(result);
				if (file.has("printerInfo")) {
					port = file.getJSONObject("printerInfo").getInt("port");
					sb.append(file.getJSONObject("printerInfo").getString("printerKey"));
				}
			}
			builder.setDescription(sb.toString());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Built after the try, so read or parse errors, which are only printed, still leave a
		// usable printer entry.
		mThermalPrinter = builder.build();

	}

	@Override
	protected void onConnected() {
		Log.i(LOG_TAG, "#onConnected()");
		// The handler uses the main looper, so the file copy and PDF rendering in
		// handleHandleQueuedPrintJob run on the main thread.
		mHandler = new PrintHandler(getMainLooper());
	}

	@Override
	protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {
		return new ThermalPrinterDiscoverySession(mThermalPrinter, this);
	}

	@Override
	protected void onRequestCancelPrintJob(PrintJob printJob) {
		Log.i(LOG_TAG, "#onRequestCancelPrintJob() printJobId: "
				+ printJob.getId());
		// removeMessages drops every pending job message, not only this job's. In both branches,
		// only a job that is queued or started is cancelled.
		if (mHandler.hasMessages(PrintHandler.MSG_HANDLE_PRINT_JOB)) {
			mHandler.removeMessages(PrintHandler.MSG_HANDLE_PRINT_JOB);
			if (printJob.isQueued() || printJob.isStarted()) {
				printJob.cancel();
			}
		} else {
			if (printJob.isQueued() || printJob.isStarted()) {
				printJob.cancel();
			}
		}
	}

	@Override
	protected void onPrintJobQueued(PrintJob printJob) {
		// The job travels as the message object. A zero delay still defers handling until after
		// this callback returns.
		Message message = mHandler.obtainMessage(PrintHandler.MSG_HANDLE_PRINT_JOB, printJob);
		mHandler.sendMessageDelayed(message, 0);
		
	}

	private void handleHandleQueuedPrintJob(PrintJob printJob) throws JSONException {
		// Only a queued job is moved to started; a job that has already started is processed as it
		// is.
		if (printJob.isQueued()) {
			printJob.start();
		}
		//复制
		int copies = printJob.getInfo().getCopies();

		// If the folder cannot be created, the method returns with the job left started, neither
		// completed nor failed.
		File imgPath = new File(getExternalFilesDir(null), "/melvivia/printPdf");
		if (!imgPath.exists()) {
			if (!imgPath.mkdirs()) {
				Log.e("handleHandleQueuedPrintJob", "Failed to create directories: " + imgPath.getAbsolutePath());
				return;
			}
		}
		int length = 0;
		byte[] buffer = new byte[1024];
		// Every job is copied to the same print.pdf, so each job overwrites the file from the
		// previous one.
		File pdf = new File(imgPath + "/" + "print" + ".pdf");
		try {
			printJob.getDocument();

			 // Copies the document's file descriptor into the PDF in reads of up to 1024 bytes
			 // until read returns -1.
			 InputStream inputStream = new FileInputStream( printJob.getDocument().getData().getFileDescriptor());
			FileOutputStream fileOutputStream = new FileOutputStream(pdf);
			while ((length=inputStream.read(buffer))!=-1){
				fileOutputStream.write(buffer,0,length);
			}
			inputStream.close();
			fileOutputStream.flush();
			fileOutputStream.close();
		}catch (IOException e){
			// Any copy error fails the job with the exception message and stops processing.
			e.printStackTrace();
			printJob.fail(e.getMessage());
			return;
		}catch (Exception e){
			e.printStackTrace();
			printJob.fail(e.getMessage());
			return;
		}

		if (!PortSelectFra.isConnected) {
			// The flag is set before the connect call, which reports back only through its
			// callbacks. The sends below therefore treat the printer as connected, and OnFailed
			// clears the flag again.
			PortSelectFra.isConnected=true;
			try {
				String result = null;
				result = ReadWriteFile.readStringFromFile2(ThermalPrintService.this, "/thermalSettings", "thermalSettings");
				System.out.println("String" + result);
				StringBuilder sb = new StringBuilder();
				if (result != null) {
					JSONObject file = new JSONObject(result);
					if (file.has("printerInfo")) {
						port = file.getJSONObject("printerInfo").getInt("port");
						sb.append(file.getJSONObject("printerInfo").getString("printerKey"));
						String printInfo = sb.toString();
						System.out.println("port" + port);
						System.out.println("printInfo内容" + printInfo);
					}
					// Without printerInfo, port keeps the value from an earlier job and the
					// address is empty.
					switch (port) {
						case 0:
							MyApplication.binder.ConnectBtPort(sb.toString(), new TaskCallback() {

								@Override
								public void OnSucceed() {
									PortSelectFra.isConnected = true;
								}

								@Override
								public void OnFailed() {
									PortSelectFra.isConnected = false;
								}
							});
							break;
						case 2:
							// Network connections use the address from printerKey with the fixed
							// port 9100.
							MyApplication.binder.ConnectNetPort(sb.toString(), 9100, new TaskCallback() {
								@Override
								public void OnSucceed() {
									PortSelectFra.isConnected = true;

								}

								@Override
								public void OnFailed() {
									PortSelectFra.isConnected = false;

								}
							});
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		PrintAttributes printerAttributes=printJob.getInfo().getAttributes();
		int width=printerAttributes.getMediaSize().getWidthMils();
		// Divides the media width in mils by 39.37 to get millimetres, rounds, and multiplies by
		// 8. For example, 3150 mils gives round(80.01) = 80, so forPrint is 640.
		float forPrint= Math.round(width/39.37)*8L;
		ThermalSettings thermalSettings = new ThermalSettings();
		String result = ReadWriteFile.readStringFromFile2(ThermalPrintService.this, "/thermalSettings", "thermalSettings");
		// Settings are read again for each job, so changes apply without restarting the service.
		// The logo and cut values are copied into fields for the callbacks below.
		thermalSettings=new ThermalSettings(result);
		logoPrint = thermalSettings.logoPrint;
		cutOpt = thermalSettings.cutOption;

		// When cashDrawer is 0, a short packet starting with printer initialization is sent before
		// the pages. Its callbacks also complete or fail the job.
		if (thermalSettings.cashDrawer == 0) {
			//开钱箱
			if (PortSelectFra.isConnected) {
				MyApplication.binder.WriteSendData(new
								TaskCallback() {

					                                   @Override
					                                   public void OnSucceed() {
						                                   printJob.complete();
					                                   }

					                                   @Override
					                                   public void OnFailed() {
						                                   printJob.fail("");
					                                   }
				                                   }
						, new ProcessData() {

							@Override
							public List<byte[]> processDataBeforeSend() {
								List<byte[]> list = new ArrayList<>();
								list.add(DataForSendToPrinterPos80.initializePrinter());
								list.add(new byte[]{});
								if (logoPrint == 1) {
									list.add(new byte[]{});
								}
								return list;
							}
						});
			}
		}
		// Renders the copied PDF into a list of bitmaps that every copy reuses.
		ArrayList<Bitmap> bitmaps =  AdjustPicture.pdfToBitmap(pdf,getApplicationContext());

		// Copies repeat the whole bitmap set. For 2 copies of 3 bitmaps there are 6 image sends
		// and 2 trailer sends.
		for (int i = 0; i < copies; i++) {
			for (int j = 0; j < bitmaps.size(); j++) {
				Bitmap bmp = bitmaps.get(j);

				// The scale ratio is a float division because forPrint is a float. With forPrint
				// 640, a page 1280 pixels wide gives 0.5.
				final Bitmap bitmap=AdjustPicture.scaleBitmapNoRe(bmp, forPrint / bmp.getWidth());
				// A page is skipped with a log entry when there is no connection or scaling
				// returned null.
				if (PortSelectFra.isConnected && bitmap != null) {
						MyApplication.binder.WriteSendData(new
										TaskCallback() {

							                                   @Override
							                                   public void OnSucceed() {
								                                   printJob.complete();
							                                   }

							                                   @Override
							                                   public void OnFailed() {
								                                   printJob.fail("");
							                                   }
						                                   }
								, new ProcessData() {

									@Override
									public List<byte[]> processDataBeforeSend() {
										List<byte[]> list = new ArrayList<>();
										list.add(DataForSendToPrinterPos80.initializePrinter());
										//图像数据解析
										byte[] bytes = AdjustPicture.bitmapESC(bitmap);
										// Splits the image data into 10000-byte arrays. 25000
										// bytes give 10000, 10000 and 5000, and an exact multiple
										// such as 20000 gives two full arrays plus a zero-length
										// one.
										int segLen = 10000;
										int byteLength = bytes.length;
										// 切割数据， 输出多个数组
										for (int i = 0; i < byteLength / segLen + 1; i++) {
											if (i < byteLength / segLen) {
												byte[] dst = new byte[segLen];
												System.arraycopy(bytes, i * segLen, dst, 0, segLen);
												list.add(dst);
											} else {
												byte[] dst = new byte[byteLength % segLen];
												System.arraycopy(bytes, i * segLen, dst, 0, byteLength % segLen);
												list.add(dst);
											}
										}
										list.add(new byte[]{});
										if (cutOpt == 0) {
											list.add(new byte[]{});
										}
										return list;
									}
								});
				} else {
					Log.e("error", "port connect failed");
				}
			}
			// Sent once per copy, after that copy's pages. The success of this trailer is what
			// starts the disconnect.
			if (PortSelectFra.isConnected) {

				MyApplication.binder.WriteSendData(new
								TaskCallback() {

					                                   @Override
					                                   public void OnSucceed() {
						                                   printJob.complete();
						                                   try {
							                                   // After completing the job, this callback waits 10
							                                   // seconds, then disconnects and clears the flag so
							                                   // the next job reconnects from the settings.
							                                   Thread.sleep(10000);
						                                   } catch (InterruptedException e) {
							                                   e.printStackTrace();
						                                   }
						                                   MyApplication.binder.DisconnectCurrentPort(new TaskCallback() {

							                                   @Override
							                                   public void OnSucceed() {
								                                   PortSelectFra.isConnected = false;

							                                   }

							                                   @Override
							                                   public void OnFailed() {
							                                   }
						                                   });

					                                   }

					                                   @Override
					                                   public void OnFailed() {
						                                   // Clearing the flag on failure makes the next job
						                                   // try to connect again.
						                                   printJob.fail("");
						                                   PortSelectFra.isConnected = false;
					                                   }
				                                   }
						, new ProcessData() {

							@Override
							public List<byte[]> processDataBeforeSend() {
								List<byte[]> list = new ArrayList<>();
								list.add(DataForSendToPrinterPos80.initializePrinter());
								list.add(new byte[]{});
								if (logoPrint == 2) {
									list.add(new byte[]{});
								}
								if (cutOpt == 1) {
									list.add(new byte[]{});
								}
								return list;
							}
						});
			}
		}
	}

	private final class PrintHandler extends Handler {
		/**
		 * The only message code this handler acts on; other codes are ignored.
		 */
		static final int MSG_HANDLE_PRINT_JOB = 3;

		public PrintHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case MSG_HANDLE_PRINT_JOB: {
					PrintJob printJob = (PrintJob) message.obj;
					try {
						// JSON errors from reading the settings are only printed, and the job
						// stays in whatever state it had reached.
						handleHandleQueuedPrintJob(printJob);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} break;
			}
		}
	}
}
