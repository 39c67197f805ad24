/*
 * Toolbar fragment for a label editor that works on the DragView with id main inside its host
 * activity. Its buttons add barcode, QR code, text, line, rectangle, date and PDF-page elements,
 * open device, background and form screens, and delete the current element. Saving snapshots the
 * view and writes its JSON either to a local file with a Realm record or to a cloud path with an
 * optional server table row. The host must be a LabelPrintActivity, and onCreateView must run
 * before any button works, because it binds the views and fields the listeners use.
 */
package com.melvivia.printer.views.LabelPrint;

import adapter.AsyncDataLoader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.kongzue.dialog.v3.CustomDialog;
import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.InputDialog;
import com.melvivia.printer.views.CustomController.TabMenuView;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.FileAbout.RealmHelper;
import com.melvivia.printer.views.FileAbout.ScreenUnitTools;
import com.melvivia.printer.views.FileAbout.networkInfoUtil;
import com.melvivia.printer.views.Http.HttpPost;
import com.melvivia.printer.views.LabelPrint.tsc.TscSettingActivity;
import com.melvivia.printer.views.ThermalPrint.ItemPdfPdfactivity;
import com.melvivia.printer.views.oss.app.Config;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

//标签页(下编辑版)
public class LabelControllerFragment extends Fragment {
    private TabMenuView btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,line_btn,ract_btn,date_btn,form_btn;
    /**
     * The editing surface. It belongs to the activity, not this fragment's layout, so every
     * element add, measure, draw and save goes through the activity's view tree.
     */
    private DragView mDragView;

    /**
     * Cloud uploader. It is built only when a network is seen in onViewCreated, so it may be null;
     * each save path builds it on demand before uploading.
     */
    private LabelOperation labelOperation;
    private RealmHelper mRealmHelper;

    private String content = "";
    /**
     * Static bitmap shared with other classes. The barcode, QR and PDF actions assign it just
     * before calling addDragView.
     */
    protected static Bitmap bitmap;
    public static Gson gson = new Gson();
    /**
     * Static, so it is shared by every instance. onCreateView overwrites each entry with the local
     * template folder, which is later appended to Config.RootFilePath for local saves.
     */
    public static String[] filePath = {"/template"};
    public final String yunfilePath1 = "/template";
    /**
     * Cloud folder prefix, first built from the user name at construction. onCreateView rebuilds
     * it when a user is logged in and the save location is 1 or 2.
     */
    public final String[] yunfilePath = new String[]{Config.USERNAME+yunfilePath1};
    public final String filePath1 = "/template";

    private List<HashMap<String, String>> template = new ArrayList<HashMap<String, String>>();
    /**
     * Returned by onBackPressed and checked before the automatic save. Nothing in this class sets
     * it to false.
     */
    private boolean isHandleBack = true;//是否可以销毁本页面，默认可以
    private ArrayList<Bitmap> bitmapArrayList;
    /**
     * Index of the shown PDF page and the page count. Both stay -1 until onActivityResult loads a
     * PDF, then become 0 and the number of rendered pages.
     */
    private int currentCount =-1;
    private int pageCount = -1;
    /**
     * Path of the last PDF returned by the form picker.
     */
    private String path =null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, so the fragment framework attaches it
        // after this method returns.
        View view  = inflater.inflate(R.layout.fragment_label_controller,container,false);
        // Called by hand so that the buttons and mDragView are bound before addListeners runs
        // below.
        onViewCreated(view,savedInstanceState);
        // Every entry is reset on each view creation, whatever value an earlier instance left.
        for(int i=0;i<filePath.length;i++) {
            filePath[i] = "/melvivia/local/template";
        }
        // Cloud paths are only chosen for a logged-in user. Otherwise yunfilePath keeps its
        // construction-time value, and saves go to the local branch anyway because they also check
        // USERNAME.
        if(Config.USERNAME!=null) {
            // Location 1 is the user's own folder, giving user name plus "/template". Location 2
            // is the shared system folder.
            if (LabelSetFragment.labelSettings.getSavedLocation() == 1) {
                for (int i = 0; i < yunfilePath.length; i++) {
                    yunfilePath[i] = Config.USERNAME + yunfilePath1;
                }
            } else if (LabelSetFragment.labelSettings.getSavedLocation() == 2) {
                // Language 0 picks the base system folder. Any other value picks the English
                // subfolder, for example "system/english/template".
                if(LabelSetFragment.labelSettings.getLanguage()==0) {
                    for (int i = 0; i < yunfilePath.length; i++) {
                        yunfilePath[i] = "system" + yunfilePath1;
                    }
                }
                else{
                    for (int i = 0; i < yunfilePath.length; i++) {
                        yunfilePath[i] = "system/english" + yunfilePath1;
                    }
                }
            }
        }
        // Listeners are attached last, because every handler reads the views and paths set above.
        addListeners();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        btn1 = view.findViewById(R.id.btn1);
        btn2 = view.findViewById(R.id.btn2);
        btn3 = view.findViewById(R.id.btn3);
        btn4 = view.findViewById(R.id.btn4);
        btn5 = view.findViewById(R.id.btn5);
        btn6 = view.findViewById(R.id.btn6);
        btn7 = view.findViewById(R.id.btn7);
        btn8 = view.findViewById(R.id.btn8);
        line_btn = view.findViewById(R.id.line_btn);
        ract_btn = view.findViewById(R.id.ract_btn);
        date_btn = view.findViewById(R.id.date_btn);
        form_btn = view.findViewById(R.id.form_btn);
        // mDragView is looked up in the activity, not in the fragment view. requireNonNull throws
        // if the fragment is not attached.
        mDragView = Objects.requireNonNull(getActivity()).findViewById(R.id.main);
        try {
            // The LabelOperation constructor can throw InterruptedException. When that happens, or
            // when offline, labelOperation stays null until a save creates it.
            if(networkInfoUtil.isNetworkConnected(getContext()))
                labelOperation = new LabelOperation(Objects.requireNonNull(getActivity()).getApplicationContext(),getActivity());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers one click handler per button. Element buttons add a view at the DragView's last
     * position (lastX, lastY) and pass an element type code: 0 barcode, 1 QR, 2 text, 4 line, 5
     * rectangle, 6 date. Code 3 is used for the PDF image.
     */
    public void addListeners(){
        //条形码按钮
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The barcode's size comes from the surface's measured width. For a width of 1000,
                // the bitmap and the element bounds are 200 wide and 66 high, because 1000/15
                // truncates to 66. The same sizes are measured again for the bounds, so the two
                // stay in step.
                mDragView.inputText="12345678";
                bitmap = EncodingHandler.creatBarcode(getContext(),"12345678", ScreenUnitTools.measureView(mDragView)[0]/5,ScreenUnitTools.measureView(mDragView)[0]/15,false);
                mDragView.addDragView(R.layout.my_self_view,mDragView.lastX, mDragView.lastY,
                        mDragView.lastX+ScreenUnitTools.measureView(mDragView)[0]/5, mDragView.lastY+ScreenUnitTools.measureView(mDragView)[0]/15,
                        false,true,0,false);
            }
        });
        //二维码按钮
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDragView.inputText="12345678";
                // The QR side is one third of the surface's measured height, for example 300 for a
                // height of 900. The element bounds then take the bitmap's own width and height.
                bitmap = EncodingHandler.createQRCode("12345678",ScreenUnitTools.measureView(mDragView)[1]/3);
                mDragView.addDragView(R.layout.my_self_view,mDragView.lastX, mDragView.lastY,
                        mDragView.lastX+bitmap.getWidth(), mDragView.lastY+bitmap.getHeight(),
                        false,true,1,false);
            }
        });
        //文本按钮
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text elements start with the localized placeholder string in a fixed 350 by 350
                // box. No bitmap is produced here.
                mDragView.inputText= getResources().getString(R.string.plsInputCont);
                mDragView.addDragView(R.layout.my_self_view,mDragView.lastX, mDragView.lastY,
                        mDragView.lastX+350, mDragView.lastY+350,
                        false,true,2,false);
            }
        });
        //图片按钮
        btn4.setOnClickListener(new View.OnClickListener() {
            // Image insertion is handed to the host's GetGrant. The cast fails with
            // ClassCastException if the host is not LabelPrintActivity.
            @Override
            public void onClick(View v) {
                ((LabelPrintActivity)Objects.requireNonNull(getActivity())).GetGrant();
            }
        });
        //线条按钮
        line_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A line is a 350 by 5 element. A rectangle below uses 350 by 150. Both are drawn
                // from the last position.
                mDragView.addDragView(R.layout.my_self_view,mDragView.lastX, mDragView.lastY,
                        mDragView.lastX+350, mDragView.lastY+5,
                        false,true,4,false);
            }
        });
        //矩形按钮
        ract_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDragView.addDragView(R.layout.my_self_view,mDragView.lastX, mDragView.lastY,
                        mDragView.lastX+350, mDragView.lastY+150,
                        false,true,5,false);
            }
        });
        //日期按钮
        date_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pattern gives year, month and day, each followed by its Chinese unit
                // character, then 24-hour time with seconds. The text is fixed at the moment of
                // the click and is not updated later.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                Date date=new Date(System.currentTimeMillis());
                mDragView.inputText=sdf.format(date);
                mDragView.addDragView(R.layout.my_self_view,mDragView.lastX, mDragView.lastY,
                        mDragView.lastX+350, mDragView.lastY+350,
                        false,true,6,false);
            }
        });
        //打印设置(表单按钮)
        form_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the PDF picker with request code 1. onActivityResult handles the returned
                // path, though it does not check the request code.
                Intent intent = new Intent(getActivity(),ItemPdfPdfactivity.class);
                intent.putExtra("fileType","pdf");
                startActivityForResult(intent, 1);
            }
        });
        //打印设置(设备设置按钮)
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TscSettingActivity.class));
            }
        });
        //打印设置(背景设置按钮)
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LabelPrintActivity)Objects.requireNonNull(getActivity())).setBackground();
            }
        });
        //打印设置(删除控件按钮)
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is done by deleteView on the DragView. Which element it removes is
                // decided inside DragView.
                mDragView.GetMoveList().size();
                mDragView.deleteView();
            }
        });
        //保存按钮
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查权限
                checkPermission();
                // checkPermission only starts the system request, which runs asynchronously, so
                // this dialog opens at once whether or not access is granted. The cast requires an
                // AppCompatActivity host.
                CustomDialog.build(((AppCompatActivity)getActivity()), R.layout.layout_custom_dialog, new CustomDialog.OnBindView() {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {
                        LinearLayout layout = v.findViewById(R.id.label_group_select);
                        Spinner group = v.findViewById(R.id.label_group_spinner);
                        TextView bt1 = v.findViewById(R.id.input_cancle);
                        TextView bt2 = v.findViewById(R.id.input_confirm);
                        EditText editText = v.findViewById(R.id.input_dialog_et);
                        // The group spinner is shown only to a logged-in user of type 0 saving to
                        // the system location. When labelGroups is null, the spinner has no
                        // adapter, and getSelectedItem in the confirm handler would return null.
                        if(Config.USERNAME!=null&&Config.USERTYPE==0&&LabelSetFragment.labelSettings.getSavedLocation() == 2) {
                            layout.setVisibility(View.VISIBLE);
                            if(LTempSystem.labelGroups!=null) {
                                ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getContext(), R.layout.spinner_custom_style, LTempSystem.labelGroups);
                                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                group.setAdapter(adapter1);
                                group.setSelection(LTempSystem.currentGroup, true);
                            }
                        } else{
                            layout.setVisibility(View.GONE);
                        }

                        String labelFileName = null,labelname = null;
                        // The name is prefilled from the first row of the activity's template list
                        // if there is one. Otherwise it comes from templateJSON, which may also
                        // supply the existing file name that lets a save overwrite it.
                        if(LabelPrintActivity.template!=null&&LabelPrintActivity.template.size()>0) {
                            labelname = LabelPrintActivity.template.get(0).get("LabelName");
                            editText.setText(labelname);
                        }else if(LabelPrintActivity.templateJSON!=null&&LabelPrintActivity.templateJSON.has("labelName")){
                            try {
                                labelname = LabelPrintActivity.templateJSON.get("labelName").toString();
                                editText.setText(labelname);
                                if(LabelPrintActivity.templateJSON.has("filename"))
                                    labelFileName =  LabelPrintActivity.templateJSON.get("filename").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            editText.setText(labelname);
                        }
                        // Copied into final locals so the inner click listener can capture them.
                        String finalLabelFileName = labelFileName;
                        String finalLabelname = labelname;
                        bt2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    ((LabelPrintActivity)Objects.requireNonNull(getActivity())).cancelSelectedView();
                                    String inputText= editText.getText().toString();
                                    mDragView.labelName= inputText;
                                    // The label size is a string such as "40*30". "[*]" is a regex
                                    // for a literal asterisk, giving width 40 and height 30. Bad
                                    // input throws, and the catch shows the save-failed toast.
                                    mDragView.labelWidth = Integer.parseInt(LabelPrintActivity.tscSettings.getLabelSize().split("[*]")[0]);
                                    mDragView.labelHeight = Integer.parseInt(LabelPrintActivity.tscSettings.getLabelSize().split("[*]")[1]);
                                    // Both MeasureSpecs are 0, meaning UNSPECIFIED, so the view
                                    // reports its own desired size. Those measured dimensions
                                    // drive the background byte conversion and the snapshot below.
                                    mDragView.measure(0, 0);
                                    mDragView.backgroundPicture = AdjustPicture.drawableToByte(mDragView.getBackground(),
                                            mDragView.getMeasuredWidth(), mDragView.getMeasuredHeight());
                                    //截图保存
                                    Bitmap bitmap = Bitmap.createBitmap(mDragView.getMeasuredWidth(),mDragView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bitmap);
                                    // Draws the whole surface into an ARGB_8888 bitmap, 4 bytes
                                    // per pixel, so 800 by 600 uses about 1.9 MB. The result is
                                    // encoded as a string thumbnail stored on the view before
                                    // getJSONString.
                                    mDragView.draw(canvas);
                                    mDragView.thumbnail = AdjustPicture.convertIconToString(bitmap);
                                    ((LabelPrintActivity)Objects.requireNonNull(getActivity())).cancelSelectedView();
                                    // A new save gets a random file name. At location 2 it is
                                    // prefixed with the chosen group, for example group "A" giving
                                    // "A/<random>".
                                    String fileName = ReadWriteFile.getRandomFileName();
                                    String path = fileName;
                                    if(LabelSetFragment.labelSettings.getSavedLocation()==2) {
                                        path = group.getSelectedItem().toString()+"/"+fileName;
                                    }
                                    mDragView.filename = fileName;
                                    // The existing file name is reused only when templateJSON gave
                                    // one and the typed name still equals the loaded name.
                                    // Renaming therefore produces a new file and leaves the old
                                    // one.
                                    if(finalLabelFileName!=null&&inputText.equals(finalLabelname)) {//进入编辑页面后未修改名字则不修改文件
                                        path = finalLabelFileName;
                                        if(LabelSetFragment.labelSettings.getSavedLocation()==2) {
                                            path = group.getSelectedItem().toString()+"/"+finalLabelFileName;
                                        }
                                        mDragView.filename = finalLabelFileName;
                                    }
                                    // Under the same unchanged-name rule, a logged-in user's
                                    // cached copy of the loaded label is dropped from memory and
                                    // disk, so a later load fetches the rewritten file.
                                    if(Config.USERNAME!=null&&LabelPrintActivity.labelFilePath!=null&&inputText.equals(finalLabelname)){//更换了新标签或者未更换名称重写标签
                                        AsyncDataLoader asyncDataLoader1 = new AsyncDataLoader(getContext());
                                        asyncDataLoader1.delFromMemDisk(LabelPrintActivity.labelFilePath);
                                    }
                                    // Local branch: the label JSON is written under RootFilePath
                                    // plus the local template folder, then a Realm record links
                                    // filename and labelName. Both values were set on mDragView
                                    // above.
                                    if(Config.USERNAME==null||LabelSetFragment.labelSettings.getSavedLocation()==0) {//未登录用户本地逻辑
                                        ReadWriteFile.saveStringToFile(Config.RootFilePath + filePath[0], path, mDragView.getJSONString());
                                        addToRealm();
                                    }
                                    else{//登录用户
                                        // Offline logged-in users get only a toast. Nothing is
                                        // saved, and the dialog is still dismissed below.
                                        if(networkInfoUtil.isNetworkConnected(getContext())) {
                                            if(labelOperation==null)
                                                labelOperation = new LabelOperation(Objects.requireNonNull(getActivity()).getApplicationContext(),getActivity());
                                            labelOperation.uploadString(yunfilePath[0]+"/"+path, mDragView.getJSONString());
                                            // At the system location the upload alone is the save.
                                            // Other cloud saves also register the full cloud path
                                            // and name through addToTable.
                                            if(LabelSetFragment.labelSettings.getSavedLocation()!=2)
                                                addToTable(yunfilePath[0]+"/"+path, mDragView.labelName);
                                        }
                                        else
                                            Toast.makeText(getContext(),getResources().getString(R.string.checkNet),Toast.LENGTH_SHORT).show();
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), R.string.label_save_failed, Toast.LENGTH_SHORT).show();
                                }
                                // Runs after success and failure alike, so a failed save closes
                                // the dialog after its toast.
                                dialog.doDismiss();
                            }
                        });
                        bt1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.doDismiss();
                            }
                        });

                    }
                }).setAlign(CustomDialog.ALIGN.DEFAULT)
                        .setCancelable(true)
                        .show();
            }
        });
    }
    //检查权限
    public void checkPermission() {
        // The request is made only when write access is denied and no rationale is due.
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user chose not to be asked again. Read and write are requested together under
        // request code 1024.
        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED&&!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1024);
        }
    }

    /**
     * Opens a RealmHelper, adds one labelFile built from the DragView's current filename and
     * labelName, then closes the helper. It must run after those fields are set by a save.
     */
    public void addToRealm(){
        mRealmHelper = new RealmHelper(getContext());
        labelFile labelfile = new labelFile();
        labelfile.setFileName(mDragView.filename);
        labelfile.setLabelName(mDragView.labelName);
        mRealmHelper.addlabelFile(labelfile);
        mRealmHelper.close();
    }

    //向数据库添加数据
    public void addToTable(String path,String labelname){
        // Builds the request body: user name, full cloud path, label name, and operation "0". A
        // JSONException here is only printed, and the request is still sent.
        JSONObject tempAdd = new JSONObject();
        try {
            tempAdd.put("username", Config.USERNAME);
            tempAdd.put("labelUrl",path);
            tempAdd.put("labelName", labelname);
            tempAdd.put("operation", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            HttpPost httpPost = new HttpPost();
            // Blocking POST to the label-table script on Config.SERVER. Each listed exception is
            // only printed, so a failure never reaches the caller's save-failed toast.
            httpPost.addToTable(Config.SERVER + "/PrinterServer/addToLabelTable.php", tempAdd).get("code").toString().equals("OK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a two-button input dialog where both buttons only dismiss it. The return value is
     * whatever getInputString holds right after show(), because the call returns before any click.
     */
    public String GetInput(){
        InputDialog.Builder builder = new InputDialog.Builder(getContext(), R.style.input_dialog_style);
        builder.setCanceledOnTouchOutside(false)
                .setonlick(new InputDialog.OnDialogButtonClickListener2() {
                    @Override
                    public void onDialogButtonClick2() {
                        builder.dismiss();
                    }
                })
                .setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(String buttonString) {
                        builder.dismiss();
                    }
                })
                .show();
        return builder.getInputString();
    }

    /**
     * Save used on back press. With no known label name, it prompts for one and finishes the
     * activity once the save succeeds. With a known name, it saves at once under that name and
     * finishes the activity.
     */
    public void saveLabel(){
        String labelname = null,labelFileName = null;
        // Name lookup is the same as the save button's: template list first, then templateJSON
        // with its optional filename.
        if(LabelPrintActivity.template!=null&&LabelPrintActivity.template.size()>0)
            labelname = LabelPrintActivity.template.get(0).get("LabelName");
        else if(LabelPrintActivity.templateJSON!=null&&LabelPrintActivity.templateJSON.has("labelName")){
            try {
                labelname = LabelPrintActivity.templateJSON.get("labelName").toString();
                if(LabelPrintActivity.templateJSON.has("filename"))
                    labelFileName =  LabelPrintActivity.templateJSON.get("filename").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(labelname==null) {
            String finalLabelFileName = labelFileName;
            // This branch runs only when labelname is null, so finalLabelname is null.
            // inputText.equals(null) is false, so the reuse and cache-delete steps below never
            // apply here, and each prompted save gets a new random file.
            String finalLabelname = labelname;
            CustomDialog.build(((AppCompatActivity) getActivity()), R.layout.layout_custom_dialog, new CustomDialog.OnBindView() {
                @Override
                public void onBind(CustomDialog dialog, View v) {
                    LinearLayout layout = v.findViewById(R.id.label_group_select);
                    Spinner group = v.findViewById(R.id.label_group_spinner);
                    TextView bt1 = v.findViewById(R.id.input_cancle);
                    TextView bt2 = v.findViewById(R.id.input_confirm);
                    EditText editText = v.findViewById(R.id.input_dialog_et);
                    // Group spinner visibility follows the same user, type and location rule as
                    // the save button.
                    if (Config.USERNAME != null && Config.USERTYPE == 0&&LabelSetFragment.labelSettings.getSavedLocation() == 2) {
                        layout.setVisibility(View.VISIBLE);
                        if(LTempSystem.labelGroups!=null) {
                            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getContext(), R.layout.spinner_custom_style, LTempSystem.labelGroups);
                            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            group.setAdapter(adapter1);
                            group.setSelection(LTempSystem.currentGroup, true);
                        }
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                    bt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ((LabelPrintActivity) Objects.requireNonNull(getActivity())).cancelSelectedView();
                                // From here the confirm handler follows the same snapshot, path
                                // and upload steps as the save button's dialog.
                                String inputText = editText.getText().toString();
                                mDragView.labelName = inputText;
                                mDragView.labelWidth = Integer.parseInt(LabelPrintActivity.tscSettings.getLabelSize().split("[*]")[0]);
                                mDragView.labelHeight = Integer.parseInt(LabelPrintActivity.tscSettings.getLabelSize().split("[*]")[1]);
                                mDragView.measure(0, 0);
                                mDragView.backgroundPicture = AdjustPicture.drawableToByte(mDragView.getBackground(),
                                        mDragView.getMeasuredWidth(), mDragView.getMeasuredHeight());
                                //截图保存
                                Bitmap bitmap = Bitmap.createBitmap(mDragView.getMeasuredWidth(), mDragView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                mDragView.draw(canvas);
                                mDragView.thumbnail = AdjustPicture.convertIconToString(bitmap);
                                ((LabelPrintActivity) Objects.requireNonNull(getActivity())).cancelSelectedView();
                                String fileName = ReadWriteFile.getRandomFileName();
                                String path = fileName;
                                if (LabelSetFragment.labelSettings.getSavedLocation() == 2) {
                                    path = group.getSelectedItem().toString() + "/" + fileName;
                                }
                                mDragView.filename = fileName;
                                // Cannot be true in this branch, because finalLabelname is null.
                                if (finalLabelFileName != null && inputText.equals(finalLabelname)) {//进入编辑页面后未修改名字则不修改文件
                                    path = finalLabelFileName;
                                    if (LabelSetFragment.labelSettings.getSavedLocation() == 2) {
                                        path = group.getSelectedItem().toString() + "/" + finalLabelFileName;
                                    }
                                    mDragView.filename = finalLabelFileName;
                                }
                                // Also false here, for the same null-name reason.
                                if (Config.USERNAME != null && LabelPrintActivity.labelFilePath != null && inputText.equals(finalLabelname)) {//更换了新标签或者未更换名称重写标签
                                    AsyncDataLoader asyncDataLoader1 = new AsyncDataLoader(getContext());
                                    asyncDataLoader1.delFromMemDisk(LabelPrintActivity.labelFilePath);
                                }
                                if (Config.USERNAME == null || LabelSetFragment.labelSettings.getSavedLocation() == 0) {//未登录用户本地逻辑
                                    ReadWriteFile.saveStringToFile(Config.RootFilePath + filePath[0], path,
                                            mDragView.getJSONString());
                                    addToRealm();
                                } else {//登录用户
                                    if (networkInfoUtil.isNetworkConnected(getContext())) {
                                        if (labelOperation == null)
                                            labelOperation = new LabelOperation(Objects.requireNonNull(getActivity()).getApplicationContext(),getActivity());
                                        labelOperation.uploadString(yunfilePath[0]+"/" + path,
                                                mDragView.getJSONString());
                                        if (LabelSetFragment.labelSettings.getSavedLocation() != 2)
                                            addToTable(yunfilePath[0]+"/" + path, mDragView.labelName);
                                    } else
                                        Toast.makeText(getContext(), getResources().getString(R.string.checkNet), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // On failure the handler returns early, so the dialog stays open
                                // and the user can retry or cancel.
                                e.printStackTrace();
                                Toast.makeText(getContext(), R.string.label_save_failed, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            dialog.doDismiss();
                            // Reached only after a successful try block. The activity is closed
                            // after the dialog is dismissed.
                            Objects.requireNonNull(getActivity()).finish();

                        }
                    });
                    bt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.doDismiss();
                        }
                    });

                }
            }).setAlign(CustomDialog.ALIGN.DEFAULT)
                    .setCancelable(true)
                    .show();
        }else{
            // Known-name path: there is no dialog, and the stored name is used as is.
            try{
                ((LabelPrintActivity)Objects.requireNonNull(getActivity())).cancelSelectedView();
                mDragView.labelName= labelname;
                mDragView.labelWidth = Integer.parseInt(LabelPrintActivity.tscSettings.getLabelSize().split("[*]")[0]);
                mDragView.labelHeight = Integer.parseInt(LabelPrintActivity.tscSettings.getLabelSize().split("[*]")[1]);
                mDragView.measure(0, 0);
                mDragView.backgroundPicture = AdjustPicture.drawableToByte(mDragView.getBackground(),
                        mDragView.getMeasuredWidth(), mDragView.getMeasuredHeight());
                //截图保存
                Bitmap bitmap = Bitmap.createBitmap(mDragView.getMeasuredWidth(),mDragView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                mDragView.draw(canvas);
                mDragView.thumbnail = AdjustPicture.convertIconToString(bitmap);
                ((LabelPrintActivity)Objects.requireNonNull(getActivity())).cancelSelectedView();
                String fileName = ReadWriteFile.getRandomFileName();
                String path = fileName;
                if(LabelSetFragment.labelSettings.getSavedLocation()==2) {
                    // Without a spinner, the group comes from LTempSystem's current index. The
                    // array must be non-null and the index in range, or the exception is caught as
                    // a failed save.
                    path = LTempSystem.labelGroups[LTempSystem.currentGroup]+"/"+fileName;
                }
                mDragView.filename = fileName;
                // Unlike the dialog paths, an existing filename is always reused here, because the
                // name cannot have changed.
                if(labelFileName!=null){
                    path = labelFileName;
                    if(LabelSetFragment.labelSettings.getSavedLocation()==2) {
                        path = LTempSystem.labelGroups[LTempSystem.currentGroup]+"/"+labelFileName;
                    }
                    mDragView.filename = labelFileName;
                }
                // Any logged-in save with a known labelFilePath clears that cached entry before
                // writing.
                if(Config.USERNAME!=null&&LabelPrintActivity.labelFilePath!=null){//更换了新标签或者未更换名称重写标签
                    AsyncDataLoader asyncDataLoader1 = new AsyncDataLoader(getContext());
                    asyncDataLoader1.delFromMemDisk(LabelPrintActivity.labelFilePath);
                }
                if(Config.USERNAME==null||LabelSetFragment.labelSettings.getSavedLocation()==0) {//未登录用户本地逻辑
                    ReadWriteFile.saveStringToFile(Config.RootFilePath + filePath[0], path, mDragView.getJSONString());
                    addToRealm();
                }
                else{//登录用户
                    if(networkInfoUtil.isNetworkConnected(getContext())) {
                        if(labelOperation==null)
                            labelOperation = new LabelOperation(Objects.requireNonNull(getActivity()).getApplicationContext(),getActivity());
                        labelOperation.uploadString(yunfilePath[0]+"/"+path, mDragView.getJSONString());
                        if(LabelSetFragment.labelSettings.getSavedLocation()!=2)
                            addToTable(yunfilePath[0]+"/"+path, mDragView.labelName);
                    }
                    else
                        Toast.makeText(getContext(),getResources().getString(R.string.checkNet),Toast.LENGTH_SHORT).show();
                }
                // Runs after a local write or an upload attempt, including the offline toast case.
                // It is skipped only when an exception is thrown.
                getActivity().finish();
            }catch(Exception e){
                e.printStackTrace();
                Toast.makeText(getContext(), R.string.label_save_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Activity中处理返回事件
    public boolean onBackPressed() {
        // The save is started before returning true, so the host can treat the back press as
        // handled while the dialog or finish() completes the exit.
        if(isHandleBack) {
            saveLabel();
        }
        return isHandleBack;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Any RESULT_OK is taken as a PDF pick from the form button. The extra "data_return"
            // holds the file path.
            path = data.getStringExtra("data_return");
            // Every page is rendered to a bitmap in memory, without saving them. The path is
            // passed to File before its null check.
            bitmapArrayList = AdjustPicture.pdfToBitmapNoSave(new File(path), Objects.requireNonNull(getActivity()).getApplicationContext());
            // bitmapArrayList.get(0) needs at least one rendered page. Only the first page is
            // placed, and currentCount marks it.
            if (path != null) {
                pageCount = bitmapArrayList.size();
                currentCount = 0;
                bitmap = bitmapArrayList.get(0);
                if (bitmap != null) {
                    // The target width is the surface's measured width.
                    int padding_width = ScreenUnitTools.measureView(mDragView)[0];
                    // A page wider than the surface is scaled by target/width, so 2000 wide on a
                    // 1000 surface gives factor 0.5 and width 1000.
                    if (bitmap.getWidth() > padding_width) {
                        bitmap = AdjustPicture.scaleBitmap(bitmap, padding_width / (float) bitmap.getWidth());
                    }else{
                        // Otherwise the factor is width/target, so a 500-wide page on a 1000
                        // surface also gets 0.5 and becomes 250 wide.
                        bitmap = AdjustPicture.scaleBitmap(bitmap, bitmap.getWidth()/(float) padding_width);
                    }
                    // The scaled page is stored in the activity's static bitmap as well as this
                    // class's static field before the element is added.
                    LabelPrintActivity.bitmap = bitmap;
                    // The page is placed at the origin with its scaled size and type code 3. It is
                    // the only add here whose first boolean argument is true.
                    mDragView.addDragView(R.layout.my_self_view,0, 0,
                            bitmap.getWidth(), bitmap.getHeight(),
                            true,true,3,false);
                }
            }
        }
        // Passed on to the superclass for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
