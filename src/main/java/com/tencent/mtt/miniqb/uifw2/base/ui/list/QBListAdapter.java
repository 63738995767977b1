/*
 * Defines what a QBListView asks of its data: count, row holders, binding, heights and view types;
 * QBListView wraps it in a platform adapter and calls these as rows come into view. Adapter and
 * list refer to each other: the constructor stores the list, and QBListView.setAdapter sets that
 * link again.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.list;

import android.view.View;
import android.view.ViewGroup;

/**
 * Feeds a QBListView: makes and binds the rows and hears their clicks. An adapter that implements
 * OnItemActionListener hears its own rows' clicks.
 */
public abstract class QBListAdapter {

    public interface OnItemActionListener {
        /** True stops the click here, before onItemClick. */
        boolean interceptItemClick(View v, int position);

        void onItemLongClick(View v, int position, QBViewHolder holder);

        void onItemClick(View v, int position, QBViewHolder holder);

        void onItemCheckedChanged(View v, int position, boolean isSelected);
    }

    protected QBListView listView;
    protected OnItemActionListener itemActionListener;

    public QBListAdapter(QBListView listView) {
        this.listView = listView;
        // The check runs in the constructor, so the listener is picked up only when the subclass
        // itself implements the interface.
        if (this instanceof OnItemActionListener)
            itemActionListener = (OnItemActionListener) this;
    }

    public abstract QBViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract int getItemCount();

    /** Binds the row at position; subclasses fill the view and call this first. */
    public void onBindViewHolder(QBViewHolder holder, int position, int viewType) {
        // The position is stored on the holder because the same holder is bound to other positions
        // as rows are reused.
        holder.position = position;
    }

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
    public int getItemSpan(int position) {
        return 1;
    }

    /** Redraws the rows from the adapter's current data. */
    public void notifyDataSetChanged() {
        // Without a list nothing happens; otherwise the list asks again for its rows through
        // getItemCount and onBindViewHolder.
        if (listView != null)
            listView.refresh();
    }
}
