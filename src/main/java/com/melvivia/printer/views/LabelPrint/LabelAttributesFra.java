/*
 * Drives the attribute panels of a label editor: it fills a shared drag canvas from a saved
 * template, lets the user adjust the selected element, and sends the finished canvas to a label
 * printer. On first start the template is read from static fields of LabelPrintActivity, and each
 * entry becomes a canvas element through mDragView.addDragView. Each panel handler reads the
 * element at mDragView.getSelectedID() from the canvas's move list, changes it, and writes the new
 * value into a readout TextView, usually converted from pixels to millimetres. Printing takes a
 * screenshot of the activity, scales it to eight pixels per millimetre of label, and queues TSC
 * label commands through the application's binder.
 */
package com.melvivia.printer.views.LabelPrint;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import application.MyApplication;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.ButtonBgUi;
import com.melvivia.printer.views.CustomController.InputDialog;
import com.melvivia.printer.views.CustomController.TabMenuLayout;
import com.melvivia.printer.views.CustomController.TopBar;
import com.melvivia.printer.views.CustomController.switchbutton.SwitchButton;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ScreenUnitTools;
import com.melvivia.printer.views.MainInterface.MainActivity;
import com.melvivia.printer.views.MainInterface.PortSelectFra;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

/**
 * Fragment that holds the attribute panels. Most of the views it touches, such as the top bar, the
 * canvas, the tab bar and the copy-count field, are looked up in the host activity rather than in
 * its own layout. It therefore only works inside an activity whose layout has those ids, and the
 * cast in print requires that activity to be a LabelPrintActivity.
 */
public class LabelAttributesFra extends Fragment  {

    /**
     * Log tag used by print and by its data callback.
     */
    private String TAG = "print";
    private TopBar mTopBar;
    /**
     * Container of the per-type attribute panels. The tab listener treats child index i as the
     * panel for elements whose type is i: it hides every child, then shows only that one. The
     * field is static, so it refers to the panel container of the most recent fragment whose view
     * was bound.
     */
    public static RelativeLayout LayoutArr;

    /**
     * Guards onStart so the template is added to the canvas only once for this fragment instance.
     * Without it, each return to the foreground would add the template's elements again.
     */
    private boolean firstTimeStart = true;
    private TabMenuLayout alphaTabsIndicator;
    private DragView mDragView;
    /**
     * Holds whichever of the date or time format dialogs was shown last, so that the item handler
     * of that dialog can dismiss it.
     */
    private AlertDialog alertDialog1;
    /**
     * Move list of the canvas, taken once in bindViews. Every panel handler indexes it with
     * mDragView.getSelectedID(), so the selected id has to be a valid index into this list
     * whenever a panel control is used.
     */
    private List<MoveLayout> moveLayoutList;

    /**
     * Copy-count field from the host activity. print parses its text as an integer for the final
     * print command.
     */
    private EditText LabelRep;


    /**
     * Static lock flag for the selected element. The tab listener clears it on tab index 1 and
     * otherwise restores it from the label settings' auto-lock option; its negation is passed to
     * setZoomBg.
     */
    public static boolean ctrlLocked = true;

    /*
     *    Label Ctrl Attr
     * **/
    private final int changeHor = 0;
    /**
     * Together with changeHor, these are the operation codes that changeLayout matches in its
     * switch. The two centering codes ignore the amount; the other four move or resize the element
     * by the given number of pixels.
     */
    private final int changeVer = 1;
    private final int changeTop = 2;
    private final int changeLeft = 3;
    private final int changeWidth = 4;
    private final int changeHeight = 5;
    private final int minNum = 1;


    /**
     * Inflates the panel layout and wires it up. bindViews has to run before addListeners, because
     * it sets mTopBar, which addListeners uses. The starting lock state is read only after the tab
     * listener has been installed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_label_attributes, container, false);
        // Called directly here so its work, if any, happens before the views are bound. The
        // fragment framework also calls onViewCreated itself after onCreateView returns.
        onViewCreated(view,savedInstanceState);
        bindViews(view);
        // The starting lock comes from the label settings, so LabelSetFragment.labelSettings must
        // already be set by the time this view is created.
        ctrlLocked = LabelSetFragment.labelSettings.isAutoLockCtrl();
        addListeners();
        return view;
    }

    /**
     * Rebuilds canvas elements from the template held by LabelPrintActivity. Two forms are read:
     * the list of key maps in LabelPrintActivity.template, and, when templateJSON has a labelWidth
     * key, the controllerArray inside templateJSON. Both are reached only when the list is not
     * null. Each entry's left, top, width and height give the element rectangle, so an entry at
     * 10,20 with size 100 by 40 is added with right 110 and bottom 60. A non-numeric size throws
     * NumberFormatException, and a missing JSON key throws the declared JSONException.
     */
    public void setUpLabelTemplate() throws JSONException {
        if (LabelPrintActivity.template != null) {
            List<HashMap<String, String>> template = LabelPrintActivity.template;
            for (int i = 0; i < template.size(); i++) {
                // Entries without an X key are skipped. The other entries need Y, W, H and T as
                // integer strings as well, and C as the content.
                if (template.get(i).containsKey("X")) {
                    int templateLeft = Integer.parseInt(template.get(i).get("X"));
                    int templateTop = Integer.parseInt(template.get(i).get("Y"));
                    int templateWidth = Integer.parseInt(template.get(i).get("W"));
                    int templateHeight = Integer.parseInt(template.get(i).get("H"));
                    // The content string is set on the canvas before addDragView is called, so it
                    // is in place when this entry's element is created.
                    mDragView.inputText = template.get(i).get("C");
                    int T = Integer.parseInt(template.get(i).get("T"));
                    // T selects the element type. This list form handles 0 to 3; any other value
                    // adds nothing.
                    switch (T) {
                        case 0:
                            // Barcode: a bitmap at the template width and height is generated from
                            // the content and stored in the shared LabelControllerFragment.bitmap
                            // before the element is added.
                            LabelControllerFragment.bitmap = EncodingHandler.creatBarcode(getContext(),
                                    template.get(i).get("C"), templateWidth,
                                    templateHeight, false);
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);
                            break;
                        case 1:
                            // QR code: only the template width is passed to createQRCode, so no
                            // height is given for the generated code.
                            LabelControllerFragment.bitmap = EncodingHandler.createQRCode(
                                    template.get(i).get("C"),
                                    templateWidth);
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);
                            break;
                        case 2:
                            // Type 2 is added without preparing a bitmap first.
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);
                            break;
                        case 3:
                            // Image: AdjustPicture turns the content string back into a bitmap,
                            // and the same bitmap is also stored in LabelPrintActivity.bitmap.
                            LabelControllerFragment.bitmap = AdjustPicture.convertStringToIcon(template.get(i).get("C"));
                            LabelPrintActivity.bitmap = LabelControllerFragment.bitmap;
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);

                            break;
                    }
                }
            }
            // The JSON form is read in addition to the list form, not instead of it, so a template
            // that carries both adds the elements of each.
            if (LabelPrintActivity.templateJSON.has("labelWidth")) {
                JSONObject object = LabelPrintActivity.templateJSON;
                // controllerArray is read through toString and parsed again, so it works whether
                // it is stored as a JSONArray or as its JSON text.
                JSONArray arr = new JSONArray(object.get("controllerArray").toString());
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject TJson = arr.getJSONObject(i);

                    int templateLeft = Integer.parseInt(TJson.get("left").toString());
                    int templateTop = Integer.parseInt(TJson.get("top").toString());
                    int templateWidth = Integer.parseInt(TJson.get("width").toString());
                    int templateHeight = Integer.parseInt(TJson.get("height").toString());
                    // content is optional here. When it is absent, inputText keeps the value left
                    // by the previous entry.
                    if (TJson.has("content")) {
                        mDragView.inputText = TJson.get("content").toString();
                    }
                    // Besides the text, the whole entry object is set on the canvas before
                    // addDragView. Each later entry replaces it.
                    mDragView.templateJson= TJson;
                    int T = Integer.parseInt(TJson.get("controllerType").toString());
                    switch (T) {
                        // Types 0, 1 and 3 read content without checking for it. An entry of those
                        // types that has no content throws JSONException, and the remaining
                        // entries are not loaded.
                        case 0:
                            LabelControllerFragment.bitmap = EncodingHandler.creatBarcode(getContext(),
                                    TJson.get("content").toString(),templateWidth,templateHeight,false);
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);
                            break;
                        // As in the list form, the QR bitmap is generated from the width alone.
                        case 1:
                            LabelControllerFragment.bitmap = EncodingHandler.createQRCode(
                                    TJson.get("content").toString(),
                                    templateWidth);
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);
                            break;
                        case 2:
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);
                            break;
                        case 3:
                            // The image is decoded from the content string and shared with
                            // LabelPrintActivity, the same as in the list form.
                            LabelControllerFragment.bitmap = AdjustPicture.convertStringToIcon(
                                    TJson.get("content").toString());
                            LabelPrintActivity.bitmap = LabelControllerFragment.bitmap;
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);

                            break;
                        // Types 4 to 6 exist only in the JSON form, and they are added without
                        // preparing a bitmap.
                        case 4:
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);
                            break;
                        case 5:
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);

                            break;
                        case 6:
                            mDragView.addDragView(R.layout.my_self_view,
                                    templateLeft, templateTop, (templateLeft + templateWidth),
                                    (templateTop + templateHeight), false, true, T,true);

                            break;
                    }
                }
            }
        }
    }

    /**
     * Loads the template on the first start only. On every start it then refreshes the right
     * top-bar button, so the button shows either the print label or the not-connected message for
     * the current PortSelectFra.isConnected value.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (firstTimeStart){
            try {
                setUpLabelTemplate();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            firstTimeStart = false;
        }

        if(!PortSelectFra.isConnected){
            mTopBar.MysetRightButton(getString(R.string.PrinterNotConnected));
        }
        else mTopBar.MysetRightButton(getString(R.string.print));
    }

    /**
     *  初始化控件
     * * */
    public void bindViews(View view) {
        // Views outside this fragment's own layout are taken from the host activity, so this must
        // run after the activity's layout has been set.
        mTopBar = getActivity().findViewById(R.id.topbar_LablePrint);
        LayoutArr = view.findViewById(R.id.LayoutArr);
        mDragView = getActivity().findViewById(R.id.main);
        LabelRep = getActivity().findViewById(R.id.LabelRep);
        // The move list is taken once here. Every handler below indexes it with the selected id.
        moveLayoutList = mDragView.GetMoveList();
        alphaTabsIndicator = getActivity().findViewById(R.id.alphaIndicator);
        // On each tab change: unlock on tab index 1 and restore the settings lock otherwise,
        // refresh the selected element's zoom background, then show only the panel that matches
        // that element's type.
        alphaTabsIndicator.setOnTabMenuChangedListener(new TabMenuLayout.OnTabMenuChangedListener() {
            @Override
            public void onTabMenuChange(boolean extend, boolean as_parent_width, boolean second_level, int index) {
              if(index==1)  ctrlLocked = false;
              else ctrlLocked = LabelSetFragment.labelSettings.isAutoLockCtrl();
              // The id is checked against -1 and against the list size before use, so a tab change
              // with nothing selected leaves all elements untouched.
              if (mDragView.getSelectedID() != -1 && mDragView.getSelectedID() < moveLayoutList.size()) {
                moveLayoutList.get(mDragView.getSelectedID()).setZoomBg(!ctrlLocked);
              }

              // All panels are hidden first, so at most one is visible afterwards. With no valid
              // selection, none is.
              for (int i = 0; i < LayoutArr.getChildCount(); i++) {
                LayoutArr.getChildAt(i).setVisibility(View.GONE);
              }
              // The element type doubles as a child index of LayoutArr; for example, a selected
              // element of type 3 shows child 3. A type with no matching child shows no panel.
              if (mDragView.getSelectedID() >= 0 &&
                      mDragView.getSelectedID() < moveLayoutList.size() &&
                      moveLayoutList.get(mDragView.getSelectedID()).type < LayoutArr.getChildCount()) {
                LayoutArr.getChildAt(moveLayoutList.get(mDragView.getSelectedID()).type).setVisibility(View.VISIBLE);
              }
            }
        });
        // A click on the canvas itself clears the selected element's background, again only when
        // the selected id is in range.
        mDragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDragView.getSelectedID() != -1 && mDragView.getSelectedID() < moveLayoutList.size()) {
                    moveLayoutList.get(mDragView.getSelectedID()).setBackground(false);
                }
            }
        });

        // 设置文字
        initTextAttr(view);

        // 设置条形码
        initBarcodeAttr(view);

        // 设置二维码
        initQrAttr(view);

        // 设置图片
        initImgAttr(view);

        // 设置线条
        initLineAttr(view);

        // 设置矩形
        initRectAttr(view);

        // 设置日期
        initDateAttr(view);

    }


    /**
     *  设计文件属性界面
     * * */

    //文字属性
    public void initTextAttr(View view) {

        //文字旋转点击事件
        RadioGroup rot_text = view.findViewById(R.id.text_rot_group);
        // Radio positions 0 to 3 map to these angles, so the group's children must be the four
        // rotation options in this order. Position 2, for example, rotates the selected element by
        // 180.
        int[] text_rot = new int[]{0, 90, 180, 270};
        rot_text.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                // The position of the checked button within the group, not its view id, selects
                // the entry in the angle array.
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setViewRotation(text_rot[checked]);
            }
        });

        //文字行间距
        RadioGroup lsp_group = view.findViewById(R.id.text_lsp_group);
        // Line-spacing multipliers for the first three radio positions. addTextSpacing is called
        // with mode 1, and the value it returns is shown with a 倍 suffix, for example 1.5倍.
        final float[] lsp = new float[]{1, 1.5f, 2};
        TextView textLnspTxt = view.findViewById(R.id.text_lnspTxt);
        lsp_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                // Positions 0 to 2 apply a preset multiplier and position 4 asks for a custom
                // value. Position 3 triggers nothing here.
                if (checked >= 0 && checked <= 2) {
                    String str = moveLayoutList.get(mDragView.getSelectedID()).addTextSpacing(1, lsp[checked])+"倍";
                    textLnspTxt.setText(str);
                }
                if (checked == 4) {
                    // Custom line spacing. The dialog's second button only closes it. Confirming
                    // parses the typed text as a float, applies it with mode 1 and shows it with
                    // an mm suffix. Text that is not a number makes parseFloat throw
                    // NumberFormatException before the dialog is dismissed.
                    InputDialog.Builder builder = new InputDialog.Builder(getContext(), R.style.input_dialog_style);
                    builder.setCanceledOnTouchOutside(false).setonlick(new InputDialog.OnDialogButtonClickListener2() {
                        @Override
                        public void onDialogButtonClick2() {
                            builder.dismiss();
                        }
                    }).setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(String words) {
                            String str = moveLayoutList.get(mDragView.getSelectedID()).addTextSpacing(1, Float.parseFloat(words)) +"mm";
                            textLnspTxt.setText(str);
                            builder.dismiss();
                        }
                    }).show();
                }
            }
        });



        // 文字对齐方式
        RadioGroup textAlign = view.findViewById(R.id.text_align_group);
        // Alignment uses style code 6 with the flag set to true and the checked radio position as
        // the third argument; position 1, for example, sends 1.
        textAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(6, true, checked);
            }
        });

        // 元素居中方式
        ButtonBgUi text_hor = view.findViewById(R.id.text_hor);
        text_hor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Centering adds a RelativeLayout rule to the selected element. The amount
                // argument plays no part in these two operations.
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHor, 0);
            }
        });

        ButtonBgUi text_ver = view.findViewById(R.id.text_ver);
        text_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Vertical centering: same path as the horizontal button, using the
                // CENTER_VERTICAL rule.
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeVer, 0);
            }
        });

        //顶部位置
        DecimalFormat df = new DecimalFormat("0.00");
        TextView textTopTxt = view.findViewById(R.id.textTopTxt);
        Button textTopPlus = view.findViewById(R.id.textTopPlus);
        // This is a touch listener rather than a click listener, so the one-pixel move runs for
        // every MotionEvent the button receives. A tap that delivers a down and an up event moves
        // the element two pixels. Returning false leaves the events to the button's own handling.
        textTopPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, 1);
                // Converts getMTop to millimetres in proportion to the canvas: it is divided by
                // the canvas height from measureView (index 1), then multiplied by labelHeight.
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                textTopTxt.setText(str);
                return false;
            }
        });

        Button textTopMinus = view.findViewById(R.id.textTop_minus);
        // Mirror of the plus button with an amount of -1, so each touch event moves the element
        // one pixel up before the readout is recomputed.
        textTopMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                textTopTxt.setText(str);
                return false;
            }
        });

        //左侧位置
        TextView textLeftTxt = view.findViewById(R.id.textLeftTxt);
        Button textLeftPLus = view.findViewById(R.id.textleft_plus);
        // Horizontal moves change the left margin by one pixel per touch event.
        textLeftPLus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, 1);
                // The left readout uses measureView index 0 and labelWidth, the horizontal
                // counterpart of the top conversion.
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                textLeftTxt.setText(str);
                return false;
            }
        });
        // Moves left by one pixel per touch event and refreshes the same readout.
        Button textLeftMinu = view.findViewById(R.id.textleft_minus);
        textLeftMinu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                textLeftTxt.setText(str);
                return false;
            }
        });

        //文字大小
        TextView textSizeTxt = view.findViewById(R.id.textSizeTxt);
        Button textSizeplus = view.findViewById(R.id.text_size_plus);
        // Size buttons use click listeners, so each tap changes the size once. addTextSize returns
        // the resulting size, which is shown as a plain integer.
        textSizeplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = moveLayoutList.get(mDragView.getSelectedID()).addTextSize(1);
                textSizeTxt.setText(String.valueOf(size));
            }
        });
        Button textSizeminus = view.findViewById(R.id.text_size_minus);
        textSizeminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = moveLayoutList.get(mDragView.getSelectedID()).addTextSize(-1);
                textSizeTxt.setText(String.valueOf(size));
            }
        });

        //文字间距
        TextView textLespTxt = view.findViewById(R.id.textLespTxt);
        Button textLespPlus = view.findViewById(R.id.text_lesp_plus);
        // Letter spacing is mode 0 of addTextSpacing, stepped by 0.01 per click. Three clicks
        // starting from 0.00 show 0.03.
        textLespPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float spacing = moveLayoutList.get(mDragView.getSelectedID()).addTextSpacing(0, 0.01f);
                textLespTxt.setText(df.format(spacing));
            }
        });
        // Decreases letter spacing by 0.01 per click and shows the value that addTextSpacing
        // returns.
        Button textLespMinus = view.findViewById(R.id.text_lesp_minus);
        textLespMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float spacing = moveLayoutList.get(mDragView.getSelectedID()).addTextSpacing(0, -0.01f);
                textLespTxt.setText(df.format(spacing));
            }
        });

        //字体样式
        SwitchButton text_bold = view.findViewById(R.id.text_bold);
        // Style codes passed to setTextStyle: 2 for the bold switch, 3 for italic, 4 for underline
        // and 5 for strikethrough. Each call carries the switch state and 0 as the third argument.
        text_bold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(2, isChecked, 0);
            }
        });

        // Italic switch, style code 3.
        SwitchButton text_itatic = view.findViewById(R.id.text_itatic);
        text_itatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(3, isChecked, 0);
            }
        });

        // Underline switch, style code 4.
        SwitchButton text_underL = view.findViewById(R.id.text_underL);
        text_underL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(4, isChecked, 0);
            }
        });

        // Strikethrough switch, style code 5.
        SwitchButton text_strikeT = view.findViewById(R.id.text_strikeT);
        text_strikeT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(5, isChecked, 0);
            }
        });


    }



    // 条形码属性
    public void initBarcodeAttr(View view) {

        //条形码旋转点击事件
        RadioGroup rot_bar = view.findViewById(R.id.bar_rot_group);
        // Same angle mapping as the text panel, applied to the selected barcode.
        int[] bar_rot = new int[]{0, 90, 180, 270};
        rot_bar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setViewRotation(bar_rot[checked]);
            }
        });

        // 条码文字位置
        RadioGroup TextLoc = view.findViewById(R.id.bar_textLoc_group);
        // The checked button's position in the group is passed directly as the barcode text
        // location.
        TextLoc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setBarTxtLoc(checked);
            }
        });

        // 文字对齐方式
        RadioGroup textAlign = view.findViewById(R.id.bar_align_group);
        // Alignment of the barcode text, through the same style code 6 as the text panel.
        textAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(6, true, checked);
            }
        });

        // 元素居中方式
        ButtonBgUi bar_hor = view.findViewById(R.id.bar_hor);
         // Centers the selected barcode horizontally by adding a layout rule.
         bar_hor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHor, 0);
            }
        });
        ButtonBgUi bar_ver = view.findViewById(R.id.bar_ver);
         bar_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeVer, 0);
            }
        });

        //顶部位置
        DecimalFormat df = new DecimalFormat("0.00");
        // Top readout of the barcode panel, converted to millimetres in the same way as in the
        // text panel.
        TextView barTopTxt = view.findViewById(R.id.barTopTxt);
        Button bartopPlus = view.findViewById(R.id.bar_top_plus);
        // One-pixel downward move per touch event.
        bartopPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                barTopTxt.setText(str);
                return false;
            }
        });
        // One-pixel upward move per touch event.
        Button bartopMinus = view.findViewById(R.id.bar_top_minus);
        bartopMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                barTopTxt.setText(str);
                return false;
            }
        });

        //左侧位置
        TextView barLeftTxt = view.findViewById(R.id.barLeftTxt);
        Button barLeftPlus = view.findViewById(R.id.bar_left_plus);
        // Left-margin moves with the same per-touch-event stepping.
        barLeftPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                barLeftTxt.setText(str);
                return false;
            }
        });
        // Decreases the left margin by one per touch event.
        Button barLeftMinus = view.findViewById(R.id.bar_left_minus);
        barLeftMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                barLeftTxt.setText(str);
                return false;
            }
        });

        //条形码宽度
        TextView barWidTxt = view.findViewById(R.id.barWidthTxt);
        Button barWidPlus = view.findViewById(R.id.bar_width_plus);
        // Widens the element's layout box by one pixel per touch event.
        barWidPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeWidth, 1);
                // Width readout: the new layout width, cast to float so the division keeps its
                // fraction, is divided by the canvas width and multiplied by labelWidth. A 200 px
                // element on an 800 px canvas for a 40 mm label shows 10.00mm.
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getWidth()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                barWidTxt.setText(str);
                return false;
            }
        });
        Button barWidMinus = view.findViewById(R.id.bar_width_minus);
        // Narrows the box by one pixel per touch event and recomputes the same readout.
        barWidMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeWidth, -1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getWidth()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                barWidTxt.setText(str);
                return false;
            }
        });

        //条形码高度
        TextView barHeiTxt = view.findViewById(R.id.barHTxt);
        Button barHeiPlus = view.findViewById(R.id.bar_h_plus);
        // Increases the layout height by one pixel per touch event.
        barHeiPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHeight, 1);
                // Height uses canvas index 1 and labelHeight. For example, 150 px on a 600 px
                // canvas for a 30 mm label reads 7.50mm.
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getHeight()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                barHeiTxt.setText(str);
                return false;
            }
        });
        Button barHeiMinus = view.findViewById(R.id.bar_h_minus);
        // Decreases the layout height and recomputes the millimetre readout.
        barHeiMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHeight, -1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getHeight()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                barHeiTxt.setText(str);
                return false;
            }
        });

        //文字大小
        TextView barSizeTxt = view.findViewById(R.id.bar_textSizeTxt);
        Button barSizePlus = view.findViewById(R.id.bar_txt_size_plus);
        // Size of the barcode's text, stepped by one per click like the text panel's size.
        barSizePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = moveLayoutList.get(mDragView.getSelectedID()).addTextSize(1);
                barSizeTxt.setText(String.valueOf(size));
            }
        });
        // Decreases the barcode text size by one per click.
        Button barSizeMinus = view.findViewById(R.id.bar_txt_size_minus);
        barSizeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = moveLayoutList.get(mDragView.getSelectedID()).addTextSize(-1);
                barSizeTxt.setText(String.valueOf(size));
            }
        });


        //文字间距
        TextView barLespTxt = view.findViewById(R.id.bar_textLespTxt);
        Button barLspPlus = view.findViewById(R.id.bar_txt_lsp_plus);
        // Barcode text letter spacing, mode 0, plus 0.01 per click.
        barLspPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float spacing = moveLayoutList.get(mDragView.getSelectedID()).addTextSpacing(0, 0.01f);
                barLespTxt.setText(df.format(spacing));
            }
        });
        // Barcode text letter spacing, minus 0.01 per click.
        Button barLspMinus = view.findViewById(R.id.bar_txt_lsp_minus);
        barLspMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float spacing = moveLayoutList.get(mDragView.getSelectedID()).addTextSpacing(0, -0.01f);
                barLespTxt.setText(df.format(spacing));
            }
        });
    }


    //二维码属性
    public void initQrAttr(View view) {

        //二维码旋转点击事件
        RadioGroup rot_qr = view.findViewById(R.id.qr_rot_group);
        // Rotation for the selected QR element, using the same four-position mapping.
        int[] qr_rot = new int[]{0, 90, 180, 270};
        rot_qr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setViewRotation(qr_rot[checked]);
            }
        });


        // 元素居中方式
        ButtonBgUi qr_hor = view.findViewById(R.id.qr_hor);
         // Centering works on any element type, because it only adds a rule to the layout params.
         qr_hor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHor, 0);
            }
        });
        ButtonBgUi qr_ver = view.findViewById(R.id.qr_ver);
         qr_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeVer, 0);
            }
        });


        //顶部位置
        DecimalFormat df = new DecimalFormat("0.00");
        TextView qrTopTxt = view.findViewById(R.id.qrTopTxt);
        Button qrTopPlus = view.findViewById(R.id.qr_top_plus);
        // Vertical position of the QR element, one pixel per touch event.
        qrTopPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                qrTopTxt.setText(str);
                return false;
            }
        });
        // Moves the QR element up, one pixel per touch event.
        Button qrTopMinus = view.findViewById(R.id.qr_top_minus);
        qrTopMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                qrTopTxt.setText(str);
                return false;
            }
        });

        //左侧位置
        TextView qrLeftTxt = view.findViewById(R.id.qrLeftTxt);
        Button qrLeftPlus = view.findViewById(R.id.qr_left_plus);
        // Horizontal position of the QR element.
        qrLeftPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                qrLeftTxt.setText(str);
                return false;
            }
        });
        Button qrLeftMinus = view.findViewById(R.id.qr_left_minus);
        qrLeftMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                qrLeftTxt.setText(str);
                return false;
            }
        });

        //二维码宽度
        TextView qrWidTxt = view.findViewById(R.id.qrWidthTxt);
        Button qrWidPlus = view.findViewById(R.id.qr_width_plus);
        // Width and height are changed by separate buttons, so the QR element's box can end up
        // with different width and height.
        qrWidPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeWidth, 1);
                // Same width-to-millimetre conversion as the barcode panel.
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getWidth()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                qrWidTxt.setText(str);
                return false;
            }
        });
        Button qrWidMinus = view.findViewById(R.id.qr_width_minus);
        // Narrows the QR box by one pixel per touch event.
        qrWidMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeWidth, -1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getWidth()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                qrWidTxt.setText(str);
                return false;
            }
        });

        //二维码高度
        TextView qrHeiTxt = view.findViewById(R.id.qrHeiTxt);
        Button qrHeiPlus = view.findViewById(R.id.qr_h_plus);
        // Grows the QR box's height by one pixel per touch event.
        qrHeiPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHeight, 1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getHeight()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                qrHeiTxt.setText(str);
                return false;
            }
        });
        Button qrHeiMinus = view.findViewById(R.id.qr_h_minus);
        // Shrinks the QR box's height by one pixel per touch event.
        qrHeiMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHeight, -1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getHeight()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                qrHeiTxt.setText(str);
                return false;
            }
        });
    }


    //图片属性
    public void initImgAttr(View view) {

        //图片旋转点击事件
        RadioGroup rot_img = view.findViewById(R.id.img_rot_group);
        // Rotation for image elements, using the same angle table.
        int[] img_rot = new int[]{0, 90, 180, 270};
        rot_img.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setViewRotation(img_rot[checked]);
            }
        });

        // 元素居中方式
        ButtonBgUi img_hor = view.findViewById(R.id.img_hor);
         // Horizontal centering of the selected image.
         img_hor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHor, 0);

            }
        });
        ButtonBgUi img_ver = view.findViewById(R.id.img_ver);
         img_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeVer, 0);
            }
        });

        //顶部位置
        DecimalFormat df = new DecimalFormat("0.00");
        TextView imgTopTxt = view.findViewById(R.id.imgTopTxt);
        Button imgTopPlus = view.findViewById(R.id.img_top_plus);
        // Top position of the image, with the same conversion as the other panels.
        imgTopPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                imgTopTxt.setText(str);
                return false;
            }
        });
        // Moves the image up by one pixel per touch event.
        Button imgTopMinus = view.findViewById(R.id.img_top_minus);
        imgTopMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                imgTopTxt.setText(str);
                return false;
            }
        });

        //左侧位置
        TextView imgLeftTxt = view.findViewById(R.id.imgLeftTxt);
        Button imgLeftPlus = view.findViewById(R.id.img_left_plus);
        // Moves the image right by one pixel per touch event.
        imgLeftPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                imgLeftTxt.setText(str);
                return false;
            }
        });
        Button imgLeftMinus = view.findViewById(R.id.img_left_minus);
        imgLeftMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                imgLeftTxt.setText(str);
                return false;
            }
        });

        //图片宽度
        TextView imgWidTxt = view.findViewById(R.id.imgWidthTxt);
        Button imgWidPlus = view.findViewById(R.id.img_width_plus);
        // Changes the image's layout width. Only the box changes here; no bitmap is regenerated in
        // this handler.
        imgWidPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeWidth, 1);
                // With a 40 mm label on a 640 px canvas, a 160 px wide image reads 10.00mm.
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getWidth()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                imgWidTxt.setText(str);
                return false;
            }
        });
        Button imgWidMinus = view.findViewById(R.id.img_width_minus);
        // Reduces the image width by one pixel per touch event.
        imgWidMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeWidth, -1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getWidth()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                imgWidTxt.setText(str);
                return false;
            }
        });

        //图片高度
        TextView imgHeiTxt = view.findViewById(R.id.imgHeiTxt);
        Button imgHeiPlus = view.findViewById(R.id.img_h_plus);
        // Image height adjustments, converted with canvas index 1 and labelHeight.
        imgHeiPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHeight, 1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getHeight()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                imgHeiTxt.setText(str);
                return false;
            }
        });
        Button imgHeiMinus = view.findViewById(R.id.img_h_minus);
        // Reduces the image height by one pixel per touch event.
        imgHeiMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHeight, -1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getHeight()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                imgHeiTxt.setText(str);
                return false;
            }
        });
    }


    //线条属性
    public void initLineAttr(View view) {

        //线条旋转点击事件
        RadioGroup rot_line = view.findViewById(R.id.line_rot_group);
        // Rotation for line elements, using the same angle table.
        int[] line_rot = new int[]{0, 90, 180, 270};
        rot_line.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setViewRotation(line_rot[checked]);
            }
        });

        // 元素居中方式
        ButtonBgUi line_hor = view.findViewById(R.id.line_hor);
         // Horizontal centering of the selected line.
         line_hor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHor, 0);

            }
        });
        ButtonBgUi line_ver = view.findViewById(R.id.line_ver);
         line_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeVer, 0);
            }
        });

        //顶部位置
        DecimalFormat df = new DecimalFormat("0.00");
        TextView lineTopTxt = view.findViewById(R.id.lineTopTxt);
        Button lineTopPlus = view.findViewById(R.id.line_top_plus);
        // Top position of the line element.
        lineTopPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                lineTopTxt.setText(str);
                return false;
            }
        });
        Button lineTopMinus = view.findViewById(R.id.line_top_minus);
        lineTopMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                lineTopTxt.setText(str);
                return false;
            }
        });

        //左侧位置
        TextView lineLeftTxt = view.findViewById(R.id.lineLeftTxt);
        Button lineLeftPlus = view.findViewById(R.id.line_left_plus);
        // Left position of the line element.
        lineLeftPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                lineLeftTxt.setText(str);
                return false;
            }
        });
        Button lineLeftMinus = view.findViewById(R.id.line_left_minus);
        lineLeftMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                lineLeftTxt.setText(str);
                return false;
            }
        });

        //线条宽度
        TextView lineWidTxt = view.findViewById(R.id.lineWidthTxt);
        Button lineWidPlus = view.findViewById(R.id.line_width_plus);
        // A line's thickness and length are both set through its layout box, using the same width
        // and height buttons as the other panels.
        lineWidPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeWidth, 1);
                // A 4 px box on an 800 px canvas for a 40 mm label reads 0.20mm.
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getWidth()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                lineWidTxt.setText(str);
                return false;
            }
        });
        Button lineWidMinus = view.findViewById(R.id.line_width_minus);
        lineWidMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeWidth, -1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getWidth()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                lineWidTxt.setText(str);
                return false;
            }
        });

        //线条高度
        TextView lineHeiTxt = view.findViewById(R.id.lineHeiTxt);
        Button lineHeiPlus = view.findViewById(R.id.line_h_plus);
        // Line box height, increased by one pixel per touch event.
        lineHeiPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHeight, 1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getHeight()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                lineHeiTxt.setText(str);
                return false;
            }
        });
        Button lineHeiMinus = view.findViewById(R.id.line_h_minus);
        // Line box height, decreased by one pixel per touch event.
        lineHeiMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHeight, -1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getHeight()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                lineHeiTxt.setText(str);
                return false;
            }
        });
    }


    //矩形属性
    public void initRectAttr(View view) {

        //矩形旋转点击事件
        RadioGroup rot_rect = view.findViewById(R.id.rect_rot_group);
        // Rotation for rectangle elements, using the same angle table.
        int[] rect_rot = new int[]{0, 90, 180, 270};
        rot_rect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setViewRotation(rect_rot[checked]);
            }
        });

        // 元素居中方式
        ButtonBgUi rect_hor = view.findViewById(R.id.rect_hor);
         // Horizontal centering of the selected rectangle.
         rect_hor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHor, 0);

            }
        });
        ButtonBgUi rect_ver = view.findViewById(R.id.rect_ver);
         rect_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeVer, 0);
            }
        });

        //顶部位置

        DecimalFormat df = new DecimalFormat("0.00");
        TextView rectTopTxt = view.findViewById(R.id.rectTopTxt);
        Button rectTopPlus = view.findViewById(R.id.rect_top_plus);
        // Top position of the rectangle, one pixel per touch event.
        rectTopPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                rectTopTxt.setText(str);
                return false;
            }
        });
        Button rectTopMinus = view.findViewById(R.id.rect_top_minus);
        rectTopMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                rectTopTxt.setText(str);
                return false;
            }
        });


        //左侧位置
        TextView rectLeftTxt = view.findViewById(R.id.rectLeftTxt);
        Button rectLeftPlus = view.findViewById(R.id.rect_left_plus);
        // Left position of the rectangle.
        rectLeftPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                rectLeftTxt.setText(str);
                return false;
            }
        });
        Button rectLeftMinus = view.findViewById(R.id.rect_left_minus);
        rectLeftMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                rectLeftTxt.setText(str);
                return false;
            }
        });

        //矩形宽度
        TextView rectWidTxt = view.findViewById(R.id.rectWidthTxt);
        Button rectWidPlus = view.findViewById(R.id.rect_width_plus);
        // Rectangle width, changed through its layout params.
        rectWidPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeWidth, 1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getWidth()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                rectWidTxt.setText(str);
                return false;
            }
        });
        Button rectWidMinus = view.findViewById(R.id.rect_width_minus);
        rectWidMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeWidth, -1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getWidth()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                rectWidTxt.setText(str);
                return false;
            }
        });

        //矩形高度
        TextView rectHeiTxt = view.findViewById(R.id.rectHeiTxt);
        Button rectHeiPlus = view.findViewById(R.id.rect_h_plus);
        // Rectangle height, changed through its layout params.
        rectHeiPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHeight, 1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getHeight()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                rectHeiTxt.setText(str);
                return false;
            }
        });
        Button rectHeiMinus = view.findViewById(R.id.rect_h_minus);
        rectHeiMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHeight, -1);
                float f = (float) moveLayoutList.get(mDragView.getSelectedID()).getHeight()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                rectHeiTxt.setText(str);
                return false;
            }
        });

        //矩形边框
        TextView rectEdgeTxt = view.findViewById(R.id.rectEdgeTxt);
        // The border is drawn by the element's ImageView drawable, which must be a
        // GradientDrawable for the cast to succeed. The stroke grows by one pixel per touch event.
        Button rectEdgePlus = view.findViewById(R.id.rectEdge_plus);
        rectEdgePlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GradientDrawable gd = (GradientDrawable) moveLayoutList.get(mDragView.getSelectedID()).getImageView().getDrawable();
                int edge = moveLayoutList.get(mDragView.getSelectedID()).edgeWidth+1;
                gd.setStroke(edge, Color.BLACK);
                // edgeWidth is stored after setStroke, so the next touch starts from the width
                // that is actually drawn.
                moveLayoutList.get(mDragView.getSelectedID()).edgeWidth = edge;
                // Shown in millimetres through ratioPxToMm: with a ratio of 0.25 and an edge of 2
                // px, the readout is 0.50mm.
                String str = df.format(mDragView.ratioPxToMm * edge) +"mm";
                rectEdgeTxt.setText(str);
                return false;
            }
        });
        Button rectEdgeMinus = view.findViewById(R.id.rectEdge_minus);
        // Thinner border. The decremented value goes to setStroke and edgeWidth in the same order
        // as for the plus button.
        rectEdgeMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GradientDrawable gd = (GradientDrawable) moveLayoutList.get(mDragView.getSelectedID()).getImageView().getDrawable();
                int edge = moveLayoutList.get(mDragView.getSelectedID()).edgeWidth-1;
                gd.setStroke(edge, Color.BLACK);
                moveLayoutList.get(mDragView.getSelectedID()).edgeWidth = edge;
                String str = df.format(mDragView.ratioPxToMm * edge) +"mm";
                rectEdgeTxt.setText(str);
                return false;
            }
        });


    }

    //日期属性
    public void initDateAttr(View view) {

        //文字旋转点击事件
        RadioGroup rot_date = view.findViewById(R.id.date_rot_group);
        // Rotation for date elements, using the same angle table as the text panel.
        int[] date_rot = new int[]{0, 90, 180, 270};
        rot_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setViewRotation(date_rot[checked]);
            }
        });

        //文字行间距
        RadioGroup lsp_group = view.findViewById(R.id.date_lsp_group);
        // Line spacing of the date element, handled in the same way as in the text panel.
        final float[] lsp = new float[]{1, 1.5f, 2};
        TextView dateLnspTxt = view.findViewById(R.id.date_lnspTxt);
        lsp_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                // Preset multipliers for positions 0 to 2. Position 4 opens the custom input
                // dialog below.
                if (checked >= 0 && checked <= 2) {
                    String str = moveLayoutList.get(mDragView.getSelectedID()).addTextSpacing(1, lsp[checked])+"倍";
                    dateLnspTxt.setText(str);
                }
                if (checked == 4) {
                    // Custom spacing dialog. Confirming parses the input as a float, so
                    // non-numeric text throws.
                    InputDialog.Builder builder = new InputDialog.Builder(getContext(), R.style.input_dialog_style);
                    builder.setCanceledOnTouchOutside(false).setonlick(new InputDialog.OnDialogButtonClickListener2() {
                        @Override
                        public void onDialogButtonClick2() {
                            builder.dismiss();
                        }
                    }).setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onDialogButtonClick(String words) {
                            String str = moveLayoutList.get(mDragView.getSelectedID()).addTextSpacing(1, Float.parseFloat(words)) +"mm";
                            dateLnspTxt.setText(str);
                            builder.dismiss();
                        }
                    }).show();
                }
            }
        });



        // 文字对齐方式
        RadioGroup textAlign = view.findViewById(R.id.date_align_group);
        // Date alignment, through style code 6 with the radio position.
        textAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                int checked = group.indexOfChild(radioButton);
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(6, true, checked);
            }
        });

        // 元素居中方式
        ButtonBgUi date_hor = view.findViewById(R.id.date_hor);
         // Horizontal centering of the date element.
         date_hor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeHor, 0);
            }
        });

        ButtonBgUi date_ver = view.findViewById(R.id.date_ver);
         date_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeVer, 0);
            }
        });

        //顶部位置
        DecimalFormat df = new DecimalFormat("0.00");
        TextView dateTopTxt = view.findViewById(R.id.dateTopTxt);
        Button dateTopPlus = view.findViewById(R.id.dateTopPlus);
        // Top position of the date element, one pixel per touch event.
        dateTopPlus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                dateTopTxt.setText(str);
                return false;
            }
        });

        Button dateTopMinus = view.findViewById(R.id.dateTop_minus);
        dateTopMinus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeTop, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMTop()
                        / ScreenUnitTools.measureView(mDragView)[1] * mDragView.labelHeight;
                String str = df.format(f) + "mm";
                dateTopTxt.setText(str);
                return false;
            }
        });

        //左侧位置
        TextView dateLeftTxt = view.findViewById(R.id.dateLeftTxt);
        Button dateLeftPLus = view.findViewById(R.id.dateleft_plus);
        // Left position of the date element.
        dateLeftPLus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, 1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                dateLeftTxt.setText(str);
                return false;
            }
        });
        Button dateLeftMinu = view.findViewById(R.id.dateleft_minus);
        dateLeftMinu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeLayout(moveLayoutList.get(mDragView.getSelectedID()), changeLeft, -1);
                float f = moveLayoutList.get(mDragView.getSelectedID()).getMLeft()
                        / ScreenUnitTools.measureView(mDragView)[0] * mDragView.labelWidth;
                String str = df.format(f) + "mm";
                dateLeftTxt.setText(str);
                return false;
            }
        });

        //文字大小
        TextView dateSizeTxt = view.findViewById(R.id.dateSizeTxt);
        Button dateSizeplus = view.findViewById(R.id.date_size_plus);
        // Date text size, changed once per click.
        dateSizeplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = moveLayoutList.get(mDragView.getSelectedID()).addTextSize(1);
                dateSizeTxt.setText(String.valueOf(size));
            }
        });
        Button dateSizeminus = view.findViewById(R.id.date_size_minus);
        dateSizeminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int size = moveLayoutList.get(mDragView.getSelectedID()).addTextSize(-1);
                dateSizeTxt.setText(String.valueOf(size));
            }
        });

        //文字间距
        TextView dateLespTxt = view.findViewById(R.id.dateLespTxt);
        Button dateLespPlus = view.findViewById(R.id.date_lesp_plus);
        // Date letter spacing, mode 0, in 0.01 steps.
        dateLespPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float spacing = moveLayoutList.get(mDragView.getSelectedID()).addTextSpacing(0, 0.01f);
                dateLespTxt.setText(df.format(spacing));
            }
        });
        Button dateLespMinus = view.findViewById(R.id.date_lesp_minus);
        dateLespMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float spacing = moveLayoutList.get(mDragView.getSelectedID()).addTextSpacing(0, -0.01f);
                dateLespTxt.setText(df.format(spacing));
            }
        });

        //字体样式
        SwitchButton date_bold = view.findViewById(R.id.date_bold);
        // The date element uses the same style codes 2 to 5 as the text panel.
        date_bold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(2, isChecked, 0);
            }
        });

        SwitchButton date_itatic = view.findViewById(R.id.date_itatic);
        date_itatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(3, isChecked, 0);
            }
        });

        SwitchButton date_underL = view.findViewById(R.id.date_underL);
        date_underL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(4, isChecked, 0);
            }
        });

        SwitchButton date_strikeT = view.findViewById(R.id.date_strikeT);
        date_strikeT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveLayoutList.get(mDragView.getSelectedID()).setTextStyle(5, isChecked, 0);
            }
        });

        /*
         *  设置日期格式
         * * */

        TextView dateFormat = view.findViewById(R.id.dateFormat);
        // The format list is rebuilt each time the dialog opens, so every preview shows the time
        // at which it was opened.
        dateFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same pattern array labels the dialog entries and is written to the element,
                // so the index which refers to the same format in both.
                final String[] format = new String[]{ "yyyy年MM月dd日", "yyyy年MM月", "MM月dd日",
                        "yyyy/MM/dd", "yyyy/MM", "MM/dd", "yyyy-MM-dd", "yyyy-MM", "MM-dd",
                        "MM-dd-yyyy", "dd-MM-yyyy" };
                int len = format.length;
                final ArrayList SimpleDate = new ArrayList<String>();
                for (int i = 0; i < len; i++) {
                    // Built with the default locale, so the previews follow the device's locale
                    // settings.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format[i]);
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDate.add(simpleDateFormat.format(date));
                }

                // The dialog lists formatted previews, not the raw patterns.
                AlertDialog.Builder UrFrDate = new AlertDialog.Builder(getContext());
                UrFrDate.setTitle("日期格式");
                String[] strings = new String[SimpleDate.size()];
                // The preview list is copied into a String array of the same size for setItems.
                UrFrDate.setItems((String[]) SimpleDate.toArray(strings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //保存所选格式并刷新显示
                        moveLayoutList.get(mDragView.getSelectedID()).dateFormat = format[which];
                        // The element's current time format is kept and appended after a space to
                        // the new date text, unless it is "do not show".
                        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(moveLayoutList.get(mDragView.getSelectedID()).timeFormat);
                        // The time part is formatted with the current time, using the element's
                        // stored timeFormat pattern.
                        Date TmDate = new Date(System.currentTimeMillis());
                        if(!"不显示".equals(moveLayoutList.get(mDragView.getSelectedID()).timeFormat))
                            moveLayoutList.get(mDragView.getSelectedID()).setText(getActivity(), (String) SimpleDate.get(which) + " " + simpleTimeFormat.format(TmDate));
                        else moveLayoutList.get(mDragView.getSelectedID()).setText(getActivity(), (String) SimpleDate.get(which));
                        // The format TextView shows the chosen pattern, not its preview.
                        dateFormat.setText(format[which]);
                        alertDialog1.dismiss();
                    }
                });
                // The dialog is stored in alertDialog1 before show, so the item handler can
                // dismiss it.
                alertDialog1 = UrFrDate.create();
                alertDialog1.show();
            }
        });
        /*
         *
         *  设置时间格式
         * * */
        TextView timeFormat = view.findViewById(R.id.timeFormat);
        timeFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 is the 不显示 marker, which is listed as it is instead of being formatted.
                // The other three entries are time patterns.
                final String[] format = new String[]{"不显示","HH:mm:ss", "HH:mm", "mm:ss" };
                int len = format.length;
                final ArrayList SimpleDate = new ArrayList<String>();
                for (int i = 0; i < len; i++) {
                    // Only real patterns go through SimpleDateFormat; the marker is added as a
                    // literal entry.
                    if(!format[i].equals("不显示")){
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format[i]);
                        Date date = new Date(System.currentTimeMillis());
                        SimpleDate.add(simpleDateFormat.format(date));
                    }else {
                        SimpleDate.add("不显示");
                    }
                }
                AlertDialog.Builder UrFrDate = new AlertDialog.Builder(getContext());
                UrFrDate.setTitle("时间格式");
                String[] strings = new String[SimpleDate.size()];
                UrFrDate.setItems((String[]) SimpleDate.toArray(strings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //保存所选格式并刷新显示
                        moveLayoutList.get(mDragView.getSelectedID()).timeFormat = format[which];
                        // The date part is rendered again from the element's stored dateFormat,
                        // with the current time.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(moveLayoutList.get(mDragView.getSelectedID()).dateFormat);
                        Date Date = new Date(System.currentTimeMillis());
                        // Entry 0 holds the same 不显示 literal that was added above, so choosing it
                        // shows the date alone. Any other choice appends the time preview after a
                        // space.
                        if(SimpleDate.get(which)!="不显示")
                            moveLayoutList.get(mDragView.getSelectedID()).setText(getActivity(), simpleDateFormat.format(Date) + " " + (String) SimpleDate.get(which));
                        else moveLayoutList.get(mDragView.getSelectedID()).setText(getActivity(), simpleDateFormat.format(Date));
                        // Shows the chosen time pattern, or the marker, in the time format field.
                        timeFormat.setText(format[which]);
                        alertDialog1.dismiss();
                    }
                });
                alertDialog1 = UrFrDate.create();
                alertDialog1.show();
            }
        });

        // Auto-update switch. Its state is passed to the element together with the activity.
        SwitchButton Auto = view.findViewById(R.id.date_auto);
        Auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                moveLayoutList.get(mDragView.getSelectedID()).setAutoUpdate(getActivity(), isChecked);
            }
        });
    }


    /*
     *  控件控制方法
     *
     *  @param type 0：水平居中，1：垂直居中，2：顶部位置，3：左侧位置，4：宽度，5：高度
     *  @param par 调整量
     * */
    public void changeLayout(View view, int type, int par) {
        // The view must be inside a RelativeLayout, because its params are cast to
        // RelativeLayout.LayoutParams. The current margins are read first, so one side can change
        // while the others are written back unchanged.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int left = param.leftMargin;
        int top = param.topMargin;
        int right = param.rightMargin;
        int bottom = param.bottomMargin;
        switch (type) {
            case changeHor:
                // The centering rule stays in the params, and later margin changes are applied
                // while it is still present.
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // setLayoutParams is needed for the change to be laid out again.
                view.setLayoutParams(param);
                break;
            case changeVer:
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                view.setLayoutParams(param);
                break;
            case changeTop:
                // Shifts the top margin by par; a margin of 40 with par -1 becomes 39.
                param.setMargins(left, top + par, right, bottom);
                view.setLayoutParams(param);
                break;
            case changeLeft:
                // Shifts the left margin by par; 12 with par 1 becomes 13.
                param.setMargins(left + par, top, right, bottom);
                view.setLayoutParams(param);
                break;
            case changeWidth:
                // par is added to the stored width, which must be an explicit pixel size. The
                // MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants would turn into other values.
                // A width of 120 with par 1 becomes 121.
                param.width += par;
                view.setLayoutParams(param);
                break;
            case changeHeight:
                // Height works the same way as width, so 80 with par -1 becomes 79.
                param.height += par;
                view.setLayoutParams(param);
                break;
        }
    }

    /**
     *  设置按钮监听事件
     * * */

    public void addListeners() {
        // The left top-bar button closes the activity. The right one prints, or, when no printer
        // is connected, opens the connection screen.
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                getActivity().finish();
            }

            @Override
            public void clickRightButton() {
                print();
            }
        });

    }


    /**
     *   打印标签图片
     * */
    private void print() {
        Log.e(TAG, "print: " );
        // The screenshot is taken on every call, before the connection is checked.
        Bitmap allViewBitmap = ((LabelPrintActivity)getActivity()).getScreenShot();


        if (PortSelectFra.isConnected) {
            Log.e(TAG, "print: ");
            // The binder receives a result callback and a data producer. The toasts report success
            // or failure through the fragment's context.
            MyApplication.binder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(getContext(),R.string.PrintLabelSucceed,Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    Toast.makeText(getContext(),R.string.PrintLabelFailed,Toast.LENGTH_SHORT).show();
                }
            }, new ProcessData() {
                @Override
                public List<byte[]> processDataBeforeSend() {
                    // Commands are queued in printer order: label size, then gap or black-mark
                    // setting, then clear buffer, then the bitmap, and finally the print command.
                    List<byte[]> list = new ArrayList<>();
                   /*
                   *
                   * 标签纸大小等配置
                   * * */
                    double WLabel = Integer.parseInt(LabelPrintActivity.tscSettings.getLabelSize().split("[*]")[0]);
                    double HLabel = Integer.parseInt(LabelPrintActivity.tscSettings.getLabelSize().split("[*]")[1]);
                    Log.e(TAG,LabelPrintActivity.tscSettings.getLabelSize());
                    list.add(DataForSendToPrinterTSC.sizeBymm(WLabel,HLabel));
                    // 缝隙，间隙模式
                    if(LabelPrintActivity.tscSettings.isGap()) list.add(DataForSendToPrinterTSC.gapBymm(3,0));
                    else list.add(DataForSendToPrinterTSC.blineBymm(LabelPrintActivity.tscSettings.getmSize(),LabelPrintActivity.tscSettings.getnSize()));
                    // The buffer is cleared after the size and media setup and before the bitmap
                    // is added.
                    list.add(DataForSendToPrinterTSC.cls());
                    /*
                    *
                    * 截图按标签尺寸缩放为 (labelWidth * 8, labelHeight * 8) 像素后转换为打印数据
                    * * */
                    BitmapToByteData.BmpType bmpContrust = BitmapToByteData.BmpType.Threshold;
                    // The screenshot is scaled to eight pixels per millimetre of label, so a 40 by
                    // 30 mm label becomes 320 by 240 pixels. LabelBitmap then converts it with the
                    // Threshold conversion type.
                    byte[] printTest = LabelBitmap.sendpicture(0,0,0, AdjustPicture.scaleBitmapByNum(allViewBitmap,mDragView.labelWidth*8,mDragView.labelHeight*8),bmpContrust);
                    if(printTest.length>0)
                    Log.e(TAG, "processDataBeforeSend: 图片格式正确" + printTest.length);
                    else Log.e(TAG, "processDataBeforeSend: 图片格式不正确");
                    // When a USB device is recorded in PortSelectFra, the image data is split into
                    // several list entries instead of being sent as one.
                    if( PortSelectFra.usbDev!=""){
                        //USB连接时分包发送，每包最多20000字节
                        int splitNum = printTest.length/20000+1; //需要传送的包数
                        // Worked example: 45000 bytes gives splitNum 3, with full 20000-byte
                        // packets at offsets 0 and 20000 and a last packet of 45000 % 20000 = 5000
                        // bytes starting at offset 40000.
                        for(int j=0;j< splitNum;j++) {
                            if (j<splitNum-1){
                                byte[] addOne = new byte[20000];
                                System.arraycopy(printTest, j*20000, addOne, 0, 20000);
                                list.add(addOne);
                            }else {
                                byte[] addOne = new byte[printTest.length%20000];
                                System.arraycopy(printTest, j*20000, addOne, 0, printTest.length%20000);
                                list.add(addOne);
                            }
                        }
                    }
                    else {
                        // Other connections get the whole image as a single entry.
                        list.add(printTest);
                    }
                    // The copy count from LabelRep goes into the final print command. Empty or
                    // non-numeric text throws NumberFormatException inside this data callback.
                    list.add(DataForSendToPrinterTSC.print(Integer.parseInt(LabelRep.getText().toString())));
                    return list;
                }
            });
        } else {
            // Not connected: MainActivity is opened with the extra Labelprintactivity set to 2.
            Intent intent = new Intent( getActivity(), MainActivity.class);
            intent.putExtra("Labelprintactivity", 2);
            startActivity(intent);
        }
    }

}
