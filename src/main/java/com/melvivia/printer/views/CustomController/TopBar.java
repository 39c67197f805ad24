/*
 * Builds a title bar as a RelativeLayout holding three children: a button pinned to the start
 * edge, a button pinned to the end edge and a bold title centered in the bar. Colors, texts and
 * text size come from the TopBar XML attributes, read once while the view is constructed. Clicks
 * on either button are forwarded to the single OnClickTopBar callback installed through
 * setOnClickTopBar. After construction, callers can show or hide each button and replace the end
 * button's text, either directly or by index into the rightText string array.
 */
package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivia.printer.R;

public class TopBar extends RelativeLayout {

    /**
     * Receives both button clicks; it must be set before either button is clicked, since the
     * listeners call it without a null check.
     */
    public OnClickTopBar mOnClickTopBar;

    public void setOnClickTopBar(OnClickTopBar mOnClickTopBar) {
        this.mOnClickTopBar = mOnClickTopBar;
    }

    public interface OnClickTopBar {
        void clickLeftButton();

        void clickRightButton();
    }

    /**
     * 左边按钮相关属性
     */
    private int leftTextColor;
    private Drawable leftBackground;
    private String leftText;
    private Button leftButton;
    private LayoutParams leftParams;

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space; the title stays centered
     * either way because it is positioned against the parent.
     */
    public void vissiableLeftButton(boolean vissiable) {
        if (vissiable) {
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.GONE);
        }
    }

    public void vissiableRightButton(boolean vissiable) {
        if (vissiable) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the end button's text by index in R.array.rightText, so stringID 0 gives the
     * array's first entry and an index past its end throws ArrayIndexOutOfBoundsException.
     */
    public void MysetLightButton(int stringID) {
        String[] rightText = getResources().getStringArray(R.array.rightText);
        rightButton.setText(rightText[stringID]);
    }

    public void MysetLightButton(String stringID) {
        rightButton.setText(stringID);
    }

    /**
     * Hands out the end button as a TextView so callers can restyle it directly.
     */
    public TextView getLightButton() {
        return rightButton;
    }

    /**
     * 右边按钮相关属性
     */
    private int rightTextColor;
    private Drawable rightBackground;
    private String rightText;
    private Button rightButton;
    private LayoutParams rightParams;

    /**
     * Same index lookup into R.array.rightText as the int MysetLightButton overload.
     */
    public void MysetRightButton(int stringID) {
        String[] rightText = getResources().getStringArray(R.array.rightText);
        rightButton.setText(rightText[stringID]);
    }

    public void MysetRightButton(String stringID) {
        rightButton.setText(stringID);
    }

    public TextView getRightButton() {
        return rightButton;
    }

    /**
     * 中间标题相关
     */
    private int titleTextColor;
    private float titleTextSize;
    private String title;
    private TextView tvTitle;
    private LayoutParams titleParams;


    /**
     * The other two constructors delegate here, so InitTopBar runs once per instance; with null
     * attrs every attribute falls back to its default.
     */
    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        InitTopBar(context, attrs);


    }

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public void InitTopBar(Context context, AttributeSet attrs) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopBar);

        // A color default of 0 is fully transparent, so text stays invisible unless the layout
        // sets the matching color attribute.
        leftTextColor = ta.getColor(R.styleable.TopBar_leftTextColor, 0);
        leftBackground = ta.getDrawable(R.styleable.TopBar_leftBackground);
        leftText = ta.getString(R.styleable.TopBar_leftText);

        rightTextColor = ta.getColor(R.styleable.TopBar_rightTextColor, 0);
        rightBackground = ta.getDrawable(R.styleable.TopBar_rightBackground);
        rightText = ta.getString(R.styleable.TopBar_rightText);

        // getDimension and Button.getTextSize both yield pixels, which is why the sizes are
        // applied with COMPLEX_UNIT_PX.
        titleTextSize = ta.getDimension(R.styleable.TopBar_titleTextSize, new Button(context).getTextSize());
        titleTextColor = ta.getColor(R.styleable.TopBar_titleTextColor, 0);
        title = ta.getString(R.styleable.TopBar_title);


        // All attribute reads must happen before this; the TypedArray cannot be used after
        // recycling.
        ta.recycle();

        leftButton = new Button(context);
        rightButton = new Button(context);
        tvTitle = new TextView(context);

        leftButton.setTextColor(leftTextColor);
        leftButton.setBackgroundColor(getResources().getColor(R.color.AppMainColor));
        leftButton.setText(leftText);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        leftButton.getPaint().setFakeBoldText(false);
        leftButton.setAllCaps(false);

        // Resolving selectableItemBackground with resolveRefs set to true yields a concrete
        // resourceId, which both buttons then use as their background for touch feedback.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        leftButton.setBackgroundResource(typedValue.resourceId);

        rightButton.setTextColor(rightTextColor);
        rightButton.setBackgroundColor(getResources().getColor(R.color.AppMainColor));
        rightButton.setText(rightText);
        // Both buttons take titleTextSize, a button's own text size when the layout sets none.
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        rightButton.getPaint().setFakeBoldText(false);
        rightButton.setAllCaps(false);
        rightButton.setBackgroundResource(typedValue.resourceId);

        tvTitle.setTextColor(titleTextColor);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER);

        setBackgroundColor(getResources().getColor(R.color.AppMainColor));

        // MATCH_PARENT height makes each button span the bar's full height; START/END rules mirror
        // the buttons in right-to-left layouts.
        leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        addView(leftButton, leftParams);

        rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        addView(rightButton, rightParams);

        // The title is centered on the whole bar, not between the buttons, so long button text can
        // overlap it.
        titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(tvTitle, titleParams);


        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickTopBar.clickLeftButton();
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClickTopBar.clickRightButton();
            }
        });

    }


}
