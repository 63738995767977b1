/*
 * RelativeLayout that adds only a night-mode mask flag, which is stored and not acted on within
 * the class.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * RelativeLayout of the QB widget set.
 */
public class QBRelativeLayout extends RelativeLayout {
    protected boolean useMaskForNightMode = false;

    public QBRelativeLayout(Context context) {
        super(context);
    }

    /** Records whether night mode should dim this view with a mask. */
    public void setUseMaskForNightMode(boolean useMask) {
        useMaskForNightMode = useMask;
    }
}
