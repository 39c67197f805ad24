/*
 * Lets the user take a photo or pick an image from the gallery, shows it, and prints it on the
 * connected label printer with TSC commands. setUpViews reads the label size from the shared
 * PosPrintSelect.tscSettings and finds the views, and addListener wires the camera, gallery, print
 * and dithering controls. onActivityResult decodes the chosen or captured image into bitmap and
 * displays it. printImage then builds the command list (size, gap or black line, clear, bitmap,
 * print) and hands it to MyApplication.binder, but only when a bitmap exists and
 * PortSelectFra.isConnected is set. The camera file's Uri is kept across activity recreation
 * through onSaveInstanceState.
 */
package com.melvivia.printer.views;

import Utils.PictureHelper;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class TscImageActivity extends AppCompatActivity {
    private TopBar mTopBar;
    private ImageView imageView;
    private Button btn_grally;
    private Button btn_carmer;
    private Button btn_print;
    private Switch mSwitch;
    /**
     * Uri of the camera output file; it is set when the camera starts and read for request code
     * 100 when no thumbnail comes back.
     */
    private Uri uri;//照片的位置 相对
    private Bitmap bitmap;
    /**
     * Characters 0–1 are the label width in mm, and everything from index 3 on is the height;
     * index 2 is skipped.
     */
    private String labelSize = "";
    /**
     * Mirrors the switch: true prints with dithering, false with a plain threshold.
     */
    private boolean isChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tsc_image_activity);
        setUpViews();
        addListener();
        // The camera app can run while this activity is destroyed and recreated; restoring uri
        // lets the no-thumbnail camera branch of onActivityResult still find the photo file.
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
                // The top-bar right button and the print button both lead to printImage.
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
                // Request code 100 marks the camera result in onActivityResult.
                Intent itCarmer=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file=new File(Environment.getExternalStorageDirectory(),"pic.jpg");
                // The camera writes the full-size photo to this file (handed over through the
                // FileProvider); onActivityResult reads it back from uri.getPath() when no
                // thumbnail is returned.
                uri=Uri.fromFile(file);
                itCarmer.putExtra(MediaStore.EXTRA_OUTPUT,FileProvider.getUriForFile(TscImageActivity.this,getPackageName()+".fileprovider",file));
                startActivityForResult(itCarmer,100);
            }
        });
        btn_grally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从图库中挑选的意图
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // From KitKat on, the returned Uri may be a document Uri, so code 101 resolves it
                // through PictureHelper.getPath; older versions use 102, which queries the
                // MediaStore DATA column directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(intent, 101);
                } else {
                    startActivityForResult(intent, 102);
                }
            }
        });


        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written to the outer field explicitly because the parameter has the same name.
                TscImageActivity.this.isChecked = isChecked;
            }
        });
    }

    private void printImage() {
        // Printing needs both a decoded image and an open connection; otherwise only a toast is
        // shown.
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), "打印内容不能为空！", Toast.LENGTH_SHORT).show();
        } else if (PortSelectFra.isConnected) {
            MyApplication.binder.writeDataByYouself(new UiExecute() {
                @Override
                public void onsucess() {
                    Toast.makeText(getApplicationContext(), "Send Data Successed!", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onfailed() {
                    Toast.makeText(getApplicationContext(), "Send Data Failed!", Toast.LENGTH_SHORT).show();
                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    List<byte[]> list = new ArrayList<byte[]>();
                    // For example, a size string whose first two characters are "40" and whose
                    // part from index 3 is "30" gives a 40 by 30 mm label; parseDouble throws
                    // NumberFormatException if either part is not a number.
                    list.add(DataForSendToPrinterTSC.sizeBymm(Double.parseDouble(labelSize.substring(0, 2)), Double.parseDouble(labelSize.substring(3))));
                    // The same two settings, mSize and nSize, go either to the gap command or to
                    // the black-line command, depending on isGap.
                    if (PosPrintSelect.tscSettings.isGap()) {
                        list.add(DataForSendToPrinterTSC.gapBymm(PosPrintSelect.tscSettings.getmSize(), PosPrintSelect.tscSettings.getnSize()));
                    } else {
                        list.add(DataForSendToPrinterTSC.blineBymm(PosPrintSelect.tscSettings.getmSize(), PosPrintSelect.tscSettings.getnSize()));
                    }
                    // The clear command comes after the size and gap setup and before the drawing
                    // command, so only this bitmap ends up in the buffer.
                    list.add(DataForSendToPrinterTSC.cls()); // clear image
                    BitmapToByteData.BmpType bmpType = isChecked ? BitmapToByteData.BmpType.Dithering : BitmapToByteData.BmpType.Threshold;
                    // The image is drawn at 10,10 dots in mode 0, after being shrunk to about
                    // 40000 pixels or fewer.
                    list.add(DataForSendToPrinterTSC.bitmap(10, 10, 0, compressBmpForPrintTscImage(bitmap, 40000), bmpType));
                    // The copy count comes from getRep in the shared settings.
                    list.add(DataForSendToPrinterTSC.print(PosPrintSelect.tscSettings.getRep()));
                    //发送数据
                    return list;
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "请连接打印机！", Toast.LENGTH_SHORT).show();
        }
    }

    private void setUpViews() {
        TextView tvLabelSize = findViewById(R.id.tv_image_size);
        // Read once at creation; the label size shown and used for printing does not follow later
        // changes to tscSettings.
        labelSize = PosPrintSelect.tscSettings.getLabelSize();
        tvLabelSize.setText(("Label Size:" + labelSize));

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

        // 从图库中选择图片
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // This local uri hides the field, so the camera Uri stays as it was.
            Uri uri = data.getData();

            bitmap = BitmapFactory.decodeFile(PictureHelper.getPath(getApplicationContext(), uri));
        } else if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imagePath = cursor.getString(columnIndex);
            cursor.close(); // 关闭cursor结束指针
            bitmap = BitmapFactory.decodeFile(imagePath);
        }

        else if(requestCode==100&&resultCode==RESULT_OK){
            // Some camera apps return only a small thumbnail in the "data" extra; when it is
            // present it is used instead of the full-size file.
            if(data!=null&&data.hasExtra("data")){
                bitmap=((Bitmap)data.getParcelableExtra("data"));
            }else{
                //通过ImageView，获取到图片绘制区域的高宽
                int imgWidth = imageView.getWidth();
                int imgHeigth = imageView.getHeight();

                //对整体的图片不进行加载，只是获取整体区域的高宽
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
                opts.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(uri.getPath(),opts);
                //获取到bitmap的原始高宽
                int imageHeigh = opts.outHeight;
                int imageWidth = opts.outWidth;

                // Integer division gives 0 when the view is larger than the photo; inSampleSize
                // values below 1 are treated as 1, so the image then loads at full size, as it
                // does when the view is not laid out yet (width or height 0).
                int scaleX = imgWidth == 0 ? 1 : imageWidth/imgWidth;
                int scaleY = imgHeigth == 0 ? 1 : imageHeigh/imgHeigth;

                // Taking the smaller ratio keeps the image at least as large as the view on both
                // axes. For example, a 4000x3000 photo in a 1000x500 view gives scaleX 4 and
                // scaleY 6, so scale 4 and a 1000x750 result; the decoder also rounds inSampleSize
                // down to a power of two.
                int scale = Math.min(scaleX, scaleY);
                //进行整体加载到内存中
                opts.inJustDecodeBounds = false;

                opts.inSampleSize = scale;

                //bitmap就是用于展示的图片
                bitmap = BitmapFactory.decodeFile(uri.getPath(),opts);
            }
        }


        // If nothing was decoded, the previously shown image and bitmap stay as they were.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 打印图片进行等比缩放.
     *
     * @param maxSizeLimit 图片像素大小限制
     */
    private Bitmap compressBmpForPrintTscImage(Bitmap originalBmp, int maxSizeLimit) {
        // The image is scaled by the same factor on both axes so that width times height is about
        // maxSizeLimit.
        int w = originalBmp.getWidth();
        int h = originalBmp.getHeight();
        int pixels = w * h;
        // An image already within the limit is returned as the same object, unscaled.
        if (pixels <= maxSizeLimit) {
            return originalBmp;
        }
        // For example, 400x300 is 120000 pixels, so the factor is sqrt(40000/120000), about 0.577,
        // giving roughly 231x173.
        float morePercentage = (float) Math.sqrt((float) maxSizeLimit / pixels);
        Matrix matrix = new Matrix();
        matrix.postScale(morePercentage, morePercentage);
        // Passing filter true smooths the scaled pixels.
        return Bitmap.createBitmap(originalBmp, 0, 0, w, h, matrix, true);
    }
}
