package com.tencent.common.utils;

/**
 * Byte array helpers.
 */
public class ByteUtils {

    /** Two lower-case hex digits per byte; "" for null. */
    public static String byteToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
