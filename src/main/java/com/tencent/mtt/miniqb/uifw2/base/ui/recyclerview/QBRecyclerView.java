/*
 * Shows a QBRecyclerAdapter's rows in a ListView by wrapping the adapter in the inner Rows
 * BaseAdapter. getView asks the adapter for a holder, binds it, wraps its content view in a Row
 * and sizes that Row from getItemHeight. Each Row keeps its holder, so the click and long-click
 * handlers set in the constructor can pass it on to the adapter's OnItemClickListener. The
 * adapter's notifyDataSetChanged reaches refresh, which makes Rows rebuild. Divider settings are
 * stored and reapplied as a whole whenever one of them changes.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;

/**
 * Vertical list on android.widget.ListView: each row is as tall as the adapter's getItemHeight,
 * taps reach the adapter's OnItemClickListener, and dividers follow the DividerInfo once enabled.
 */
public class QBRecyclerView extends ListView {

    /** A divider line: its height in pixels, colour name and left/right insets in pixels. */
    public static class DividerInfo {
        public int height;
        public String colorName;
        public int marginLeft;
        public int marginRight;

        public DividerInfo(int height, String colorName, int marginLeft, int marginRight) {
            this.height = height;
            this.colorName = colorName;
            this.marginLeft = marginLeft;
            this.marginRight = marginRight;
        }
    }

    protected QBRecyclerAdapter adapter;
    protected boolean dividerEnabled = false;
    protected DividerInfo dividerInfo = null;
    private final Rows rows = new Rows();

    public QBRecyclerView(Context context) {
        super(context);
        applyDivider();
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The view ListView hands over is the Row that getView returned, hence the cast.
                // With no adapter or no listener the tap is dropped.
                if (adapter != null && adapter.itemClickListener != null)
                    adapter.itemClickListener.onItemClick(view, position, ((Row) view).holder);
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false when there is no listener leaves the long press unconsumed; once
                // a listener is called, true marks it handled.
                if (adapter == null || adapter.itemClickListener == null)
                    return false;
                adapter.itemClickListener.onItemLongClick(view, position, ((Row) view).holder);
                return true;
            }
        });
    }

    public void setAdapter(QBRecyclerAdapter adapter) {
        this.adapter = adapter;
        // Linking back lets the adapter's notifyDataSetChanged reach refresh on this view.
        if (adapter != null)
            adapter.recyclerView = this;
        // Rows is installed even for a null adapter; its getCount then reports 0, so the list
        // shows nothing rather than stale rows.
        super.setAdapter(rows);
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
        applyDivider();
    }

    public void setDividerInfo(DividerInfo info) {
        dividerInfo = info;
        applyDivider();
    }

    private void applyDivider() {
        // A divider needs both the enabled flag and an info with a positive height. In every other
        // case, including the first call from the constructor, the ListView's own divider is
        // removed and takes no space. Both setters reapply, so they can be called in either order.
        // Example: height 2 with insets 16 and 16 draws a 2-pixel line ending 16 pixels short of
        // each side.
        if (dividerEnabled && dividerInfo != null && dividerInfo.height > 0) {
            ColorDrawable line = new ColorDrawable(ResourceManager.getColor(dividerInfo.colorName));
            setDivider(new InsetDrawable(line, dividerInfo.marginLeft, 0, dividerInfo.marginRight, 0));
            setDividerHeight(dividerInfo.height);
        } else {
            setDivider(null);
            setDividerHeight(0);
        }
    }

    void refresh() {
        rows.notifyDataSetChanged();
    }

    /** A row: holds the adapter's view at the row height. */
    static class Row extends FrameLayout {
        final QBViewHolder holder;

        Row(Context context, QBViewHolder holder) {
            super(context);
            this.holder = holder;
            // A holder with no content view gives an empty row.
            if (holder.contentView != null)
                addView(holder.contentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            // No adapter means no rows, so getView is only reached once an adapter is set.
            return adapter == null ? 0 : adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = adapter.getItemViewType(position);
            // Rows does not override the view type count, so ListView may hand back a Row built
            // for any type. The stored viewType check rejects a mismatch, and a fresh holder is
            // created instead.
            Row row = convertView instanceof Row ? (Row) convertView : null;
            if (row == null || row.holder.viewType != type)
                row = new Row(parent.getContext(), adapter.onCreateViewHolder(parent, type));
            // Type and position are written before binding, so onBindViewHolder and the click
            // handlers see current values.
            row.holder.viewType = type;
            row.holder.position = position;
            adapter.onBindViewHolder(row.holder, position, type);
            int height = adapter.getItemHeight(position);
            // A positive height fixes the row, e.g. 120 gives a 120-pixel row; 0 or less lets the
            // row wrap its content.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
