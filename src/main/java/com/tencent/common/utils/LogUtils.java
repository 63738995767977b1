package com.tencent.common.utils;

import android.util.Log;

/**
 * Debug log: the message followed by any extra values, written to android.util.Log.
 */
public class LogUtils {

    public static void d(String tag, String msg, Object... values) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object value : values) {
            sb.append(' ').append(value);
        }
        Log.d(tag, sb.toString());
    }
}
