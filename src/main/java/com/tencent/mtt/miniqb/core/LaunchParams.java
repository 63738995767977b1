/*
 * A plain key-to-object map; dispatch casts each value it reads, so a value of the wrong type
 * throws ClassCastException there.
 */
package com.tencent.mtt.miniqb.core;

import java.util.HashMap;

/**
 * Named values handed to MiniQBManager.dispatch.
 */
public class LaunchParams {
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
