/*
 * Per-row state for a list: the row's view, where and as which type it was last bound, and three
 * flags, all on by default, that say whether the row may be edited, dragged or deleted.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.list;

import android.view.View;

/**
 * One row of a QBListView: its view and what the row allows.
 */
public class QBViewHolder {
    public View itemView;
    /** The row's position and view type, set each time it is bound. */
    public int position = -1;
    public int viewType;
    public boolean editable = true;
    public boolean draggable = true;
    public boolean deletable = true;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }
}
