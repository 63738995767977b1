/*
 * Holds only the view of a row made by a QBListAdapter.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.listview;

import android.view.View;

/**
 * One row made by a QBListAdapter.
 */
public class QBViewHolder {
    public View itemView;
}
