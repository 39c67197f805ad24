/*
 * Shows a browsable web page and turns its full rendered content into a bitmap that can be saved
 * as a JPEG or printed on a connected thermal printer. A capture measures the WebView with
 * unspecified bounds and draws it onto a canvas of that size. Saving first asks for storage
 * permission and a file name. Printing scales the capture to 576 pixels wide and stores it in the
 * bitmap field. printImage then rescales it to the paper width from the stored settings and queues
 * initialize and raster-image commands through MyApplication.binder. After a successful send,
 * printCut queues one more fixed command.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.InputDialog;
import com.melvivia.printer.views.CustomController.MyWebView;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.MainInterface.ThermalSettings;
import com.melvivia.printer.views.oss.app.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import org.json.JSONException;

public class webPrint extends BaseAndPermission {
    private MyWebView wView;
    private ButtonBgUi btn_icon,web_print,web_save;
    private Bitmap bitmap;
    private long                    exitTime                      = 0;
    private TopBar mTopBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebView requires this call before any WebView exists in the process, which is why it
        // comes before setContentView inflates wView.
        WebView.enableSlowWholeDocumentDraw();//绘制整个网页，而不只是可见部分
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        btn_icon = findViewById(R.id.btn_icon);
        web_print = findViewById(R.id.web_print);
        web_save= findViewById(R.id.web_save);
        mTopBar= findViewById(R.id.web_topbar);
        wView = findViewById(R.id.wView);
        // The start page depends only on the device's default language: zh loads one site, and
        // every other language loads the other.
        if(Locale.getDefault().getLanguage().equals("zh")){
            wView.loadUrl("http://www.baidu.com"); // 设置加载进来的页面

        }else {
            wView.loadUrl("http://www.google.com");
        }

        wView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//加载需要显示的网页
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                CookieManager cookiemanager = CookieManager.getInstance();
                String CookieStr = cookiemanager.getCookie(url);
                super.onPageFinished(view, url);
            }
        });
        wView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback(){
            public void onScroll(int x,int y){
                // The back-to-top button is shown whenever the page is scrolled down at all and
                // hidden at the very top.
                if(y>0){
                    btn_icon.setVisibility(View.VISIBLE);
                }else{
                    btn_icon.setVisibility(View.GONE);
                }
            }
        });
        WebSettings settings = wView.getSettings();
            settings.setUseWideViewPort(true);//设定支持viewport
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(true); //设定支持缩放
            settings.setDisplayZoomControls(false);//不显示缩放按钮
            settings.setSupportZoom(true);//支持缩放


        CookieManager cookieManager= CookieManager.getInstance();
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        btn_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wView.setScrollY(0);
                btn_icon.setVisibility(View.GONE);
            }
        });
        web_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestPermissions(webPrint.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},getString(R.string.File_Permission),new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        // Measuring with UNSPECIFIED lets the WebView report its full content size
                        // rather than its on-screen size, so the bitmap below covers the whole
                        // page.
                        wView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);//重新测量当前WebView
                        Bitmap screenshot = Bitmap.createBitmap(wView.getMeasuredWidth(), wView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(screenshot);
                        wView.draw(canvas);

                        final InputDialog.Builder builder = new InputDialog.Builder(webPrint.this,R.style.input_dialog_style);
                        // Either dialog listener saves the capture and then closes the dialog.
                        // onDialogButtonClick2 names the file after the current time in yyyy-MM-dd
                        // HH:mm:ss form, and onDialogButtonClick uses the text passed in as value.
                        builder.setCanceledOnTouchOutside(false).setonlick(new InputDialog.OnDialogButtonClickListener2() {
                            @Override
                            public void onDialogButtonClick2() {
                                // Without a Locale argument, SimpleDateFormat formats using the
                                // device's default locale.
                                SimpleDateFormat    formatter   = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
                                Date curDate    =   new    Date(System.currentTimeMillis());//获取当前时间
                                String    str    =    formatter.format(curDate).toString();
                                saveBitmapFile(screenshot, str);// 保存
                                builder.dismiss();
                            }
                        }).setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(String value) {
                                saveBitmapFile(screenshot, value);// 保存
                                builder.dismiss();
                            }
                        }).show();

                    }

                    @Override
                    public void denied() {
                        Toast.makeText(webPrint.this, getString(R.string.permissionFailed), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });



        web_print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);//重新测量当前WebView
                Bitmap screenshot = Bitmap.createBitmap(wView.getMeasuredWidth(), wView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                wView.draw(canvas);
                Matrix matrix = new Matrix();
                // Scales the capture so its width becomes 576 pixels, with the height scaled by
                // the same factor. For example, a 1080-pixel-wide page gives tempScale 576/1080 ≈
                // 0.533.
                float tempScale = 576.0f / wView.getMeasuredWidth();
                matrix.preScale(tempScale, tempScale);
                // With filter false, no bilinear smoothing is applied; the result replaces the
                // bitmap field that printImage reads.
                bitmap = Bitmap.createBitmap(screenshot, 0, 0, screenshot.getWidth(), screenshot.getHeight(), matrix, false);
                printImage();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and the two-press exit applies only once there is
        // no page to go back to.
        if (wView.canGoBack()) {
            wView.goBack();
        } else {
            // A second press within 2000 ms of the toast finishes the activity, while a later
            // press shows the toast again and restarts the window. Because exitTime starts at 0,
            // the first press always shows the toast.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.tapAgainQuit, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }

    }

    /**
     * 打印切割
     */
    private void printCut(){
        //启用一个任务 发送打印切割指令
        MyApplication.binder.WriteSendData(new TaskCallback() {

            /**
             * Send data successed.
             */
            @Override
            public void OnSucceed() {
            }

            /**
             * Send data failed.
             */
            @Override
            public void OnFailed() {

            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                // The list holds one fixed byte sequence, and both TaskCallback methods for this
                // send have empty bodies.
                List<byte[]> list = new ArrayList<>();
                //打印切割
                list.add(new byte[]{0x1D,0x56,0x42,0x00,0x0A,0x0A,0x00});
                return list;
            }
        });
    }

    /**
     * 打印图像
     */
    private void printImage() {
        // Reads the settings from a file under Config.RootFilePath. If the read throws,
        // thermalsettinfs stays null and is still passed to the ThermalSettings constructor. If
        // parsing throws, the no-argument ThermalSettings from this line is kept.
        ThermalSettings thermalSettings=new ThermalSettings();
        String thermalsettinfs=null;
        String settingsPath= Config.RootFilePath+"/melvivia/thermalSettings/thermalSettings";
        try {
            thermalsettinfs = ReadWriteFile.readFromSDString(settingsPath);//从SD卡读取数据
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            thermalSettings = new ThermalSettings(thermalsettinfs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 576 is the fallback width; a positive paperDisplayWidth is multiplied by 8, so 72 gives
        // 576 and 58 gives 464.
        float maxWidth = 576f;
        if(thermalSettings.paperDisplayWidth>0) {
            maxWidth=thermalSettings.paperDisplayWidth * 8;
        }
        // A null bitmap shows the contentNull toast and sends nothing.
        if (bitmap==null) {
            Toast.makeText(getApplicationContext(), R.string.contentNull, Toast.LENGTH_SHORT).show();
        } else {//按纸宽缩放图像
            // The factor is the target width over the current width. For example, a 576-pixel-wide
            // capture with a setting of 58 gives 464/576 ≈ 0.806.
            float scale = maxWidth / bitmap.getWidth();
            bitmap=AdjustPicture.scaleBitmap(bitmap, scale);
            // Commands are queued only while PortSelectFra.isConnected is true; otherwise the
            // method ends after scaling, with no message.
            if (PortSelectFra.isConnected) {
                MyApplication.binder.WriteSendData(new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                        Toast.makeText(getApplicationContext(), "Send Data Successed!", Toast.LENGTH_SHORT).show();
                        // printCut runs only from this success callback, so the follow-up command
                        // is queued only after the image send reports success.
                        printCut();
                    }

                    @Override
                    public void OnFailed() {
                        Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                    }
                }, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> list = new ArrayList<byte[]>();

                        list.add(DataForSendToPrinterPos80.initializePrinter());//初始化打印机
                        // The bitmap's own width is passed as the print width, so the printed
                        // width follows the scaling above, with the image centered.
                        list.add(DataForSendToPrinterPos80.printRasterBmp(
                                0, bitmap, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Center, bitmap.getWidth()));//打印图像

                        return list;
                    }
                });
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the webimage folder, which ThermalSave lists
     * as group 4. The file is named bitName plus .jpg, so FileOutputStream overwrites any existing
     * file with that name.
     */
    public static void saveBitmapFile(Bitmap bitmap,String bitName){
        File dir=new File(Config.RootFilePath+"/melvivia/image/thermal/webimage");
        if (!dir.exists()){
            dir.mkdirs();
        }
        File file=new File(dir+"/"+bitName+".jpg");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
