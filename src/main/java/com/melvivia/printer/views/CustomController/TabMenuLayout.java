package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.melvivia.printer.R;

/**
 * A tab bar whose child views are the tabs, in page order: tapping a tab turns the pager to its
 * page, and the tab of the page shown is highlighted.
 */
public class TabMenuLayout extends LinearLayout {
    private ViewPager viewPager;
    private int[] normalIcons, selectedIcons;
    private OnTabMenuChangedListener onTabMenuChangedListener;

    public interface OnTabMenuChangedListener {
        void onTabMenuChange(boolean isScrolling, boolean isBeginDragged, boolean isEndDragged, int moveType);
    }

    public TabMenuLayout(Context context, AttributeSet attrs) {
        // The only constructor, so the bar can only be created from a layout.
        super(context, attrs);
    }

    public void setOnTabMenuChangedListener(OnTabMenuChangedListener listener) {
        onTabMenuChangedListener = listener;
    }

    /**
     * Joins the tabs to the pager. The icon arrays give each tab's top drawable when not
     * selected and when selected; null keeps the icons of the layout.
     */
    public void setViewPager(ViewPager viewPager, int[] normalIcons, int[] selectedIcons) {
        this.viewPager = viewPager;
        this.normalIcons = normalIcons;
        this.selectedIcons = selectedIcons;
        for (int i = 0; i < getChildCount(); i++) {
            // Tab i turns to page i, so the children must be in page order.
            final int page = i;
            // false jumps straight to the page without the sliding animation.
            getChildAt(i).setOnClickListener(v -> this.viewPager.setCurrentItem(page, false));
        }
        // Highlighting follows the pager, so swipes and tab taps both move it.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onTabMenuChangedListener != null) {
                    // isScrolling is SETTLING, isBeginDragged is DRAGGING and isEndDragged is
                    // IDLE. moveType is the current page index.
                    onTabMenuChangedListener.onTabMenuChange(state == ViewPager.SCROLL_STATE_SETTLING,
                            state == ViewPager.SCROLL_STATE_DRAGGING, state == ViewPager.SCROLL_STATE_IDLE,
                            TabMenuLayout.this.viewPager.getCurrentItem());
                }
            }
        });
        // onPageSelected does not fire for the page already shown, so the first highlight is set
        // here.
        select(viewPager.getCurrentItem());
    }

    /** A tab bar joined to no pager (a menu): tapping tab i reports i to the OnClickTabMenu. */
    public interface OnClickTabMenu {
        void OnClickTabMenu(int position);
    }

    private OnClickTabMenu onClickTabMenu;

    public void setOnClickTabMenu(OnClickTabMenu listener) {
        onClickTabMenu = listener;
    }

    /** Makes the tabs menu items: each tap reports its tab's index to the OnClickTabMenu set (then or later). */
    public void setmOnClickTabMenu() {
        // Replaces the page-turning taps set by setViewPager.
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> {
                if (onClickTabMenu != null) {
                    onClickTabMenu.OnClickTabMenu(position);
                }
            });
        }
    }

    /** Shows the page (and highlights its tab) the bar starts on. */
    public void setDefaultPosition(int position) {
        // Needs setViewPager first; viewPager is null until then.
        viewPager.setCurrentItem(position, false);
        // Called directly as well, because setCurrentItem on the page already shown calls no
        // listener.
        select(position);
    }

    /** Shows or hides the tabs themselves, e.g. a menu whose actions the page shown does not allow. */
    public void setViewVisble(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            // INVISIBLE keeps each tab's space, so the bar does not change size.
            getChildAt(i).setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == position;
            getChildAt(i).setSelected(selected);
            // Children that are not TextViews only get their selected state.
            if (getChildAt(i) instanceof TextView) {
                TextView tab = (TextView) getChildAt(i);
                tab.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.AppMainColor : R.color.text_grey));
                int[] icons = selected ? selectedIcons : normalIcons;
                if (icons != null) {
                    // Indexed by child position, so each array needs an entry for every child.
                    tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
                }
            }
        }
    }
}
