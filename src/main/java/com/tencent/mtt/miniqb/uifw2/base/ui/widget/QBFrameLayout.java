/*
 * FrameLayout that builds its background from an image name and a colour name through
 * ThemeConstants.masked, replacing any background set before.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * FrameLayout whose background is given by resource names (see ThemeConstants).
 */
public class QBFrameLayout extends FrameLayout {

    public QBFrameLayout(Context context) {
        super(context);
    }

    /** Background from an image name and a colour name; the colour serves when no image is named. */
    public void setBackgroundIds(String imageName, String colorName) {
        setBackgroundDrawable(ThemeConstants.masked(imageName, colorName));
    }
}
