/*
 * Runs a label-editing canvas that wraps each added element (barcode, QR, text, image, line,
 * rectangle or date, by the type codes listed in addDragView) in a MoveLayout child, keeps those
 * children in an ordered list and tracks which list index is selected. An element enters through
 * the layoutId overload that takes fromTemplate, which fills the inflated content, works out its
 * bounds and minimum size, and passes the result to the View overload. That overload builds the
 * MoveLayout wrapper and copies in either template attributes or defaults. onDeleteMoveLayout
 * moves the selection and fills the matching attribute panel with the element's values, converting
 * pixels to millimetres. deleteView removes the selected element and renumbers the rest, and
 * getJSONString writes the header from toString plus each element's getControllerString result.
 */
package com.melvivia.printer.views.LabelPrint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.CustomController.switchbutton.SwitchButton;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ScreenUnitTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on every MoveLayout through setOnDeleteMoveLayout(this), so children call back
 * into onDeleteMoveLayout. The selection is used as a list index, so the list order and the
 * identities handed out in addDragView must stay aligned; deleteView renumbers them to keep it so.
 */
public class DragView extends RelativeLayout implements MoveLayout.DeleteMoveLayout{
    private static final String TAG = "DragView";
    /**
     * Refreshed from getWidth/getHeight on every onDraw and pushed into each child, so children
     * always receive the size from the latest draw.
     */
    private int mSelfViewWidth = 0;
    private int mSelfViewHeight = 0;
    /**
     * Next identity to hand out. It goes up by one per add and down by one per deleteView, so when
     * adds and deletes pair up it equals the list size and a new element's identity equals its
     * list index.
     */
    private int mLocalIdentity = 0;
    private List<MoveLayout> mMoveLayoutList;
    private Context mContext;
    /**
     * Index into mMoveLayoutList of the selected element, with -1 meaning none. It is set by
     * onDeleteMoveLayout and moved by deleteView; deleteView treats -1 as "use the last element".
     */
    private int selectedID = -1;
    /**
     * Top-right "delete" TextView that is given to each new MoveLayout through setDeleteView; it
     * starts INVISIBLE and is shown only by code outside this class.
     */
    private TextView deleteArea;
    /**
     * Default minimum size in pixels. The layoutId overload overwrites both values through
     * setMinWidth/setMinHeight before each add, and the View overload copies them into the new
     * MoveLayout.
     */
    private int mMinHeight = 120;
    private int mMinWidth = 180;
    private boolean mIsAddDeleteView = false;

    /**
     * Pixel size of the delete area's layout params, also handed to every child in onDraw so the
     * children receive the same size.
     */
    private int DELETE_AREA_WIDTH = 180;
    private int DELETE_AREA_HEIGHT = 90;
    private Bitmap bitmap;
    /**
     * Content for the next element: it becomes the barcode caption span, the text or date view's
     * text, and the MoveLayout's Content field.
     */
    public String inputText = "12345678";
    /**
     * After each add or delete both are reset to list size times incre, so three elements give 60
     * and 60. The bounds check in addDragView lowers them by incre when a new element would pass
     * the view's edge.
     */
    public int lastX = 0;
    public int lastY = 0;
    public int incre = 20;
    /**
     * Label size written into the JSON header; labelWidth divided by this view's measured width
     * gives ratioPxToMm.
     */
    public int labelWidth = 0;
    public int labelHeight = 0;
    public String backgroundPicture;
    public String thumbnail;
    public String labelName;
    public String filename;
    /**
     * Set by the layoutId overload and read by the View overload during the same add, so it
     * carries state between the two calls; it keeps its value until the next add through that
     * overload.
     */
    private boolean fromTemplate = false;
    /**
     * Must hold the element's attributes before an add with fromTemplate set and labelVersion of
     * at least 23. JSONObject.get throws JSONException for a missing key, and each case catches
     * it, so the attributes after the missing key are left unset.
     */
    public JSONObject templateJson = null;

    /**
     * Chooses the template path in addDragView: below 23 only bounds and defaults are used.
     * getJSONString sets it to 23 before writing.
     */
    public int labelVersion = 0;
    /**
     * Millimetres per pixel, recomputed on each onDeleteMoveLayout as labelWidth over the measured
     * view width. For example, labelWidth 50 on a 500 px view gives 0.1, so 200 px shows as
     * "20.00mm".
     */
    public float ratioPxToMm = 1;

    /**
     * Each of the three constructors calls init, so the element list exists before any add or
     * draw.
     */
    public DragView(Context context) {
        super(context);
        init(context, this);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, this);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, this);
    }

    /**
     * Creates the empty element list that onDraw, the add methods and deleteView all index into.
     */
    private void init(Context context, DragView dragView) {
        mContext = context;
        mMoveLayoutList = new ArrayList<MoveLayout>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mSelfViewWidth = getWidth();
        mSelfViewHeight = getHeight();
        if (mMoveLayoutList != null) {
            int size = mMoveLayoutList.size();
            for(int i = 0; i < size; ++i) {
                mMoveLayoutList.get(i).setViewWidthHeight(mSelfViewWidth, mSelfViewHeight);
                mMoveLayoutList.get(i).setDeleteWidthHeight(DELETE_AREA_WIDTH, DELETE_AREA_HEIGHT);
            }
        }
    }

    /**
     * Truncates toward zero, so a computed 100 / 1.5 = 66.67 becomes 66 px.
     */
    private void setMinHeight(float minHeight) {
        this.mMinHeight = (int)minHeight;
    }
    private void setMinWidth(float minWidth) {
        this.mMinWidth = (int)minWidth;
    }

    /**
     * Uses whatever mMinWidth/mMinHeight the last setMinWidth/setMinHeight calls left behind,
     * which is how the layoutId overload passes its computed minimums on.
     */
    public void addDragView(View view, int left, int top, int right,
                            int bottom, boolean isFixedSize, boolean isShowBackGround, int type) {
        addDragView(view, left, top, right, bottom, isFixedSize, isShowBackGround, mMinWidth, mMinHeight, type);
    }

    /**
     * Inflates without a parent, so the layout root's XML layout params are not applied; the View
     * overload supplies MATCH_PARENT params instead.
     */
    public void addDragView(int layoutId, int left, int top, int right,
                            int bottom, boolean isFixedSize, boolean isShowBackGround, int minWidth, int minHeight, int type) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(layoutId, null);
        addDragView(contentView, left, top, right, bottom, isFixedSize, isShowBackGround, minWidth, minHeight, type);
    }


    /**
     * Wraps the view in drag_sub_view, sizes the wrapper to the bounds plus a stretch border on
     * each side, places it at (left, top), adds it to this view and the list, and records its
     * attributes from the template or from defaults.
     */
    public void addDragView(View view, int left, int top, int right,
                            int bottom, boolean isFixedSize, boolean isShowBackGround, int minWidth, int minHeight, int type) {
        final MoveLayout moveLayout = new MoveLayout(mContext);
        moveLayout.setClickable(true);
        // The border is 13 dp converted to pixels and counted twice per axis. For example, right -
        // left = 200 with a 39 px stretch gives a width of 278.
        moveLayout.setStretch(ScreenUnitTools.dp2px(getContext(), 13));
        int viewWidth = right - left + moveLayout.getStretch() * 2;
        int viewHeight = bottom - top + moveLayout.getStretch() * 2;

        // Text (2) and date (6) are the only types whose template bounds replace the border-added
        // size and that get a 30 dp minimum width here.
        if (type == 2 || type == 6) {
            // sizes loaded from a template already include the stretch border
            if (fromTemplate) {
                viewWidth = right - left;
                viewHeight = bottom - top;
            }
            moveLayout.setMinWidth(ScreenUnitTools.dp2px(getContext(), 30));
        }
        //0 BAR, 1 QR, 2 TEXT, 3 IMAGE, 4 LINE, 5 RACT, 6 DATE
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                viewWidth, viewHeight);
        // Only the left and top margins place the child inside this RelativeLayout; the size comes
        // from the params, so the right and bottom margins stay 0.
        layoutParams.setMargins(left, top, 0, 0);
        moveLayout.setLayoutParams(layoutParams);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View root = layoutInflater.inflate(R.layout.drag_sub_view, null);
        LinearLayout container = root.findViewById(R.id.add_your_view_here);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The caller's view fills the add_your_view_here container, so it follows the wrapper's
        // size as the wrapper is resized.
        container.addView(view, params);
        // Only when asked does the change_bg container get the alpha_background drawable;
        // otherwise the layout's own background is kept.
        if (isShowBackGround) {
            LinearLayout bgCon = root.findViewById(R.id.change_bg);
            bgCon.setBackgroundResource(R.drawable.alpha_background);
        }

        moveLayout.addView(root);
        moveLayout.setFixedSize(isFixedSize);
        moveLayout.setOnDeleteMoveLayout(this);
        // Post-increment: the first element gets 0, the next 1, and so on, matching the index it
        // takes in mMoveLayoutList.
        moveLayout.setIdentity(mLocalIdentity++);
        moveLayout.setType(type);
        // These come from the fields, which the layoutId overload set just before this call.
        moveLayout.setMinWidth(mMinWidth);
        moveLayout.setMinHeight(mMinHeight);
        // Builds the delete label, aligns it to the parent's top-right corner and adds it to this
        // view before the new child, so the child is added after it.
        if (!mIsAddDeleteView) {
            deleteArea = new TextView(mContext);
            deleteArea.setText("delete");
            deleteArea.setBackgroundColor(Color.argb(99, 187, 0, 0));
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(DELETE_AREA_WIDTH, DELETE_AREA_HEIGHT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            deleteArea.setLayoutParams(layoutParams1);
            deleteArea.setGravity(Gravity.CENTER);
            deleteArea.setVisibility(INVISIBLE);
            addView(deleteArea);
        }
        // The child keeps the deleteArea reference that is current at this moment.
        moveLayout.setDeleteView(deleteArea);
        // The child joins the view tree before its position fields are read from getX/getY below.
        addView(moveLayout);
        // templates from version 23 on carry the full attribute set
        if (fromTemplate && labelVersion >= 23) {
            // Template path: the same placement fields as the default path, plus rotation, the two
            // gravity flags and type-specific styling, all read from templateJson.
            switch (type) {
                case 0://BAR
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.H = moveLayout.getHeight();
                    try {
                        // Values go through toString before parsing, so both a JSON number 90 and
                        // a string "90" give 90. A value such as "90.0" throws
                        // NumberFormatException, which this catch (JSONException only) does not
                        // handle.
                        moveLayout.setViewRotation(Integer.parseInt(templateJson.get("rotation").toString()));
                        moveLayout.horGravity = Boolean.parseBoolean(templateJson.get("horGravity").toString());
                        moveLayout.verGravity = Boolean.parseBoolean(templateJson.get("verGravity").toString());
                        moveLayout.fontType = templateJson.get("fontType").toString();
                        moveLayout.setTextSize(Integer.parseInt(templateJson.get("textSize").toString()));
                        moveLayout.setTextSpacing(0, Float.parseFloat(templateJson.get("lesp").toString()));
                        // The leading integer chooses the attribute: 0 with lesp, 1 with
                        // lnspMulti, 7 with lnspExactly, 2 to 5 with bold, italic, underline and
                        // strikethrough, and 6 with alignment. The boolean is ignored-valued false
                        // for alignment, and the last argument is 0 for the flags.
                        moveLayout.setTextStyle(6, false, Integer.parseInt(templateJson.get("alignment").toString()));
                        moveLayout.setBarTxtLoc(Integer.parseInt(templateJson.get("textLoc").toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Set after the try block, so the barcode keeps its content even when a
                    // template key is missing.
                    moveLayout.Content = inputText;
                    break;
                case 1://QR
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.Content = inputText;
                    try {
                        moveLayout.setViewRotation(Integer.parseInt(templateJson.get("rotation").toString()));
                        moveLayout.horGravity = Boolean.parseBoolean(templateJson.get("horGravity").toString());
                        moveLayout.verGravity = Boolean.parseBoolean(templateJson.get("verGravity").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2://TEXT
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.Content = inputText;
                    // The size at creation is the base for XM/YM: onDeleteMoveLayout later sets
                    // them to the current width or height divided by these values, starting from
                    // 1.
                    moveLayout.OriginalW = viewWidth;
                    moveLayout.OriginalH = viewHeight;
                    moveLayout.XM = 1;
                    moveLayout.YM = 1;
                    try {
                        moveLayout.setViewRotation(Integer.parseInt(templateJson.get("rotation").toString()));
                        moveLayout.horGravity = Boolean.parseBoolean(templateJson.get("horGravity").toString());
                        moveLayout.verGravity = Boolean.parseBoolean(templateJson.get("verGravity").toString());
                        moveLayout.fontType = templateJson.get("fontType").toString();
                        moveLayout.setTextSize(Integer.parseInt(templateJson.get("textSize").toString()));
                        moveLayout.setTextSpacing(0, Float.parseFloat(templateJson.get("lesp").toString()));
                        moveLayout.setTextSpacing(1, Float.parseFloat(templateJson.get("lnspMulti").toString()));
                        moveLayout.setTextSpacing(7, Float.parseFloat(templateJson.get("lnspExactly").toString()));
                        moveLayout.setTextStyle(6, false, Integer.parseInt(templateJson.get("alignment").toString()));
                        moveLayout.setTextStyle(2, Boolean.parseBoolean(templateJson.get("bold").toString()),0);
                        moveLayout.setTextStyle(3, Boolean.parseBoolean(templateJson.get("italic").toString()),0);
                        moveLayout.setTextStyle(4, Boolean.parseBoolean(templateJson.get("underline").toString()),0);
                        moveLayout.setTextStyle(5, Boolean.parseBoolean(templateJson.get("strikethrough").toString()),0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3://IMAGE
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.W = moveLayout.getWidth();
                    moveLayout.H = moveLayout.getHeight();
                    try {
                        moveLayout.setViewRotation(Integer.parseInt(templateJson.get("rotation").toString()));
                        moveLayout.horGravity = Boolean.parseBoolean(templateJson.get("horGravity").toString());
                        moveLayout.verGravity = Boolean.parseBoolean(templateJson.get("verGravity").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4://LINE
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.W = moveLayout.getWidth();
                    moveLayout.H = moveLayout.getHeight();
                    try {
                        moveLayout.setViewRotation(Integer.parseInt(templateJson.get("rotation").toString()));
                        moveLayout.horGravity = Boolean.parseBoolean(templateJson.get("horGravity").toString());
                        moveLayout.verGravity = Boolean.parseBoolean(templateJson.get("verGravity").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5://RACT
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.W = moveLayout.getWidth();
                    moveLayout.H = moveLayout.getHeight();
                    try {
                        moveLayout.setViewRotation(Integer.parseInt(templateJson.get("rotation").toString()));
                        moveLayout.horGravity = Boolean.parseBoolean(templateJson.get("horGravity").toString());
                        moveLayout.verGravity = Boolean.parseBoolean(templateJson.get("verGravity").toString());
                        moveLayout.edgeWidth = Integer.parseInt(templateJson.get("edgeWidth").toString());
                        // Re-strokes the rectangle outline in black at edgeWidth. This needs the
                        // image view's drawable to be a GradientDrawable; any other type throws
                        // ClassCastException, which is not caught here.
                        GradientDrawable gradientDrawable = (GradientDrawable) moveLayout.getImageView().getDrawable();
                        gradientDrawable.setStroke(moveLayout.edgeWidth, Color.BLACK);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6://DATE
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    // Reset first so the element starts at 0 if the rotation key below is missing.
                    moveLayout.Rotation = 0 ;

                    moveLayout.Content = inputText;
                    moveLayout.OriginalW = viewWidth;
                    moveLayout.OriginalH = viewHeight;
                    moveLayout.XM = 1;
                    moveLayout.YM = 1;
                    try {
                        moveLayout.setViewRotation(Integer.parseInt(templateJson.get("rotation").toString()));
                        moveLayout.horGravity = Boolean.parseBoolean(templateJson.get("horGravity").toString());
                        moveLayout.verGravity = Boolean.parseBoolean(templateJson.get("verGravity").toString());
                        moveLayout.fontType = templateJson.get("fontType").toString();
                        moveLayout.setTextSize(Integer.parseInt(templateJson.get("textSize").toString()));
                        moveLayout.setTextSpacing(0, Float.parseFloat(templateJson.get("lesp").toString()));
                        moveLayout.setTextSpacing(1, Float.parseFloat(templateJson.get("lnspMulti").toString()));
                        moveLayout.setTextSpacing(7, Float.parseFloat(templateJson.get("lnspExactly").toString()));
                        moveLayout.setTextStyle(6, false, Integer.parseInt(templateJson.get("alignment").toString()));
                        moveLayout.setTextStyle(2, Boolean.parseBoolean(templateJson.get("bold").toString()),0);
                        moveLayout.setTextStyle(3, Boolean.parseBoolean(templateJson.get("italic").toString()),0);
                        moveLayout.setTextStyle(4, Boolean.parseBoolean(templateJson.get("underline").toString()),0);
                        moveLayout.setTextStyle(5, Boolean.parseBoolean(templateJson.get("strikethrough").toString()),0);
                        // The format strings are stored as they are. The autoUpdateDate key maps
                        // to autoUpdate, and parseBoolean yields true only for "true" in any
                        // letter case.
                        moveLayout.dateFormat = templateJson.get("dateFormat").toString();
                        moveLayout.timeFormat = templateJson.get("timeFormat").toString();
                        moveLayout.autoUpdate = Boolean.parseBoolean(templateJson.get("autoUpdateDate").toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }else {
            // New elements and templates older than 23: only placement, content and default
            // rotation are set, and all styling keeps MoveLayout's own defaults.
            switch (type) {
                case 0://BAR
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.H = moveLayout.getHeight();
                    moveLayout.Rotation = 0 ;
                    moveLayout.Content = inputText;
                    // Default alignment 1, which onDeleteMoveLayout shows by checking the second
                    // bar alignment button.
                    moveLayout.textAlignment = 1;
                    break;
                case 1://QR
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.Rotation = 0 ;
                    moveLayout.Content = inputText;
                    break;
                case 2://TEXT
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.Rotation = 0 ;
                    moveLayout.Content = inputText;
                    moveLayout.OriginalW = viewWidth;
                    moveLayout.OriginalH = viewHeight;
                    moveLayout.XM = 1;
                    moveLayout.YM = 1;
                    break;
                case 3://IMAGE
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.W = moveLayout.getWidth();
                    moveLayout.H = moveLayout.getHeight();
                    break;
                case 4://LINE
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.W = moveLayout.getWidth();
                    moveLayout.H = moveLayout.getHeight();
                    break;
                case 5://RACT
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.W = moveLayout.getWidth();
                    moveLayout.H = moveLayout.getHeight();
                    break;
                case 6://DATE
                    moveLayout.X = (int) moveLayout.getX();
                    moveLayout.Y = (int) moveLayout.getY();
                    moveLayout.Rotation = 0 ;

                    moveLayout.Content = inputText;
                    moveLayout.OriginalW = viewWidth;
                    moveLayout.OriginalH = viewHeight;
                    moveLayout.XM = 1;
                    moveLayout.YM = 1;
                    break;
                default:
                    break;
            }
        }
        // Appended after configuration, so its list index equals the identity it received. With
        // three elements, lastX and lastY become 3 * 20 = 60.
        mMoveLayoutList.add(moveLayout);
        lastX = mMoveLayoutList.size()*incre;
        lastY = mMoveLayoutList.size()*incre;
    }

    /**
     * Entry point: it inflates a layout that must contain testImage and labelText, fills them for
     * the type, works out the bounds and minimum size, moves the bounds back one step if they
     * cross the view's edge, and delegates. It also stores fromTemplate for the View overload to
     * read.
     */
    public void addDragView(int layoutId, int left, int top, int right,
                            int bottom, boolean isFixedSize, boolean isShowBackGround,
                            int type, boolean fromTemplate) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(layoutId, null);
        ImageView iv = contentView.findViewById(R.id.testImage);
        TextView tv = contentView.findViewById(R.id.labelText);

        this.fromTemplate = fromTemplate;
        switch (type) {
            case 0://BAR
                tv.setVisibility(View.VISIBLE);
                iv.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParamsB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsB.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                SpannableString spannableString = new SpannableString(inputText);
                // One centring span covers the whole caption; INCLUSIVE_INCLUSIVE lets text
                // inserted at either end take the span too.
                spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv.setSingleLine(true);
                tv.setText(spannableString);
                tv.setLayoutParams(layoutParamsB);
                RelativeLayout.LayoutParams layoutParamsB1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The caption is pinned to the bottom and the barcode image fills the space above
                // it; FIT_XY stretches the image to that space.
                layoutParamsB1.addRule(RelativeLayout.ABOVE,R.id.labelText );
                iv.setLayoutParams(layoutParamsB1);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // Reads the bitmap from LabelControllerFragment's static field and shows it only
                // if it is present.
                bitmap = LabelControllerFragment.bitmap;
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
                // Measure spec 0 is UNSPECIFIED with size 0, so the content is measured at its
                // natural size before the bounds use it.
                contentView.measure(0, 0);
                // A new barcode is 1.5 times the caption width and twice the content height; for
                // example, a 160 px caption gives right = left + 240. Templates below 23 recompute
                // only the height, and newer templates keep their bounds.
                if (!fromTemplate) {
                    right = left + (int) (ScreenUnitTools.measureView(tv)[0] * 1.5);
                    bottom = top + ScreenUnitTools.measureView(contentView)[1] * 2;
                }else {
                    if (labelVersion < 23) {
                        bottom = top + ScreenUnitTools.measureView(contentView)[1] * 2;
                    }
                }
                // Minimum is two thirds of the bounds: 240 x 120 gives 160 x 80.
                setMinWidth((right - left) * 1f / 1.5f);
                setMinHeight((bottom - top) * 1f / 1.5f);
                break;
            case 1://QR
                tv.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                bitmap = LabelControllerFragment.bitmap;
                // A factor of 1000 / width brings the bitmap's width to about 1000 px; a 250 px
                // wide code is scaled by 4.
                bitmap = AdjustPicture.scaleBitmap(bitmap, 1000f/bitmap.getWidth());
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
                setMinWidth((right - left) * 1f / 1.5f);
                setMinHeight((bottom - top) * 1f / 1.5f);
                break;
            case 3://IMAGE
                tv.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                // Copies the activity's shared bitmap into a new immutable bitmap (false), so
                // later changes to the shared one leave this element's image alone.
                bitmap = LabelPrintActivity.bitmap.copy(LabelPrintActivity.bitmap.getConfig(),
                        false);
                // Freely sized images are scaled to about 1000 px wide and fitted with
                // CENTER_INSIDE to keep the aspect ratio; fixed-size images are stretched to the
                // bounds with FIT_XY.
                if(!isFixedSize) {
                    bitmap =  AdjustPicture.scaleBitmap(bitmap, 1000f/bitmap.getWidth());
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    iv.setImageBitmap(bitmap);
                }else {
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setImageBitmap(bitmap);
                }
                setMinWidth((right - left) * 1f / 1.5f);
                setMinHeight((bottom - top) * 1f / 1.5f);
                break;
            case 4://LINE
                tv.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // The line drawable is also kept as a bitmap in the bitmap field. The minimum
                // height is only 10 px so the line can be made thin.
                iv.setImageDrawable(getResources().getDrawable(R.drawable.label_line));
                bitmap = AdjustPicture.drawable2Bitmap(iv.getDrawable());
                setMinWidth((right - left)  * 1f / 1.5f);
                setMinHeight(10);
                break;
            case 5://RACT
                tv.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageDrawable(getResources().getDrawable(R.drawable.label_ract));
                bitmap = AdjustPicture.drawable2Bitmap(iv.getDrawable());
                setMinWidth((right - left)  * 1f / 1.5f);
                setMinHeight((bottom - top) * 1f / 1.5f);
                break;
            case 2://TEXT
                tv.setVisibility(View.VISIBLE);
                iv.setVisibility(View.GONE);
                tv.setText(inputText);
                // New text gets exactly its measured size; template text keeps the bounds passed
                // in.
                if (!fromTemplate) {
                    right = left + ScreenUnitTools.measureView(contentView)[0];
                    bottom = top + ScreenUnitTools.measureView(contentView)[1];
                }
                setMinWidth((right - left) * 1f / 1.5f);
                setMinHeight((bottom - top) * 1f / 1.5f);
                break;
            case 6://DATE
              tv.setVisibility(View.VISIBLE);
              iv.setVisibility(View.GONE);
              tv.setText(inputText);
              if (!fromTemplate) {
                  right = left + ScreenUnitTools.measureView(contentView)[0];
                  bottom = top + ScreenUnitTools.measureView(contentView)[1];
              }
              setMinWidth((right - left) * 1f / 1.5f);
              setMinHeight((bottom - top) * 1f / 1.5f);
                break;
            default:
                break;
        }
        //如果超出了边界，就退回到上一个位置
        if (bottom > ScreenUnitTools.measureView(this)[1]) {
            Log.e(TAG, "addDragView: 超出了底部" );
            lastY -= incre;
            top -= incre;
            bottom -= incre;
        }
        // Same single-step pull-back on the horizontal axis, compared with the first entry of this
        // view's measured size.
        if (right > ScreenUnitTools.measureView(this)[0]) {
            Log.e(TAG, "addDragView: 超出了右边" );
            lastX -= incre;
            left -= incre;
            right -= incre;
        }
        // Goes through the overload that reads mMinWidth/mMinHeight, which were set in the switch
        // above.
        addDragView(contentView, left, top, right, bottom, isFixedSize, isShowBackGround, type);
    }

    @Override
    public void onDeleteMoveLayout(int selectedID) {
        // Recomputed on each selection so panel millimetres follow the current view width.
        ratioPxToMm = (labelWidth*1f)/ScreenUnitTools.measureView(this)[0];
        int size = mMoveLayoutList.size();
        for (int i = 0; i < size; ++i) {
            mMoveLayoutList.get(i).getIdentity();
        }
        // Reselecting the same index skips the highlight change and only refreshes the panel.
        if (this.selectedID != selectedID) {
            //取消之前的选中 获取之前的的selectedID
            if(this.selectedID != -1 && this.selectedID >= 0 && this.selectedID < mMoveLayoutList.size()) {
                mMoveLayoutList.get(this.selectedID).setBackground(false);
            }
            this.selectedID = selectedID;
            if (this.selectedID < 0 || this.selectedID >= mMoveLayoutList.size()) {
                return;
            }
        }
        //再给LayoutArr所有控制器隐藏
        for(int i =0;i< LabelAttributesFra.LayoutArr.getChildCount();i++) {
            LabelAttributesFra.LayoutArr.getChildAt(i).setVisibility(View.GONE);
        }
        //防止LayoutArr的Type下标越界
        if (mMoveLayoutList.get(this.selectedID).type < LabelAttributesFra.LayoutArr.getChildCount()) {
            LabelAttributesFra.LayoutArr.getChildAt(mMoveLayoutList.get(this.selectedID).type).setVisibility(View.VISIBLE);
            // Two fixed decimals: 20 shows as "20.00" and 3.14159 as "3.14".
            DecimalFormat format = new DecimalFormat("0.00");
            switch (mMoveLayoutList.get(this.selectedID).type) {
                case 0:
                    // Before filling the panel, the bar element's X, Y and H are copied from its
                    // current position and getMHeight.
                    mMoveLayoutList.get(this.selectedID).X = (int) mMoveLayoutList.get(this.selectedID).getX();
                    mMoveLayoutList.get(this.selectedID).Y = (int)mMoveLayoutList.get(this.selectedID).getY();
                    mMoveLayoutList.get(this.selectedID).H = (int)mMoveLayoutList.get(this.selectedID).getMHeight();
                    RadioGroup bar_rot_group = getRootView().findViewById(R.id.bar_rot_group);
                    // Only 0, 90, 180 and 270 match a button; any other rotation leaves the
                    // group's check unchanged.
                    switch (mMoveLayoutList.get(this.selectedID).Rotation) {
                        case 0:
                            bar_rot_group.check(R.id.bar_rot_btn1);
                            break;
                        case 90:
                            bar_rot_group.check(R.id.bar_rot_btn2);
                            break;
                        case 180:
                            bar_rot_group.check(R.id.bar_rot_btn3);
                            break;
                        case 270:
                            bar_rot_group.check(R.id.bar_rot_btn4);
                            break;
                    }
                    RadioGroup bar_textLoc_group = getRootView().findViewById(R.id.bar_textLoc_group);
                    switch (mMoveLayoutList.get(this.selectedID).textLoc) {
                        case 0:
                            bar_textLoc_group.check(R.id.bar_txtloc_btn1);
                            break;
                        case 1:
                            bar_textLoc_group.check(R.id.bar_txtloc_btn2);
                            break;
                        case 2:
                            bar_textLoc_group.check(R.id.bar_txtloc_btn3);
                            break;
                    }
                    RadioGroup bar_align_group = getRootView().findViewById(R.id.bar_align_group);
                    switch (mMoveLayoutList.get(this.selectedID).textAlignment) {
                        case 0:
                            bar_align_group.check(R.id.bar_txtAlign_btn1);
                            break;
                        case 1:
                            bar_align_group.check(R.id.bar_txtAlign_btn2);
                            break;
                        case 2:
                            bar_align_group.check(R.id.bar_txtAlign_btn3);
                            break;
                    }
                    TextView barTopTxt = getRootView().findViewById(R.id.barTopTxt);
                    // Position and size come from the element's
                    // getMTop/getMLeft/getMWidth/getMHeight and are shown in millimetres through
                    // ratioPxToMm.
                    barTopTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMTop() * ratioPxToMm)+"mm");
                    TextView barLeftTxt = getRootView().findViewById(R.id.barLeftTxt);
                    barLeftTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMLeft() * ratioPxToMm)+"mm");
                    TextView barWidthTxt = getRootView().findViewById(R.id.barWidthTxt);
                    barWidthTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMWidth() * ratioPxToMm)+"mm");
                    TextView barHTxt = getRootView().findViewById(R.id.barHTxt);
                    barHTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMHeight() * ratioPxToMm)+"mm");
                    TextView bar_textSizeTxt = getRootView().findViewById(R.id.bar_textSizeTxt);
                    // Text size is shown as a raw integer and letter spacing with two decimals;
                    // neither goes through the millimetre ratio.
                    bar_textSizeTxt.setText(String.valueOf(mMoveLayoutList.get(this.selectedID).textSize));
                    TextView bar_textLespTxt = getRootView().findViewById(R.id.bar_textLespTxt);
                    bar_textLespTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).lesp));


                    break;
                case 1:
                    mMoveLayoutList.get(this.selectedID).X = (int) mMoveLayoutList.get(this.selectedID).getX();
                    mMoveLayoutList.get(this.selectedID).Y = (int)mMoveLayoutList.get(this.selectedID).getY();
                    RadioGroup qr_rot_group = getRootView().findViewById(R.id.qr_rot_group);
                    switch (mMoveLayoutList.get(this.selectedID).Rotation) {
                        case 0:
                            qr_rot_group.check(R.id.qr_rot_btn1);
                            break;
                        case 90:
                            qr_rot_group.check(R.id.qr_rot_btn2);
                            break;
                        case 180:
                            qr_rot_group.check(R.id.qr_rot_btn3);
                            break;
                        case 270:
                            qr_rot_group.check(R.id.qr_rot_btn4);
                            break;
                    }
                    TextView qrTopTxt = getRootView().findViewById(R.id.qrTopTxt);
                    qrTopTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMTop() * ratioPxToMm)+"mm");
                    TextView qrLeftTxt = getRootView().findViewById(R.id.qrLeftTxt);
                    qrLeftTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMLeft() * ratioPxToMm)+"mm");
                    TextView qrWidthTxt = getRootView().findViewById(R.id.qrWidthTxt);
                    qrWidthTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMWidth() * ratioPxToMm)+"mm");
                    TextView qrHeiTxt = getRootView().findViewById(R.id.qrHeiTxt);
                    qrHeiTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMHeight() * ratioPxToMm)+"mm");
                    break;
                case 2:
                    mMoveLayoutList.get(this.selectedID).X = (int) mMoveLayoutList.get(this.selectedID).getX();
                    mMoveLayoutList.get(this.selectedID).Y = (int)mMoveLayoutList.get(this.selectedID).getY();
                    // XM and YM are the current view size divided by the size recorded when the
                    // element was created.
                    mMoveLayoutList.get(this.selectedID).XM = mMoveLayoutList.get(this.selectedID).getWidth()/ mMoveLayoutList.get(this.selectedID).OriginalW;
                    mMoveLayoutList.get(this.selectedID).YM = mMoveLayoutList.get(this.selectedID).getHeight()/ mMoveLayoutList.get(this.selectedID).OriginalH;

                    RadioGroup text_rot_group = getRootView().findViewById(R.id.text_rot_group);
                    switch (mMoveLayoutList.get(this.selectedID).Rotation) {
                        case 0:
                            text_rot_group.check(R.id.text_rot_btn1);
                            break;
                        case 90:
                            text_rot_group.check(R.id.text_rot_btn2);
                            break;
                        case 180:
                            text_rot_group.check(R.id.text_rot_btn3);
                            break;
                        case 270:
                            text_rot_group.check(R.id.text_rot_btn4);
                            break;
                    }
                    //lsp 行间距 text_lsp_group
                    RadioGroup text_lsp_group = getRootView().findViewById(R.id.text_lsp_group);
                    // Exact float comparison works because 1.0, 1.5 and 2.0 are exactly
                    // representable; any other multiplier leaves the group's check unchanged.
                    if(mMoveLayoutList.get(this.selectedID).lnspMulti == 1.0f) {
                        text_lsp_group.check(R.id.text_lnsp_btn1);
                    }
                    if(mMoveLayoutList.get(this.selectedID).lnspMulti == 1.5f) {
                        text_lsp_group.check(R.id.text_lnsp_btn2);
                    }
                    if(mMoveLayoutList.get(this.selectedID).lnspMulti == 2.0f) {
                        text_lsp_group.check(R.id.text_lnsp_btn3);
                    }
                    RadioGroup  text_align_group = getRootView().findViewById(R.id.text_align_group);
                    switch (mMoveLayoutList.get(this.selectedID).textAlignment) {
                        case 0:
                            text_align_group.check(R.id.text_align_btn1);
                            break;
                        case 1:
                            text_align_group.check(R.id.text_align_btn2);
                            break;
                        case 2:
                            text_align_group.check(R.id.text_align_btn3);
                            break;
                    }
                    TextView textTopTxt = getRootView().findViewById(R.id.textTopTxt);
                    textTopTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMTop() * ratioPxToMm)+"mm");
                    TextView textLeftTxt = getRootView().findViewById(R.id.textLeftTxt);
                    textLeftTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMLeft() * ratioPxToMm)+"mm");
                    TextView textSizeTxt = getRootView().findViewById(R.id.textSizeTxt);
                    textSizeTxt.setText(String.valueOf(mMoveLayoutList.get(this.selectedID).textSize));
                    TextView textLespTxt = getRootView().findViewById(R.id.textLespTxt);
                    textLespTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).lesp));
                    TextView text_lnspTxt = getRootView().findViewById(R.id.text_lnspTxt);
                    text_lnspTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).lnspExactly));
                    //字型 粗体 / 斜体
                    SwitchButton sb_bold = getRootView().findViewById(R.id.text_bold);
                    // The style switches mirror the element's bold, italic, underline and
                    // strikethrough flags.
                    sb_bold.setChecked(mMoveLayoutList.get(this.selectedID).isBold);
                    SwitchButton sb_itatic = getRootView().findViewById(R.id.text_itatic);
                    sb_itatic.setChecked(mMoveLayoutList.get(this.selectedID).isItalic);
                    //下划线 删除线
                    SwitchButton sb_underL = getRootView().findViewById(R.id.text_underL);
                    sb_underL.setChecked(mMoveLayoutList.get(this.selectedID).isUnderline);
                    SwitchButton sb_strikeT = getRootView().findViewById(R.id.text_strikeT);
                    sb_strikeT.setChecked(mMoveLayoutList.get(this.selectedID).isStrikethrough);
                    break;
                case 3:
                    mMoveLayoutList.get(this.selectedID).X = (int) mMoveLayoutList.get(this.selectedID).getX();
                    mMoveLayoutList.get(this.selectedID).Y = (int)mMoveLayoutList.get(this.selectedID).getY();
                    // Image, line and rectangle elements take W and H from the first and second
                    // entries of getBitmapSize rather than from the view size.
                    mMoveLayoutList.get(this.selectedID).W = mMoveLayoutList.get(this.selectedID).getBitmapSize()[0];
                    mMoveLayoutList.get(this.selectedID).H = mMoveLayoutList.get(this.selectedID).getBitmapSize()[1];
                    RadioGroup img_rot_group = getRootView().findViewById(R.id.img_rot_group);
                    switch (mMoveLayoutList.get(this.selectedID).Rotation) {
                        case 0:
                            img_rot_group.check(R.id.img_rot_btn1);
                            break;
                        case 90:
                            img_rot_group.check(R.id.img_rot_btn2);
                            break;
                        case 180:
                            img_rot_group.check(R.id.img_rot_btn3);
                            break;
                        case 270:
                            img_rot_group.check(R.id.img_rot_btn4);
                            break;
                    }
                    TextView imgTopTxt = getRootView().findViewById(R.id.imgTopTxt);
                    imgTopTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMTop() * ratioPxToMm)+"mm");
                    TextView imgLeftTxt = getRootView().findViewById(R.id.imgLeftTxt);
                    imgLeftTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMLeft() * ratioPxToMm)+"mm");
                    TextView imgWidthTxt = getRootView().findViewById(R.id.imgWidthTxt);
                    imgWidthTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMWidth() * ratioPxToMm)+"mm");
                    TextView imgHeiTxt = getRootView().findViewById(R.id.imgHeiTxt);
                    imgHeiTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMHeight() * ratioPxToMm)+"mm");
                    break;
                case 4:
                    mMoveLayoutList.get(this.selectedID).X = (int) mMoveLayoutList.get(this.selectedID).getX();
                    mMoveLayoutList.get(this.selectedID).Y = (int)mMoveLayoutList.get(this.selectedID).getY();
                    mMoveLayoutList.get(this.selectedID).W = mMoveLayoutList.get(this.selectedID).getBitmapSize()[0];
                    mMoveLayoutList.get(this.selectedID).H = mMoveLayoutList.get(this.selectedID).getBitmapSize()[1];
                    RadioGroup line_rot_group = getRootView().findViewById(R.id.line_rot_group);
                    switch (mMoveLayoutList.get(this.selectedID).Rotation) {
                        case 0:
                            line_rot_group.check(R.id.line_rot_btn1);
                            break;
                        case 90:
                            line_rot_group.check(R.id.line_rot_btn2);
                            break;
                        case 180:
                            line_rot_group.check(R.id.line_rot_btn3);
                            break;
                        case 270:
                            line_rot_group.check(R.id.line_rot_btn4);
                            break;
                    }
                    TextView lineTopTxt = getRootView().findViewById(R.id.lineTopTxt);
                    lineTopTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMTop() * ratioPxToMm)+"mm");
                    TextView lineLeftTxt = getRootView().findViewById(R.id.lineLeftTxt);
                    lineLeftTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMLeft() * ratioPxToMm)+"mm");
                    TextView lineWidthTxt = getRootView().findViewById(R.id.lineWidthTxt);
                    lineWidthTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMWidth() * ratioPxToMm)+"mm");
                    TextView lineHeiTxt = getRootView().findViewById(R.id.lineHeiTxt);
                    lineHeiTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMHeight() * ratioPxToMm)+"mm");
                    break;
                case 5:
                    mMoveLayoutList.get(this.selectedID).X = (int) mMoveLayoutList.get(this.selectedID).getX();
                    mMoveLayoutList.get(this.selectedID).Y = (int)mMoveLayoutList.get(this.selectedID).getY();
                    mMoveLayoutList.get(this.selectedID).W = mMoveLayoutList.get(this.selectedID).getBitmapSize()[0];
                    mMoveLayoutList.get(this.selectedID).H = mMoveLayoutList.get(this.selectedID).getBitmapSize()[1];
                    RadioGroup rect_rot_group = getRootView().findViewById(R.id.rect_rot_group);
                    switch (mMoveLayoutList.get(this.selectedID).Rotation) {
                        case 0:
                            rect_rot_group.check(R.id.rect_rot_btn1);
                            break;
                        case 90:
                            rect_rot_group.check(R.id.rect_rot_btn2);
                            break;
                        case 180:
                            rect_rot_group.check(R.id.rect_rot_btn3);
                            break;
                        case 270:
                            rect_rot_group.check(R.id.rect_rot_btn4);
                            break;
                    }
                    TextView rectTopTxt = getRootView().findViewById(R.id.rectTopTxt);
                    rectTopTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMTop() * ratioPxToMm)+"mm");
                    TextView rectLeftTxt = getRootView().findViewById(R.id.rectLeftTxt);
                    rectLeftTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMLeft() * ratioPxToMm)+"mm");
                    TextView rectWidthTxt = getRootView().findViewById(R.id.rectWidthTxt);
                    rectWidthTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMWidth() * ratioPxToMm)+"mm");
                    TextView rectHeiTxt = getRootView().findViewById(R.id.rectHeiTxt);
                    rectHeiTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMHeight() * ratioPxToMm)+"mm");
                    TextView rectEdgeTxt = getRootView().findViewById(R.id.rectEdgeTxt);
                    // The outline width goes through the same pixel-to-millimetre ratio as the
                    // position fields.
                    rectEdgeTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).edgeWidth * ratioPxToMm)+"mm");
                    break;
                case 6:
                    mMoveLayoutList.get(this.selectedID).X = (int) mMoveLayoutList.get(this.selectedID).getX();
                    mMoveLayoutList.get(this.selectedID).Y = (int)mMoveLayoutList.get(this.selectedID).getY();
                    mMoveLayoutList.get(this.selectedID).XM = mMoveLayoutList.get(this.selectedID).getWidth()/ mMoveLayoutList.get(this.selectedID).OriginalW;
                    mMoveLayoutList.get(this.selectedID).YM = mMoveLayoutList.get(this.selectedID).getHeight()/ mMoveLayoutList.get(this.selectedID).OriginalH;
                    RadioGroup date_rot_group = getRootView().findViewById(R.id.date_rot_group);
                    switch (mMoveLayoutList.get(this.selectedID).Rotation) {
                        case 0:
                            date_rot_group.check(R.id.date_rot_btn1);
                            break;
                        case 90:
                            date_rot_group.check(R.id.date_rot_btn2);
                            break;
                        case 180:
                            date_rot_group.check(R.id.date_rot_btn3);
                            break;
                        case 270:
                            date_rot_group.check(R.id.date_rot_btn4);
                            break;
                    }
                    //lsp 行间距 date_lsp_group
                    RadioGroup date_lsp_group = getRootView().findViewById(R.id.date_lsp_group);
                    if(mMoveLayoutList.get(this.selectedID).lnspMulti == 1.0f) {
                        date_lsp_group.check(R.id.date_lnsp_btn1);
                    }
                    if(mMoveLayoutList.get(this.selectedID).lnspMulti == 1.5f) {
                        date_lsp_group.check(R.id.date_lnsp_btn2);
                    }
                    if(mMoveLayoutList.get(this.selectedID).lnspMulti == 2.0f) {
                        date_lsp_group.check(R.id.date_lnsp_btn3);
                    }
                    RadioGroup  date_align_group = getRootView().findViewById(R.id.date_align_group);
                    switch (mMoveLayoutList.get(this.selectedID).textAlignment) {
                        case 0:
                            date_align_group.check(R.id.date_align_btn1);
                            break;
                        case 1:
                            date_align_group.check(R.id.date_align_btn2);
                            break;
                        case 2:
                            date_align_group.check(R.id.date_align_btn3);
                            break;
                    }
                    TextView dateTopTxt = getRootView().findViewById(R.id.dateTopTxt);
                    // The date panel shows only top and left; there are no width or height fields
                    // for dates.
                    dateTopTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMTop()* 1f * ratioPxToMm)+"mm");
                    TextView dateLeftTxt = getRootView().findViewById(R.id.dateLeftTxt);
                    dateLeftTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).getMLeft()* 1f * ratioPxToMm)+"mm");
                    TextView dateSizeTxt = getRootView().findViewById(R.id.dateSizeTxt);
                    dateSizeTxt.setText(String.valueOf(mMoveLayoutList.get(this.selectedID).textSize ));
                    TextView dateLespTxt = getRootView().findViewById(R.id.dateLespTxt);
                    dateLespTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).lesp));
                    TextView date_lnspTxt = getRootView().findViewById(R.id.date_lnspTxt);
                    date_lnspTxt.setText(format.format(mMoveLayoutList.get(this.selectedID).lnspExactly));

                    //字型 粗体 / 斜体
                    SwitchButton sbD_bold = getRootView().findViewById(R.id.date_bold);
                    sbD_bold.setChecked(mMoveLayoutList.get(this.selectedID).isBold);
                    SwitchButton sbD_itatic = getRootView().findViewById(R.id.date_itatic);
                    sbD_itatic.setChecked(mMoveLayoutList.get(this.selectedID).isItalic);
                    //下划线 删除线
                    SwitchButton sbD_underL = getRootView().findViewById(R.id.date_underL);
                    sbD_underL.setChecked(mMoveLayoutList.get(this.selectedID).isUnderline);
                    SwitchButton sbD_strikeT = getRootView().findViewById(R.id.date_strikeT);
                    sbD_strikeT.setChecked(mMoveLayoutList.get(this.selectedID).isStrikethrough);
                    //格式控制
                    TextView sbD_dateFormat = getRootView().findViewById(R.id.dateFormat);
                    // Both formats are shown as the stored strings, and the auto-update switch
                    // mirrors autoUpdate.
                    sbD_dateFormat.setText(mMoveLayoutList.get(this.selectedID).dateFormat);
                    TextView sbD_timeFormat = getRootView().findViewById(R.id.timeFormat);
                    sbD_timeFormat.setText(mMoveLayoutList.get(this.selectedID).timeFormat);
                    SwitchButton sbD_check = getRootView().findViewById(R.id.date_auto);
                    sbD_check.setChecked(mMoveLayoutList.get(this.selectedID).autoUpdate);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * -1 means nothing is selected.
     */
    public int getSelectedID() {
        return selectedID;
    }

    /**
     * Removes the selected element, or the last one when nothing is selected, and does nothing on
     * an empty list. For example, with [A, B, C] and selection 1: B leaves the view, C's identity
     * becomes 1, A is highlighted, the list becomes [A, C] and the selection becomes 0.
     */
    public void deleteView() {
        if (mMoveLayoutList.size() > 0) {
            if(selectedID == -1) {
                selectedID = mMoveLayoutList.size() - 1;
            }
            // Keeps the next identity equal to the list size after removal.
            mLocalIdentity--;
            removeView(mMoveLayoutList.get(selectedID));
            //删除完成之后，后面的需要全部减一
            for(int i = selectedID + 1; i < mMoveLayoutList.size(); ++i) {
                mMoveLayoutList.get(i).identity = i - 1;
            }

            // Highlights the previous element; when index 0 is removed, the element at the end of
            // the list is highlighted instead.
            if (selectedID > 0) {
                mMoveLayoutList.get(selectedID - 1).setBackground(true);
            } else if(mMoveLayoutList.size() > 0) {
                mMoveLayoutList.get(mMoveLayoutList.size() - 1).setBackground(true);
            }

            // remove(int) removes by index, not by object, so the selection must still point at
            // the removed element here.
            mMoveLayoutList.remove(selectedID);

            // After the removal the selection moves back one, or wraps to the new last index; for
            // example, deleting A from [A, B, C] selects index 1, which is C.
            if (selectedID > 0) {
                selectedID -= 1;
            }else if(mMoveLayoutList.size() >0){
                selectedID =  mMoveLayoutList.size()- 1;
            }
            if ( mMoveLayoutList.size() == 0)
                selectedID = -1;
            // Resets the cascade offsets to the new count; two remaining elements give 40 and 40.
            lastX = mMoveLayoutList.size()*incre;
            lastY = mMoveLayoutList.size()*incre;
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes this view's
     * element order and selection indexing.
     */
    public List<MoveLayout> GetMoveList() {
        return mMoveLayoutList;
    }
    /**
     * String.valueOf turns a null field into the text "null", so a null labelName is written as
     * the string "null", not as JSON null.
     */
    @Override
    public String toString()
    {
        // Builds the label header as JSON text for getJSONString. String values go through
        // quote, so a quote in a name stays text. labelVersion is written as a string.
        return "{" +
                "\"labelWidth\":" + labelWidth +
                ", \"labelHeight\":" + labelHeight +
                ", \"backgroundPicture\":" + JSONObject.quote(String.valueOf(backgroundPicture)) +
                ", \"thumbnail\":" + JSONObject.quote(String.valueOf(thumbnail)) +
                ", \"labelName\":" + JSONObject.quote(String.valueOf(labelName)) +
                ", \"filename\":" + JSONObject.quote(String.valueOf(filename)) +
                ", \"labelVersion\":" + JSONObject.quote(String.valueOf(labelVersion)) +
                '}';
    }
    /**
     * Sets labelVersion to 23 before building the header, so every saved label says "23". The
     * header text is parsed back into a JSONObject, which throws JSONException if it is not valid
     * JSON.
     */
    public String getJSONString() throws JSONException {
        labelVersion = 23;
        JSONArray array = new JSONArray();
        JSONObject map = new JSONObject( this.toString());
        // Elements are written in list order, which matches their identities, using whatever
        // getControllerString returns for each.
        for(int i=0;i < mMoveLayoutList.size();i++) {
            array.put(mMoveLayoutList.get(i).getControllerString());
        }
        // The element array sits under controllerArray next to the header fields, and the whole
        // object is returned as one JSON string.
        map.put("controllerArray",array);
        return map.toString();
    }
}
