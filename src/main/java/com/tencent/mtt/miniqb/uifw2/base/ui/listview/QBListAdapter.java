/*
 * Base for adapters that create and bind list rows and pass row events to an ItemEventListener.
 * Subclasses supply creation, binding, the row count and the total height. Row height, id and view
 * type have defaults: 0, the position itself and 0.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.listview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and binds the rows of a list and hears their events. An adapter that implements
 * ItemEventListener hears its own rows' events.
 */
public abstract class QBListAdapter {

    public interface ItemEventListener {
        void onItemSelected(View v, int position, QBViewHolder holder);

        void onItemClick(View v, int position, QBViewHolder holder);

        void onItemCheckedChanged(View v, int position, boolean isChecked);

        boolean onItemLongClick(View v, int position);
    }

    protected ViewGroup parent;
    protected ItemEventListener itemEventListener;

    /** parent is the list the rows go in. */
    public QBListAdapter(ViewGroup parent) {
        this.parent = parent;
        // The listener is chosen once, here, so an adapter that implements ItemEventListener
        // receives its rows' events with no separate registration. Any other adapter leaves it
        // null.
        if (this instanceof ItemEventListener)
            itemEventListener = (ItemEventListener) this;
    }

    public abstract QBViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(QBViewHolder holder, int position, int viewType);

    public abstract int getItemCount();

    /** Row height in pixels. */
    public int getItemHeight(int position) {
        return 0;
    }

    /** The rows' height together, in pixels. */
    public abstract int getTotalHeight();

    public int getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return 0;
    }
}
