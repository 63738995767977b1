/*
 * Base for the data side of a QBRecyclerView. Subclasses create and bind holders and report counts
 * and heights, which the view reads through its inner adapter, and notifyDataSetChanged calls back
 * into the view to redraw. The view sets recyclerView itself in setAdapter, so whatever view the
 * constructor was given is replaced by the view the adapter is finally attached to.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Feeds a QBRecyclerView: makes and binds the rows; row taps go to the OnItemClickListener.
 */
public abstract class QBRecyclerAdapter {

    public interface OnItemClickListener {
        void onItemLongClick(View v, int position, QBViewHolder holder);

        void onItemClick(View v, int position, QBViewHolder holder);

        boolean isItemEditable(View v, int position);

        void onItemCheckChanged(View v, int position, boolean isSelected);
    }

    protected QBRecyclerView recyclerView;
    protected OnItemClickListener itemClickListener;

    public QBRecyclerAdapter(QBRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public abstract QBViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(QBViewHolder holder, int position, int viewType);

    public abstract int getItemCount();

    /** Row height in pixels; 0 lets the row take its own height. */
    public int getItemHeight(int position) {
        return 0;
    }

    /** The rows' height together, in pixels. */
    public abstract int getTotalHeight();

    public int getItemViewType(int position) {
        return 0;
    }

    /** Columns the row spans; the list has one column. */
    public int getSpanCount(int position) {
        return 1;
    }

    /** Redraws the rows from the adapter's current data. */
    public void notifyDataSetChanged() {
        // recyclerView is null only when the adapter was built with none and never attached; the
        // call then does nothing.
        if (recyclerView != null)
            recyclerView.refresh();
    }
}
