package com.tencent.common.utils;

import java.util.Locale;

/**
 * Text helpers.
 */
public class StringUtils {

    /** A byte count (int or float, as callers keep it) as text: "512B", "1.5KB", "2.0MB", "1.2GB". */
    public static String getSizeString(double size) {
        if (size < 1024) {
            return (long) size + "B";
        }
        String[] units = { "KB", "MB", "GB" };
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
