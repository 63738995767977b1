/*
 * Asks the package manager, through the application context, whether the full browser package
 * declares an activity for a given intent. The one instance is made by the first getInstance and
 * keeps that context.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What the installed full browser (package com.tencent.mtt) tells the package manager it can do.
 */
public class BrowserInfo {
    private static final String QB_PACKAGE = "com.tencent.mtt";
    private static final String XLSX_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private static BrowserInfo instance = null;
    private final Context appContext;

    private BrowserInfo(Context context) {
        // Holding the application context rather than the caller's means the singleton doesn't
        // hold on to an activity.
        appContext = context.getApplicationContext();
    }

    public static synchronized BrowserInfo getInstance(Context context) {
        if (instance == null) {
            instance = new BrowserInfo(context);
        }
        return instance;
    }

    /**
     * True when the browser has an activity that edits XLSX files.
     */
    public boolean isXlsxEditSupported() {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setPackage(QB_PACKAGE);
        intent.setType(XLSX_TYPE);
        PackageManager pm = appContext.getPackageManager();
        // An empty result, which includes a browser that isn't installed, gives false.
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }
}
