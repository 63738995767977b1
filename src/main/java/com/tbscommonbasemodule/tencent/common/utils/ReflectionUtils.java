package com.tbscommonbasemodule.tencent.common.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls methods by name on objects whose classes come from another class loader.
 */
public class ReflectionUtils {

    /**
     * Calls the method of obj (or of a superclass) with the given name and parameter types (null
     * means none). Returns its result, or null when obj is null, no such method exists or the call
     * throws.
     */
    public static Object invokeInstance(Object obj, String name, Class<?>[] types, Object... args) {
        if (obj == null) {
            return null;
        }
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            Method method;
            try {
                method = c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.setAccessible(true);
                return method.invoke(obj, args);
            } catch (Throwable t) {
                Log.e("ReflectionUtils", "invoke " + name + " failed", t);
                return null;
            }
        }
        Log.e("ReflectionUtils", "no method " + name + " in " + obj.getClass().getName());
        return null;
    }
}
