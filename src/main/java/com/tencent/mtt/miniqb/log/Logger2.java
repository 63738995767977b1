/*
 * Every method writes straight to Log: log at debug, report at info, and both error methods at
 * error level; format() builds the message for log and report.
 */
package com.tencent.mtt.miniqb.log;

import android.util.Log;

import java.util.Arrays;

/**
 * Coded log lines: a type letter or a report code with a printf-style message, written to
 * android.util.Log under the tag "miniqb".
 */
public class Logger2 {
    private static final String TAG = "miniqb";

    private static String format(String format, Object[] args) {
        if (format == null || format.isEmpty()) {
            // With no format the args print as a list, e.g. args {1, "a"} give "[1, a]"; with no
            // args either, the message is empty.
            return args == null || args.length == 0 ? "" : Arrays.toString(args);
        }
        // Without args the format is printed as it stands, so a % in it is never parsed.
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static void log(char type, int code, String format, Object[] args) {
        // e.g. type 'E' and code 7 print as "E/7: " before the message.
        Log.d(TAG, type + "/" + code + ": " + format(format, args));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void report(int code, String format, Object... args) {
        Log.i(TAG, "report " + code + ": " + format(format, args));
    }

    public static void reportError(String msg) {
        Log.e(TAG, "report error: " + msg);
    }
}
