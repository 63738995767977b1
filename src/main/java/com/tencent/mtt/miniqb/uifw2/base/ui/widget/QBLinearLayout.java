/*
 * LinearLayout base of the widget set. It keeps its context and builds backgrounds from resource
 * names through ThemeConstants, either a single masked one or a normal/pressed pair.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * LinearLayout whose background is given by resource names (see ThemeConstants).
 */
public class QBLinearLayout extends LinearLayout {
    protected Context mContext;

    public QBLinearLayout(Context context) {
        super(context);
        mContext = context;
    }

    /** Background from an image name and a colour name; the colour serves when no image is named. */
    public void setBackgroundNormalIds(String imageName, String colorName) {
        setBackgroundDrawable(ThemeConstants.masked(imageName, colorName));
    }

    /** Normal and pressed backgrounds, each an image name with a mask (colour or image) name. */
    public void setBackgroundStyle(String normal, String normalMask, String pressed, String pressedMask) {
        setBackgroundDrawable(ThemeConstants.backgroundStates(normal, normalMask, pressed, pressedMask));
    }

    /** Called when the view is taken down for reuse: stops any animation still running on it. */
    public void onRecycle() {
        // Clears only this view's own animation; its children keep theirs.
        clearAnimation();
    }
}
