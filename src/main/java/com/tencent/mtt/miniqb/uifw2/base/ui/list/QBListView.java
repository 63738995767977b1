/*
 * Bridges a QBListAdapter onto ListView: the inner Rows adapter answers ListView's calls by asking
 * the QBListAdapter, and wraps each holder's view in a Row so the holder travels with the view.
 * Clicks and long clicks read the holder back from that Row and pass it to the adapter's
 * OnItemActionListener. Set the adapter through setAdapter(QBListAdapter), which also links the
 * adapter back to this list so its notifyDataSetChanged reaches refresh.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Vertical list on android.widget.ListView: each row is as tall as the adapter's getItemHeight,
 * and taps reach the adapter's OnItemActionListener.
 */
public class QBListView extends ListView {
    protected QBListAdapter adapter;
    /**
     * One Rows object for the list's life; it reads the adapter field at each call.
     */
    private final Rows rows = new Rows();

    public QBListView(Context context) {
        super(context);
        // No divider and zero divider height, so rows sit flush against each other.
        setDivider(null);
        setDividerHeight(0);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QBListAdapter.OnItemActionListener listener = adapter == null ? null : adapter.itemActionListener;
                // The cast holds because Rows.getView only returns Row views; interceptItemClick
                // returning true skips onItemClick.
                if (listener != null && !listener.interceptItemClick(view, position))
                    listener.onItemClick(view, position, ((Row) view).holder);
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                QBListAdapter.OnItemActionListener listener = adapter == null ? null : adapter.itemActionListener;
                // Returning false leaves the long press unconsumed; true tells ListView it was
                // handled.
                if (listener == null)
                    return false;
                listener.onItemLongClick(view, position, ((Row) view).holder);
                return true;
            }
        });
    }

    public void setAdapter(QBListAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null)
            adapter.listView = this;
        // The same Rows object is installed on every call, and since it reads the adapter field
        // live, swapping QBListAdapters needs no new platform adapter.
        super.setAdapter(rows);
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    /**
     * Package-private so QBListAdapter.notifyDataSetChanged can reach it; ListView then asks Rows
     * for its rows again.
     */
    void refresh() {
        rows.notifyDataSetChanged();
    }

    /** A row: holds the adapter's view at the row height. */
    static class Row extends FrameLayout {
        final QBViewHolder holder;

        Row(Context context, QBViewHolder holder) {
            super(context);
            this.holder = holder;
            if (holder.itemView != null)
                addView(holder.itemView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            // No adapter means an empty list.
            return adapter == null ? 0 : adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no item objects; the data stays in the QBListAdapter and is reached by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids follow the position, so they change when rows move.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = adapter.getItemViewType(position);
            Row row = convertView instanceof Row ? (Row) convertView : null;
            // A recycled Row is reused only when its holder was made for the same view type; e.g.
            // a row made for type 1 is never bound as type 0, and a new holder is created instead.
            if (row == null || row.holder.viewType != type)
                row = new Row(parent.getContext(), adapter.onCreateViewHolder(parent, type));
            // The type is recorded on the holder so the next reuse check can compare it.
            row.holder.viewType = type;
            adapter.onBindViewHolder(row.holder, position, type);
            int height = adapter.getItemHeight(position);
            // ListView takes its children's layout params as AbsListView.LayoutParams; a height of
            // 0 or less becomes WRAP_CONTENT, while e.g. 120 gives a 120 px row.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
