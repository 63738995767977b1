/*
 * One boolean in a private preferences file, read and written by the two methods under the same
 * file and key.
 */
package com.tencent.mtt.miniqb.util;

import android.content.Context;

/**
 * The "download the full browser's updates automatically on Wi-Fi" switch, kept in the plug-in's
 * SharedPreferences; on until the user turns it off.
 */
public class AutoUpdateUtils {
    private static final String PREFS = "miniqb_upgrade";
    private static final String KEY_WIFI_AUTO_DOWNLOAD = "wifi_auto_download";

    public static boolean isWifiAutoDownload(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_WIFI_AUTO_DOWNLOAD, true);
    }

    public static void setWifiAutoDownload(Context context, boolean on) {
        // apply writes to disk in the background but updates the in-memory value at once, so an
        // immediate read sees it.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_WIFI_AUTO_DOWNLOAD, on).apply();
    }
}
