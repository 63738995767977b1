/*
 * Logs one debug line per mark; uptime counts from boot and leaves out deep sleep, so marks
 * compare within one run.
 */
package com.tencent.mtt.miniqb.basemodule.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * Marks a point of a traced path in the log with the uptime in milliseconds.
 */
public class TraceUtil {

    public static void mark(String tag) {
        Log.d("TraceUtil", tag + " at " + SystemClock.uptimeMillis() + "ms");
    }
}
