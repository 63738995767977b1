/*
 * Holds a row's content view, plus the position and view type that QBRecyclerView writes before
 * each bind; position stays -1 until then.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview;

import android.view.View;

/**
 * One row of a QBRecyclerView: its view, position and view type.
 */
public class QBViewHolder {
    public View contentView;
    public int position = -1;
    public int viewType;
}
