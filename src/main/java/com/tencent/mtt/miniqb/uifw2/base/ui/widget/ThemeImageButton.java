/*
 * Turns click handling on at construction and centres the image without scaling; all theming comes
 * from the inherited QBImageView setters.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;

/**
 * Clickable image button themed by resource names (setImages and the other QBImageView setters).
 */
public class ThemeImageButton extends QBImageView {

    public ThemeImageButton(Context context) {
        super(context);
        setClickable(true);
        setScaleType(ScaleType.CENTER);
    }
}
