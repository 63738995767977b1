/*
 * Sets the crop scale type once, in the constructor, so every instance covers its bounds unless a
 * caller later changes the scale type.
 */
package com.tencent.mtt.miniqb.basemodule.ui.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView that fills its bounds with the image scaled to cover them and centred (CENTER_CROP).
 */
public class CenterCropImageView extends ImageView {

    public CenterCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
