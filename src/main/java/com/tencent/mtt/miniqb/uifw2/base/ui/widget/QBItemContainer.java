/*
 * Slot-ordered bar for list rows. It stretches the middle view and offers padding helpers that
 * change the chosen sides while keeping the others.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A list row: addChildView(view, 1) puts the view at the left, 2 in the middle (which takes the
 * width the others leave), 4 at the right.
 */
public class QBItemContainer extends QBBarLayout {

    public QBItemContainer(Context context) {
        super(context);
    }

    public void addChildView(View view, int slot) {
        // Only a view that already has LinearLayout params is stretched; a view without params is
        // added as it is. An explicit weight is kept, and a weight of 0 becomes 1 so the view
        // takes the width the others leave.
        if (slot == MIDDLE && view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (params.weight == 0)
                params.weight = 1;
        }
        addItem(view, slot);
    }

    public void setPaddingLeftAndRight(int padding) {
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    public void setPaddingTopAndBottom(int padding) {
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
    }

    public void setPaddingLeft(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
