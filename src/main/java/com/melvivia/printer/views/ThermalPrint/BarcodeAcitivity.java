/*
 * Lets the user pick a barcode symbology, preview the entered text as a barcode image, save that
 * image as a PNG, and send it to a connected thermal printer. Spinner selection sets barcodeType
 * and barcodeLength, which give the ESC/POS type byte and the input length cap. The OK button
 * renders the edit text into content and the preview, and printing and saving work from that
 * stored state, not from the live edit text. Printer commands go through MyApplication.binder only
 * while PortSelectFra.isConnected is true.
 */
package com.melvivia.printer.views.ThermalPrint;

import Utils.EncodingHandler;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import com.google.zxing.BarcodeFormat;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.InputDialog;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.FileAbout.StringConvert;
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

public class BarcodeAcitivity extends BaseAndPermission {

    private EditText et;
    private ImageView imageView;
    private ButtonBgUi btn_ok, btn_save, btn_print, btn_cut;
    private TextView tv;
    private Spinner spinner1;
    private Spinner spinner2;
    /**
     * Last text rendered by creatBarcodeBmp. printBarcode1 sends this value, so text typed after
     * the last OK tap is not printed.
     */
    private String content = "";
    /**
     * Position 128 cast to byte gives -128, so this starting value matches the selection made in
     * addlistener before any callback fires.
     */
    private byte spinner2Index = -128;
    /**
     * ESC/POS GS k type byte, 65 to 73, mapped from the spinner1 position in order: UPC-A, UPC-E,
     * EAN13, EAN8, CODE39, ITF, CODABAR, CODE93, CODE128.
     */
    private int barcodeType = 65;
    private int barcodeLength = 11;
    private Bitmap bitmap;
    private TopBar mTopBar;
    /**
     * Indexed by spinner1 position, so the string array must hold at least as many entries as
     * spinner1 has items. Index 8 is read at startup.
     */
    private String[] labelSize;
    /**
     * Current spinner1 position. creatBarcodeBmp switches on it to choose the encoder and image
     * size.
     */
    private int pos1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_activity);
        // Must be loaded before addlistener, which reads labelSize[8] straight away.
        labelSize = getApplication().getResources().getStringArray(R.array.barReq);
        setupviews();

        Intent intent = getIntent();
        if (intent != null) {
            // Decodes an optional image path passed as the "hh" extra. A missing or unreadable
            // path gives null and leaves the view empty.
            Bitmap bitmap = BitmapFactory.decodeFile(intent.getStringExtra("hh"));
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
        }
        // addlistener sets pos1 to 8 (CODE128) before the first render, so creatBarcodeBmp uses
        // the CODE128 branch. If the edit text holds content, that render replaces any image
        // loaded from the intent.
        addlistener();
        creatBarcodeBmp();
    }

    private void addlistener() {
        // The fields are written directly to the values case 8 gives, so the type, length and
        // label are consistent even before any selection callback runs.
        spinner1.setSelection(8);
        spinner2.setSelection(128);
        barcodeType = 73;
        barcodeLength = 13;
        pos1=8;
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        tv.setText(labelSize[8]);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pos1=position;
                tv.setText(labelSize[position]);
                // For example, position 3 sets type 68 (EAN8) and a limit of 7 characters.
                // Positions beyond 8 keep the previous type and length but still refresh the label
                // and filter.
                switch (position) {
                    case 0:
                        barcodeType = 65;
                        barcodeLength = 11;
                        break;
                    case 1:
                        barcodeType = 66;
                        barcodeLength = 11;
                        break;
                    case 2:
                        barcodeType = 67;
                        barcodeLength = 12;
                        break;
                    case 3:
                        barcodeType = 68;
                        barcodeLength = 7;
                        break;
                    case 4:
                        barcodeType = 69;
                        barcodeLength = 11;
                        break;
                    case 5:
                        barcodeType = 70;
                        barcodeLength = 12;
                        break;
                    case 6:
                        barcodeType = 71;
                        barcodeLength = 11;
                        break;
                    case 7:
                        barcodeType = 72;
                        barcodeLength = 11;
                        break;
                    case 8:
                        barcodeType = 73;
                        barcodeLength = 13;
                        break;
                    default:
                        break;
                }
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                // Replaces any earlier filters, so only the length limit for the selected
                // symbology applies.
                InputFilter[] filters = new InputFilter[]{
                        new InputFilter.LengthFilter(barcodeLength)
                };
                et.setFilters(filters);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position as a byte, so positions above 127 wrap to negative values.
                spinner2Index = (byte) position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                creatBarcodeBmp();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is requested first, and the save dialog opens only from
                // granted().
                requestPermissions(BarcodeAcitivity.this, new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        getString(R.string.File_Permission), new RequestPermissionCallBack() {
                            @Override
                            public void granted() {
                                // Guards against saving before any preview exists.
                                if (imageView.getDrawable() == null) {
                                    Toast.makeText(BarcodeAcitivity.this, R.string.contentNull, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                imageView.setDrawingCacheEnabled(true);
                                // The bitmap is taken from the preview drawable, so the saved file
                                // matches what is shown, not a fresh render.
                                final Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                imageView.setDrawingCacheEnabled(false);

                                final InputDialog.Builder builder = new InputDialog.Builder(BarcodeAcitivity.this, R.style.input_dialog_style);
                                // The no-argument callback names the file by the current time. The
                                // other callback uses the text the user typed as the file name.
                                builder.setCanceledOnTouchOutside(false)
                                        .setonlick(new InputDialog.OnDialogButtonClickListener2() {
                                            @Override
                                            public void onDialogButtonClick2() {
                                                // The time part uses hyphens instead of colons so
                                                // the string works as a file name.
                                                String time = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()).toString();
                                                saveBitmapFile(bitmap, time);
                                                builder.dismiss();
                                            }
                                        })
                                        .setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {

                                            @Override
                                            public void onDialogButtonClick(String text) {
                                                saveBitmapFile(bitmap, text);
                                                builder.dismiss();
                                            }
                                        })
                                        .show();
                            }

                            @Override
                            public void denied() {
                                Toast.makeText(BarcodeAcitivity.this, getString(R.string.permissionFailed), Toast.LENGTH_LONG).show();
                            }

                        });
            }
        });
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printBarcode1();
            }
        });
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {
                printBarcode1();
            }
        });

        btn_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the port is not connected the tap is ignored silently, while printing shows
                // a toast in the same case.
                if(PortSelectFra.isConnected) {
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
                            List<byte[]> list = new ArrayList<>();
                            list.add(DataForSendToPrinterPos80.initializePrinter());
                            // Sends printer initialization followed by the library's cut command
                            // with mode 0x42 and value 0x05, in that order in a single write.
                            list.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(0x42, 0x05));
                            return list;
                        }
                    });
                }

            }
        });
    }

    /**
     * Writes to <RootFilePath>/melvivia/image/thermal/barCode/<time>.png, creating the folder
     * chain first. A file with the same name is overwritten.
     */
    public static void saveBitmapFile(Bitmap bitmap, String time) {
        File file = new File(Config.RootFilePath + "/melvivia/image/thermal/barCode");
        if (!file.exists()) {
            file.mkdirs();//创建文件夹
        }

        File fileName = new File(file + "/" + time + ".png");

        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            // Write failures are only logged, and the caller gets no result either way.
            e.printStackTrace();
        }
    }


    private void printBarcode1() {
        // barcodeLength is overwritten with the stored content length here. The packet below takes
        // its count byte from data.length instead.
        barcodeLength=content.length();
        // An empty content string and a missing connection both lead to the same connect-printer
        // toast.
        if (!PortSelectFra.isConnected || content.equals("")) {
            Toast.makeText(getApplicationContext(), R.string.plsConPrinter, Toast.LENGTH_LONG).show();
        } else {
            // Both callbacks are empty, so a failed send is not reported to the user.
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
                    List<byte[]> list = new ArrayList<>();
                    // The empty arrays before and after the barcode command add no bytes to the
                    // packet.
                    list.add(new byte[]{});
                    // GS k m n d1..dn: n counts the data; only CODE128 (73) starts it with a code set ("{B").
                    byte[] data = barcodeType == 73 ? StringConvert.byteMerger(new byte[]{0x7B, 0x42}, content.getBytes()) : content.getBytes();
                    // Packet is GS k m n followed by the data. For example, content "12345" as
                    // CODE128 becomes 1D 6B 49 07 7B 42 31 32 33 34 35, because "{B" adds two
                    // bytes to the count. As type 65, "12345678901" becomes 1D 6B 41 0B followed
                    // by the 11 digits.
                    list.add(StringConvert.byteMerger(new byte[]{0x1D, 0x6B, (byte) barcodeType, (byte) data.length}, data));
                    list.add(new byte[]{});
                    return list;
                }
            });

        }
    }


    private void creatBarcodeBmp() {
        // This is the only place content is updated. An empty field leaves both the preview and
        // the last rendered content unchanged.
        content = et.getText().toString();
        if (!content.equals("")) {
            // Positions 0, 4 and 6 use the Utils encoder with an explicit ZXing format at 350x150.
            // The others use zxing.encoding.EncodingHandler at 200x150, which takes no format
            // argument.
            switch (pos1) {
                case 0: //UPC-A
                    bitmap = EncodingHandler.creatBarcode(getApplicationContext(), content, BarcodeFormat.UPC_A, 350, 150, true);
                    break;
                case 1:  //UPC-E
                    bitmap = zxing.encoding.EncodingHandler.creatBarcode(getApplicationContext(), content, 350, 150, true);
                    break;
                case 2://EAN13
                    bitmap = zxing.encoding.EncodingHandler.creatBarcode(getApplicationContext(), content, 200, 150, false);
                    break;
                case 3://EAN8
                    bitmap = zxing.encoding.EncodingHandler.creatBarcode(getApplicationContext(), content, 200, 150, false);
                    break;
                case 4://CODE39
                    bitmap = EncodingHandler.creatBarcode(getApplicationContext(), content, BarcodeFormat.CODE_39, 350, 150, true);
                    break;
                case 5://ITF
                    bitmap = zxing.encoding.EncodingHandler.creatBarcode(getApplicationContext(), content, 200, 150, false);
                    break;
                case 6://CODABAR
                    bitmap = EncodingHandler.creatBarcode(getApplicationContext(), content, BarcodeFormat.CODABAR, 350, 150, true);
                    break;
                case 7://CODE93
                    bitmap = zxing.encoding.EncodingHandler.creatBarcode(getApplicationContext(), content, 200, 150, false);
                    break;
                case 8://CODE128
                    bitmap = zxing.encoding.EncodingHandler.creatBarcode(getApplicationContext(), content, 200, 150, false);
                    break;
                default:
                    break;
            }
            // A null result keeps the previous preview on screen. The bitmap field is null at that
            // point, though.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private void setupviews() {
        // Must run before addlistener and creatBarcodeBmp, which use every view found here.
        mTopBar = findViewById(R.id.topbar_barcode);
        spinner1 = findViewById(R.id.spinner_barcode);
        spinner2 = findViewById(R.id.sp2);
        imageView = findViewById(R.id.imageView2);
        tv = findViewById(R.id.textView_barcode_tsc);
        et = findViewById(R.id.editText);
        btn_ok = findViewById(R.id.button_ok);
        btn_print = findViewById(R.id.button_barcode_print);
        btn_save = findViewById(R.id.btn_save);
        btn_cut= findViewById(R.id.btn_cut_bar);
    }
}
