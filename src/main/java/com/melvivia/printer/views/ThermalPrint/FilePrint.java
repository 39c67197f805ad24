/*
 * An activity that lets the user pick a text or binary file, either through a chooser activity or
 * from a shared/viewed intent, loads it, and then either opens a text printing screen or sends the
 * raw bytes to a connected printer. The spinner position (0 for txt, 1 for bin) decides both how
 * readFileOnLine loads the file and which branch onClick takes when printing. Loaded data lives in
 * the path, content and buffer fields, which are refreshed on each new selection. Content URIs are
 * resolved to a filesystem path, falling back to copying the stream into the external cache
 * directory.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

public class FilePrint extends BaseAndPermission implements View.OnClickListener {
    /**
     * Absolute path of the current file; null until a file is chosen, and onClick refuses to print
     * while it is null.
     */
    private String path = null;
    /**
     * Text of a txt file with a newline after every line; reset to null on each load and left null
     * when the file is read in binary mode.
     */
    private String content = null;
    private ButtonBgUi btnPrintthis;
    private ButtonBgUi btnChosePdf;
    private TextView text;
    private Spinner spinner;
    private TopBar mTopbar;

    /**
     * Raw bytes of a bin file; starts empty and is reset to empty on every load, so a failed or
     * txt-mode read leaves nothing to send.
     */
    private byte[] buffer = new byte[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_print);
        btnPrintthis = findViewById(R.id.btn_printthis);
        btnChosePdf = findViewById(R.id.btn_choose_pdf_file);
        btnChosePdf.setOnClickListener(this);
        btnPrintthis.setOnClickListener(this);
        text = this.findViewById(R.id.iv_showpdf);
        spinner = this.findViewById(R.id.FileType);
        // Defaults the file type to position 1, the binary mode.
        spinner.setSelection(1);
        mTopbar = this.findViewById(R.id.topbar_pdfPrint);


        // The callback only reacts to denial with a toast; a grant needs no further action here.
        requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.File_Permission), new RequestPermissionCallBack() {
            @Override
            public void granted() {


            }

            @Override
            public void denied() {
                Toast.makeText(FilePrint.this, getString(R.string.permissionFailed), Toast.LENGTH_LONG).show();
            }
        });


        mTopbar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                FilePrint.this.finish();
            }

            @Override
            public void clickRightButton() {

            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // ACTION_SEND carries the file in EXTRA_STREAM while ACTION_VIEW carries it as the intent
        // data, so each branch reads the URI from its own place before resolving it to a path.
        Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();

            if (Intent.ACTION_SEND.equals(action)) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    onloadPdf(getFilePathFromContentUri(this, imageUri));

                }
            } else if (Intent.ACTION_VIEW.equals(action)) {
                Uri imageUri = intent.getData();
                if (imageUri != null) {
                    onloadPdf(getFilePathFromContentUri(this, imageUri));
                }
            }
        }
    }

    /**
     * Stores the path even when null, which clears any earlier selection; only a non-null path is
     * shown and read.
     */
    public void onloadPdf(String str) {
        path = str;
        if (str != null) {
            text.setText(str);
            readFileOnLine(str);
        }
    }

    /**
     * Queries the URI for its DATA and DISPLAY_NAME columns and uses the first row; returns null
     * for a null URI, a null cursor or an empty result.
     */
    private static String getFilePathFromContentUri(Context ctx, Uri uri) {
        if (uri == null) {
            return null;
        }
        String filePath = null;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = contentResolver.query(uri, filePathColumn, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndex yields -1 when the provider does not expose the DATA column,
                // which selects the cache-copy branch.
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex > -1) {
                    filePath = cursor.getString(columnIndex);
                } else {
                    // no direct path column: copy the content into a cache file
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    filePath = getPathFromInputStreamUri(ctx, uri, displayName);
                }
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * Returns null when the URI has no authority or when opening or copying throws, since the
     * exception is swallowed here.
     */
    private static String getPathFromInputStreamUri(Context ctx, Uri uri, String displayName) {
        InputStream inputStream = null;
        String filePath = null;

        if (uri.getAuthority() != null) {
            try {
                inputStream = ctx.getContentResolver().openInputStream(uri);
                File photoFile = createTemporalFileFrom(ctx, inputStream, displayName);
                filePath = photoFile.getPath();
            } catch (Exception e) {
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return filePath;
    }

    /**
     * Copies the stream in 8 KB chunks into a cache file named after the display name, and returns
     * null when the stream is null.
     */
    private static File createTemporalFileFrom(Context ctx, InputStream inputStream, String displayName) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read = -1;
            byte[] buffer = new byte[8 * 1024];
            File cacheDir = ctx.getExternalCacheDir();
            // new File(displayName).getName() keeps only the last path segment, so a name such as
            // "a/b/report.bin" becomes "report.bin".
            targetFile = new File(cacheDir, new File(displayName).getName());
            if (cacheDir != null) {
                // The canonical parent must equal the canonical cache directory; otherwise an
                // IOException is thrown, and getPathFromInputStreamUri then returns null.
                File parent = targetFile.getCanonicalFile().getParentFile();
                if (parent == null || !parent.equals(cacheDir.getCanonicalFile())) {
                    throw new IOException("Invalid file name: " + displayName);
                }
            }
            // An existing cached file with the same name is removed before being rewritten.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            OutputStream outputStream = new FileOutputStream(targetFile);
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return targetFile;
    }

    @Override
    public void onClick(View v) {
        int selectedId = v.getId();
        switch (selectedId) {
            case R.id.btn_choose_pdf_file:
                Intent intent = new Intent(this, ItemPdfPdfactivity.class);
                // Tells the chooser which extension to list; request code 1 brings the result back
                // to onActivityResult.
                switch (spinner.getSelectedItemPosition()) {
                    case 0:
                        intent.putExtra("fileType", "txt");
                        this.startActivityForResult(intent, 1);
                        break;
                    case 1:
                        intent.putExtra("fileType", "bin");
                        this.startActivityForResult(intent, 1);
                        break;
                }
                break;

            case R.id.btn_printthis:
                if (path == null) {
                    Toast.makeText(FilePrint.this, "No files are selected", Toast.LENGTH_SHORT).show();
                } else {
                    switch (spinner.getSelectedItemPosition()) {
                        case 0:
                            // The extension check runs on the path, while the text itself comes
                            // from content, which was loaded only if the spinner was at position 0
                            // when the file was read.
                            if (path.endsWith(".txt")) {
                                Intent intent1 = new Intent(this, TextPrintAcitvity.class);
                                // The whole text is passed under the "fileType" extra for the text
                                // printing screen.
                                intent1.putExtra("fileType", content);
                                this.startActivity(intent1);
                            } else {
                                Toast.makeText(FilePrint.this, "This file is not a txt type", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            if (path.endsWith(".bin")) {
                                // When no port is connected, nothing is sent and no message is
                                // shown.
                                if (PortSelectFra.isConnected) {
                                    // The ProcessData callback builds the packet list, and the
                                    // binder sends it; the TaskCallback toasts the outcome on
                                    // success or failure.
                                    MyApplication.binder.WriteSendData(new TaskCallback() {
                                        @Override
                                        public void OnSucceed() {
                                            Toast.makeText(FilePrint.this, getString(R.string.UpdateFmSuccessed), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void OnFailed() {
                                            Toast.makeText(FilePrint.this, getString(R.string.UpdateFmFialed), Toast.LENGTH_SHORT).show();

                                        }
                                    }, new ProcessData() {
                                        @Override
                                        public List<byte[]> processDataBeforeSend() {
                                            List<byte[]> list = new ArrayList<>();
                                            // firmware header: queue the image in 10000-byte packets, any other file whole
                                            if (buffer.length > 3 && buffer[0] == 0x1f && buffer[1] == 0x1b && buffer[2] == 0x1c && (buffer[3] == 0x07 || buffer[3] == 0x08)) {
                                                // Splits into fixed-size packets plus a remainder;
                                                // for a 25000-byte image, packageNum is 25000 /
                                                // 10000 + 1 = 3, giving packets of 10000, 10000 and
                                                // 5000 bytes.
                                                int packageNum = buffer.length / 10000 + 1;
                                                for (int i = 0; i < packageNum; i++) {
                                                    if (i < packageNum - 1) {
                                                        byte[] bt = new byte[10000];
                                                        System.arraycopy(buffer, i * 10000, bt, 0, 10000);
                                                        list.add(bt);
                                                    } else {
                                                        // The last packet holds only the bytes left after
                                                        // the full packets, buffer.length % 10000.
                                                        byte[] by = new byte[buffer.length % 10000];
                                                        System.arraycopy(buffer, i * 10000, by, 0, buffer.length % 10000);
                                                        list.add(by);
                                                    }
                                                }
                                            } else {
                                                // Files without the header are sent as one packet
                                                // holding the whole buffer.
                                                list.add(buffer);
                                            }
                                            return list;
                                        }
                                    });
                                }
                            } else {
                                Toast.makeText(FilePrint.this, "This file is not a bin type", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the previous selection stays in place.
        if (resultCode == RESULT_OK) {

            // The chooser returns the chosen file path under the "data_return" extra.
            String path = data.getStringExtra("data_return");

            this.path = path;

            if (path != null) {
                text.setText(path);
                readFileOnLine(path);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loads the file into content or buffer, depending on the spinner position at the time of the
     * call; a missing file or a read error is only logged and leaves both fields in their reset
     * state.
     */
    public void readFileOnLine(String fileName) {
        content = null;
        buffer = new byte[]{};
        try {
            int selectType = spinner.getSelectedItemPosition();

            // Position 0 reads the file as UTF-8 text line by line; position 1 reads the raw
            // bytes.
            if (selectType == 0) {
                InputStream instream = new FileInputStream(fileName);
                InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";

                while ((line = buffreader.readLine()) != null) {
                    // Line terminators are normalised to "\n", and a trailing newline is added
                    // even after the last line; for an empty file, content stays null.
                    content = (content == null ? "" : content) + line + "\n";
                }

                instream.close();
            } else if (selectType == 1) {
                File file = new File(fileName);
                FileInputStream fis = new FileInputStream(file);
                // The array is sized from available() and filled by a single read call.
                buffer = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
            }
        } catch (FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        }

    }
}
