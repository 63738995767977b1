/*
 * Forwards statistic keys from one lazily made instance to the engine. addStat and report pass the
 * same key to userBehaviorStatistics and differ only in its last flag. addStatWithValue goes
 * through the beacon call instead.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import com.tencent.mtt.miniqb.base.SmttServiceWrapper;

import java.util.HashMap;

/**
 * Sends statistic keys to the host engine through SmttServiceWrapper. Before init the engine
 * is absent and the keys are dropped.
 */
public class StatCollector {
    private static StatCollector instance = null;

    public static synchronized StatCollector getInstance() {
        if (instance == null) {
            instance = new StatCollector();
        }
        return instance;
    }

    /** Counts the key once; the engine sends it with its next batch. */
    public void addStat(String key) {
        SmttServiceWrapper.getInstance().userBehaviorStatistics(key, 0, false);
    }

    /** Counts the key with a value, as a beacon event carrying {"value": value}. */
    public void addStatWithValue(String key, String value) {
        // A new map is built on each call, holding only the value entry.
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("value", value);
        SmttServiceWrapper.getInstance().statWithBeacon(key, false, 0L, 0L, info, false);
    }

    /** Counts the key and asks the engine to send it at once. */
    public void report(String key) {
        SmttServiceWrapper.getInstance().userBehaviorStatistics(key, 0, true);
    }
}
