package com.tencent.common.utils;

/**
 * File name helpers on path strings.
 */
public class FileUtils {

    /** The part after the last '/', or "" for null. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name's extension in lower case without the dot; null when there is none. */
    public static String getFileExt(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return name.substring(dot + 1).toLowerCase();
    }
}
