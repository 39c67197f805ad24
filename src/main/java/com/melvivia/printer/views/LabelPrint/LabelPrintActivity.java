/*
 * Runs the label editing screen, with a draggable board that holds the label's items and a view
 * pager with two fragments. onCreate chooses the storage folder prefix and loads any template
 * named by an intent extra into either the legacy map list or the JSON object. bindViews then
 * sizes the board from that template, or asks for a size with a dialog when no template loaded.
 * Images picked from the gallery through GetGrant come back in onActivityResult and become either
 * the board background, when setBackground was called first, or a new draggable item.
 * updateLabelView fits the label's millimetre size to the screen and records the
 * millimetre-per-pixel ratio.
 */
package com.melvivia.printer.views.LabelPrint;

import Utils.PictureHelper;

import adapter.AsyncDataLoader;
import adapter.MyGenericFragmentAdapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.MyPermission;
import com.melvivia.printer.views.CustomController.TabMenuLayout;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.ScreenShot;
import com.melvivia.printer.views.FileAbout.ScreenUnitTools;
import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.oss.app.Config;

import entity.TscSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelPrintActivity extends MyPermission {

    /**
     * Holds one entry, which onCreate rewrites in place with a prefix such as
     * "/melvivia/local/template". The suffix is always taken from filePath1, so repeated onCreate
     * calls on this static array never stack prefixes.
     */
    public static String[] filePath = new String[]{"/template"};
    /**
     * Legacy template format: a list of string maps. bindViews reads only element 0 for
     * label-level keys such as labelVersion, labelWidth, DragWidth and BackgroundPicture.
     */
    public static List<HashMap<String, String>> template = new ArrayList<HashMap<String, String>>();
    /**
     * Newer template format, used when the raw text contains a labelVersion starting with 23 or a
     * controllerArray key. bindViews only reads it when the legacy list is empty.
     */
    public static JSONObject templateJSON = new JSONObject();

    public static ViewPager vpager;
    private MyGenericFragmentAdapter mAdapter;
    private TabMenuLayout alphaTabsIndicator;

    /**
     * Last image picked or received. It is cleared at the start of each onActivityResult, so a
     * stale image is never reused.
     */
    public static Bitmap bitmap;
    private DragView mDragView;
    /**
     * Created fresh in bindViews. Its label size is a "W*H" string in millimetres, for example
     * "40*30", which callers split on '*'.
     */
    public static TscSettings tscSettings;

    private TextView textView;
    private String labelSize = "";
    public final String[] filePath1 = {"/template"};
    private Uri uri;
    /**
     * Set by setBackground() and cleared by onActivityResult. It makes the next picked image
     * become the board background instead of a new item.
     */
    private boolean setBackground = false;

    /**
     * 作用：存放标签Json数据文件路径
     */
    public static String labelFilePath = null;
    /**
     * Filled by the UI-thread task in getScreenShot and returned by it.
     */
    public Bitmap mDragViewShot = null;
    private Context context = this;
    private AsyncDataLoader dataLoader;
    private static final String TAG = "LabelPrintActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_print);
        //初始化Fragment适配器并赋值
        mAdapter = new MyGenericFragmentAdapter(getSupportFragmentManager(),
                new Fragment[]{new LabelControllerFragment(), new LabelAttributesFra()});

        // With no logged-in user, files live under the local folder; otherwise the user's name
        // becomes the folder.
        if (Config.USERNAME == null) {
            for (int i = 0; i < filePath.length; i++) {
                filePath[i] = "/melvivia/local" + filePath1[i];
            }
        } else {
            for (int i = 0; i < filePath.length; i++) {
                filePath[i] = "/melvivia/" + Config.USERNAME + filePath1[i];
            }
        }

        //重置模板数据
        labelFilePath = null;
        template = new ArrayList<HashMap<String, String>>();
        templateJSON = new JSONObject();
        mDragView = null;
        //用于从缓存中读取模板文件
        dataLoader = new AsyncDataLoader(this);
        Intent intent = getIntent();

        // A missing "newLabel" extra counts as false, so the screen tries to load a template
        // unless a new label is explicitly requested.
        boolean isNew = false;
        if(intent.hasExtra("newLabel")){
            isNew = intent.getBooleanExtra("newLabel",false);
        }
        if(!isNew) {

            // A local template is read straight from storage, and the folder prefix is forced to
            // local whatever the login state.
            if (intent.getStringExtra("LabelLocalTemplateMap") != null) {
                for (int i = 0; i < filePath.length; i++) {
                    filePath[i] = "/melvivia/local" + filePath1[i];
                }
                labelFilePath = intent.getStringExtra("LabelLocalTemplateMap");
                try {

                    //首先获取文件的内容并转化为字符串形式
                    String str = ReadWriteFile.readFromSDString(labelFilePath);
                    // The format is chosen by a plain substring test on the raw text, not by
                    // parsing. On any exception both template fields stay empty, and bindViews
                    // falls back to the size dialog.
                    if (str.contains("labelVersion\":\"23") || str.contains("controllerArray")) {
                        templateJSON = new JSONObject(str);
                    } else
                        template = StringConvert.stringToList(str);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // A user template comes from AsyncDataLoader's memory or disk cache, keyed by the
            // extra's value. A null result leaves both template fields empty. The folder prefix
            // from the login check is kept.
            if (intent.getStringExtra("LabelUserTemplateMap") != null) {//来自个人标签
                labelFilePath = intent.getStringExtra("LabelUserTemplateMap");
                try {
                    String str = dataLoader.getFromMemDisk(intent.getStringExtra("LabelUserTemplateMap"));
                    if (str != null) {
                        if (str.contains("labelVersion\":\"23") || str.contains("controllerArray")) {
                            templateJSON = new JSONObject(str);
                        } else
                            template = StringConvert.stringToList(str);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // System templates switch the prefix to the system folder before loading from the same
            // cache. These extra checks are independent ifs, so when several extras are present
            // the later ones overwrite labelFilePath and the loaded template.
            if (intent.getStringExtra("LabelSystemTemplateMap") != null) {//来自系统标签
                for (int i = 0; i < filePath.length; i++) {
                    filePath[i] = "/melvivia/system" + filePath1[i];
                }
                labelFilePath = intent.getStringExtra("LabelSystemTemplateMap");
                try {
                    String str = dataLoader.getFromMemDisk(intent.getStringExtra("LabelSystemTemplateMap"));
                    if (str != null) {
                        if (str.contains("labelVersion\":\"23") || str.contains("controllerArray")) {
                            templateJSON = new JSONObject(str);
                        } else
                            template = StringConvert.stringToList(str);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (intent.getStringExtra("LabelScanActivity") != null) {//来自扫码
                try {
                    // A scanned label is always parsed as JSON from the static string that
                    // LabelScanActivity left behind.
                    templateJSON = new JSONObject(LabelScanActivity.labelString); //从扫描赋值
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A JSONException from the JSON branch of bindViews is only printed. The board then keeps
        // whatever layout it had before the exception.
        try {
            bindViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 控件绑定
     */
    private void bindViews() throws JSONException {
        //初始化ViewPager布局并设置适配器
        vpager = findViewById(R.id.vpager);
        vpager.setAdapter(mAdapter);

        //初始化合并Tab栏布局并设置绑定ViewPager
        alphaTabsIndicator = findViewById(R.id.alphaIndicator);
        alphaTabsIndicator.setViewPager(vpager, null, null);

        // A new TscSettings supplies the default size, which shows until a template or the dialog
        // replaces it.
        tscSettings = new TscSettings();
        labelSize = tscSettings.getLabelSize();   //初始标签尺寸为界面标签组件区总尺寸
        textView = findViewById(R.id.textView);
        textView.setText(getResources().getString(R.string.labelsize) + labelSize + "mm");
        mDragView = findViewById(R.id.main);
        labelContainer = findViewById(R.id.l);

        if (!template.isEmpty()) {//存在模板
            String w=null,h=null;
            // A legacy template marked "2.0.2" keeps its size in labelWidth/labelHeight and sets
            // the board's version to 22. Older ones use DragWidth/DragHeight.
            if (template.get(0).containsKey("labelVersion") && template.get(0).get("labelVersion").equals("2.0.2")) {
                mDragView.labelVersion = 22;
                w = template.get(0).get("labelWidth");
                h = template.get(0).get("labelHeight");
            } else {
                w = template.get(0).get("DragWidth");
                h = template.get(0).get("DragHeight");
            }

            // The background is stored as an encoded string and turned back into a drawable by
            // AdjustPicture.byteToDrawable.
            if(template.get(0).containsKey("BackgroundPicture")){
                mDragView.setBackground(AdjustPicture.byteToDrawable(template.get(0).get("BackgroundPicture")));
            }
            // The stored size is only replaced when both parts are non-empty; the board is laid
            // out from the stored size either way.
            if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h))
                tscSettings.setLabelSize(w + "*" + h);
            // The split pattern is "[*]" because split takes a regex and a bare '*' is a
            // metacharacter. For example, "40*30" gives 40 and 30 mm.
            updateLabelView(Integer.parseInt(tscSettings.getLabelSize().split("[*]")[0]), Integer.parseInt(tscSettings.getLabelSize().split("[*]")[1]));//初始化标签板布局
            textView.setText(getResources().getString(R.string.labelsize) + tscSettings.getLabelSize() + "mm");
        } else if (templateJSON.has("labelWidth")) {
            // get throws JSONException when labelHeight or labelVersion is missing, which aborts
            // bindViews. labelVersion must hold an integer, or parseInt throws.
            String w = templateJSON.get("labelWidth").toString();
            String h = templateJSON.get("labelHeight").toString();
                mDragView.labelVersion = Integer.parseInt(templateJSON.get("labelVersion").toString());
            // The background is skipped when the key is absent, JSON null or an empty string.
            if(!templateJSON.isNull("backgroundPicture")&&!"".equals(templateJSON.get("backgroundPicture")))
                mDragView.setBackground(AdjustPicture.byteToDrawable(templateJSON.get("backgroundPicture").toString()));
            if (!w.isEmpty() && !h.isEmpty())
                tscSettings.setLabelSize(w + "*" + h);
            updateLabelView(Integer.parseInt(tscSettings.getLabelSize().split("[*]")[0]), Integer.parseInt(tscSettings.getLabelSize().split("[*]")[1]));//初始化标签板布局
            textView.setText(getResources().getString(R.string.labelsize) + tscSettings.getLabelSize() + "mm");
        } else {
            // With no template the user must pick a size. Touching outside does not close the
            // dialog.
            final LabelSizeInputDialog.Builder builder = new LabelSizeInputDialog.Builder(this, R.style.input_dialog_style);
            builder.setCanceledOnTouchOutside(false).setonlick(new LabelSizeInputDialog.OnDialogButtonClickListener2() {
                @Override
                public void onDialogButtonClick2() {
                    // This button keeps the current size, the TscSettings default, and lays the
                    // board out with it.
                    int labelWidth = Integer.parseInt(tscSettings.getLabelSize().split("[*]")[0]);
                    int labelHeight = Integer.parseInt(tscSettings.getLabelSize().split("[*]")[1]);
                    updateLabelView(labelWidth, labelHeight);//初始化标签板布局
                    textView.setText(getResources().getString(R.string.labelsize) + tscSettings.getLabelSize() + "mm");
                    builder.dismiss();


                }
            })
                    .setOnDialogButtonClickListener(new LabelSizeInputDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(String w, String h) {
                            // The size entered in the dialog is applied only when both fields are
                            // non-empty. Otherwise the previous size is used.
                            if (!w.isEmpty() && !h.isEmpty())
                                tscSettings.setLabelSize(w + "*" + h);
                            //设置拖拽控件布局
                            int labelWidth = Integer.parseInt(tscSettings.getLabelSize().split("[*]")[0]);
                            int labelHeight = Integer.parseInt(tscSettings.getLabelSize().split("[*]")[1]);
                            updateLabelView(labelWidth, labelHeight);//初始化标签板布局
                            textView.setText(getResources().getString(R.string.labelsize) + tscSettings.getLabelSize() + "mm");
                            builder.dismiss();//关闭对话框
                        }
                    })
                    .show();
        }
    }

    public void setBackground() {
        // Arms the flag before the permission request so that onActivityResult knows the picked
        // image is a background.
        setBackground = true;
        GetGrant();
    }

    /**
     * 作用：实现保存和获取当前标签板图片高质量快照的方法
     */
    public Bitmap getScreenShot() {
        // The board is turned white and the selected item's highlight is hidden, so the snapshot
        // shows only label content; both are then restored. runOnUiThread runs the task at once
        // only when called on the UI thread. From another thread it is posted, and the returned
        // field may still hold the previous shot or null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = mDragView.getBackground();
                mDragView.setBackgroundColor(Color.rgb(255, 255, 255));
                // A selected index outside the move list is ignored, so no highlight is touched.
                if (mDragView.getSelectedID() >= 0 && mDragView.getSelectedID() < mDragView.GetMoveList().size())
                    mDragView.GetMoveList().get(mDragView.getSelectedID()).setBackground(false);
                mDragViewShot = ScreenShot.getInstance().takeScreenShotOfView(mDragView);
                if (mDragView.getSelectedID() >= 0 && mDragView.getSelectedID() < mDragView.GetMoveList().size())
                    mDragView.GetMoveList().get(mDragView.getSelectedID()).setBackground(true);
                mDragView.setBackground(drawable);
            }
        });
        return mDragViewShot;
    }

    /**
     * Hides the selected item's highlight on the UI thread without changing the selection index.
     */
    public void cancelSelectedView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDragView.getSelectedID() >= 0 && mDragView.getSelectedID() < mDragView.GetMoveList().size())
                    mDragView.GetMoveList().get(mDragView.getSelectedID()).setBackground(false);
            }
        });
    }

    public void GetGrant() {

        // The request goes through MyPermission. Only on grant is the picker opened, with code 101
        // or 102 depending on the platform level, and these codes are matched again in
        // onActivityResult.
        requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                getString(R.string.File_Permission), new MyPermission.RequestPermissionCallBack() {
                    @Override
                    public void granted() {
                        //跳转到系统相册界面
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        // 19 对应4.4
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            startActivityForResult(intent, 101);
                        } else {
                            startActivityForResult(intent, 102);
                        }
                    }

                    @Override
                    public void denied() {
                        Toast.makeText(LabelPrintActivity.this, "相册权限获取失败", Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * 作用：获取系统相册的图片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //版本适配
        bitmap = null;
        // Code 101 returns a content URI, which PictureHelper.getPath turns into a file path for
        // decoding.
        if (requestCode == 101 && resultCode == RESULT_OK && intent != null) {
            Uri selectedImage = intent.getData();
            String picPath = PictureHelper.getPath(getApplicationContext(), selectedImage);
            bitmap = BitmapFactory.decodeFile(picPath);
        } else if (requestCode == 102 && resultCode == RESULT_OK && intent != null) {
            Uri uri = intent.getData();
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
            c.moveToFirst();
            int columnIndex = c.getColumnIndex(filePathColumns[0]);
            String imagePath = c.getString(columnIndex);
            c.close();
            bitmap = BitmapFactory.decodeFile(imagePath);
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            if (intent != null) {
                if (intent.hasExtra("data")) {
                    bitmap = intent.getParcelableExtra("data");
                }
            } else {
                //调用sdk压缩照片
                BitmapFactory.Options options = new BitmapFactory.Options(); //设置可缩放
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(uri.getPath(), options); // 只是检测图片,
                int bitmap_width = options.outWidth;
                int bitmap_height = options.outHeight;
                // The sample size is the smaller of the two sides divided by 100. For example,
                // 1000x800 gives min(10, 8) = 8, so the decoder reads about one pixel in eight per
                // side. Values of 0 or 1 decode at full size.
                int scale = Math.min(bitmap_width / 100, bitmap_height / 100);
                options.inJustDecodeBounds = false; // 图片在内存中有 , 可以正式加载了
                options.inSampleSize = scale;
                bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
            }
        }
        // A null bitmap, from a cancel or a failed decode, changes nothing, and the setBackground
        // flag stays set.
        if (bitmap != null) {
            if (setBackground) {
                mDragView.setBackground(new BitmapDrawable(getResources(), bitmap));
                setBackground = false;
            } else {
                Log.e(TAG, "onActivityResult: 问题在这");
                int[] wh = ScreenUnitTools.measureView(mDragView);
                // A new item is sized against a third of the board's measured height. With a 900
                // px board, num is 300. A 600 px wide image gets factor 300/600 = 0.5. A 150 px
                // wide one gets 150/300 = 0.5.
                int num = wh[1] / 3;
                if (bitmap.getWidth() > num) {
                    bitmap = AdjustPicture.scaleBitmap(bitmap, num / (bitmap.getWidth() * 1f));
                } else {
                    bitmap = AdjustPicture.scaleBitmap(bitmap, bitmap.getWidth() / (num * 1f));
                }
                // The item is placed at the board's top-left corner with the scaled bitmap's pixel
                // size.
                mDragView.addDragView(R.layout.my_self_view, 0, 0, bitmap.getWidth(), bitmap.getHeight(), false, true, 3, false);
            }
        }
    }

    /**
     * The board's parent layout, found in bindViews. updateLabelView needs it, so it must not run
     * before bindViews.
     */
    private LinearLayout labelContainer;

    /**
     * Takes the label size in millimetres and stores it on the board before converting it to
     * pixels.
     */
    public void updateLabelView(float w, float h) {
        mDragView.labelWidth = (int) w;
        mDragView.labelHeight = (int) h;
        int[] wh = new int[2];
        wh[0] = ScreenUnitTools.getScreenWidthPX(this);
        wh[1] = ScreenUnitTools.getScreenHeightPX(this);
        w = ScreenUnitTools.mmTopx(this, w);
        h = ScreenUnitTools.mmTopx(this, h);
        // The usable area is the screen width minus 20 dp and the screen height minus 400 dp.
        int maxWidth = wh[0] - ScreenUnitTools.dp2px(this, 20);
        int maxHeight = wh[1] - ScreenUnitTools.dp2px(this, 400);
        // 按比例缩放标签板，使其不超出可用区域
        while (true) {
            // The longer side is set to its maximum and the other side is scaled to match, which
            // also enlarges small labels. If the other side then overflows, it is capped instead.
            // For example, 600x400 px with a 1060x1000 area gives w=1060 and h≈706.7, and the loop
            // ends after one pass.
            if (w >= h) {
                h = (maxWidth / w) * h;
                w = maxWidth;
                if (h > maxHeight) {
                    w = (maxHeight / h) * w;
                    h = maxHeight;
                }
            } else {
                w = (maxHeight / h) * w;
                h = maxHeight;
                if (w > maxWidth) {
                    h = (maxWidth / w) * h;
                    w = maxWidth;
                }
            }
            if (w <= maxWidth && h <= maxHeight) break;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) w, (int) h);
        // The 10 px margins are applied on top of the computed size.
        params.setMargins(10, 10, 10, 10);
        labelContainer.updateViewLayout(mDragView, params);
        // Millimetres per pixel of the laid-out board. For example, a 60 mm label on a board
        // measured 1060 px wide gives about 0.0566.
        mDragView.ratioPxToMm = mDragView.labelWidth / ((float) ScreenUnitTools.measureView(mDragView)[0]);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // With auto-save on, LabelControllerFragment gets the back press. Either way this
            // branch ends by returning true, so the key never reaches the default handling.
            if (LabelSetFragment.labelSettings.isAutoSaveTemp()) {
                List<Fragment> fraLis = getSupportFragmentManager().getFragments();
                for (Fragment fra : fraLis) {
                    if (fra instanceof LabelControllerFragment) {
                        if (((LabelControllerFragment) fra).onBackPressed())
                            return true;
                    }
                }
            } else {
                // Without auto-save, a three-button dialog asks first. OK runs the controller
                // fragment's back handling, Cancel does nothing, and the other button closes the
                // screen.
                MessageDialog.show(this, getResources().getString(R.string.labelDialogTitle), getResources().getString(R.string.labelMessage),
                        getResources().getString(R.string.labelOkBtn), getResources().getString(R.string.labelOtherBtn), getResources().getString(R.string.labelCancelBtn))
                        .setButtonOrientation(LinearLayout.HORIZONTAL).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        List<Fragment> fraLis = getSupportFragmentManager().getFragments();
                        for (Fragment fra : fraLis) {
                            if (fra instanceof LabelControllerFragment) {
                                if (((LabelControllerFragment) fra).onBackPressed())
                                    break;
                            }
                        }
                        return false;
                    }
                }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        return false;
                    }
                }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        LabelPrintActivity.this.finish();
                        return false;
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
