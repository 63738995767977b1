/*
 * Converts dp to pixels and builds state-dependent drawables and color lists, loading drawables by
 * id through ResourceManager. Density is cached after the first lookup. The state builders list
 * their state sets in a fixed order, because Android uses the first entry that matches.
 */
package com.tencent.mtt.miniqb.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;

/**
 * 主题相关辅助类，依赖于主题资源管理器
 * 主要用于selector
 */
public class ThemeUtils {

    /**
     * -1 marks a density not yet read. Once set from a context it is reused on every later call,
     * whatever context is passed.
     */
    private static float density = -1f;

    /**
     * dp换算成px
     *
     * @param dp
     * @return px
     */
    public static int dpToPx(float dp, Context context) {
        // With no cached density and a null context the result is 0. Otherwise the value is
        // rounded half up: density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, cast to 21.
        if (density == -1f && null != context) {
            density = context.getResources().getDisplayMetrics().density;
        }
        if (density != -1f) {
            return (int) (density * dp + 0.5);
        }
        return 0;
    }

    /**
     * 创建图片StateDrawable（selector选择器）
     *
     * @param normalId  normal状态，default传null即可
     * @param pressedId
     * @param disabledId
     * @return StateListDrawable
     */
    public static StateListDrawable createImageStateDrawable(String normalId, String pressedId, String disabledId) {
        // A null id leaves that state with a null drawable.
        StateListDrawable drawable = new StateListDrawable();
        Drawable normal = null;
        if (normalId != null)
            normal = ResourceManager.getDrawable(normalId);
        Drawable pressed = null;
        if (pressedId != null)
            pressed = ResourceManager.getDrawable(pressedId);
        Drawable disabled = null;
        if (disabledId != null)
            disabled = ResourceManager.getDrawable(disabledId);

        // StateListDrawable uses the first state set the view satisfies, so the order decides the
        // result. A pressed, enabled, unfocused view gets the pressed drawable. The final empty
        // set catches anything unmatched, so a disabled, unfocused, unpressed view gets normal.
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, disabled);
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        drawable.addState(new int[]{android.R.attr.state_focused}, disabled);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * 创建颜色StateDrawable（selector选择器）
     *
     * @param normalColor  normal状态
     * @param pressedColor
     * @param disabledColor
     * @return StateListDrawable
     */
    public static StateListDrawable createColorStateDrawable(int normalColor, int pressedColor, int disabledColor) {
        StateListDrawable drawable = new StateListDrawable();
        ColorDrawable normal = new ColorDrawable(normalColor);
        ColorDrawable pressed = new ColorDrawable(pressedColor);
        ColorDrawable disabled = new ColorDrawable(disabledColor);

        // Same state order as createImageStateDrawable, with each color wrapped in its own
        // ColorDrawable.
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, disabled);
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        drawable.addState(new int[]{android.R.attr.state_focused}, disabled);
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * 创建颜色ColorStateList
     *
     * @param normalColor  normal状态
     * @param pressColor
     * @param disableColor
     * @param whiteColor
     * @return ColorStateList
     */
    public static ColorStateList createColorStateList(int normalColor, int pressColor, int disableColor, int whiteColor) {
        // colors[i] applies to states[i], so the two arrays must keep the same length and order.
        int[] colors = new int[]{
                pressColor,
                disableColor,
                normalColor,
                disableColor,
                whiteColor,
                normalColor
                };

        // ColorStateList also takes the first matching row. A disabled, unfocused view in a
        // focused window falls through to the window_focused row and gets whiteColor. The same
        // view in an unfocused window reaches the empty row and gets normalColor.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_window_focused},
                new int[]{}
        };
        return new ColorStateList(states, colors);
    }

}
