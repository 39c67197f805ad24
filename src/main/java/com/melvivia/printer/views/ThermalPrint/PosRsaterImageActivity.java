/*
 * Shows an image taken from a share intent, a file-path extra, the gallery or the camera, then
 * sends it to a connected thermal printer as raster data, followed by an optional paper feed and a
 * cut command. The `bitmap` field is the shared state: every image source replaces it,
 * `onActivityResult` scales it to 576 pixels wide, and `printImage` rescales it to the configured
 * paper width before sending it. The switch picks threshold or dithering conversion. A feed-line
 * count typed by the user is kept in SharedPreferences and read again on every print. The save
 * button writes the shown image to a JPEG file.
 */
package com.melvivia.printer.views.ThermalPrint;

import Utils.PictureHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.InputDialog;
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
import java.util.Objects;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import org.json.JSONException;

public class PosRsaterImageActivity extends BaseAndPermission {
    private ImageView imageView;
    private ButtonBgUi btn_print, btn_grally, btn_carmer, btn_save,imagesSet;
    private TopBar mTopBar;
    private EditText imageEditText;
    private Switch mSwitch;
    /**
     * Starts true, so threshold conversion is used until the user turns the switch off.
     */
    private boolean isChecked = true;
    /**
     * Preference file and key that hold the feed-line count as a string; an empty string means
     * none was saved.
     */
    private static final String PREFS_NAME = "MyPrefs";
    private static final String KEY_IMAGE_TEXT = "imageText";
    private Context context = this;
    /**
     * Image that will be printed; replaced by each image source and overwritten with its rescaled
     * copy on every print.
     */
    private Bitmap bitmap;
    /**
     * Capture target set just before the camera is launched; the request-100 branch of
     * onActivityResult logs its path.
     */
    private Uri uri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_rsaterimage_activity);
        setUpViews();
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // A shared image arrives as a content URI in EXTRA_STREAM; the view loads it first and
            // the bitmap is then taken back from the view's drawable.
            if (Intent.ACTION_SEND.equals(action)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    imageView.setImageURI(uri);
                    bitmap = AdjustPicture.drawable2Bitmap(imageView.getDrawable());
                }
            } else {
                // Any other launch treats the "hh" extra as a file path; if decoding yields null,
                // the view keeps whatever the layout gave it.
                bitmap = BitmapFactory.decodeFile(intent.getStringExtra("hh"));
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        addListener();

        // Load saved value from SharedPreferences
        String savedValue = loadValueFromPreferences();
        // Shows the saved feed-line count so the user sees the value that will be used when
        // printing.
        if (!savedValue.equals("")) {
            imageEditText.setText(savedValue);
        }
    }

    private void addListener() {
        // The top bar's right button prints the same way as the print button, but without the
        // try/catch around it.
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {

                finish();
            }

            @Override
            public void clickRightButton() {
                printImage();
            }
        });

        imagesSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = imageEditText.getText().toString();
                // isNumeric must pass first, because isInRange parses again and would throw on
                // non-numeric text; "12" is saved, while "60" or "abc" both show the out-of-range
                // message.
                if (isNumeric(inputText)) {
                    if (isInRange(inputText)) {
                        saveValueToPreferences(inputText);
                        String message = getString(R.string.SetSuccess);
                        Toast.makeText(PosRsaterImageActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        String message = getString(R.string.number_out_of_range);
                        Toast.makeText(PosRsaterImageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String message = getString(R.string.number_out_of_range);
                    Toast.makeText(PosRsaterImageActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the cast below, which needs a drawable to be set.
                if (imageView.getDrawable() == null) {
                    Toast.makeText(PosRsaterImageActivity.this, R.string.contentNull, Toast.LENGTH_SHORT).show();
                    return;
                }
                imageView.setDrawingCacheEnabled(true);
                // The view's drawable comes from setImageBitmap or setImageURI, and the cast
                // assumes it is a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                imageView.setDrawingCacheEnabled(false);
                // The dialog has two save paths: the second listener saves under a name generated
                // from the current time, and the first saves under the name the user typed.
                InputDialog.Builder builder = new InputDialog.Builder(PosRsaterImageActivity.this, R.style.input_dialog_style);
                builder.setCanceledOnTouchOutside(false)
                        .setonlick(new InputDialog.OnDialogButtonClickListener2() {
                            @Override
                            public void onDialogButtonClick2() {
                                // The time part uses hyphens rather than colons, so the result can
                                // be used as a file name; saving twice within the same second
                                // reuses the name and overwrites the file.
                                SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
                                String fName =sdf2.format(new Date()).toString();
                                saveBitmapFile(bitmap, fName);
                                builder.dismiss();
                            }
                        }).setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(String filename) {

                        //filename 是name 值
                        saveBitmapFile(bitmap, filename);
                        builder.dismiss();
                    }
                }).show();
            }

        });

        btn_print.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception from building or sending the print data is only logged, so the
                // user sees no message.
                try {
                    printImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btn_carmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkcamerapermission = ContextCompat.checkSelfPermission(PosRsaterImageActivity.this, Manifest.permission.CAMERA);
                // With no camera permission, the request is made instead of starting capture, and
                // the user has to press the button again after granting it.
                if (checkcamerapermission == PackageManager.PERMISSION_DENIED) {
                    // When no rationale is due, as on the first request or after "don't ask
                    // again", an explanation dialog is shown before the request is made; otherwise
                    // the request is made directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PosRsaterImageActivity.this, Manifest.permission.CAMERA) == false) {
                        new AlertDialog.Builder(PosRsaterImageActivity.this)
                                .setTitle(getString(R.string.Message_Permission))
                                .setMessage(getString(R.string.Camera_Permission))
                                .setPositiveButton(getString(R.string.Ok_Permission), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(PosRsaterImageActivity.this, new String[]{Manifest.permission.CAMERA}, 1024);
                                    }
                                }).show();
                    } else {
                        ActivityCompat.requestPermissions(PosRsaterImageActivity.this, new String[]{Manifest.permission.CAMERA}, 1024);
                    }
                } else {
                    // Every capture writes to the same pic.jpg, so each new photo overwrites the
                    // previous one; onActivityResult reads this fixed path back.
                    String root = Config.RootFilePath + "/files/Pictures";
                    File file = new File(root, "pic.jpg");
                    if (file.getParentFile() != null && file.getParentFile().exists() == false) {
                        file.getParentFile().mkdirs();
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Capture starts only when some app can handle ACTION_IMAGE_CAPTURE; otherwise
                    // the click does nothing.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        uri = getUriForFile(getApplicationContext(), file);

                        Log.e("getUriForFile: ", Objects.requireNonNull(uri.getPath()));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Request code 100 sends the result to the camera branch of
                        // onActivityResult.
                        startActivityForResult(intent, 100);
                    }
                }
            }
        });
        btn_grally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the base class's permission helper; only the granted callback opens the
                // image picker.
                requestPermissions(PosRsaterImageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, getString(R.string.Camera_Permission), new RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        // From KITKAT on, request 101 resolves the path through PictureHelper;
                        // older versions use 102, which reads the MediaStore DATA column.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            startActivityForResult(intent, 101);
                        } else {
                            startActivityForResult(intent, 102);
                        }
                    }

                    @Override
                    public void denied() {
                        Toast.makeText(PosRsaterImageActivity.this, getString(R.string.permissionFailed), Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes the field rather than the parameter of the same name; the value is read
                // when print data is built.
                PosRsaterImageActivity.this.isChecked = isChecked;
            }
        });
    }

    private void setUpViews() {
        imageView = findViewById(R.id.imageView_raster);
        mSwitch = findViewById(R.id.switch_raster);
        mTopBar = findViewById(R.id.topbar_raster);
        btn_grally = findViewById(R.id.button_tuku_raster);
        btn_carmer = findViewById(R.id.button_carmer_raster);
        btn_print = findViewById(R.id.button_raster_print);
        btn_save = findViewById(R.id.btn_save);
        imagesSet = findViewById(R.id.imagesSet);
        imageEditText = findViewById(R.id.imageEditText);


    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a fixed folder, creating the folder when
     * needed; fName "receipt" becomes rasterBmp/receipt.jpg, and an existing file with that name
     * is replaced. An IOException is only logged.
     */
    public static void saveBitmapFile(Bitmap bitmap, String fName) {
        File file = new File(Config.RootFilePath + "/melvivia/image/thermal/rasterBmp");
        if (!file.exists()) {
            file.mkdirs();
        }
        File fileImage = new File(file + "/" + fName + ".jpg");
        try {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fileImage));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            bufferedOutputStream.flush();
            bufferedOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按比例缩放图片
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        // Scales both axes by the same ratio, so a 1000x500 image with ratio 0.576 becomes
        // 576x288.
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        // Filtering is off, so scaling picks the nearest pixels rather than blending them.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        return newBM;
    }

    private void printCut() {

        // Sends one fixed four-byte command; both callbacks are empty, so the outcome is ignored.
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
                List<byte[]> list = new ArrayList<byte[]>();
                list.add(new byte[]{0x1D, 0x56, 0x42, 0x55});
                return list;
            }
        });
    }

    /**
     * 图片黑白化（Floyd 抖动），根据灰度值转成黑白图像
     */
    private static Bitmap convertGreyImgByFloyd(Bitmap img) {
        int width = img.getWidth();         //获取位图的宽
        int height = img.getHeight();       //获取位图的高

        int[] pixels = new int[width * height]; //通过位图的大小创建像素点数组

        img.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] gray = new int[height * width];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                // Only the red channel is taken as the grey level; green and blue are ignored.
                int red = ((grey & 0x00FF0000) >> 16);
                gray[width * i + j] = red;
            }
        }
        int e = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int g = gray[width * i + j];
                // Values of 128 and above become white with a negative error (g - 255); lower
                // values become black with error g.
                if (g >= 128) {
                    pixels[width * i + j] = 0xffffffff;
                    e = g - 255;
                } else {
                    pixels[width * i + j] = 0xff000000;
                    e = g - 0;
                }
                // The error spreads 3/8 to the right, 3/8 below and 1/4 diagonally; for example, g
                // = 100 turns black with e = 100, adding 37, 37 and 25 by integer division. The
                // last column passes only 3/8 down, the last row only 1/4 right, and the
                // bottom-right pixel passes nothing. Sums are not clamped, so they can leave
                // 0..255, which only changes which side of 128 they fall on.
                if (j < width - 1 && i < height - 1) {
                    //右边像素处理
                    int grey = gray[width * i + j + 1];
                    gray[width * i + j + 1] = grey + 3 * e / 8;
                    //下边像素
                    grey = gray[width * (i + 1) + j];
                    gray[width * (i + 1) + j] = grey + 3 * e / 8;
                    //右下像素
                    grey = gray[width * (i + 1) + j + 1];
                    gray[width * (i + 1) + j + 1] = grey + e / 4;
                } else if (j == width - 1 && i < height - 1) {
                    //不用处理右边像素
                    //下边像素
                    int grey = gray[width * (i + 1) + j];
                    gray[width * (i + 1) + j] = grey + 3 * e / 8;
                } else if (j < width - 1 && i == height - 1) {
                    //右边像素
                    int grey = gray[width * i + j + 1];
                    gray[width * i + j + 1] = grey + e / 4;
                }
            }
        }
        // Every pixel is now pure black or pure white, so RGB_565 loses nothing.
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return mBitmap;
    }

    /**
     * 将图片缩放到打印机的标准宽度
     *
     * @param bitMap
     * @return
     */
    private Bitmap resizeImage(Bitmap bitMap, int printWidth) {
        // Rounds the width up to a multiple of 8 so each row packs into whole bytes, for example
        // 380 becomes 384; the height keeps the aspect ratio, so 800x600 at 384 becomes 384x288.
        int w = (printWidth + 7) / 8 * 8;

        int imgWidth = bitMap.getWidth();
        int imgHeight = bitMap.getHeight();
        int newHeight = (int) ((float) (imgHeight * w) / imgWidth);
        return Bitmap.createScaledBitmap(bitMap, w, newHeight, true);
    }


    /**
     * 打印图片，以下写法只对有过以上方法处理的Bitmap是有效的
     *
     * @param map
     * @param printWidth
     * @throws Exception
     */
    public void printBitmap(Bitmap map, int printWidth) throws Exception {
        if (map == null) {
            throw new Exception("bitmap is null");
        }

        // After resizing, the width is a multiple of 8, so the division by 8 below is exact.
        map = resizeImage(map, printWidth);
        int width = map.getWidth() / 8;// 为什么要除以8？ bmp.getWidth()获取到的是像素数，打印时一个像素占一个位的空间，所以除以8
        int height = map.getHeight();

        //写点阵图命令数据
        final byte[] cmd = new byte[8 + width * height];
        int offset = 0;
        cmd[offset++] = 0x1D;
        cmd[offset++] = 0x76;
        cmd[offset++] = 0x30;
        cmd[offset++] = 0;
        // Width in bytes and height in rows are each stored as a low byte then a high byte: 48
        // bytes gives 48, 0, and 300 rows gives 44, 1.
        cmd[offset++] = (byte) (width % 256);
        cmd[offset++] = (byte) (width / 256);
        cmd[offset++] = (byte) (height % 256);
        cmd[offset++] = (byte) (height / 256);

        int k = 0;
        int[] data = new int[8];
        for (int i = 0; i < map.getHeight(); i++) {
            for (int j = 0; j < map.getWidth(); j += 8) {
                for (int j2 = 0; j2 < 8; j2++) {
                    // 像素灰度化处理
                    if (grayPixle(map.getPixel(j + j2, i)) > 128)
                        data[j2] = 0;
                    else
                        data[j2] = 1;

                }
                // The leftmost of the eight pixels is the most significant bit: black, then six
                // whites, then black gives 128 + 1 = 129.
                cmd[8 + k] = (byte) (data[0] * 128 + data[1] * 64 + data[2] * 32 + data[3] * 16 + data[4] * 8 + data[5] * 4 + data[6] * 2 + data[7] * 1);
                k++;
            }
        }

        // 判断是否连接打印机
        if (PortSelectFra.isConnected) {
            MyApplication.binder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(getApplicationContext(), "Send Data Successed!", Toast.LENGTH_SHORT).show();
                    // The cut command goes out only after the image data was sent successfully.
                    printCut();
                }

                @Override
                public void OnFailed() {
                    Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list = new ArrayList<>();
                    list.add(DataForSendToPrinterPos80.initializePrinter());
                    list.add(cmd);
                    return list;
                }
            });
        } else {//提示连接打印机
            Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
        }
    }

    private void printImage() {
        ThermalSettings thermalSettings = new ThermalSettings();
        String thermalSettingsText;
        String dataPath = Config.RootFilePath + "/melvivia/thermalSettings/thermalSettings";
        try {
            // On a read failure the text stays null and is still passed to the ThermalSettings
            // constructor below.
            thermalSettingsText = ReadWriteFile.readFromSDString(dataPath);
        } catch (IOException e) {
            e.printStackTrace();
            thermalSettingsText = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            thermalSettingsText = null;
        }
        try {
            // If parsing throws, the default-constructed settings from the first line are kept.
            thermalSettings = new ThermalSettings(thermalSettingsText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        float paperWidth;
        // A positive display width is multiplied by 8, so 72 gives 576; otherwise 384 * 1.5 also
        // gives 576.
        if (thermalSettings.paperDisplayWidth > 0) {
            paperWidth = (thermalSettings.paperDisplayWidth * 8);
        } else {
            paperWidth = 384 * 1.5f;
        }
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), R.string.contentNull, Toast.LENGTH_SHORT).show();
        } else {
            // The field is replaced by the rescaled copy, so a later print of the same image
            // scales by a ratio of 1.
            bitmap = scaleBitmap(bitmap, paperWidth / bitmap.getWidth());
            if (PortSelectFra.isConnected) {
                MyApplication.binder.WriteSendData(new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                        Toast.makeText(getApplicationContext(), "Send Data Successed!", Toast.LENGTH_SHORT).show();
                        printCut();
                    }

                    @Override
                    public void OnFailed() {
                        Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                    }
                }, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        List<byte[]> list = new ArrayList<>();
                        list.add(DataForSendToPrinterPos80.initializePrinter());
                        BitmapToByteData.BmpType bmpType;
                        // Switch on selects threshold conversion; switch off selects dithering.
                        if (isChecked) {
                            bmpType = BitmapToByteData.BmpType.Threshold;
                        } else {
                            bmpType = BitmapToByteData.BmpType.Dithering;
                        }
                        // The image is centred within paperWidth, truncated to int.
                        byte[] bitmapData = DataForSendToPrinterPos80.printRasterBmp(
                                0, bitmap, bmpType,
                                BitmapToByteData.AlignType.Center, (int) paperWidth
                        );
                        int bufferSize = 10000; // 定义缓冲区大小
                        // Splits the raster data into chunks of at most 10000 bytes: 25000 bytes
                        // gives three chunks of 10000, 10000 and 5000.
                        int numBuffers = bitmapData.length / bufferSize + 1;

                        for (int i = 0; i < numBuffers; i++) {
                            byte[] buffer;
                            if (i < numBuffers - 1) {
                                buffer = new byte[bufferSize];
                                System.arraycopy(bitmapData, i * bufferSize, buffer, 0, bufferSize);
                            } else {
                                buffer = new byte[bitmapData.length % bufferSize];
                                System.arraycopy(bitmapData, i * bufferSize, buffer, 0, bitmapData.length % bufferSize);
                            }
                            list.add(buffer);
                        }
                        // 按保存的行数走纸
                        String savedValue = loadValueFromPreferences();
                        if (!savedValue.equals("")) {
                            int feedLines = Integer.parseInt(savedValue);
                            if (feedLines >= 0 && feedLines <= 255) {
                                // Three-byte command whose last byte carries the saved line count.
                                list.add(new byte[]{0x1B, 0x64, intToHexByte(feedLines)});
                            }
                        }
                        return list;
                    }
                });
            } else {//提示连接打印机
                Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("", "onActivityResult: " + requestCode + resultCode);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedImage = data.getData();
                // Gallery result from KITKAT on: PictureHelper turns the content URI into a file
                // path for decoding.
                bitmap = BitmapFactory.decodeFile(PictureHelper.getPath(getApplicationContext(), selectedImage));
            }
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Older gallery result: the file path is read from the DATA column of the first
                // row.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);  //获取照片路径
                cursor.close();
                bitmap = BitmapFactory.decodeFile(picturePath);
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // the camera wrote the photo into the file behind uri (EXTRA_OUTPUT)
            String photo = Config.RootFilePath + "/files/Pictures/pic.jpg";
            // If the camera returns a "data" extra, that bitmap is used; otherwise the photo is
            // decoded from the fixed file written through EXTRA_OUTPUT.
            if (data != null && data.hasExtra("data")) {
                if (data.hasExtra("data")) {
                    bitmap = (Bitmap) data.getParcelableExtra("data");
                }
            } else {
                Log.e("onActivityResult: ", uri.getPath());

                int targetWidth = imageView.getWidth();
                int targetHeight = imageView.getHeight();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image size, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photo, options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;

                // 计算缩放比例
                int scaleFactor = Math.min(imageWidth / targetWidth, imageHeight / targetHeight);

                // 设置缩放比例并重新加载图片
                options.inJustDecodeBounds = false;
                options.inSampleSize = scaleFactor;
                bitmap = BitmapFactory.decodeFile(photo, options);

            }
        }

        if (bitmap != null) {
            // Runs after any result, including a cancelled one, so every displayed image is scaled
            // to 576 pixels wide; a 1152-wide image is halved, and a bitmap already 576 wide
            // scales by 1.
            bitmap = scaleBitmap(bitmap, 576 / (float) bitmap.getWidth());
            imageView.setImageBitmap(bitmap);

        }
    }

    public static byte intToHexByte(int intValue) {
        // Only range-checks and casts; values from 128 to 255 keep their bit pattern as negative
        // Java bytes, so 200 becomes -56.
        if (intValue < 0 || intValue > 255) {
            throw new IllegalArgumentException("Value must be between 0 and 255");
        }
        return (byte) intValue;
    }
    private void saveValueToPreferences(String value) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_IMAGE_TEXT, value);
        // apply() writes in the background; the new value is readable in memory right away.
        editor.apply();
    }

    private String loadValueFromPreferences() {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns "" when nothing was saved, which callers treat as "no feed".
        return preferences.getString(KEY_IMAGE_TEXT, "");
    }
    // 检查输入是否为数字
    private boolean isNumeric(String str) {
        try {
            // Accepts whatever parseInt accepts, such as "-5" or "+5"; rejects "", "3.5" and
            // values outside the int range.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // 检查输入是否在0-50范围内
    private boolean isInRange(String str) {
        // Assumes isNumeric already passed; 0 to 50 inclusive is allowed.
        int number = Integer.parseInt(str);
        return number >= 0 && number <= 50;
    }

    // 按 0.3*Red+0.59*Green+0.11*Blue 计算灰度值，越小则越黑
    private int grayPixle(int pix) {
        // Alpha is ignored; only the three colour channels count.
        int red = (pix & 0x00FF0000) >> 16;
        int green = (pix & 0x0000FF00) >> 8;
        int blue = (pix & 0x000000FF);
        // The weighted sum is truncated: pure red 255 gives 76, pure white gives 255.
        int gray = (int) ((float) red * 0.3F + (float) green * 0.59F + (float) blue * 0.11F);

        return gray;
    }
    /**
     * 设置打印浓度
     *
     * @param intensity 打印浓度
     * @return
     */
    public static byte[] setPrintingDepth(int intensity) {
        // Seven fixed bytes with the intensity in the sixth; the cast keeps only the low 8 bits,
        // so 300 is sent as 44.
        byte[] bytes = new byte[]{
                0x1F, 0x1B, 0x1F, 0x13, 0x14, (byte) intensity, 0xA
        };
        return bytes;
    }
    /**
     * 设置ESC指令的打印宽度
     *
     * @param width 打印宽度
     * @return 返回一组byte数组，可以直接发送到打印机
     */
    public static byte[] setPrintingWidth(int width) {
        // Eight bytes with the width in the seventh; as with the intensity, only the low 8 bits of
        // width are kept.
        byte[] bytes = new byte[]{
                0x1F, 0x1B, 0x1F, (byte) 0xE1, 0x13, 0x14, (byte) width, 0xA,
        };
        return bytes;
    }
}
