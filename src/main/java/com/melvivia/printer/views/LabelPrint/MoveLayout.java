/*
 * Implements one draggable, resizable element of a label editor, holding one of the element kinds
 * listed on the type field. A press picks a drag direction from where the finger lands; each move
 * then shifts the whole box or stretches its right or bottom edge, clamped to the screen bounds
 * widened by STRETCH, and applies the result as new layout params. A release near the press point
 * counts as a click, and two clicks within 500 ms open a shared input panel whose confirm button
 * rebuilds the barcode, QR image or text. Style fields are reapplied as spans whenever text is
 * set, and getControllerString exports geometry and style as JSON through seven nested holder
 * classes.
 */
package com.melvivia.printer.views.LabelPrint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivia.printer.R;
import com.melvivia.printer.views.FileAbout.AdjustPicture;
import com.melvivia.printer.views.FileAbout.ScreenUnitTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.encoding.EncodingHandler;

/**
 * The view expects its first child to be a RelativeLayout: that child's child 0 receives the
 * selection background, and its children 3 and 4 are shown or hidden with selection. The views
 * R.id.testImage and R.id.labelText are looked up inside this layout by most methods, so the
 * inflated content must contain both.
 */
public class MoveLayout extends RelativeLayout {

    /**
     * Set and cleared only by setBackground, which runs with true on every ACTION_DOWN.
     */
    protected boolean isSelected;
    /**
     * Holds the last barcode or QR bitmap built by the confirm handler; a null result from the
     * encoder is stored here but not shown.
     */
    protected Bitmap bitmap;
    /**
     * Set once per gesture on ACTION_DOWN by getDirection and read on every ACTION_MOVE to choose
     * between moving and resizing.
     */
    private int dragDirection = 0;//触摸方向，0为初始，其余取下面的方向常量
    private static final int LEFT_TOP = 17;
    private static final int RIGHT_TOP = 18;
    private static final int LEFT_BOTTOM = 19;
    private static final int RIGHT_BOTTOM = 20;
    private static final int TOP = 21;
    private static final int LEFT = 22;
    private static final int BOTTOM = 23;
    private static final int RIGHT = 24;
    private static final int CENTER = 25;
    /**
     * Passed to the delete listener on every ACTION_UP so the owner can tell which element the
     * gesture belonged to.
     */
    protected int identity = 0;

    /**
     * For text and date elements, right() uses OriginalW and OriginalH to derive the box height
     * from a new width; OriginalH is refreshed from the measured height after each text confirm.
     */
    protected int OriginalW,OriginalH;//初始宽、高
    protected int W,H;
    protected int X,Y;//左上角位置坐标
    protected int XM,YM;//中点坐标
    /**
     * Mirrors the value given to setViewRotation so that getControllerString can export it; the
     * view's own rotation is not read back.
     */
    protected int Rotation;
    protected String Content;

    protected int type = 0;//元素类型，0为条形码、1为二维码、2为文字、3为图片、4为直线、5为矩形、6为日期
    /**
     * Follows the codes of setBarTxtLoc: 0 hides the text, 1 puts it above the barcode image, 2
     * below; the default 2 matches the below layout.
     */
    protected int textLoc = 2;//条形码中文字位置
    //条形码、文字、日期公有属性
    protected String fontType = "";
    /**
     * Kept in sp by setTextSize and addTextSize, so it matches the unit passed to
     * TextView.setTextSize and the exported JSON.
     */
    protected int textSize = 15;
    //条形码与文字公有属性
    protected float lnspMulti = (float) 1.0,lnspExactly,lesp;
    /**
     * Boxed flags read by every text-building method; they start false, so unboxing in the if
     * checks only fails if a caller stores null through setTextStyle.
     */
    protected Boolean isBold = false, isItalic = false, isUnderline = false,isStrikethrough = false;
    /**
     * 0, 1 and 2 map to normal, centre and opposite alignment in the text-building methods;
     * setTextStyle ignores values outside that range.
     */
    protected int textAlignment = 0;
    //各元素公有属性
    protected boolean horGravity = false, verGravity = false;
    //矩形特有属性
    protected int edgeWidth = 5;
    //日期特有属性
    protected String dateFormat = "yyyy年MM月dd日",timeFormat = "HH:mm:ss";
    /**
     * Records the last argument to setAutoUpdate for export; the running timer itself lives in
     * timer and timerTask.
     */
    protected boolean autoUpdate = false;

    /**
     * Raw screen coordinates of the previous touch event; each move measures its offset from here
     * and then overwrites it, so motion is applied in small increments.
     */
    private int lastX;
    private int lastY;
    private int mDeleteHeight;
    private int mDeleteWidth;
    /**
     * Pending bounds of the box in parent coordinates: loaded from the live bounds on ACTION_DOWN,
     * edited by center, right and bottom, and turned into layout params at the end of each
     * ACTION_MOVE.
     */
    private int oriRight;
    private int oriLeft;
    private int oriBottom;
    private int oriTop;
    private static final String TAG = "MoveLinearLayout";
    /**
     * Screen bounds used for clamping; they stay at the 500 by 500 from init until
     * setViewWidthHeight is called.
     */
    private int screenHeight;
    private int screenWidth;
    private boolean isInDeleteArea = false;

    /**
     * Largest distance in pixels, on either axis, between press and release for the gesture to
     * count as a click.
     */
    private static final int MAX_DISTANCE_FOR_CLICK = 100;
    /**
     * After this many milliseconds mTimerForUpEvent clears mIsWaitUpEvent.
     */
    private static final int MAX_INTERVAL_FOR_CLICK = 250;
    /**
     * Second click must land within this many milliseconds of the first for onDoubleClick to run.
     */
    private static final int MAX_DOUBLE_CLICK_INTERVAL = 500;

    /**
     * 拖动框的长度
     */
    private static int STRETCH;
    /**
     * 边缘触摸区域的宽度
     */
    private int touchAreaLength= 60;
    /**
     * Defaults only; setMinHeight and setMinWidth replace them with values derived from STRETCH.
     */
    private int minHeight = 80;
    private int minWidth = 80;
    /**
     * The first double click shows Content as the input hint; later ones put Content into the
     * field as editable text.
     */
    private boolean doubleClickFirst = true;
    /**
     * When true, getDirection always returns CENTER, so drags only move the box and never resize
     * it.
     */
    private boolean mFixedSize = false;

    /**
     * View-local press coordinates, compared with mTempX and mTempY to decide whether the finger
     * stayed close enough for a click.
     */
    int mDownX = 0;
    int mDownY = 0;
    int mTempX = 0;
    int mTempY = 0;
    boolean mIsWaitUpEvent = false;
    boolean mIsWaitDoubleClick = false;
    /**
     * Posted on ACTION_DOWN and removed on move-away, ACTION_UP or ACTION_CANCEL; if it runs first
     * the wait flag simply drops.
     */
    Runnable mTimerForUpEvent = new Runnable() {

        @Override
        public void run() {
            mIsWaitUpEvent = false;
        }
    };
    /**
     * Ends the double-click window, so a later single click starts a new pair instead of
     * completing the old one.
     */
    Runnable mTimerForSecondClick = new Runnable() {

        @Override
        public void run() {
            mIsWaitDoubleClick = false;
        }
    };
    /**
     * Owned by setAutoUpdate, which creates the timer and, when auto update is enabled, schedules
     * the task on it.
     */
    protected Timer timer;
    protected TimerTask timerTask;

    /**
     * All three constructors call init, so the default screen size is in place whichever inflation
     * path is used.
     */
    public MoveLayout(Context context) {
        super(context);
        init();
    }

    public MoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Several methods branch on type, and setMinHeight reads it, so set the type before the size
     * limits.
     */
    public void setType(int type){
        this.type = type;
    }

    /**
     * Placeholder screen size used for clamping until setViewWidthHeight supplies the real one.
     */
    private void init() {
        screenHeight = 500;
        screenWidth = 500;
    }

    /**
     * STRETCH is static, so a call on any MoveLayout changes the margin and clamp distance for
     * every instance.
     */
    public void setStretch(int s) {
        STRETCH = s;
    }
    public int getStretch() {
        return STRETCH;
    }

    /**
     * Call this before setDeleteWidthHeight, which subtracts from screenWidth.
     */
    public void setViewWidthHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * The result depends on type and STRETCH, not only on the argument. With STRETCH 20: a type 2
     * element asked for 50 gets 80 (4 × STRETCH), while one asked for 100 falls through to 43 (2 ×
     * STRETCH + 3); a type 4 element always gets 43. Call setStretch and setType first.
     */
    public void setMinHeight(int minHeight) {

        this.minHeight = minHeight;
        if (type != 4 && minHeight < STRETCH * 4) {
            this.minHeight = STRETCH * 4;
            return;
        }
        this.minHeight = STRETCH * 2 + 3;


    }

    /**
     * The test reads the minHeight field, so the outcome depends on an earlier setMinHeight call.
     * With STRETCH 20 and minHeight 43, the width limit becomes 80 whatever argument is passed;
     * with minHeight 80, the argument is kept.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        if (minHeight < STRETCH * 4) {
            this.minWidth = STRETCH * 4;
        }
    }

    /**
     * Checked by getDirection on every press; it does not change the current size.
     */
    public void setFixedSize(boolean fixedSize) {
        this.mFixedSize = fixedSize;
    }

    /**
     * Stores the left edge of the delete zone measured from the right of the screen: with
     * screenWidth 1000 and deleteWidth 200 the stored value is 800.
     */
    public void setDeleteWidthHeight(int deleteWidth, int deleteHeight) {
        this.mDeleteWidth = screenWidth - deleteWidth;
        this.mDeleteHeight = deleteHeight;
    }

    /**
     * Called on each release that qualifies as a click. The first call arms a 500 ms wait; a
     * second call inside that window runs onDoubleClick and cancels the pending reset so a third
     * click starts a new pair.
     */
    public void onSingleClick() {
        if (mIsWaitDoubleClick) {
            onDoubleClick();
            mIsWaitDoubleClick = false;
            removeCallbacks(mTimerForSecondClick);
        } else {
            mIsWaitDoubleClick = true;
            postDelayed(mTimerForSecondClick, MAX_DOUBLE_CLICK_INTERVAL);
        }
    }

    /**
     * For elements other than image, line and rectangle (3, 4, 5), swaps the top bar for the input
     * panel found in the root view. Listeners are set anew on every call, replacing the previous
     * ones, so the confirm handler always writes into this element.
     */
    public void onDoubleClick() {
        if (type!=3 && type!=4 && type!=5) {
            getRootView().findViewById(R.id.topbar_LablePrint).setVisibility(View.GONE);
            getRootView().findViewById(R.id.label_content_input).setVisibility(View.VISIBLE);
            EditText inputContent = getRootView().findViewById(R.id.input_content);
            // Only the first edit uses the content as a hint; types not matched in the switch
            // leave the hint untouched.
            if (doubleClickFirst) {
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 6:
                        inputContent.setHint(Content);
                        break;
                    default:
                        break;
                }
                doubleClickFirst = false;
            } else {
                inputContent.setText(Content);
            }
            TextView inputCancel = getRootView().findViewById(R.id.label_input_cancel);
            TextView inputConfirm = getRootView().findViewById(R.id.label_input_confirm);

            // Cancel only restores the panels; Content and the field text are left as they were.
            inputCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRootView().findViewById(R.id.topbar_LablePrint).setVisibility(View.VISIBLE);
                    getRootView().findViewById(R.id.label_content_input).setVisibility(View.GONE);
                }
            });
            // Confirm stores the field text in Content, mirrors it to the hint, then rebuilds what
            // the element shows according to its type.
            inputConfirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRootView().findViewById(R.id.topbar_LablePrint).setVisibility(View.VISIBLE);
                    getRootView().findViewById(R.id.label_content_input).setVisibility(View.GONE);
                    // The image is looked up inside this element; its measured size sets the size
                    // of the barcode and QR bitmaps.
                    ImageView image = findViewById(R.id.testImage);
                    Content = inputContent.getText().toString();
                    inputContent.setHint(Content);
                    switch (type){
                        case 0:
                            ((TextView)findViewById(R.id.labelText)).setSingleLine(true);
                            // setText applies the current bold, italic, underline, strikethrough
                            // and alignment spans to the new text.
                            setText(inputContent.getText().toString());
                            // The barcode is drawn at the image's current measured size; on a null
                            // result the old picture stays.
                            bitmap = EncodingHandler.creatBarcode(getContext(), Content, image.getMeasuredWidth(), image.getMeasuredHeight(), false);
                            if (bitmap != null) {
                                image.setImageBitmap(bitmap);
                            }
                            break;
                        case 1:
                            //生成二维码
                            bitmap = EncodingHandler.createQRCode(Content,image.getMeasuredHeight());
                            // Scales the QR bitmap to a width of 1000 px. For example, a 250 px
                            // wide code gets a factor of 4. A null result (empty content) keeps
                            // the old picture.
                            if (bitmap != null) {
                                bitmap = AdjustPicture.scaleBitmap(bitmap, 1000.0F / bitmap.getWidth());
                                image.setImageBitmap(bitmap);
                            }
                            break;
                        case 2:
                            // Text keeps the width from the last touch so it reflows there;
                            // margins match those set during a drag.
                            TextView labelText = findViewById(R.id.labelText);
                            setText(Content);
                            RelativeLayout.LayoutParams params = new LayoutParams(
                                    oriRight - oriLeft, -4);
                            params.setMargins(oriLeft, oriTop, -STRETCH, -STRETCH);
                            setLayoutParams(params);
                            // The measured height is read right after setting new params, so it
                            // holds the last measured value rather than one for the new text.
                            OriginalH = getMeasuredHeight();
                            break;
                        // Dates follow the same steps as text: restyle, keep the width, record the
                        // measured height.
                        case 6:
                            TextView labelDate = findViewById(R.id.labelText);
                            setText(Content);
                            RelativeLayout.LayoutParams paramsDate = new LayoutParams(
                                    oriRight - oriLeft, -4);
                            paramsDate.setMargins(oriLeft, oriTop, -STRETCH, -STRETCH);
                            setLayoutParams(paramsDate);
                            OriginalH = getMeasuredHeight();
                            break;
                    }
                }
            });
        }
    }



    /**
     * ACTION_DOWN records where the gesture starts and selects the element; ACTION_MOVE applies
     * drag offsets unless controls are locked; ACTION_UP decides whether it was a click, clears
     * edge flags and notifies the listener. The result of RelativeLayout's own handling is
     * returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // View-local coordinates, used only for the click-distance test.
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                mIsWaitUpEvent = true;
                postDelayed(mTimerForUpEvent, MAX_INTERVAL_FOR_CLICK);

                // Pending bounds start from the live bounds so each drag edits the current
                // position.
                oriLeft = getLeft();
                oriRight = getRight();
                oriTop = getTop();
                oriBottom = getBottom();
                // Raw screen coordinates are used for offsets because view-local ones shift as the
                // view itself moves under the finger.
                lastY = (int) event.getRawY();
                lastX = (int) event.getRawX();
                // getDirection also flags the touched edge and requests layout.
                dragDirection = getDirection((int) event.getX(), (int) event.getY());
                // Pressing selects the element before any move, so handles show even for a plain
                // tap.
                setBackground(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // While the shared lock flag is set, moves are ignored entirely; presses and
                // releases are still handled.
                if (!LabelAttributesFra.ctrlLocked) {
                    mTempX = (int) event.getX();
                    mTempY = (int) event.getY();
                    // Once the finger strays more than 100 px on either axis, the release-wait
                    // timer is cancelled.
                    if (Math.abs(mTempX - mDownX) > MAX_DISTANCE_FOR_CLICK || Math.abs(mTempY - mDownY) > MAX_DISTANCE_FOR_CLICK) {
                        mIsWaitUpEvent = false;
                        removeCallbacks(mTimerForUpEvent);
                    }

                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();

                    // For example, lastX 300 and a new raw x of 312 give offsetX 12; lastX then
                    // becomes 312 so the next move is measured from here.
                    int offsetX = rawX - lastX;
                    int offsetY = rawY - lastY;
                    lastX = rawX;
                    lastY = rawY;

                    // LEFT and TOP drags move the whole box just like CENTER; only RIGHT and
                    // BOTTOM change its size.
                    switch (dragDirection) {
                        case RIGHT:
                            right(offsetX);
                            break;
                        case BOTTOM:
                            bottom(offsetY);
                            break;
                        case LEFT:
                            center(offsetX, offsetY);
                            break;
                        case TOP:
                            center(offsetX, offsetY);
                            break;
                        case CENTER:
                            center(offsetX, offsetY);
                            break;
                    }
                    // Width and height come from the pending bounds; left and top margins place
                    // the box, and right and bottom margins are set to -STRETCH.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(oriRight - oriLeft,oriBottom - oriTop);
                    layoutParams.setMargins(oriLeft, oriTop, -STRETCH, -STRETCH);
                    setLayoutParams(layoutParams);
                }
                break;

            case MotionEvent.ACTION_UP:

                // The click test uses distance only; a release within 100 px on both axes calls
                // onSingleClick regardless of how long the press lasted.
                mTempX = (int) event.getX();
                mTempY = (int) event.getY();
                if (Math.abs(mTempX - mDownX) <= MAX_DISTANCE_FOR_CLICK && Math.abs(mTempY - mDownY) <= MAX_DISTANCE_FOR_CLICK) {
                    mIsWaitUpEvent = false;
                    removeCallbacks(mTimerForUpEvent);
                    onSingleClick();
                } else {
                    mIsWaitUpEvent = false;
                    removeCallbacks(mTimerForUpEvent);
                }

                //reset
                spotL = false;
                spotT = false;
                spotR = false;
                spotB = false;
                // Layout is requested after the edge flags are cleared so the change takes effect.
                requestLayout();
                //隐藏删除图标并通知监听
                mDeleteView.setVisibility(View.INVISIBLE);
                // Runs on every release, so setDeleteView and setOnDeleteMoveLayout must be called
                // before the first touch; both are used here without a null check.
                mListener.onDeleteMoveLayout(identity);
                break;
            // A cancelled gesture only stops the click timer; it does not clear edge flags or
            // notify the listener.
            case MotionEvent.ACTION_CANCEL:
                mIsWaitUpEvent = false;
                removeCallbacks(mTimerForUpEvent);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the box by the offset starting from its live bounds, keeping its size. Each side may
     * reach STRETCH past the screen edge: with STRETCH 20 and screenWidth 500, a 200 px wide box
     * pushed to left -30 is set to left -20, right 180.
     */
    private void center(int offsetX, int offsetY){
        int left = getLeft() + offsetX;
        int top = getTop() + offsetY;
        int right = getRight() + offsetX;
        int bottom = getBottom() + offsetY;

        if (left < -STRETCH) {
            left = -STRETCH;
            right = left + getWidth();
        }

        if (right > screenWidth + STRETCH) {
            right = screenWidth + STRETCH;
            left = right - getWidth();
        }
        if (top < -STRETCH) {
            top = -STRETCH;
            bottom = top + getHeight();
        }
        if (bottom > screenHeight + STRETCH) {
            bottom = screenHeight + STRETCH;
            top = bottom - getHeight();
        }

        // Results go to the pending bounds; ACTION_MOVE turns them into layout params.
        oriLeft = left;
        oriTop = top;
        oriRight = right;
        oriBottom = bottom;
    }

    /**
     * Moves the top edge, stopping at 0 and keeping at least minHeight: with oriBottom 300 and
     * minHeight 80, a top of 250 is pulled back to 220.
     */
    private void top(int offsetY){
        oriTop += offsetY;
        //如果小于零，说明到了顶部
        if (oriTop < 0) {
            oriTop = 0;
        }
        //如果高小于最低要求的高度，那么还原成最低要求的高度
        if (oriBottom - oriTop < minHeight) {
            oriTop = oriBottom - minHeight;
        }
    }

    /**
     * Text and date elements skip this, since their height follows from their width in right().
     * Otherwise the bottom may reach screenHeight + STRETCH (520 for 500 and 20) and stays at
     * least minHeight below the top.
     */
    private void bottom(int offsetY){
        if (type != 2 && type != 6) {
            oriBottom += offsetY;
            //如果大于整个屏幕的高度，说明到了屏幕底部
            if (oriBottom > screenHeight + STRETCH) {
                oriBottom = screenHeight + STRETCH;
            }
            //如果高小于最低要求的高度，调整bottom
            if (Math.abs(oriBottom - oriTop) < minHeight) {
                oriBottom = oriTop + minHeight;
            }
        }
    }

    /**
     * Moves the right edge, capped at screenWidth + STRETCH and kept at least minWidth from the
     * left. For text and dates it then derives the bottom from the width using integer division:
     * OriginalW 600 and width 200 give (400 / 200) + 2 = 4, so line is -4 and oriBottom becomes
     * oriTop − 4 × OriginalH; the minHeight check compares the absolute gap.
     */
    private void right(int offsetX){
        oriRight += offsetX;
        //如果大于整个屏幕的宽度，说明到了屏幕右边
        if (oriRight > screenWidth + STRETCH) {
            oriRight = screenWidth + STRETCH;
        }
        //如果宽小于最低要求的宽度，调整right
        if (Math.abs(oriRight - oriLeft) < minWidth) {
            oriRight = oriLeft + minWidth;
        }
        if (type == 2 || type == 6) {
            int wide = Math.abs(oriRight - oriLeft);
            int line = -((OriginalW - wide) / wide + 2);
            oriBottom = line * OriginalH + oriTop;
            if (Math.abs(oriBottom - oriTop) < minHeight) {
                oriBottom = oriTop + minHeight;
            }
        }
    }

    /**
     * Moves the left edge, stopping at 0 and keeping at least minWidth: with oriRight 300 and
     * minWidth 80, a left of 250 is pulled back to 220.
     */
    private void left(int offsetX){
        oriLeft += offsetX;
        //如果小于零，说明到了屏幕左边
        if (oriLeft < 0) {
            oriLeft = 0;
        }
        //如果宽小于最低要求的宽度，调整left
        if (oriRight - oriLeft < minWidth) {
            oriLeft = oriRight - minWidth;
        }

    }

    /**
     * Tests the touch point against bands touchAreaLength wide in the order left, top, right,
     * bottom, so a corner resolves to LEFT or TOP. x and y are view-local, so right − left − x is
     * the distance to the right edge: in a 300 px wide box, x 260 leaves 40, under 60, and gives
     * RIGHT. Only these four codes and CENTER are returned.
     */
    private int getDirection(int x, int y) {
        int left = getLeft();
        int right = getRight();
        int bottom = getBottom();
        int top = getTop();

        if (mFixedSize) {
            return CENTER;
        } else {
            if (x < touchAreaLength) {
                spotL = true;
                requestLayout();
                return LEFT;
            }
            if (y < touchAreaLength) {
                spotT = true;
                requestLayout();
                return TOP;
            }
            if (right - left - x < touchAreaLength) {
                spotR = true;
                requestLayout();
                return RIGHT;
            }
            if (bottom - top - y < touchAreaLength) {
                spotB = true;
                requestLayout();
                return BOTTOM;
            }
            return CENTER;
        }
    }

    /**
     * Set by setDeleteView and hidden on every ACTION_UP.
     */
    private View mDeleteView = null;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    /**
     * DeleteMoveLayoutListener
     * 自定义接口
     */
    public interface DeleteMoveLayout {
        /**
         * @param index 需要删除的控件标识
         */
        void onDeleteMoveLayout (int index);
    }

    /**
     * Mark the edge band where the current press started; all four are cleared on each ACTION_UP.
     */
    private boolean spotL = false;
    private boolean spotT = false;
    private boolean spotR = false;
    private boolean spotB = false;

    /**
     * Showing respects the shared lock and keeps child 4 hidden for text and date elements; hiding
     * always hides both children.
     */
    public void setZoomBg(boolean show){
        if (show){
            RelativeLayout parent = (RelativeLayout) this.getChildAt(0);
            if (!LabelAttributesFra.ctrlLocked) {
                parent.getChildAt(3).setVisibility(View.VISIBLE);
                if (type!=2 && type!=6)
                    parent.getChildAt(4).setVisibility(View.VISIBLE);
            }
        }else {
            RelativeLayout parent = (RelativeLayout) this.getChildAt(0);
            parent.getChildAt(3).setVisibility(View.GONE);
            parent.getChildAt(4).setVisibility(View.GONE);
        }
    }

    /**
     * On select, line, rectangle and type 7 elements keep their background, and the children
     * toggled by setZoomBg appear unless controls are locked. Deselect resets child 0's background
     * for every type and hides both children.
     */
    public void setBackground(boolean selected){
        if (selected){
            isSelected = true;
            RelativeLayout parent = (RelativeLayout) this.getChildAt(0);
            if (type!=4 && type!=5 && type!=7)
                parent.getChildAt(0).setBackgroundResource(R.drawable.blackback);
            if (!LabelAttributesFra.ctrlLocked) {
                parent.getChildAt(3).setVisibility(View.VISIBLE);
                if (type!=2 && type!=6)
                    parent.getChildAt(4).setVisibility(View.VISIBLE);
            }
        }else {
            isSelected = false;
            RelativeLayout parent = (RelativeLayout) this.getChildAt(0);
            parent.getChildAt(0).setBackgroundResource(R.drawable.alpha_background);
            parent.getChildAt(3).setVisibility(View.GONE);
            parent.getChildAt(4).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the image's laid-out size, so both values are 0 until the first layout pass.
     */
    public int[] getBitmapSize() {
        ImageView image = findViewById(R.id.testImage);
        return new int[]{image.getWidth(), image.getHeight()};
    }

    /**
     * Returns the top offset inward by STRETCH: a view top of 100 with STRETCH 20 gives 120.
     */
    public float getMTop() {
        ImageView image = findViewById(R.id.testImage);
        TextView labelText = findViewById(R.id.labelText);
        return getTop() + STRETCH;
    }

    /**
     * Returns the left offset inward by STRETCH, in the same way as getMTop.
     */
    public float getMLeft() {
        ImageView image = findViewById(R.id.testImage);
        TextView labelText = findViewById(R.id.labelText);
        return getLeft() + STRETCH;
    }

    /**
     * Every branch returns getWidth(), so the visibility and measured-width checks do not change
     * the result.
     */
    public float getMWidth() {
        ImageView image = findViewById(R.id.testImage);
        TextView labelText = findViewById(R.id.labelText);
        float imageWidth = ScreenUnitTools.measureView(image)[0];
        float textWidth = ScreenUnitTools.measureView(labelText)[0];
        if (image.getVisibility() == VISIBLE && labelText.getVisibility() == VISIBLE)
            if (imageWidth > textWidth){
                return getWidth();
            }else if (imageWidth == textWidth){
                return getWidth();
            }else {
                return getWidth();
            }
        else if (image.getVisibility() == VISIBLE){
            return getWidth();
        } else if (labelText.getVisibility() == VISIBLE)
            return getWidth();
        return getWidth();
    }

    /**
     * Every branch returns getHeight(), so the visibility and measured-height checks do not change
     * the result.
     */
    public float getMHeight() {
        ImageView image = findViewById(R.id.testImage);
        TextView labelText = findViewById(R.id.labelText);
        float imageHeight = ScreenUnitTools.measureView(image)[1];
        float textHeight = ScreenUnitTools.measureView(labelText)[1];
        if (image.getVisibility() == VISIBLE && labelText.getVisibility() == VISIBLE)
            if (imageHeight > textHeight){
                return getHeight();
            }else if (imageHeight == textHeight){
                return getHeight();
            }else {
                return getHeight();
            }
        else if (image.getVisibility() == VISIBLE){
            return getHeight();
        } else if (labelText.getVisibility() == VISIBLE)
            return getHeight();
        return getHeight();
    }

    public ImageView getImageView() {
        return findViewById(R.id.testImage);
    }

    public TextView getTextView() {
        return findViewById(R.id.labelText);
    }

    /**
     * The value goes both to the view and to the field that getControllerString exports.
     */
    public void setViewRotation(int rotation) {
         Rotation = rotation;
        setRotation(rotation);
    }

    /**
     * Both views are first made visible with fresh params, then 0 hides the text, 1 pins the text
     * to the top with the image below it, and 2 pins it to the bottom with the image above. Any
     * other code leaves both visible with their old params and textLoc unchanged.
     */
    public void setBarTxtLoc(int loc) {
        String[] nLoc = new String[]{"无", "居上", "居下"};
        ImageView image = findViewById(R.id.testImage);
        TextView labelText = findViewById(R.id.labelText);
        labelText.setVisibility(VISIBLE);
        image.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams labelTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        switch (loc) {
            case 0:
                labelText.setVisibility(GONE);
                textLoc = 0;
                break;
            case 1:
                labelTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                labelText.setLayoutParams(labelTextParams);
                imageParams.addRule(RelativeLayout.BELOW, R.id.labelText);
                image.setLayoutParams(imageParams);
                textLoc = 1;
                break;
            case 2:
                labelTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                labelText.setLayoutParams(labelTextParams);
                imageParams.addRule(RelativeLayout.ABOVE, R.id.labelText);
                image.setLayoutParams(imageParams);
                textLoc = 2;
                break;
        }

    }

    /**
     * Used by getControllerString to add the text height to a barcode's exported height.
     */
    public int[] getTextviewSize() {
        TextView labelText = findViewById(R.id.labelText);
        return ScreenUnitTools.measureView(labelText);
    }

    /**
     * Converts the current pixel size to sp, drops the fraction with the int cast and adds the
     * delta: 15.6 sp plus 2 gives 17. The field keeps the same value as the view.
     */
    public int addTextSize(int textSizeDelta) {
        TextView labelText = findViewById(R.id.labelText);
        int newtextsize = (int) ScreenUnitTools.pxTosp(getContext(), labelText.getTextSize()) + textSizeDelta;
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, newtextsize);
        textSize = newtextsize;
        return newtextsize;
    }

    /**
     * Unit 0 adds to the current letter spacing (0.1 plus 0.05 gives 0.15). Units 1 and 7 set the
     * multiplier or the extra spacing to the given value rather than adding, and each resets the
     * other component. Any other unit changes nothing and returns 0.
     */
    public float addTextSpacing(int unit, float textSpacingDelta) {
        TextView labelText = findViewById(R.id.labelText);
        switch (unit) {
            case 0://字符间距
                labelText.setLetterSpacing(labelText.getLetterSpacing() + textSpacingDelta);
                lesp = labelText.getLetterSpacing();
                return labelText.getLetterSpacing();
            case 1://固定倍数
                labelText.setLineSpacing(0, textSpacingDelta);
                lnspMulti = labelText.getLineSpacingMultiplier();
                return labelText.getLineSpacingMultiplier();
            case 7://固定行距
                labelText.setLineSpacing(textSpacingDelta, (float) 1.0);
                lnspExactly = labelText.getLineSpacingExtra();
                return labelText.getLineSpacingExtra();
        }
        return 0;
    }

    /**
     * Size is applied in sp, the same unit addTextSize reads back.
     */
    public int setTextSize(int textSize) {
        TextView labelText = findViewById(R.id.labelText);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        this.textSize = textSize;
        return textSize;
    }

    /**
     * Same units as addTextSpacing, but each value replaces the old one instead of being added to
     * it.
     */
    public float setTextSpacing(int unit, float textSpacing) {
        TextView labelText = findViewById(R.id.labelText);
        switch (unit) {
            case 0://字符间距
                labelText.setLetterSpacing(textSpacing);
                lesp = labelText.getLetterSpacing();
                return labelText.getLetterSpacing();
            case 1://固定倍数
                labelText.setLineSpacing(0, textSpacing);
                lnspMulti = labelText.getLineSpacingMultiplier();
                return labelText.getLineSpacingMultiplier();
            case 7://固定行距
                labelText.setLineSpacing(textSpacing, (float) 1.0);
                lnspExactly = labelText.getLineSpacingExtra();
                return labelText.getLineSpacingExtra();
        }
        return 0;
    }

    public boolean getIsBold(){
        return isBold;
    }

    public boolean getIsItalic(){
        return isItalic;
    }

    public boolean getIsUnderline(){
        return isUnderline;
    }

    public boolean getIsStrikethrough(){
        return isStrikethrough;
    }

    /**
     * Builds spans from the current style flags over the whole text, so Content is not changed
     * here; callers set it. With the image visible, alignment goes through the TextView's gravity;
     * otherwise through an AlignmentSpan on the text.
     */
    public void setText(String nText) {
        TextView labelText = findViewById(R.id.labelText);
        ImageView image = findViewById(R.id.testImage);
        SpannableString txt = new SpannableString(nText);
        if (isBold){
            StyleSpan ss = new StyleSpan(Typeface.BOLD); // 加粗
            txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (isItalic){
            StyleSpan ss = new StyleSpan(Typeface.ITALIC); // 斜体
            txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (isUnderline){
            UnderlineSpan ss = new UnderlineSpan(); // 下划线
            txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (isStrikethrough){
            StrikethroughSpan ss = new StrikethroughSpan(); // 删除线
            txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (image.getVisibility() == VISIBLE) {
            switch (textAlignment) {
                case 0:
                    labelText.setGravity(6);
                    break;
                case 1:
                    labelText.setGravity(25);
                    break;
                case 2:
                    labelText.setGravity(Gravity.RIGHT);
                    break;
            }
        } else {
            switch (textAlignment) {
                case 0:
                    AlignmentSpan aS = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
                    txt.setSpan(aS, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 1:
                    AlignmentSpan aS1 = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                    txt.setSpan(aS1, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 2:
                    AlignmentSpan aS2 = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
                    txt.setSpan(aS2, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
            }
        }

        labelText.setText(txt);
    }

    /**
     * Does the same work as setText(String) but inside runOnUiThread, so it can be called from the
     * timer thread that setAutoUpdate uses.
     */
    public void setText(Activity activity, String nText) {
        activity.runOnUiThread(() -> {
            TextView labelText = findViewById(R.id.labelText);
            ImageView image = findViewById(R.id.testImage);
            SpannableString txt = new SpannableString(nText);
            if (isBold){
                StyleSpan ss = new StyleSpan(Typeface.BOLD); // 加粗
                txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (isItalic){
                StyleSpan ss = new StyleSpan(Typeface.ITALIC); // 斜体
                txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (isUnderline){
                UnderlineSpan ss = new UnderlineSpan(); // 下划线
                txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (isStrikethrough){
                StrikethroughSpan ss = new StrikethroughSpan(); // 删除线
                txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (image.getVisibility() == VISIBLE) {
                switch (textAlignment) {
                    case 0:
                        labelText.setGravity(6);
                        break;
                    case 1:
                        labelText.setGravity(25);
                        break;
                    case 2:
                        labelText.setGravity(Gravity.RIGHT);
                        break;
                }
            } else {
                switch (textAlignment) {
                    case 0:
                        AlignmentSpan aS = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
                        txt.setSpan(aS, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                    case 1:
                        AlignmentSpan aS1 = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                        txt.setSpan(aS1, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                    case 2:
                        AlignmentSpan aS2 = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
                        txt.setSpan(aS2, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                }
            }
            labelText.setText(txt);
        });
    }

    /**
     * Always starts by creating a new Timer. With true, a task is scheduled on it that formats the
     * current time and shows it every second; with false, the stored task is cancelled and the
     * timer just created is cancelled and cleared.
     */
    public void setAutoUpdate(Activity activity,boolean b){
        autoUpdate = b;
        timer = new Timer();
        if (b) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // When timeFormat equals the string compared here, only the date pattern is
                    // used; otherwise date and time patterns are joined with a space.
                    String fullFormat = "不显示".equals(timeFormat) ? dateFormat : dateFormat + " " + timeFormat;
                    // The local name hides the dateFormat field from this line on, so the line
                    // above still reads the field's patterns.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(fullFormat);
                    Date date = new Date(System.currentTimeMillis());
                    // The shown text changes each tick, but Content keeps the last confirmed
                    // value.
                    setText(activity, dateFormat.format(date));
                }
            };
            // First run is immediate, then once every 1000 ms until cancelled.
            timer.schedule(timerTask, 0, 1000);
        } else {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Attr codes 2 to 5 set one style flag to isCheck, which must be non-null since the flags are
     * unboxed below; code 6 sets alignment if it is 0 to 2. Any other code just reapplies the
     * current style.
     */
    public void setTextStyle(int attr,Boolean isCheck,int textAlignmentP){
        TextView labelText = findViewById(R.id.labelText);
        ImageView image = findViewById(R.id.testImage);
        // toString drops the spans already on the text, so styles are rebuilt from the flags
        // instead of piling up.
        SpannableString txt = new SpannableString(labelText.getText().toString());
        switch (attr){
            case 2://加粗
                isBold = isCheck;
                break;
            case 3://斜体
                isItalic = isCheck;
                break;
            case 4://下划线
                isUnderline = isCheck;
                break;
            case 5://删除线
                isStrikethrough = isCheck;
                break;
            case 6://对齐方式
                if (textAlignmentP >= 0 && textAlignmentP <= 2)
                    textAlignment = textAlignmentP;
                break;
        }
        if (isBold){
            StyleSpan ss = new StyleSpan(Typeface.BOLD); // 加粗
            txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (isItalic){
            StyleSpan ss = new StyleSpan(Typeface.ITALIC); // 斜体
            txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (isUnderline){
            UnderlineSpan ss = new UnderlineSpan(); // 下划线
            txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (isStrikethrough){
            StrikethroughSpan ss = new StrikethroughSpan(); // 删除线
            txt.setSpan(ss, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (image.getVisibility() == VISIBLE) {
            switch (textAlignment) {
                case 0:
                    labelText.setGravity(6);
                    break;
                case 1:
                    labelText.setGravity(25);
                    break;
                case 2:
                    labelText.setGravity(Gravity.RIGHT);
                    break;
            }
        } else {
            switch (textAlignment) {
                case 0:
                    AlignmentSpan aS = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
                    txt.setSpan(aS, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 1:
                    AlignmentSpan aS1 = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
                    txt.setSpan(aS1, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case 2:
                    AlignmentSpan aS2 = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
                    txt.setSpan(aS2, 0, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
            }
        }
        labelText.setText(txt);
        Log.e(TAG, "setTextStyle: ");
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    /**
     * 设置删除图标
     *
     * @param deleteView 删除图标
     */
    public void setDeleteView(View deleteView) {
        // Must be set before the first touch, because ACTION_UP hides this view every time.
        mDeleteView = deleteView;
    }

    /**
     * 删除父容器监听
     */
    private DeleteMoveLayout mListener = null;

    /**
     * 删除控件
     *
     * @param listener 删除监听
     */
    public void setOnDeleteMoveLayout(DeleteMoveLayout listener) {
        // Must be set before the first touch, because ACTION_UP calls it on every release.
        mListener = listener;
    }

    /**
     * Plain holder for a date element's export; toString writes JSON by hand. Strings pass through
     * String.valueOf before quoting, so a null field is exported as the text "null" rather than as
     * JSON null, and controllerType 6 marks the kind.
     */
    public class dateController{
        public final int controllerType = 6;
        public int width;
        public int height;
        public int top;
        public int left;
        public boolean horGravity;
        public boolean verGravity;
        public int rotation;
        //基础属性
        public String fontType;
        public int textSize;
        public float lesp;
        public float lnspMulti;
        public float lnspExactly;
        public boolean bold;
        public boolean italic;
        public boolean underline;
        public boolean strikethrough;
        public int alignment;
        public String content;
        //特有属性
        public String dateFormat;
        public String timeFormat;
        public boolean autoUpdateDate;

        @Override
        public String toString() {
            return  "{\"width\":" + width
                    + ", \"height\":" + height
                    + ", \"top\":" + top
                    + ", \"left\":" + left
                    + ", \"horGravity\":" + horGravity
                    + ", \"verGravity\":" + verGravity
                    + ", \"rotation\":" + rotation
                    + ", \"fontType\":" + JSONObject.quote(String.valueOf(fontType))
                    + ", \"textSize\":" + textSize
                    + ", \"lesp\":" + lesp
                    + ", \"lnspMulti\":" + lnspMulti
                    + ", \"lnspExactly\":" + lnspExactly
                    + ", \"bold\":" + bold
                    + ", \"italic\":" + italic
                    + ", \"underline\":" + underline
                    + ", \"strikethrough\":" + strikethrough
                    + ", \"alignment\":" + alignment
                    + ", \"content\":" + JSONObject.quote(String.valueOf(content))
                    + ", \"dateFormat\":" + JSONObject.quote(String.valueOf(dateFormat))
                    + ", \"timeFormat\":" + JSONObject.quote(String.valueOf(timeFormat))
                    + ", \"autoUpdateDate\":" + autoUpdateDate
                    + ", \"controllerType\":" + controllerType
                    + "}";
        }
    }

    /**
     * Export holder for a rectangle, carrying the border width as well as the common geometry.
     */
    public class rectController{
        public final int controllerType = 5;
        public int width;
        public int height;
        public int top;
        public int left;
        public int edgeWidth;
        public boolean horGravity;
        public boolean verGravity;
        public int rotation;

        @Override
        public String toString() {
            return "{\"width\":" + width
                    + ", \"height\":" + height
                    + ", \"top\":" + top
                    + ", \"left\":" + left
                    + ", \"edgeWidth\":" + edgeWidth
                    + ", \"horGravity\":" + horGravity
                    + ", \"verGravity\":" + verGravity
                    + ", \"rotation\":" + rotation
                    + ", \"controllerType\":" + controllerType
                    + "}";
        }
    }

    /**
     * Export holder for a line element; it has only the common geometry fields.
     */
    public class lineController{
        public final int controllerType = 4;
        public int width;
        public int height;
        public int top;
        public int left;
        public boolean horGravity;
        public boolean verGravity;
        public int rotation;

        @Override
        public String toString() {
            return  "{\"width\":" + width
                    + ", \"height\":" + height
                    + ", \"top\":" + top
                    + ", \"left\":" + left
                    + ", \"horGravity\":" + horGravity
                    + ", \"verGravity\":" + verGravity
                    + ", \"rotation\":" + rotation
                    + ", \"controllerType\":" + controllerType
                    + "}";
        }
    }

    /**
     * Export holder for an image; content carries the value produced from the displayed drawable.
     */
    public class imageController{
        public final int controllerType = 3;
        public int width;
        public int height;
        public int top;
        public int left;
        public boolean horGravity;
        public boolean verGravity;
        public int rotation;
        public String content;

        @Override
        public String toString() {
            return  "{\"width\":" + width
                    + ", \"height\":" + height
                    + ", \"top\":" + top
                    + ", \"left\":" + left
                    + ", \"horGravity\":" + horGravity
                    + ", \"verGravity\":" + verGravity
                    + ", \"rotation\":" + rotation
                    + ", \"content\":" + JSONObject.quote(String.valueOf(content))
                    + ", \"controllerType\":" + controllerType
                    + "}";
        }
    }

    /**
     * Export holder for a text element, with the same style fields as dates but no date patterns.
     */
    public class textController{
        public final int controllerType = 2;
        public int width;
        public int height;
        public int top;
        public int left;
        public boolean horGravity;
        public boolean verGravity;
        public int rotation;
        public String fontType;
        public int textSize;
        public float lesp;
        public float lnspMulti;
        public float lnspExactly;
        public boolean bold;
        public boolean italic;
        public boolean underline;
        public boolean strikethrough;
        public int alignment;
        public String content;

        @Override
        public String toString() {
            return  "{\"width\":" + width
                    + ", \"height\":" + height
                    + ", \"top\":" + top
                    + ", \"left\":" + left
                    + ", \"horGravity\":" + horGravity
                    + ", \"verGravity\":" + verGravity
                    + ", \"rotation\":" + rotation
                    + ", \"fontType\":" + JSONObject.quote(String.valueOf(fontType))
                    + ", \"textSize\":" + textSize
                    + ", \"lesp\":" + lesp
                    + ", \"lnspMulti\":" + lnspMulti
                    + ", \"lnspExactly\":" + lnspExactly
                    + ", \"bold\":" + bold
                    + ", \"italic\":" + italic
                    + ", \"underline\":" + underline
                    + ", \"strikethrough\":" + strikethrough
                    + ", \"alignment\":" + alignment
                    + ", \"content\":" + JSONObject.quote(String.valueOf(content))
                    + ", \"controllerType\":" + controllerType
                    + "}";
        }
    }

    /**
     * Export holder for a QR element; only geometry and content are exported.
     */
    public class qrcodeController{
        public final int controllerType = 1;
        public int width;
        public int height;
        public int top;
        public int left;
        public boolean horGravity;
        public boolean verGravity;
        public int rotation;
        public String content;

        @Override
        public String toString() {
            return  "{\"width\":" + width
                    + ", \"height\":" + height
                    + ", \"top\":" + top
                    + ", \"left\":" + left
                    + ", \"horGravity\":" + horGravity
                    + ", \"verGravity\":" + verGravity
                    + ", \"rotation\":" + rotation
                    + ", \"content\":" + JSONObject.quote(String.valueOf(content))
                    + ", \"controllerType\":" + controllerType
                    + "}";
        }
    }

    /**
     * Export holder for a barcode, adding the text position and letter spacing to the common
     * fields.
     */
    public class barcodeController{
        public final int controllerType = 0;
        public int width;
        public int height;
        public int top;
        public int left;
        public boolean horGravity;
        public boolean verGravity;
        public int rotation;
        public String fontType;
        public int textSize;
        public float lesp;
        public int alignment;
        public int textLoc;
        public String content;

        @Override
        public String toString() {
            return "{\"width\":" + width
                    + ", \"height\":" + height
                    + ", \"top\":" + top
                    + ", \"left\":" + left
                    + ", \"horGravity\":" + horGravity
                    + ", \"verGravity\":" + verGravity
                    + ", \"rotation\":" + rotation
                    + ", \"fontType\":" + JSONObject.quote(String.valueOf(fontType))
                    + ", \"textSize\":" + textSize
                    + ", \"lesp\":" + lesp
                    + ", \"alignment\":" + alignment
                    + ", \"textLoc\":" + textLoc
                    + ", \"content\":" + JSONObject.quote(String.valueOf(content))
                    + ", \"controllerType\":" + controllerType
                    + "}";
        }
    }

    /**
     * Fills the holder for the current type and parses its toString output into a JSONObject, so a
     * string that is not valid JSON surfaces as JSONException. A type with no case returns an
     * empty object.
     */
    public JSONObject getControllerString() throws JSONException {
        JSONObject obj = new JSONObject();
        switch (type){
            case 0:
                barcodeController barcodeController = new barcodeController();

                barcodeController.width = getBitmapSize()[0];
                // A barcode's height counts the image plus the measured label text, while its
                // width is the image's alone.
                barcodeController.height = getBitmapSize()[1] + getTextviewSize()[1];
                barcodeController.top = getTop();
                barcodeController.left = getLeft();
                barcodeController.horGravity = horGravity;
                barcodeController.verGravity = verGravity;
                barcodeController.rotation = Rotation;
                barcodeController.fontType = fontType;
                barcodeController.textSize = textSize;
                barcodeController.lesp = lesp;
                barcodeController.textLoc = textLoc;
                barcodeController.alignment = textAlignment;
                barcodeController.content = Content;
                obj = new JSONObject(barcodeController.toString());
                break;
            case 1:
                qrcodeController qrcodeController = new qrcodeController();

                qrcodeController.width = getBitmapSize()[0];
                qrcodeController.height = getBitmapSize()[1];
                qrcodeController.top = getTop();
                qrcodeController.left = getLeft();
                qrcodeController.horGravity = horGravity;
                qrcodeController.verGravity = verGravity;
                qrcodeController.rotation = Rotation;
                qrcodeController.content = Content;
                obj = new JSONObject(qrcodeController.toString());
                break;
            case 2:
                textController textController = new textController();

                // Text and date elements export the whole view's size instead of the image size.
                textController.width = getWidth();
                textController.height = getHeight();
                textController.top = getTop();
                textController.left = getLeft();
                textController.horGravity = horGravity;
                textController.verGravity = verGravity;
                textController.rotation = Rotation;
                textController.fontType = fontType;
                textController.textSize = textSize;
                textController.lesp = lesp;
                textController.lnspMulti = lnspMulti;
                textController.lnspExactly = lnspExactly;
                textController.bold = isBold;
                textController.italic = isItalic;
                textController.underline = isUnderline;
                textController.strikethrough = isStrikethrough;
                textController.alignment = textAlignment;
                textController.content = Content;
                obj = new JSONObject(textController.toString());
                break;
            case 3:
                imageController imageController = new imageController();

                imageController.width = getBitmapSize()[0];
                imageController.height = getBitmapSize()[1];
                imageController.top = getTop();
                imageController.left = getLeft();
                imageController.horGravity = horGravity;
                imageController.verGravity = verGravity;
                imageController.rotation = Rotation;
                // The image content is taken from the drawable currently shown, not from a stored
                // field.
                imageController.content = AdjustPicture.drawableToByte(((ImageView) findViewById(R.id.testImage)).getDrawable());
                obj = new JSONObject(imageController.toString());
                break;
            case 4:
                lineController lineController = new lineController();

                lineController.width = getBitmapSize()[0];
                lineController.height = getBitmapSize()[1];
                lineController.top = getTop();
                lineController.left = getLeft();
                lineController.horGravity = horGravity;
                lineController.verGravity = verGravity;
                lineController.rotation = Rotation;
                obj = new JSONObject(lineController.toString());
                break;
            case 5:
                rectController rectController = new rectController();

                rectController.width = getBitmapSize()[0];
                rectController.height = getBitmapSize()[1];
                rectController.top = getTop();
                rectController.left = getLeft();
                rectController.horGravity = horGravity;
                rectController.verGravity = verGravity;
                rectController.rotation = Rotation;
                rectController.edgeWidth = edgeWidth;
                obj = new JSONObject(rectController.toString());
                break;
            case 6:
                dateController dateController = new dateController();

                dateController.width = getWidth();
                dateController.height = getHeight();
                dateController.top = getTop();
                dateController.left = getLeft();
                dateController.horGravity = horGravity;
                dateController.verGravity = verGravity;
                dateController.rotation = Rotation;
                //基础属性
                dateController.fontType = fontType;
                dateController.textSize = textSize;
                dateController.lesp = lesp;
                dateController.lnspMulti = lnspMulti;
                dateController.lnspExactly = lnspExactly;
                dateController.bold = isBold;
                dateController.italic = isItalic;
                dateController.underline = isUnderline;
                dateController.strikethrough = isStrikethrough;
                dateController.alignment = textAlignment;
                dateController.content = Content;
                //特有属性
                dateController.dateFormat = dateFormat;
                dateController.timeFormat = timeFormat;
                // Exports the flag only; the timer state itself is not saved.
                dateController.autoUpdateDate = autoUpdate;
                obj = new JSONObject(dateController.toString());
                break;
        }
        return obj;
    }

}
