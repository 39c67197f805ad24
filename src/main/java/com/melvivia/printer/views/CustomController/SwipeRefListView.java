/*
 * On the first layout that finds one, this hooks a scroll listener onto each AbsListView child.
 * When a scroll comes to rest showing the last row, it calls OnLoadListener once and sets loading.
 * No further load is asked for until the caller calls setLoading(false) or while a pull refresh is
 * running.
 */
package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a list (its ListView or GridView child) that also asks for the next page
 * (OnLoadListener) when a scroll stops on the last row.
 */
public class SwipeRefListView extends SwipeRefreshLayout {
    private OnLoadListener onLoadListener;
    private boolean loading;
    private AbsListView listView;

    public interface OnLoadListener {
        void onLoad();
    }

    public SwipeRefListView(Context context) {
        super(context);
    }

    public SwipeRefListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    /** false when the page asked for has been loaded, so the next end of the list asks again. */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The child search repeats on every layout until a list child has been found, and then
        // never again.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof AbsListView) {
                    listView = (AbsListView) child;
                    // AbsListView keeps a single scroll listener, so this replaces any listener
                    // the list already had.
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // This fires only when the list is at rest, not loading, has a
                            // listener, is not empty, shows its last position, and is not
                            // refreshing. For example, with 20 rows it needs position 19 to be
                            // visible.
                            if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadListener != null
                                    && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1
                                    && !isRefreshing()) {
                                // loading stays true until the caller clears it, so more idle
                                // scrolls at the bottom do not ask again.
                                loading = true;
                                onLoadListener.onLoad();
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        }
                    });
                }
            }
        }
    }
}
