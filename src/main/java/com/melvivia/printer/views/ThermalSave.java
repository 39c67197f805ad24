/*
 * Lists the saved thermal-print images in an expandable list with one group per folder in
 * filePath, and opens the matching print screen for the file the user taps. onCreate calls
 * readImage first, which asks for storage permissions and, once they are granted, creates any
 * missing folder and fills mychild with file names and myimages with full paths. setUpViews then
 * gives those same arrays to the adapter, and addListner wires the top bar and the child clicks.
 * Because the permission answer can arrive after setUpViews has run, granted() refreshes the
 * adapter when it already exists. A denial closes the screen after two seconds.
 */
package com.melvivia.printer.views;

import adapter.MyExpandbleListViewAdapter;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.MyPermission;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.ThermalPrint.BarcodeAcitivity;
import com.melvivia.printer.views.ThermalPrint.PosNvActivity;
import com.melvivia.printer.views.ThermalPrint.PosRsaterImageActivity;
import com.melvivia.printer.views.ThermalPrint.QrcodePrintActivity;
import com.melvivia.printer.views.ThermalPrint.webPrint;

import java.io.File;

public class ThermalSave extends MyPermission {
    private ExpandableListView listview;
    private MyExpandbleListViewAdapter adapter;
    /**
     * Holds the raw result of File.list() for each folder; mychild refers to the same rows.
     */
    private String[][] allFiles;
    private Intent itImage=new Intent();
    private String[][] mychild;//文件名
    private String[][] myimages;//文件地址
    private TopBar mTopBar;
    public String hh;

    /**
     * Paths under the external storage root, one per list group; onChildClick depends on this
     * order: 0 barcode, 1 QR code, 2 NV logo, 3 raster bitmap, 4 web image.
     */
    public String[] filePath = {"/melvivia/image/thermal/barCode",
            "/melvivia/image/thermal/Qrcode",
            "/melvivia/image/thermal/nvlogo",
            "/melvivia/image/thermal/rasterBmp",
            "/melvivia/image/thermal/webimage"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermal_save);
        // readImage must run before setUpViews so the three outer arrays exist when the adapter is
        // built; rows that granted() fills later appear after notifyDataSetChanged.
        readImage();
        setUpViews();
        addListner();

    }

    private void readImage() {
        // All three arrays have five slots, one per filePath entry; a slot stays null if its folder
        // cannot be listed or the permission is denied.
        allFiles=new String[5][];
        mychild=new String[5][];
        myimages=new String[5][];
        // granted() fills the arrays, at once or after the user's answer; the adapter that
        // setUpViews builds over them is told when it already exists.
        requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                
                Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.File_Permission), new RequestPermissionCallBack() {
            @Override
            public void granted() {
                Toast.makeText(ThermalSave.this,"权限获取成功，执行下一步操作",Toast.LENGTH_SHORT).show();
                for (int i = 0; i < 5; i++) {

                    // For example, the root path plus "/melvivia/image/thermal/barCode" gives
                    // group 0's folder.
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + filePath[i];
//                     创建文件对象，并以该对象去创建文件夹
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs(); //创建文件夹
                    }
                    // list() returns null if the directory could not be created or read: that
                    // group stays empty (a null row).
                    allFiles[i] = file.list();
                    if (allFiles[i] == null) {
                        continue;
                    }
                    // The names are shown in whatever order File.list() returns them, which it
                    // does not sort.
                    mychild[i] = allFiles[i];
                    myimages[i] = new String[allFiles[i].length];
                    for (int j = 0; j < allFiles[i].length; j++) {
                        // Full path of each file, e.g. root + "/melvivia/image/thermal/Qrcode" +
                        // "/a.png", passed on as the "hh" extra.
                        myimages[i][j] = path + "/" + allFiles[i][j];
                    }
                }
                // If granted() runs before setUpViews, adapter is still null here, and the adapter
                // is later built over the arrays that are already filled.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void denied() {
                Toast.makeText(ThermalSave.this,"部分权限获取失败，正常功能受到影响,2秒钟之后自动退出", Toast.LENGTH_LONG).show();
                // The Handler posts to the looper of the thread that creates it, and finish() runs
                // 2000 ms later, after the long toast has had time to show.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },2000);
            }
        });
    }

    private void setUpViews() {
        mTopBar= findViewById(R.id.topbar_thermalsave);
        listview = findViewById(R.id.thermal_expandableListView);

        // The adapter is given the two arrays whose rows granted() fills in.
        adapter = new MyExpandbleListViewAdapter(this,mychild,myimages);
        listview.setAdapter(adapter);

    }

    private void addListner() {
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                finish();
            }

            @Override
            public void clickRightButton() {

            }
        });

        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,  int groupPosition, int childPosition, long id) {
                // The group index picks the print screen, and each screen gets the tapped file's
                // full path in the "hh" extra; a group index above 4 matches no case and starts
                // nothing.
                switch (groupPosition){
                    case 0:
                        itImage=new Intent(ThermalSave.this,BarcodeAcitivity.class);
                        itImage.putExtra("hh",myimages[groupPosition][childPosition]);
                        startActivity(itImage);
                        break;
                    case 1:
                        itImage=new Intent(ThermalSave.this,QrcodePrintActivity.class);
                        itImage.putExtra("hh",myimages[groupPosition][childPosition]);
                        startActivity(itImage);
                        break;
                    case 2:
                        itImage=new Intent(ThermalSave.this,PosNvActivity.class);
                        itImage.putExtra("hh",myimages[groupPosition][childPosition]);
                        startActivity(itImage);
                        break;
                    case 3:
                        itImage=new Intent(ThermalSave.this,PosRsaterImageActivity.class);
                        itImage.putExtra("hh",myimages[groupPosition][childPosition]);
                        startActivity(itImage);
                        break;
                    case 4:
                        itImage=new Intent(ThermalSave.this,webPrint.class);
                        itImage.putExtra("hh",myimages[groupPosition][childPosition]);
                        startActivity(itImage);
                        break;
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

}
