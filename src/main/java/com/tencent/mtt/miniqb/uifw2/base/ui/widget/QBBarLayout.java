/*
 * Horizontal layout that keeps its children ordered by slot number. addItem inserts each view
 * after every child whose slot is equal or lower, and keeps a list of slots in step with the
 * children.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

/**
 * Horizontal bar with three slots: addItem(view, 1) goes left, 2 in the middle, 4 right. Views in
 * one slot keep the order they were added in.
 */
public class QBBarLayout extends QBLinearLayout {
    public static final int LEFT = 1;
    public static final int MIDDLE = 2;
    public static final int RIGHT = 4;

    /** The slot of each child, in child order. */
    private final ArrayList<Integer> slots = new ArrayList<Integer>();

    public QBBarLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void addItem(View view, int slot) {
        int index = 0;
        // Stops at the first child with a higher slot. Example: slots 1, 1, 4 and a new 2 stop at
        // index 2, giving 1, 1, 2, 4. The child-count bound keeps the index a valid position for
        // addView.
        while (index < slots.size() && index < getChildCount() && slots.get(index) <= slot)
            index++;
        slots.add(index, slot);
        addView(view, index);
    }

    @Override
    public void removeAllViews() {
        // Cleared together with the children so the slot list stays aligned with them.
        slots.clear();
        super.removeAllViews();
    }
}
