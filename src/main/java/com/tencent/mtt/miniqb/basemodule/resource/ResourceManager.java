/*
 * Every getter first turns the name into an id in the app's own package and returns its default
 * when that id is 0. Only getIdentifier checks for a missing context, so the others rely on a
 * nonzero id. The dimension getters differ only in how the raw float becomes pixels.
 */
package com.tencent.mtt.miniqb.basemodule.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.tencent.mtt.miniqb.base.AppCore;

/**
 * Looks up the plug-in's own resources by name through the app context that AppCore holds. A
 * name that is not found, or a call before AppCore has a context (static fields read it when
 * their class loads), gives the default: 0, null or "".
 */
public class ResourceManager {

    private static Context context() {
        return AppCore.getInstance().getAppContext();
    }

    public static int getIdentifier(String name, String type) {
        Context c = context();
        if (c == null || name == null) {
            return 0;
        }
        // Searches this package's resources; for example, ("title", "string") finds the id of
        // R.string.title, and an absent name gives 0.
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    public static Drawable getDrawable(String name) {
        int id = getIdentifier(name, "drawable");
        try {
            // context() is read again here; a nonzero id means it was non-null a moment earlier.
            return id == 0 ? null : context().getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static int getColor(String name) {
        int id = getIdentifier(name, "color");
        // A missing colour gives 0, which is transparent black, so a caller that needs another
        // fallback checks getIdentifier first.
        return id == 0 ? 0 : context().getColor(id);
    }

    public static String getString(String name) {
        int id = getIdentifier(name, "string");
        return id == 0 ? "" : context().getString(id);
    }

    public static CharSequence getText(String name) {
        int id = getIdentifier(name, "string");
        return id == 0 ? "" : context().getText(id);
    }

    /** A dimension in pixels, rounded and at least 1 when not 0. */
    public static int getDimensionPixelSize(String name) {
        int id = getIdentifier(name, "dimen");
        // Rounds to the nearest pixel; for example, 10.4px gives 10, 10.6px gives 11 and 0.3px
        // gives 1.
        return id == 0 ? 0 : context().getResources().getDimensionPixelSize(id);
    }

    public static int getDimen(String name) {
        return getDimensionPixelSize(name);
    }

    /** A dimension in pixels, truncated. */
    public static int getDimension(String name) {
        int id = getIdentifier(name, "dimen");
        // The cast truncates, so 10.6px gives 10.
        return id == 0 ? 0 : (int) context().getResources().getDimension(id);
    }

    public static int getDimensionPixelOffset(String name) {
        int id = getIdentifier(name, "dimen");
        // Also truncates, so 10.6px gives 10, the same as getDimension.
        return id == 0 ? 0 : context().getResources().getDimensionPixelOffset(id);
    }

    public static LayoutInflater getLayoutInflater() {
        Context c = context();
        return c == null ? null : LayoutInflater.from(c);
    }

    /** The app context themed for dialogs. */
    public static Context getDialogTheme() {
        Context c = context();
        return c == null ? null : new ContextThemeWrapper(c, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }
}
