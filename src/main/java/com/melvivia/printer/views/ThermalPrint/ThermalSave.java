/*
 * Lists saved thermal-print images in an expandable list grouped by five folders under
 * Config.RootFilePath, and opens the screen that matches a tapped entry's group. readImage
 * allocates three five-row arrays. Once storage permission is granted, it fills allFiles and
 * mychild with each folder's file names and myimages with their full paths. setUpViews hands the
 * same mychild and myimages array objects to the adapter, and granted() calls notifyDataSetChanged
 * after filling their rows. A child click uses the group index to pick the target activity and
 * passes the child's full path as the "hh" extra.
 */
package com.melvivia.printer.views.ThermalPrint;

import adapter.MyExpandbleListViewAdapter;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.BaseAndPermission;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.oss.app.Config;

import java.io.File;

public class ThermalSave extends BaseAndPermission implements MyExpandbleListViewAdapter.DeleteMoveLayout {
    private ExpandableListView listview;
    private String [][]allFiles;
    private  Intent itImage=new Intent();
    private TopBar mTopBar;
    /**
     * Index i here is row i of allFiles, mychild and myimages and also the group index the child
     * click switches on, so barCode is group 0 and webimage is group 4.
     */
    public  String[] filePath={"/melvivia/image/thermal/barCode",
            "/melvivia/image/thermal/Qrcode",
            "/melvivia/image/thermal/nvlogo",
            "/melvivia/image/thermal/rasterBmp",
            "/melvivia/image/thermal/webimage"};
    private String[][]mychild;
    private String[][]myimages;
    private MyExpandbleListViewAdapter adapter;
    public  String hh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermal_save);
        // The arrays are filled inside the permission callback, so they can still be empty rows
        // when the adapter is built if the grant arrives after setUpViews; granted() then tells it.
        readImage();
        setUpViews();
        addListner();

    }
    private void readImage() {
        // One row per entry of filePath; each row stays null until granted() assigns it.
        allFiles=new String[5][];
        mychild=new String[5][];
        myimages=new String[5][];
        requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},getString(R.string.File_Permission),new RequestPermissionCallBack() {
            @Override
            public void granted() {

                for (int i=0;i<allFiles.length;i++) {

                    // For example, i = 1 gives Config.RootFilePath followed by
                    // /melvivia/image/thermal/Qrcode.
                    String path = Config.RootFilePath+filePath[i];
                    File file = new File(path);
                    // Creating a missing folder means list() runs on an existing directory, and a
                    // freshly created folder lists as an empty array.
                    if(!file.exists()){
                        file.mkdirs();
                    }
                    // File.list returns bare names, not paths, or null when the path is not a
                    // readable directory.
                    allFiles[i] = file.list();
                    if (allFiles[i] != null&&allFiles.length==0) {
                        break;
                    }
                    mychild[i]=allFiles[i];
                    System.out.println("测试");
                    System.out.println(allFiles[i]);
                    // For a null or empty listing, myimages[i] stays null; otherwise each name is
                    // joined to the folder path, so a.jpg in group 1 becomes path + "/a.jpg".
                    if (allFiles[i]==null||allFiles[i].length==0) {

                    }else {
                        myimages[i] = new String[allFiles[i].length];

                        if (myimages.length!=0){
                            for (int j = 0; j < allFiles[i].length; j++) {
                                myimages[i][j] = path + "/" + allFiles[i][j];


                            }
                        }

                    }


                }
                // The adapter is still null if granted() runs before setUpViews; in that case the
                // adapter is built afterwards from the already filled arrays.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void denied() {
                Toast.makeText(ThermalSave.this,getString(R.string.permissionFailed),Toast.LENGTH_LONG).show();
            }
        });

    }
    private void setUpViews() {
        mTopBar=findViewById(R.id.topbar_thermalsave);
        listview= findViewById(R.id.thermal_expandableListView);
        adapter=new MyExpandbleListViewAdapter(this,mychild,myimages);
        // Registers this activity so the adapter's delete callback reaches onDeleteMoveLayout.
        adapter.setOnDeleteMoveLayout(this);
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
        //判断点击后跳转页面
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // groupPosition follows filePath order: barCode, Qrcode, nvlogo, rasterBmp,
                // webimage. Each group opens its own activity with myimages[group][child] under
                // the key hh, and any other group index starts nothing.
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

                // Returns true for every child click so the list treats the click as handled.
                return true;
            }
        });




    }

    @Override
    public void onDeleteMoveLayout(int position) {
        // Only asks the adapter to redraw from its current data; the arrays themselves are not
        // changed here.
        adapter.notifyDataSetChanged();

    }
}
