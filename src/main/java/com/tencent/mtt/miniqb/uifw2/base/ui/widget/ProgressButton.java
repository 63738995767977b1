/*
 * Button drawn in one of three numbered styles. setStyle sets the background and the text colour.
 * setProgress clamps the value and, in the progress style only, shows it as the label. onDraw
 * paints a fill whose width follows the progress, beneath the label. The style can change at any
 * time, and the stored progress is kept across changes.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.Button;

import com.tencent.mtt.miniqb.util.ThemeUtils;

/**
 * The upgrade dialog's button. Its style picks the look: 7 the filled action button, 8 the plain
 * cancel button, 11 a hollow button that fills from the left with the progress and reads "n%".
 */
public class ProgressButton extends Button {
    public static final int STYLE_ACTION = 7;
    public static final int STYLE_CANCEL = 8;
    public static final int STYLE_PROGRESS = 11;

    private int style;
    private int progress = 0;
    private final Paint progressPaint = new Paint();

    public ProgressButton(Context context, int style) {
        super(context);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        progressPaint.setColor(0x664C9AFA);
        progressPaint.setStyle(Paint.Style.FILL);
        // setStyle runs after the paint is set up, so the first draw already has the chosen look.
        setStyle(style);
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
        if (style == STYLE_ACTION) {
            setBackgroundDrawable(ThemeUtils.createImageStateDrawable("x5_midpage_block_dlg_act_normal",
                    "x5_midpage_block_dlg_act_pressed", "x5_midpage_block_dlg_act_pressed"));
            setTextColor(Color.WHITE);
        } else if (style == STYLE_PROGRESS) {
            setTextColor(0xFF4C9AFA);
        } else {
            setBackgroundDrawable(null);
            setTextColor(0xFF8F8F8F);
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only the progress style shows it.
     */
    public void setProgress(int progress) {
        // Clamped to 0-100: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        if (style == STYLE_PROGRESS) {
            // In the other styles the label is left as it is, and the value is only stored.
            setText(this.progress + "%");
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (style == STYLE_PROGRESS && progress > 0) {
            // The fill covers that share of the width: 30 on a 200-pixel button gives 60 pixels.
            // It is drawn before super.onDraw so the label lands on top.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
