/*
 * QBRecyclerView that stores whether dragging and editing were requested. The edit flag is set
 * only at construction; the drag flag can also be changed later through setDragEnabled.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.content.Context;

/**
 * The plain list form of QBRecyclerView. Rows are not dragged or edited here; the flags record
 * what the caller asked for.
 */
public class QBListView extends QBRecyclerView {
    protected boolean dragEnabled;
    protected boolean editEnabled;

    public QBListView(Context context, boolean dragEnabled, boolean editEnabled) {
        super(context);
        this.dragEnabled = dragEnabled;
        this.editEnabled = editEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }
}
