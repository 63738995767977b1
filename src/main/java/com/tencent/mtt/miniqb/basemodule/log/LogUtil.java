/*
 * Static helpers over android.util.Log: messages at debug level, throwables at warning level, and
 * logError at error level, each throwable with its stack trace.
 */
package com.tencent.mtt.miniqb.basemodule.log;

import android.util.Log;

/**
 * The plug-in's log (tag, message), written to android.util.Log.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    /** Logs the message formatted with String.format. */
    public static void log(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    /** Logs a throwable with its stack trace. */
    public static void log(String tag, Throwable t) {
        Log.w(tag, String.valueOf(t), t);
    }

    public static void logError(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
