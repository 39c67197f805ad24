/*
 * setAdapter wraps the caller's adapter in FooterAdapter, which adds blank cells to finish the
 * last row and one full row per footer. addFooterView wraps each view in a FrameLayout that
 * measures at the grid's inner width, so it spans the row from its first cell. The footers list is
 * shared and read live by the adapter. Footers added before or after setAdapter both appear, and a
 * later add notifies the adapter.
 */
package com.melvivia.printer.views.CustomController;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with footer views below its cells, each as wide as the grid (a row of its own), as a
 * ListView has them. Footers are not items: they cannot be clicked.
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * These are wrappers in the order added; index n is the footer of the n-th footer row.
     */
    private final List<FrameLayout> footers = new ArrayList<>();
    private FooterAdapter footerAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View view) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The grid's width, not the column's.
                int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
                        - GridViewWithHeaderAndFooter.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(view);
        footers.add(row);
        // Before setAdapter there is nothing to refresh; the new adapter will count this footer
        // when it is made.
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter leaves the grid with no adapter, and footers stay stored for the next
        // adapter.
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    // The cells, blank cells up to the end of the last row, then one row per footer: the footer in
    // its first cell and blank cells after it.
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter cells;

        FooterAdapter(ListAdapter cells) {
            this.cells = cells;
            // This forwards the inner adapter's changes, so the grid re-reads counts and views
            // when the cells change.
            cells.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int columns() {
            // getNumColumns can be below 1 before layout; clamping to 1 keeps the divisions here
            // and in getView from failing.
            return Math.max(1, getNumColumns());
        }

        private int filledCount() {
            // The cell count is rounded up to whole rows. For example, 7 cells in 3 columns give
            // 9, and 6 give 6.
            return (cells.getCount() + columns() - 1) / columns() * columns();
        }

        @Override
        public int getCount() {
            // With 7 cells, 3 columns and 2 footers, the count is 9 + 6 = 15. Cells are 0-6,
            // blanks 7-8, footer 0 at 9, blanks 10-11, footer 1 at 12, and blanks 13-14.
            return filledCount() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < cells.getCount() ? cells.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < cells.getCount() ? cells.getItemId(position) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // This must be false, or the grid would not call isEnabled and would treat blanks and
            // footers as clickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < cells.getCount() && cells.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return cells.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Blanks and footers are never recycled into cell views, and cell views are never
            // passed to them.
            return position < cells.getCount() ? cells.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < cells.getCount()) {
                return cells.getView(position, convertView, parent);
            }
            // This is negative for blanks that finish the last row of cells, and counts from 0 at
            // the first footer row after that.
            int footerCell = position - filledCount();
            if (footerCell >= 0 && footerCell % columns() == 0) {
                return footers.get(footerCell / columns());
            }
            View blank = new View(getContext());
            blank.setVisibility(INVISIBLE);
            if (footerCell >= 0) {
                // As high as the footer of its row.
                int height = footers.get(footerCell / columns()).getMeasuredHeight();
                blank.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
            }
            return blank;
        }
    }
}
