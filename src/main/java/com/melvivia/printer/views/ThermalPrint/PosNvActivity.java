/*
 * Lets the user pick a picture, send it to a connected receipt printer as a logo, print or clear
 * that logo, or save the shown picture as a JPEG. onCreate finds the views and then wires the
 * listeners, so the listeners always see non-null views. Picking goes from a permission request to
 * the system content picker and back through onActivityResult, which decodes the file into the
 * bitmap field and shows it. The download, print and clear actions each build a list of byte
 * commands inside a ProcessData and hand it to MyApplication.binder.WriteSendData. The listeners
 * set printMode, isChecked and bitmap, and the command builders read them when the data is
 * prepared.
 */
package com.melvivia.printer.views.ThermalPrint;

import Utils.PictureHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.InputDialog;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.oss.app.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.DataForSendToPrinterPos80;

public class PosNvActivity extends BaseAndPermission  {
    private  TopBar mTopBar;
    private ImageView iv;
    private RadioGroup radioGroup;
    /**
     * Starts as 0x30, the same value the first radio button selects, so printing before any radio
     * choice uses that mode.
     */
    private int printMode=0x30;
    private  int nvlogoWidth=200;
    private  ButtonBgUi btn_open,btn_down,btn_clear,btn_print,btn_save;
    /**
     * Only onActivityResult sets this, and only downLoadBmp reads it, so a picture shown from the
     * launching intent can be saved but not downloaded.
     */
    private Bitmap bitmap;
    /**
     * Mirrors the checkbox; when true, printFlashBmp adds a cut command after the feed.
     */
    private boolean isChecked=false;
    private CheckBox checkBox;
    private EditText logoWidth_editText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_activity_nv);


        setUpViews();
        //接收外部传过来的图片路径
        Intent intent=getIntent();
        if (intent!=null){
            // The path comes from the "hh" extra; a decoded image is put on the ImageView only,
            // not into the bitmap field.
            Bitmap b = BitmapFactory.decodeFile(intent.getStringExtra("hh"));
            if (b!=null){
                iv.setImageBitmap(b);
            }

        }
        addListener();

    }

    private void addListener() {
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PosNvActivity.this.isChecked = isChecked;

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each of the four radio buttons maps to one value from 0x30 to 0x33, which
                // printFlashBmp passes to NvlogoDemo.printBmpInFLASH; any other id falls back to
                // 0x30.
                switch (checkedId) {
                    case R.id.radio0:
                        printMode = 0x30;
                        nvlogoWidth=200;
                        break;
                    case R.id.radio1:
                        printMode = 0x31;
                        nvlogoWidth=200;
                        break;
                    case R.id.radio2:
                        printMode = 0x32;
                        nvlogoWidth=200;
                        break;
                    case R.id.radio3:
                        printMode = 0x33;
                        nvlogoWidth=400;
                        break;
                    default:
                        printMode = 0x30;
                        break;
                }
            }
        });
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                printFlashBmp();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv.getDrawable() == null) {
                    Toast.makeText(PosNvActivity.this, R.string.contentNull, Toast.LENGTH_SHORT).show();
                    return;
                }
                iv.setDrawingCacheEnabled(true);
                // The bitmap to save is taken from the ImageView, the picture set on it.
                Bitmap bitmap = ((BitmapDrawable)iv.getDrawable()).getBitmap();
                iv.setDrawingCacheEnabled(false);
                // The dialog has two outcomes: one saves under a timestamp name built with hyphens
                // in place of colons so it forms a valid file name, the other saves under the text
                // the user typed; both close the dialog afterwards.
                final InputDialog.Builder builder=new InputDialog.Builder(PosNvActivity.this, R.style.input_dialog_style);
                builder.setCanceledOnTouchOutside(false)
                        .setonlick(new InputDialog.OnDialogButtonClickListener2() {
                            @Override
                            public void onDialogButtonClick2() {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                                String defaultName = format.format(new Date()).toString();
                                saveBitmapFile(bitmap,defaultName);
                                builder.dismiss();
                            }
                        }).setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogButtonClick(String text) {
                                saveBitmapFile(bitmap,text);
                                builder.dismiss();

                            }
                        }).show();

            }
        });


        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFlashBmp();
            }
        });

        btn_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downLoadBmp();
            }
        });

        btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only after the camera permission is granted; on denial nothing
                // happens and no feedback is shown.
                requestPermissions(PosNvActivity.this, new String[]{Manifest.permission.CAMERA}, getString(R.string.Camera_Permission), new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        // The request code chosen here decides how onActivityResult turns the
                        // returned Uri into a file path: 101 uses PictureHelper, 102 queries the
                        // MediaStore data column.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            startActivityForResult(intent, 101);
                        } else {
                            startActivityForResult(intent, 102);
                        }
                    }

                    @Override
                    public void denied() {

                    }
                });

            }
        });
    }

    /**
     * Creates the target folder under Config.RootFilePath when missing and writes name.jpg at JPEG
     * quality 100; an existing file with the same name is overwritten, and an IOException is only
     * printed, with no message to the user.
     */
    public static void saveBitmapFile(Bitmap bitmap, String name) {
        File file = new File(Config.RootFilePath + "/melvivia/image/thermal/nvlogo");
        if (!file.exists()) {
            file.mkdirs();
        }
        File imageFile = new File(file + "/" + name + ".jpg");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends, in order, the stored-logo print command with printMode, a print-and-feed-line
     * command, and, when the checkbox is on, a cut command; both callbacks are empty, so the
     * result is never reported.
     */
    private void printFlashBmp() {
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
                    //初始化存储数据的队列
                    List<byte[]> list = new ArrayList<>();
                    list.add(NvlogoDemo.printBmpInFLASH(1, 1, printMode));
                    list.add(DataForSendToPrinterPos80.printAndFeedLine());
                    if (isChecked){
                        list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(1));
                    }
                    return list;
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a single clearNVLogo command; without a connection only a toast is shown.
     */
    private void clearFlashBmp() {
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
                    //初始化存储数据的队列
                    List<byte[]> list = new ArrayList<>();

                    list.add(DataForSendToPrinterPos80.clearNVLogo());

                    return list;
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
        }
    }

    private void downLoadBmp() {
        // Needs both a picked bitmap and a connection; if either is missing, the method returns
        // silently without a toast.
        if (bitmap!=null&& PortSelectFra.isConnected){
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
                    //初始化存储数据的队列
                    List<byte[]> list = new ArrayList<>();
                    // The initialize command is queued first so it reaches the printer before the
                    // logo data.
                    list.add(DataForSendToPrinterPos80.initializePrinter());
                    int logoWidth;
                    try {
                        // The typed value is multiplied by 8, for example 50 becomes 400; empty or
                        // non-numeric text becomes 0.
                        logoWidth = Integer.parseInt(logoWidth_editText.getText().toString(), 10) * 8;
                    } catch (NumberFormatException e) {
                        logoWidth = 0;
                    }
                    // Any result outside 1 to 700 falls back to 576, so an input of 87 gives 696
                    // and is kept, while 88 gives 704 and is replaced.
                    if (logoWidth <= 0 || logoWidth > 700) {
                        logoWidth = 72 * 8;
                    }
                    byte[] temp = NvlogoDemo.downloadLogo(bitmap,logoWidth);
                    // 按每块 10000 字节分包发送
                    int n=temp.length/10000+1;
                    for (int i=0;i<n;i++){
                        byte[] txd;
                        if(i<n-1) {
                            txd = new byte[10000];
                            System.arraycopy(temp, i * 10000, txd, 0, 10000);
                        }
                        else{
                            txd = new byte[temp.length % 10000];
                            System.arraycopy(temp, i * 10000, txd, 0, temp.length % 10000);

                        }
                        list.add(txd);
                    }


                    return list;
                }
            });


        }
    }
    /**
     * Returns the same instance when w*h is within maxPixel; otherwise both sides are scaled by
     * sqrt(maxPixel/pixels), so the area shrinks by that ratio. Example: 1000x1000 with maxPixel
     * 250000 gives a factor of 0.5 and a 500x500 result.
     */
    private Bitmap compressBmpForPrintTscImage(Bitmap bmp, int maxPixel) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Bitmap result = null;
        int pixels = w * h;
        if (pixels <= maxPixel) {
            result = bmp;
        } else {
            float temp;
            float sW;
            temp = ((float) maxPixel) / ((float) pixels);
            sW = (float) Math.sqrt(temp);
            Matrix matrix = new Matrix();
            matrix.postScale(sW, sW); // 长和宽放大缩小的比例
            result = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
        }
        return result;

    }
    private void setUpViews() {
        mTopBar=findViewById(R.id.topbar_pos_nv);
        iv=findViewById(R.id.imageView_nv);
        radioGroup=findViewById(R.id.radioGroup1);
        btn_open=findViewById(R.id.btn_dk);
        btn_down=findViewById(R.id.btn_xz);
        btn_clear=findViewById(R.id.btn_qc);
        checkBox=findViewById(R.id.che_qz);
        btn_print=findViewById(R.id.btn_dy);
        btn_save=findViewById(R.id.btn_save);
        logoWidth_editText=findViewById(R.id.logoWidth_editText);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or an unrelated request code leaves the bitmap field unchanged.
        if ( requestCode == 101 && resultCode == Activity.RESULT_OK) {

            if (data != null) {

                Uri uri = data.getData();
                String path = PictureHelper.getPath(getApplicationContext(), uri);
                // If decoding fails, the field becomes null, which blocks downLoadBmp until
                // another picture is picked, while the ImageView keeps its previous image.
                bitmap = BitmapFactory.decodeFile(path);

            }
        } else if ( requestCode == 102 && resultCode == Activity.RESULT_OK) {

            if (data != null) {

                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // 查询所选图片的文件路径
                Cursor cursor =getContentResolver().query(uri, proj, null, null, null);
                // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                cursor.moveToFirst();
                // 根据文件路径列的索引值获取图片路径
                String path = cursor.getString(cursor.getColumnIndex(proj[0]));
                cursor.close();
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        // This runs for every result, so any non-null bitmap is set on the ImageView again, even
        // when the request was cancelled.
        if (bitmap!=null){
            iv.setImageBitmap(bitmap);
        }

    }
}
