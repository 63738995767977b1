/*
 * Resolves theme resource names into drawables and colours: a name is tried as a drawable
 * resource, then as a colour, after TRANSPARENT and the unset keys are handled. masked joins an
 * image with a mask that either tints it or lies over it. imageStates and backgroundStates derive
 * the pressed and disabled looks from the names and pass them to states, which packs them into one
 * selector. Nothing is kept between calls.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;

/**
 * Keys the theme setters take in place of a resource name, and the lookups those setters share.
 * A name may be a drawable or a colour resource; NONE, DEFAULT and DEFAULT_ID mean "none given",
 * TRANSPARENT means a transparent fill.
 */
public class ThemeConstants {
    public static final String NONE = "";
    public static final String DEFAULT = "default";
    public static final String DEFAULT_ID = "default_id";
    public static final String TRANSPARENT = "transparent";
    public static final String ITEM_BACKGROUND = "theme_item_bkg";

    /**
     * TRANSPARENT counts as set here; only null, the empty NONE, DEFAULT and DEFAULT_ID count as
     * no name.
     */
    static boolean isSet(String name) {
        return name != null && name.length() > 0 && !DEFAULT.equals(name) && !DEFAULT_ID.equals(name);
    }

    /** The named drawable, or the named colour as a fill; null when the name is none or unknown. */
    public static Drawable drawable(String name) {
        if (TRANSPARENT.equals(name))
            return new ColorDrawable(Color.TRANSPARENT);
        if (!isSet(name))
            return null;
        // An identifier of 0 is taken as no such resource, and a drawable wins over a colour of
        // the same name.
        if (ResourceManager.getIdentifier(name, "drawable") != 0)
            return ResourceManager.getDrawable(name);
        if (ResourceManager.getIdentifier(name, "color") != 0)
            return new ColorDrawable(ResourceManager.getColor(name));
        return null;
    }

    /** The named colour, or fallback when the name is none or unknown. */
    static int color(String name, int fallback) {
        // A name that is only a drawable resource gets the fallback, and TRANSPARENT skips the
        // lookup and always gives Color.TRANSPARENT.
        if (isSet(name) && !TRANSPARENT.equals(name) && ResourceManager.getIdentifier(name, "color") != 0)
            return ResourceManager.getColor(name);
        return TRANSPARENT.equals(name) ? Color.TRANSPARENT : fallback;
    }

    /**
     * The image with its mask: a mask colour tints the image, a mask drawable is laid over it, and
     * without an image (or over TRANSPARENT) the mask alone is used.
     */
    static Drawable masked(String image, String mask) {
        Drawable base = drawable(image);
        Drawable over = drawable(mask);
        // A transparent mask leaves the image untouched. With no image, the mask's own result
        // comes back: a transparent fill, or null when the mask resolves to nothing.
        if (over == null || TRANSPARENT.equals(mask))
            return base != null ? base : over;
        if (base == null || TRANSPARENT.equals(image))
            return over;
        if (over instanceof ColorDrawable) {
            // mutate keeps the colour filter off other drawables that share this resource's state;
            // a white icon multiplied by a grey mask colour comes out grey.
            base = base.mutate();
            base.setColorFilter(((ColorDrawable) over).getColor(), PorterDuff.Mode.MULTIPLY);
            return base;
        }
        return new LayerDrawable(new Drawable[]{base, over});
    }

    /**
     * Normal, pressed and disabled drawables as one selector; the normal one alone when the others
     * are null.
     */
    static Drawable states(Drawable normal, Drawable pressed, Drawable disabled) {
        if (pressed == null && disabled == null)
            return normal;
        StateListDrawable list = new StateListDrawable();
        // StateListDrawable takes the first entry that matches. Disabled goes first, so a disabled
        // view that is pressed shows the disabled look, and the empty state set goes last as the
        // catch-all.
        if (disabled != null)
            list.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        if (pressed != null)
            list.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // A null normal becomes a transparent fill, so the catch-all entry always has a drawable.
        list.addState(new int[]{}, normal != null ? normal : new ColorDrawable(Color.TRANSPARENT));
        return list;
    }

    /**
     * Image selector from (normal image, normal mask, pressed image, pressed mask, disabled image,
     * disabled alpha). A state without its own image uses the normal image; alpha 255 or more means
     * no separate disabled look unless a disabled image is named.
     */
    static Drawable imageStates(String normal, String normalMask, String pressed, String pressedMask,
            String disabled, int disabledAlpha) {
        Drawable pressedDrawable = null;
        if (isSet(pressed) || isSet(pressedMask))
            pressedDrawable = maskedImage(isSet(pressed) ? pressed : normal, pressedMask);
        Drawable disabledDrawable = null;
        // With disabledAlpha 128 and no disabled image, the normal image with the normal mask is
        // shown at half opacity. With 255 and no disabled image, no disabled entry is made, and
        // negative alphas are clamped to 0.
        if (isSet(disabled) || disabledAlpha < 255) {
            disabledDrawable = maskedImage(isSet(disabled) ? disabled : normal, normalMask);
            if (disabledDrawable != null) {
                disabledDrawable = disabledDrawable.mutate();
                disabledDrawable.setAlpha(Math.max(0, disabledAlpha));
            }
        }
        return states(maskedImage(normal, normalMask), pressedDrawable, disabledDrawable);
    }

    /** An image with its mask; no image, no drawable (a mask alone is not an image). */
    private static Drawable maskedImage(String image, String mask) {
        // Unlike masked, a mask alone yields null here, so an image selector never shows just a
        // mask.
        return drawable(image) == null ? null : masked(image, mask);
    }

    /** Background selector from (normal, normal mask, pressed, pressed mask). */
    static Drawable backgroundStates(String normal, String normalMask, String pressed, String pressedMask) {
        Drawable pressedDrawable = null;
        // Backgrounds use masked directly, so a mask without an image still yields a fill; no
        // disabled entry is made.
        if (isSet(pressed) || isSet(pressedMask))
            pressedDrawable = masked(isSet(pressed) ? pressed : normal, pressedMask);
        return states(masked(normal, normalMask), pressedDrawable, null);
    }
}
