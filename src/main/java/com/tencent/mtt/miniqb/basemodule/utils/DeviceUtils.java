/*
 * Reads screen size and orientation from the display metrics and configuration of the Resources
 * that resources() picks, the status bar height from the platform's own resources, and the
 * platform version from Build. isLandscapePreferred also needs a non-null context for the window
 * service.
 */
package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.tencent.mtt.miniqb.base.AppCore;

/**
 * Screen and system facts. Without a context the app context is used, and before init the
 * system resources.
 */
public class DeviceUtils {

    private static Resources resources(Context context) {
        if (context == null) {
            context = AppCore.getInstance().getAppContext();
        }
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /** The longer side of the screen in pixels. */
    public static int getScreenSize() {
        DisplayMetrics dm = resources(null).getDisplayMetrics();
        // Taking the larger side makes the answer independent of rotation: a 1080x2340 screen
        // gives 2340 whether upright or sideways.
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenWidth(Context context) {
        return resources(context).getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return resources(context).getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return resources(context).getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True when the device's natural (unrotated) screen is wider than tall, as on most tablets. */
    public static boolean isLandscapePreferred(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        DisplayMetrics dm = resources(context).getDisplayMetrics();
        // Current metrics follow rotation, so the test is flipped when rotated: a tablet at
        // 1280x800 turned 90 degrees reports 800x1280 and rotated true, and false != true gives
        // true.
        return (dm.widthPixels > dm.heightPixels) != rotated;
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // The dimension is looked up by name in the platform's resources; an id of 0 means it is
        // absent, and the height is then taken as 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
