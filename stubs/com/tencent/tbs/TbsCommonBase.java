/*
 * One shared instance whose public methods all lock on it. setContext has to come first: without a
 * context, preferences are null, isDebugMode is false, and the GUID is random and never stored, so
 * it changes every process. The GUID is stored as 32 hex digits and read back from them; a stored
 * value of any other length is replaced. getByteGuid hands out a copy, so callers cannot change
 * the cached bytes. Each count call adds one per key, and each call that is not real-time adds the
 * key once more to the pending list, so doMultiWupRequest returns calls, not distinct keys.
 */
package com.tencent.tbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the host browser engine's common-services class com.tencent.tbs.TbsCommonBase,
 * which the real host ships and the plug-in reaches only by reflection (ProxyReflector loads it
 * through the class loader given to initMiniQB; SmttServiceWrapper calls its members by name).
 * This small working replacement keeps:
 * - settings: the host app's SharedPreferences file "tbs_settings" of the context given to
 *   setContext, string values (getPreferenceInt parses them; the default when absent or not a
 *   number). A host or test sets one with
 *   ctx.getSharedPreferences("tbs_settings", 0).edit().putString(key, value).commit();
 * - the host's GUID: 16 random bytes made once and kept in the SharedPreferences file "tbs_guid";
 * - statistics: every key counted in memory (getStatCount, getStatInfo read them back); keys not
 *   sent in real time wait until doMultiWupRequest sends the batch (here: marks it sent, as there
 *   is no server).
 */
public class TbsCommonBase {
    private static final String TAG = "TbsCommonBase";
    private static TbsCommonBase instance = null;

    private Context context = null;
    private byte[] guid = null;
    private final Map<String, Integer> statCounts = new HashMap<String, Integer>();
    private final Map<String, HashMap<String, String>> statInfos =
            new HashMap<String, HashMap<String, String>>();
    private final List<String> pendingStats = new ArrayList<String>();

    public static synchronized TbsCommonBase getInstance() {
        if (instance == null) {
            instance = new TbsCommonBase();
        }
        return instance;
    }

    public synchronized void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    private SharedPreferences settings() {
        return context == null ? null
                : context.getSharedPreferences("tbs_settings", Context.MODE_PRIVATE);
    }

    /** The setting's string value, or null when it is not set. */
    public synchronized String getPreference(String key) {
        SharedPreferences sp = settings();
        return sp == null ? null : sp.getString(key, null);
    }

    public synchronized int getPreferenceInt(String key, int defValue) {
        String value = getPreference(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** The host's 16-byte GUID; made on first use and kept in the host's storage. */
    public synchronized byte[] getByteGuid() {
        if (guid == null) {
            SharedPreferences sp = context == null ? null
                    : context.getSharedPreferences("tbs_guid", Context.MODE_PRIVATE);
            String hex = sp == null ? null : sp.getString("guid", null);
            if (hex != null && hex.length() == 32) {
                guid = new byte[16];
                for (int i = 0; i < 16; i++) {
                    guid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
            } else {
                guid = new byte[16];
                new SecureRandom().nextBytes(guid);
                if (sp != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : guid) {
                        sb.append(String.format("%02x", b & 0xff));
                    }
                    sp.edit().putString("guid", sb.toString()).commit();
                }
            }
        }
        return guid.clone();
    }

    /** Sends the statistics waiting for the next batch; returns how many were sent. */
    public synchronized int doMultiWupRequest() {
        int sent = pendingStats.size();
        pendingStats.clear();
        Log.i(TAG, "doMultiWupRequest: sent " + sent + " statistics");
        return sent;
    }

    /** True when the host app is a debuggable build. */
    public synchronized boolean isDebugMode() {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public synchronized void statWithBeacon(String eventName, boolean isRealTime, long totalWriteCount,
            long startPos, HashMap<String, String> info, boolean frequency) {
        count(eventName, isRealTime);
        statInfos.put(eventName, info == null ? new HashMap<String, String>()
                : new HashMap<String, String>(info));
    }

    public synchronized void userBehaviorStatistics(String behavior, int appId, boolean realTime) {
        count(behavior, realTime);
    }

    private void count(String key, boolean realTime) {
        Integer counted = statCounts.get(key);
        statCounts.put(key, counted == null ? 1 : counted + 1);
        if (!realTime) {
            pendingStats.add(key);
        }
        Log.d(TAG, "stat " + key + (realTime ? " (sent)" : " (waiting)"));
    }

    /** How many times the key was counted. */
    public synchronized int getStatCount(String key) {
        Integer counted = statCounts.get(key);
        return counted == null ? 0 : counted;
    }

    /** The info of the key's last beacon event, or null. */
    public synchronized HashMap<String, String> getStatInfo(String key) {
        return statInfos.get(key);
    }

    /** How many counted statistics wait for doMultiWupRequest. */
    public synchronized int getPendingStatCount() {
        return pendingStats.size();
    }
}
