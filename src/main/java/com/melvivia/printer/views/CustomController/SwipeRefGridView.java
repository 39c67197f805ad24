package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a grid (its GridView child) that also asks for the next page
 * (OnLoadListener) when a scroll stops on the last cell.
 */
public class SwipeRefGridView extends SwipeRefreshLayout {
    private OnLoadListener onLoadListener;
    private boolean loading;
    private GridView gridView;

    public interface OnLoadListener {
        void onLoad();
    }

    public SwipeRefGridView(Context context) {
        super(context);
    }

    public SwipeRefGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    /** false when the page asked for has been loaded, so the next end of the grid asks again. */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (gridView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof GridView) {
                    gridView = (GridView) child;
                    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadListener != null
                                    && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1
                                    && !isRefreshing()) {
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
