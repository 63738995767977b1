/*
 * Horizontal row holding an image view followed by a single-line text view; both copy the row's
 * pressed and enabled states. The text view starts hidden, and setText shows it only for non-empty
 * text, so an image-only item leaves no gap for it. The other setters pass names, sizes and
 * colours straight on to the image view or the text view.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of an image followed by a text, as used for menu items and row arrows. The text takes
 * space only once it is set.
 */
public class MenuItemView extends QBLinearLayout {
    /** Type 2 holds an image alone, centred. */
    public static final int TYPE_IMAGE = 2;

    protected QBImageView imageView;
    protected QBTextView textView;

    public MenuItemView(Context context) {
        // Type 1 is simply not TYPE_IMAGE, so the children start at the left, centred vertically.
        this(context, 1);
    }

    public MenuItemView(Context context, int type) {
        super(context);
        setOrientation(HORIZONTAL);
        // TYPE_IMAGE centres the content both ways. Every other type keeps it at the start,
        // centred only vertically.
        setGravity(type == TYPE_IMAGE ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        imageView = new QBImageView(context);
        // Copying the parent's state lets a press on the whole item switch the image to its
        // pressed form.
        imageView.setDuplicateParentStateEnabled(true);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        addView(imageView, imageParams);
        textView = new QBTextView(context);
        textView.setDuplicateParentStateEnabled(true);
        textView.setSingleLine();
        textView.setVisibility(GONE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        addView(textView, textParams);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    /** Normal and pressed image names. */
    public void setImageIds(String normal, String pressed) {
        // No masks are given, and the disabled state falls back as QBImageView sets out.
        imageView.setImageNormalIds(normal, null, pressed, null);
    }

    public void setText(String text) {
        textView.setText(text);
        // Null or empty text sets the text view to GONE so it takes no width; any other text makes
        // it visible.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** Text size in pixels. */
    public void setTextSize(int px) {
        textView.setTextSize(px);
    }

    /** Normal, pressed and disabled text colour names, and the disabled alpha (0-255). */
    public void setTextColorKeys(String normal, String pressed, String disabled, int disabledAlpha) {
        textView.setTextColorKeys(normal, pressed, disabled, disabledAlpha);
    }
}
