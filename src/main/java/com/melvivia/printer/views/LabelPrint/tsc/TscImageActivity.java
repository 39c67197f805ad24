/*
 * Lets the user pick a picture from the gallery or take a photo, shows it, and sends it to a
 * connected TSC label printer as one bitmap label. Button handlers start the picker or the camera
 * with a request code. onActivityResult decodes the returned image into the bitmap field.
 * printImage reads that field together with the label size, spacing and copy settings held in
 * LabelPrintActivity.tscSettings. Sending goes through MyApplication.binder, which takes a
 * callback for the result and a ProcessData whose command list is built at send time; the camera
 * target uri is kept across recreation through the saved instance state.
 */
package com.melvivia.printer.views.LabelPrint.tsc;

import Utils.PictureHelper;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.LabelPrint.LabelPrintActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class TscImageActivity extends AppCompatActivity {
    private TopBar mTopBar;
    private Button btn_grally, btn_carmer, btn_print;
    private ImageView imageView;
    /**
     * File Uri of the camera output; onActivityResult decodes it by path after request 100, so it
     * must outlive the camera screen, which is why it is saved and restored.
     */
    private Uri uri;
    /**
     * Last decoded image; null until a pick or photo succeeds, and printImage refuses to print
     * while it is null.
     */
    private Bitmap bitmap;
    /**
     * Label size string copied from tscSettings in setUpViews; printImage reads its first two
     * characters as the width and the characters from index 3 on as the height, in millimetres.
     */
    private String labelSize = "";
    /**
     * Mirrors the switch: true selects dithering and false selects threshold conversion when the
     * bitmap is turned into printer data.
     */
    private boolean isChecked = false;
    private Switch mSwitch;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsc_image_activity);
        // Views must be found before addListener attaches handlers to them.
        setUpViews();
        addListener();
        // Restores the camera target so a photo taken while the activity was recreated can still
        // be decoded.
        if (savedInstanceState != null)
            uri = savedInstanceState.getParcelable("uri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uri", uri);
    }

    private void addListener() {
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
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printImage();
            }
        });
        btn_carmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo goes to pic.jpg in the parent of the app's external files directory;
                // the camera gets a FileProvider content Uri to write to, while uri keeps the
                // plain file form so its path can be decoded later.
                File file = new File(getExternalFilesDir(null).getParent(), "pic.jpg");
                uri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(TscImageActivity.this, getPackageName() + ".fileprovider", file));
                startActivityForResult(intent, 100);
            }
        });

        btn_grally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                // Request 101 is resolved through PictureHelper and 102 through a MediaStore DATA
                // query in onActivityResult; the platform version decides which path handles the
                // returned Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    startActivityForResult(intent, 101);
                else
                    startActivityForResult(intent, 102);
            }
        });

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TscImageActivity.this.isChecked = isChecked;
            }
        });
    }


    /**
     * Nothing is sent without a picture or while PortSelectFra reports no connection; each of
     * those cases shows a toast instead.
     */
    private void printImage() {
        if (bitmap == null) {
            //Content to print is empty
            Toast.makeText(getApplicationContext(), R.string.contentNull, Toast.LENGTH_SHORT).show();
        } else if (PortSelectFra.isConnected) {
            MyApplication.binder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(getApplicationContext(), "Send Data Successed!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();

                }
            }, new ProcessData() {
                // Builds the TSC commands in this order: label size, gap or black-line spacing
                // from tscSettings, clear buffer, the bitmap, then print with the configured copy
                // count. It reads bitmap and isChecked when the binder calls it, not when the
                // button is pressed.
                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list = new ArrayList<>();
                    // For example, a size string whose first two characters are "40" and whose
                    // text from index 3 is "30" sets a 40 by 30 mm label.
                    list.add(DataForSendToPrinterTSC.sizeBymm(Double.parseDouble(labelSize.substring(0, 2)),
                            Double.parseDouble(labelSize.substring(3))));
                    if (LabelPrintActivity.tscSettings.isGap()) {
                        list.add(DataForSendToPrinterTSC.gapBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));
                    } else {
                        list.add(DataForSendToPrinterTSC.blineBymm(LabelPrintActivity.tscSettings.getmSize(), LabelPrintActivity.tscSettings.getnSize()));
                    }
                    list.add(DataForSendToPrinterTSC.cls());
                    //加入位图
                    BitmapToByteData.BmpType type;
                    if (isChecked) {
                        type = BitmapToByteData.BmpType.Dithering;
                    } else {
                        type = BitmapToByteData.BmpType.Threshold;
                    }
                    // The image is scaled down to about 40000 pixels before conversion and placed
                    // at x 10, y 10.
                    list.add(DataForSendToPrinterTSC.bitmap(10,
                            10, 0,compressBmpForPrintTscImage(bitmap,40000),  type));


                    //打印分数
                    list.add(DataForSendToPrinterTSC.print(LabelPrintActivity.tscSettings.getRep()));
                    return list;
                }
            });


        } else {
            Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
        }
    }

    private void setUpViews() {
        TextView tv = findViewById(R.id.tv_image_size);
        labelSize = LabelPrintActivity.tscSettings.getLabelSize();
        tv.setText("Label Size:" + labelSize);
        mSwitch = findViewById(R.id.switch1);
        mTopBar = findViewById(R.id.topbar_image);
        btn_grally = findViewById(R.id.button_tuku);
        btn_carmer = findViewById(R.id.button_carmer);
        btn_print = findViewById(R.id.button_iamge_print);
        imageView = findViewById(R.id.imageView_image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101: the picked content Uri is turned into a file path by PictureHelper and
        // decoded at full size.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String picPath = PictureHelper.getPath(getApplicationContext(), selectedImage);
            bitmap = BitmapFactory.decodeFile(picPath);
        } else if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            // Request 102: queries the MediaStore DATA column of the picked Uri for a file path,
            // reading the first row.
            Uri selectedImage = data.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String imagePath = c.getString(columnIndex);
            c.close();
            bitmap = BitmapFactory.decodeFile(imagePath);
        } else if (requestCode == 100 && resultCode == RESULT_OK) {

            // When EXTRA_OUTPUT is honoured, the camera writes the file at uri and returns no
            // data, or an Intent without a thumbnail. Some cameras instead return a thumbnail in
            // the "data" extra.
            if (data == null || !data.hasExtra("data")) {
                // Photo written to uri: decodes only the bounds first, then decodes again with a
                // sample size so the bitmap is close to the size of the view. For example, a 4000
                // by 3000 photo in a 1000 by 800 view gives min(4, 3) = 3.
                int imageViewWidth = imageView.getWidth();
                int imageViewHeight = imageView.getHeight();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uri.getPath(), options);
                int bitmapWidth = options.outWidth;
                int bitmapHeight = options.outHeight;
                // This is integer division, so a photo smaller than the view gives 0. inSampleSize
                // treats values below 1 as 1. A view not laid out yet (width or height 0, as after
                // the screen was recreated) loads the photo at full size.
                int scaleFactor = imageViewWidth == 0 || imageViewHeight == 0 ? 1 : Math.min(bitmapWidth / imageViewWidth, bitmapHeight
                        / imageViewHeight);
                options.inJustDecodeBounds = false;
                options.inSampleSize = scaleFactor;
                bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
            } else {
                if (data.hasExtra("data")) {
                    // Thumbnail fallback: uses the small bitmap the camera returned in place of
                    // the file.
                    bitmap = data.getParcelableExtra("data");
                }
            }


        }
        // A cancelled result leaves bitmap unchanged and the view keeps the previous picture; a
        // decode that returns null also leaves the view as it was.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Scales so width times height comes to about pixels while keeping the aspect ratio: the area
     * ratio is pixels divided by w*h and each side is scaled by its square root. For 400 by 300
     * (120000 pixels) and a limit of 40000, the ratio is 1/3 and the scale about 0.577, giving
     * roughly 231 by 173. Images already at or under the limit come back as they are.
     */
    private Bitmap compressBmpForPrintTscImage(Bitmap bitmap,int pixels){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w*h<=pixels){
            return bitmap;
        }else{
            float max = w*h;
            float times = (float)pixels/max;
            float sqrt = (float)Math.sqrt(times);
            Matrix matrix = new Matrix();
            matrix.postScale(sqrt,sqrt);
            return Bitmap.createBitmap(bitmap,0,0,w,h,matrix,true);
        }
    }
}
