/*
 * Asks for storage read permission, then searches the external storage on a background thread for
 * files of the requested type and lists their paths, sorted. The field files backs the adapter and
 * is filled only on the UI thread, once the whole search is done. A tap ends the screen with that
 * path; the top bar's left button ends it without a result, so the caller gets RESULT_CANCELED.
 */
package com.melvivia.printer.views.ThermalPrint;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.TopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the files on the device's storage whose name ends in the type given in the extra
 * "fileType" ("pdf", "txt", "bin"); a tap returns that file's path in the result extra
 * "data_return" (RESULT_OK).
 */
public class ItemPdfPdfactivity extends BaseAndPermission {
    private TopBar mTopBar;
    private ListView listView;
    private TextView tvEmpty;
    private final List<String> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_pdf);
        mTopBar = findViewById(R.id.topbar_item_pdf);
        listView = findViewById(R.id.lv_item_pdf);
        tvEmpty = findViewById(R.id.tv_item_pdf_empty);
        // The adapter shows files directly, so changes to that list appear once
        // notifyDataSetChanged is called.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files);
        listView.setAdapter(adapter);

        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("data_return", files.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The extra is used as given, while file names are lowered before comparing, so only a
        // lower-case type such as "pdf" matches; with it, Report.PDF matches ".pdf".
        final String suffix = "." + getIntent().getStringExtra("fileType");
        requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                getString(R.string.File_Permission), new RequestPermissionCallBack() {
            @Override
            public void granted() {
                // The storage may be large: it is searched off the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        final List<String> found = new ArrayList<>();
                        findFiles(Environment.getExternalStorageDirectory(), suffix, found);
                        // Sorted as whole path strings, so files are grouped by folder, in
                        // code-point order with upper case before lower case.
                        Collections.sort(found);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                files.addAll(found);
                                adapter.notifyDataSetChanged();
                                tvEmpty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                }.start();
            }

            @Override
            public void denied() {
                // Without permission nothing is searched; the list stays empty and only the empty
                // text shows.
                tvEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    // Every file under dir (hidden folders left out) whose name ends in suffix, any case.
    private static void findFiles(File dir, String suffix, List<String> found) {
        File[] children = dir.listFiles();
        // listFiles gives null for a folder that cannot be read, which is then skipped instead of
        // ending the search.
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                // Folders whose name begins with a dot are not entered, but a file with such a
                // name is still matched.
                if (!f.getName().startsWith(".")) {
                    findFiles(f, suffix, found);
                }
            } else if (f.getName().toLowerCase().endsWith(suffix)) {
                found.add(f.getPath());
            }
        }
    }
}
