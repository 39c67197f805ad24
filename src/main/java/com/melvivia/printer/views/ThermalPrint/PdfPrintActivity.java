/*
 * Shows a PDF as page images and sends them to a connected thermal printer, either page by page as
 * raster images or, when the switch is on, as the PDF's text drawn into one image. The PDF path
 * comes either from an ACTION_SEND or ACTION_VIEW intent, resolved through the content resolver
 * and copied into the external cache when needed, or from the file picker's result. onloadPdf and
 * onActivityResult fill path, bitmapArrayList, pageCount and currentCount, which the navigation
 * and print buttons in onClick then read. Printing hands command lists to
 * MyApplication.binder.WriteSendData and only sends while PortSelectFra.isConnected is true.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.MainInterface.PortSelectFra;
import com.melvivia.printer.views.MainInterface.ThermalSettings;
import com.melvivia.printer.views.PrinterSetting.PaperSizeSetActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import org.json.JSONException;

public class PdfPrintActivity  extends BaseAndPermission implements View.OnClickListener{

    private ButtonBgUi     btnChosePdf, btnPrintPdf,btnPrevious, btnNext, btnPrintthis,btnSetPdf;
    private ImageView       ivShowPdf;
    private TextView tvShowPage;
    private TopBar mTopbar;
    private Switch pdfToText;
    /**
     * One rendered bitmap per PDF page, built by AdjustPicture.pdfToBitmap and replaced on each
     * load.
     */
    private ArrayList<Bitmap> bitmapArrayList;
    /**
     * Zero-based index of the page on screen; -1 until a PDF is loaded.
     */
    private int currentCount = -1;
    /**
     * Stays -1 until a PDF is loaded, so the pageCount > 0 guards in onClick skip navigation and
     * single-page printing before then.
     */
    private int pageCount = -1;
    private String TAG="com.printer.demo.ui";
    /**
     * Path of the loaded PDF; printImage reads it again in text mode to extract the whole
     * document's text.
     */
    private String path=null;
    /**
     * While 0, the print-all loop sends a cut between consecutive pages.
     */
    private int cutOpt=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_print);

        btnPrintPdf= findViewById(R.id.btn_printpdf);
        btnPrevious= findViewById(R.id.btn_pre);
        btnNext= findViewById(R.id.btn_next);
        btnPrintthis= findViewById(R.id.btn_printthis);
        btnSetPdf = findViewById(R.id.btn_setpdf_thermal);
        btnChosePdf = findViewById(R.id.btn_choose_pdf_file);

        btnSetPdf.setOnClickListener(this);
        btnChosePdf.setOnClickListener(this);
        btnPrintPdf.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrintthis.setOnClickListener(this);

        ivShowPdf= findViewById(R.id.iv_showpdf);
        tvShowPage= findViewById(R.id.tv_showpage);

        mTopbar = findViewById(R.id.topbar_pdfPrint);

        pdfToText = findViewById(R.id.pdfToText);


        // Granting needs no extra step; on denial a toast is shown and the screen closes.
        requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        },getString(R.string.File_Permission), new RequestPermissionCallBack() {
            @Override
            public void granted() {

            }

            @Override
            public void denied() {
                Toast.makeText(PdfPrintActivity.this,getString(R.string.permissionFailed),Toast.LENGTH_LONG).show();
                // The 2000 ms delay leaves the toast visible before finish() is called.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PdfPrintActivity.this.finish();
                    }
                },2000);
            }
        });

        mTopbar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                PdfPrintActivity.this.finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm); //取得窗口屬性


        //接收从其他应用分享过来的照片／文档
        // 获取传过来的intent(通过Action判断是否传递的是图片)
        Intent intent = getIntent();
        // A shared file arrives as a Uri in EXTRA_STREAM for ACTION_SEND and in the intent data
        // for ACTION_VIEW; either way it is turned into a file path first, and a null path makes
        // onloadPdf show the placeholder icon.
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    // 处理图片路径业务...
                    System.out.println("传递的是地址");

                    onloadPdf(getFilePathFromContentUri(this,uri));
                }
            }else if (Intent.ACTION_VIEW.equals(action)){
                Uri uri = intent.getData();
                System.out.println("传递的是图片数据");
                if (uri != null) {
                    // 处理图片路径业务...
                    onloadPdf(getFilePathFromContentUri(this,uri));
                }
            }
        }
    }


    /**
     * 获取文件的真实Path
     * @param context this
     * @param uri 文件的Uri
     * @return 返回文件的path，传递给java.io.File处理
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // Reads the DATA column of the first row; the finally block closes the cursor whether
            // reading succeeds or throws.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query( uri, proj,  null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Returns the DATA column when the provider offers it, otherwise copies the content into a
     * cache file named after DISPLAY_NAME; returns null for a null Uri, a null cursor or an empty
     * result.
     */
    private static String getFilePathFromContentUri(Context context, Uri selectedVideoUri) {
        if (null == selectedVideoUri) {
            return null ;
        }
        String filePath = null;
        String[] filePathColumn = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME };
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null );
        if(null != cursor) {
            if(cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // getColumnIndex gives -1 when the provider has no such column, which sends
                // control to the copy branch.
                if (columnIndex > -1) {
                    filePath = cursor.getString(columnIndex);
                } else {
                    // No file path column: copy the content into a temporary file
                    int displayNameColumnIndex = cursor.getColumnIndex(filePathColumn[1]);
                    filePath = getPathFromInputStreamUri(context, selectedVideoUri, cursor.getString(displayNameColumnIndex));
                }
            }

            cursor.close();
        }
        return filePath ;
    }

    /**
     * Copies only when the Uri has an authority; any exception while opening or copying leaves the
     * result null, so callers see the same null as for an unresolvable Uri.
     */
    private static String getPathFromInputStreamUri(Context context, Uri uri, String fileName) {
        InputStream inputStream;
        String filePath = null ;
        if (uri.getAuthority() != null) {
            inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri); // context needed
                File photoFile = createTemporalFileFrom(context, inputStream, fileName);
                filePath = photoFile.getPath();
            } catch (Exception e) {
                filePath = null;
            }
            finally {
                try {
                    inputStream.close();
                } catch (Exception ignored) {}
            }
        }
        return filePath ;
    }

    /**
     * Writes the stream to a file in the external cache directory and returns it, or returns null
     * when the stream is null.
     */
    private static File createTemporalFileFrom(Context context, InputStream inputStream, String fileName) throws IOException {
        File targetFile = null ;
        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];
            File cacheDir = context.getExternalCacheDir();
            // getName() keeps only the last path part, so "a/b/report.pdf" becomes "report.pdf" in
            // the cache directory.
            targetFile = new File(cacheDir, new File(fileName).getName() );
            File baseDir = (cacheDir != null ? cacheDir : new File("")).getCanonicalFile();
            // The copy must land directly in the cache directory: a name of ".." gives
            // cacheDir/.., whose canonical parent is the cache's grandparent, so an IOException is
            // thrown and the caller returns null.
            if (!baseDir.equals(targetFile.getCanonicalFile().getParentFile())) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // A leftover file with the same name is removed so the new copy replaces it.
            if (targetFile.exists()) {
                targetFile.delete() ;
            }
            OutputStream outputStream = new FileOutputStream(targetFile);
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((read = inputStream.read(buffer)) != -1 ) {
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();

            try {
                outputStream.close() ;
            } catch (IOException e) {
                e.printStackTrace() ;
            }
        }
        return targetFile ;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }




    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btn_printpdf:

                System.out.println("1");
                // Printing every page runs on a background thread so the sequence of sends does
                // not hold the UI thread.
                Thread thread=new Thread(){
                    @Override
                    public void run() {
                        // In text mode one pass prints the whole text, so the bound is min(1,
                        // pageCount): 3 pages give 1 pass; in image mode 3 pages give 3 passes,
                        // and an unloaded pageCount of -1 gives none.
                        for (count = 0; count < (pdfToText.isChecked() ? Math.min(1, pageCount) : pageCount); count++) {
                            // While disconnected, that page is skipped but the loop continues.
                            if(PortSelectFra.isConnected)
                            {
                                Bitmap bitmap = bitmapArrayList.get(count);
                                try {
                                    printImage(bitmap);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Cuts only between pages: with 3 pages, cuts follow pages 0 and
                                // 1, and the cut after the loop ends the job.
                                if(cutOpt==0)
                                {
                                    if(count < pageCount -1) {
                                        printCut();
                                    }
                                }
                            }
                        }
                        printCut();
                    }
                };
                thread.start();

                break;
            case R.id.btn_choose_pdf_file:
                // The picker returns the chosen path under "data_return", handled in
                // onActivityResult for request code 1.
                Intent intent= new Intent(this, ItemPdfPdfactivity.class);
                intent.putExtra("fileType","pdf");
                startActivityForResult(intent,1);
                break;
            case R.id.btn_setpdf_thermal:
                startActivity(new Intent(this, PaperSizeSetActivity.class));
                break;

            case R.id.btn_pre:
                System.out.println("3");
                if (pageCount > 0) {
                    currentCount--;
                    // Stops at the first page; pressing previous there keeps index 0 and label
                    // "1/N".
                    if (currentCount <= 0) {
                        currentCount = 0;
                        showImage(0);
                        tvShowPage.setText("1/" + pageCount);
                    } else {
                        showImage(currentCount);
                        tvShowPage.setText((currentCount + 1) + "/" + pageCount);
                    }
                }
                break;
            case R.id.btn_next:
                System.out.println("4");
                if (pageCount > 0) {
                    currentCount++;
                    // Going past the end sets currentCount to pageCount, one beyond the last
                    // index; showImage ignores that index so the last page stays shown. With 3
                    // pages, next from index 2 gives 3 and label "3/3", and previous then returns
                    // to index 2.
                    if (currentCount >= pageCount) {
                        currentCount = pageCount;
                        showImage(pageCount);
                        tvShowPage.setText(bitmapArrayList.size() + "/" + pageCount);
                    } else {
                        showImage(currentCount);
                        tvShowPage.setText((currentCount + 1) + "/" + pageCount);
                    }
                }
                break;
            case R.id.btn_printthis:
                System.out.println("2");
                if (pageCount > 0) {
                    // Pulls currentCount back into 0..pageCount-1, since next can leave it at
                    // pageCount: 3 becomes 2 for a 3-page file.
                    if(currentCount>=pageCount ){
                         currentCount=pageCount -1;
                    }

                    if(currentCount<=0){
                        currentCount=0;
                    }

                    // Runs on the UI thread; printImage only builds the data and hands sending to
                    // the binder.
                    Bitmap bitmap = bitmapArrayList.get(currentCount);
                    try {
                        printImage(bitmap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    /**
     * Sends the printer-initialize command followed by an empty byte array; both callbacks are
     * empty, so the result is not reported.
     */
    private void openCashdrawer() {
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
                ArrayList<byte[]> list=new ArrayList<>();
                list.add(DataForSendToPrinterPos80.initializePrinter());
                list.add(new byte[]{});
                return list;
            }
        });
    }

    /**
     * Sends a list holding a single empty byte array through the binder, with no reaction to
     * success or failure.
     */
    private void printLogo() {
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
                ArrayList<byte[]> list=new ArrayList<>();

                list.add(new byte[]{});
                return list;
            }
        });
    }


    /**
     * Used after each page (when cutOpt is 0), after the print-all loop and after a text-mode send
     * succeeds; sends a single empty byte array.
     */
    private void printCut() {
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
                ArrayList<byte[]> list=new ArrayList<>();
                list.add(new byte[]{});
                return list;
            }
        });
    }

    /**
     * Draws the text into a white TextView with black text and reads back its drawing cache as the
     * bitmap.
     */
    public Bitmap creatTextBitmap(String string, int align, float fontSize, Context context) {
        TextView textBmpView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textBmpView.setLayoutParams(layoutParams);
        textBmpView.setTextSize(fontSize);
        textBmpView.setGravity(align);
        textBmpView.setBackgroundColor(Color.WHITE);
        textBmpView.setTextColor(Color.BLACK);
        textBmpView.setSingleLine(false);
        textBmpView.setLineSpacing(10f, 1.0f);
        textBmpView.setText(string);
        // setWidth fixes both minimum and maximum width, so even with UNSPECIFIED measure specs
        // the view measures 576 px wide and only its height grows with the number of lines.
        int bmpWidth = 576;
        textBmpView.setWidth(bmpWidth);
        textBmpView.setDrawingCacheEnabled(true);

        textBmpView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textBmpView.layout(0, 0, textBmpView.getMeasuredWidth(), textBmpView.getMeasuredHeight());
        // The returned bitmap is the view's own drawing cache, made after measure and layout have
        // given the view its size.
        textBmpView.buildDrawingCache();
        return textBmpView.getDrawingCache();
    }
    /**
     * Loop index of the print-all thread; it is a field because the anonymous Thread cannot assign
     * a local variable.
     */
    int count=0;
    /**
     * Text mode ignores the page bitmap and prints the whole document's text; image mode scales
     * the given page to the paper width and prints it as a dithered raster.
     */
    private void printImage(Bitmap image) throws JSONException
    {



        // The text comes from the file at path, not from the page passed in, so each call prints
        // the complete document text.
        if( pdfToText.isChecked()){

            //Fetch the text of the PDF
            String str = ReadWriteFile.readPdfContent(path);

            // Rendered left-aligned at font size 8 into the 576 px width that the raster command
            // below also uses.
            Bitmap bitmap = creatTextBitmap(StringConvert.replaceBlanklines(str),Gravity.LEFT,8f,this);


            // When no port is connected nothing is sent and no message is shown.
            if(PortSelectFra.isConnected) {
                //Write date to the port
                MyApplication.binder.WriteSendData(new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                        //After sending printing commands to printers
                        printCut();
                    }

                    @Override
                    public void OnFailed() {

                    }
                }, new ProcessData() {
                    @Override
                    public List<byte[]> processDataBeforeSend() {
                        ArrayList<byte[]> list = new ArrayList<>();


                        // The printer is initialized before each raster image so earlier settings
                        // do not carry over.
                        list.add(DataForSendToPrinterPos80.initializePrinter());

                        // Print image centered, width 576
                        list.add(DataForSendToPrinterPos80.printRasterBmp(
                                0, bitmap
                                , BitmapToByteData.BmpType.Dithering, BitmapToByteData.AlignType.Center, 576));


                        return list;
                    }
                });


            }

        }else{

            // Determine whether the picture is empty, and if so, make a tip
            if (image==null){
                // A null page shows a short toast and sends nothing.
                Toast.makeText(this.getApplicationContext(),R.string.contentNull,Toast.LENGTH_SHORT).show();
                return ;
            }

            // Defaults apply when the saved settings file cannot be read; otherwise they are
            // parsed from the stored JSON text.
            ThermalSettings settings = new ThermalSettings();
            String SPmsg = ReadWriteFile.readStringFromFile2(this, "/thermalSettings", "thermalSettings");
            if (SPmsg!=null){
                //将HashMap存储到JsonObject然后解析
                settings = new ThermalSettings(SPmsg);
                System.out.println(settings.toString());
            }

            // Scale the size of your picture according to dpi,203 dpi is 8 dots/mm
            float cur_width = 0;
            // The saved width is multiplied by 8 dots: 72 gives 576 dots, while 0 or less falls
            // back to 576.
            if(settings.paperDisplayWidth>0){
                cur_width = (float) (settings.paperDisplayWidth*8);
            }else{
                cur_width = 576;
            }

            //Scale by equal length
            float scale=cur_width/image.getWidth();

            //Scale image size without re-measurement
            image= AdjustPicture.scaleBitmapNoRe(image,scale);
            // A separate effectively final variable is needed because the anonymous ProcessData
            // class below captures it, and image has been reassigned.
            Bitmap finalImage = image;

            if(PortSelectFra.isConnected) {
                //输送数据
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
                        ArrayList<byte[]> list = new ArrayList<>();

                        list.add(DataForSendToPrinterPos80.initializePrinter());

                        // Print image centered, as wide as the paper
                        list.add(DataForSendToPrinterPos80.printRasterBmp(
                                0, finalImage
                                , BitmapToByteData.BmpType.Dithering, BitmapToByteData.AlignType.Center, finalImage.getWidth()));

                        return list;
                    }
                });
            }

        }

    }

    /**
     * Out-of-range indexes and an empty page list are ignored, leaving the current image on
     * screen.
     */
    private void showImage(int index){
        if(bitmapArrayList.size()>0 ){
            if(index<bitmapArrayList.size()&& index>=0) {
                ivShowPdf.setImageBitmap(bitmapArrayList.get(index));
            }
        }
    }

    /**
     * Renders every page up front, then resets to page 1 and shows "1/N"; a null path only shows
     * the placeholder icon and leaves the earlier pages and counts as they were.
     */
    public void onloadPdf(String path){


        this.path=path;
        if(this.path==null){
            ivShowPdf.setImageResource(R.drawable.icon_back);
        }else{
            bitmapArrayList=AdjustPicture.pdfToBitmap(new File(path),getApplicationContext());
            pageCount=bitmapArrayList.size();
            currentCount=0;
            showImage(0);
            tvShowPage.setText((currentCount+1)+"/"+pageCount);
        }
    }
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only a successful pick is handled; it repeats onloadPdf's loading steps with the path
        // from the "data_return" extra.
        if (resultCode == RESULT_OK) {
            path = data.getStringExtra("data_return");
            if(path==null){
                ivShowPdf.setImageResource(R.drawable.icon_back);
            }else{
                bitmapArrayList=AdjustPicture.pdfToBitmap(new File(path),getApplicationContext());
                pageCount=bitmapArrayList.size();
                currentCount=0;
                showImage(0);
                tvShowPage.setText((currentCount+1)+"/"+pageCount);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
