/*
 * TextView that takes text sizes in pixels and builds a three-state colour list from colour names.
 * The shorter colour setters all go through setTextColorKeys with full alpha.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text colours are given by resource names; setTextSize(int) takes pixels.
 */
public class QBTextView extends TextView {

    public QBTextView(Context context) {
        super(context);
    }

    /** Text size in pixels. */
    public void setTextSize(int px) {
        // COMPLEX_UNIT_PX avoids the scaled-pixel unit that TextView.setTextSize(float) uses.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** File names are cut in the middle, so their start and extension stay visible. */
    public void setTruncateAtStyleFileName(boolean fileName) {
        // Any other call gets end truncation, so passing false switches a file-name label back.
        setEllipsize(fileName ? TextUtils.TruncateAt.MIDDLE : TextUtils.TruncateAt.END);
    }

    /** One colour for every state. */
    public void setTextColorNormalIds(String normal) {
        setTextColorKeys(normal, null, null, 255);
    }

    /** Normal and pressed colours. */
    public void setTextColorIds(String normal, String pressed) {
        setTextColorKeys(normal, pressed, null, 255);
    }

    /** Normal and disabled colours. */
    public void setTextColorResources(String normal, String disabled) {
        setTextColorKeys(normal, null, disabled, 255);
    }

    /**
     * Normal, pressed and disabled colours; a state without a colour of its own uses the normal one,
     * and the disabled one is drawn with disabledAlpha (0-255).
     */
    public void setTextColorKeys(String normal, String pressed, String disabled, int disabledAlpha) {
        // The current text colour is passed as the fallback for the normal colour.
        setTextColor(colorStates(normal, pressed, disabled, disabledAlpha, getCurrentTextColor()));
    }

    static ColorStateList colorStates(String normal, String pressed, String disabled, int disabledAlpha, int fallback) {
        int normalColor = ThemeConstants.color(normal, fallback);
        // The pressed and disabled lookups get the normal colour as their fallback.
        int pressedColor = ThemeConstants.color(pressed, normalColor);
        int disabledColor = ThemeConstants.color(disabled, normalColor);
        // Only the alpha byte changes, and it is scaled rather than replaced. Alpha 128 on an
        // opaque colour gives 128*255/255 = 128; on a colour already at alpha 128 it gives 64. A
        // negative value counts as 0, and 255 or more leaves the colour as it is.
        if (disabledAlpha < 255)
            disabledColor = (disabledColor & 0x00ffffff) | (Math.max(0, disabledAlpha) * Color.alpha(disabledColor) / 255 << 24);
        // ColorStateList takes the first spec that matches, so disabled is checked before pressed.
        // The empty spec matches every state and must stay last.
        return new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}},
                new int[]{disabledColor, pressedColor, normalColor});
    }
}
