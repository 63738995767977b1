/*
 * ImageView that sets a state-dependent drawable built from resource names by
 * ThemeConstants.imageStates. The shorter setters feed the full one with no disabled image and
 * full alpha. The night-mode flag is only stored.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView whose image is given by resource names for the normal, pressed and disabled states.
 */
public class QBImageView extends ImageView {
    protected boolean useMaskForNightMode = false;

    public QBImageView(Context context) {
        super(context);
    }

    /**
     * Normal image and mask, pressed image and mask, disabled image, and the alpha (0-255) the
     * disabled state draws with. A state without its own image uses the normal one.
     */
    public void setImageResources(String normal, String normalMask, String pressed, String pressedMask,
            String disabled, int disabledAlpha) {
        setImageDrawable(ThemeConstants.imageStates(normal, normalMask, pressed, pressedMask, disabled, disabledAlpha));
    }

    /** Normal image and mask, pressed image and mask. */
    public void setImageNormalIds(String normal, String normalMask, String pressed, String pressedMask) {
        // No disabled image and alpha 255, so the disabled state draws the normal image at full
        // opacity.
        setImageResources(normal, normalMask, pressed, pressedMask, null, 255);
    }

    /** Normal image and mask, pressed image and mask. */
    public void setImages(String normal, String normalMask, String pressed, String pressedMask) {
        // Same as setImageNormalIds under another name.
        setImageNormalIds(normal, normalMask, pressed, pressedMask);
    }

    /** Records whether night mode should dim this view with a mask. */
    public void setUseMaskForNightMode(boolean useMask) {
        useMaskForNightMode = useMask;
    }
}
