/*
 * Both screen helpers read the resources afresh on each call, so they follow the app context once
 * AppCore has one. The browser check and launch do not depend on them.
 */
package com.tencent.mtt.miniqb.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.tencent.mtt.filereader.QBInstallChecker;
import com.tencent.mtt.miniqb.base.AppCore;

/**
 * dp conversion with the app context's density (the system's before init), and the full
 * browser (package com.tencent.mtt): whether it is there and starting it.
 */
public class DpUtils {
    private static final String QB_PACKAGE = "com.tencent.mtt";

    private static Resources resources() {
        Context context = AppCore.getInstance().getAppContext();
        // A null app context, before init, falls back to the system resources instead of failing.
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /** Rounds half up, as ThemeUtils.dpToPx does. */
    public static int dpToPx(float dp) {
        // With density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which is truncated to 21.
        return (int) (resources().getDisplayMetrics().density * dp + 0.5f);
    }

    public static boolean isTablet() {
        int size = resources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // LARGE or XLARGE counts as a tablet; NORMAL and SMALL fall below.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The full browser is installed. */
    public static boolean isQbAvailable(Context context) {
        return QBInstallChecker.getInstance().isQbInstalled();
    }

    public static boolean canStartQb(Context context) {
        return isQbAvailable(context);
    }

    /** Starts the full browser's launcher activity, if it has one. */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(QB_PACKAGE);
        // There is no launch intent when the package is absent or has no launcher activity; the
        // call then only logs.
        if (intent == null) {
            Log.w("DpUtils", "no launch intent for " + QB_PACKAGE);
            return;
        }
        // Needed when context is not an activity, which leaves no task to start into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
