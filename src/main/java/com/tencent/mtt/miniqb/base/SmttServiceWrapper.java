/*
 * Wraps a lazily created service object and calls its methods by reflection. The object comes from
 * EngineFactory with key 0 and gets the application context through its setContext method. It is
 * then stored in the volatile service field under a lock. Each public method goes through
 * invokeService, which retries creation while the service is missing and then returns null. Each
 * getter therefore falls back to a default (empty string, the caller's default, null or false)
 * when the result is absent or of another type, and the void methods catch and log any Throwable.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.text.TextUtils;

import com.tbscommonbasemodule.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.miniqb.basemodule.log.LogUtil;

import java.util.HashMap;

/**
 * 通过反射调用 SmttService 的包裹类
 */
public class SmttServiceWrapper {

    private static final String TAG = "MiniQBSmttService";
    /**
     * Created on first use by the synchronized getInstance; the constructor already tries to
     * create the service.
     */
    private static SmttServiceWrapper instance = null;
    /**
     * Dedicated monitor for creating the service, separate from the class lock held by
     * getInstance.
     */
    private byte[] lock = new byte[0];
    /**
     * Volatile so the unlocked check in initService sees a fully published reference; stays null
     * while the factory yields nothing.
     */
    private volatile Object service = null;

    public static synchronized SmttServiceWrapper getInstance() {
        if (instance == null) {
            instance = new SmttServiceWrapper();
        }
        return instance;
    }

    private SmttServiceWrapper() {
        initService();
    }

    private void initService() {
        // Fast path without locking once the service exists; the check is repeated inside the lock
        // because another thread may have created it meanwhile.
        if (service != null) {
            return;
        }

        synchronized (lock) {
            if (service != null) {
                return;
            }
            // Published only once it has its context, so no caller outside the lock sees it unset.
            Object created = EngineFactory.createInstance(0);

            if (created != null) {
                ReflectionUtils
                        .invokeInstance(created, "setContext", new Class[] { Context.class },
                                AppCore.getInstance().getAppContext());
                LogUtil.log(TAG, "wrapper.createSmttService() " + "context= " + AppCore.getInstance().getAppContext());
            }
            // A null result is stored as well, leaving the field null so the next invokeService
            // call tries again.
            service = created;

            LogUtil.log(TAG, "wrapper.createSmttService() returned " + service);
        }
    }

    /**
     * 获取配置
     */
    public String getPreference(String preferenceKey) {
        String result = "";
        // Empty or null keys skip the service call and yield the empty string.
        if (TextUtils.isEmpty(preferenceKey)) {
            return result;
        }

        LogUtil.log(TAG, "getPreference called, key = " + preferenceKey);

        Object stringResult = invokeService("getPreference", new Class[] { String.class },
                new Object[] { preferenceKey });

        // A null or non-String result, including the case where the service is missing, leaves the
        // empty string.
        if (stringResult instanceof String) {
            LogUtil.log(TAG, "getPreference returned string =" + stringResult);
            result = (String) stringResult;
        }

        return result;
    }

    /**
     * 获取配置int值
     */
    public int getPreferenceInt(String preferenceKey, int defVal) {
        int result = defVal;
        if (TextUtils.isEmpty(preferenceKey)) {
            return result;
        }

        LogUtil.log(TAG, "getPreferenceInt called, key = " + preferenceKey);

        // defVal is also passed on to the service, autoboxed in the varargs array against the
        // int.class parameter type.
        Object intResult = invokeService("getPreferenceInt", new Class[] { String.class,
                int.class }, preferenceKey, defVal);

        // Any non-Integer result keeps defVal, e.g. key "x" with defVal 3 returns 3 when the
        // service is absent.
        if (intResult instanceof Integer) {
            LogUtil.log(TAG, "getPreferenceInt returned int =" + intResult);
            result = (Integer) intResult;
        }
        return result;
    }

    /**
     * 获取GUID
     */
    public byte[] getByteGuid() {
        LogUtil.log(TAG, "getByteGuid called");

        Object bytesResult = invokeService("getByteGuid", new Class[] {}, new Object[] {});

        // Stays null when the service is missing or returns something other than a byte array.
        byte[] result = null;

        if (bytesResult instanceof byte[]) {
            LogUtil.log(TAG, "getByteGuid returned byte[] =" + bytesResult);
            result = (byte[]) bytesResult;
        }

        return result;
    }

    /**
     * 发起多组wup请求
     */
    public void requestMultiWup() {
        // Failures are printed and logged rather than rethrown, so the caller never sees an error
        // from this call.
        try {
            invokeService("doMultiWupRequest", new Class[] {}, new Object[] {});
            LogUtil.log(TAG, "doMultiWuprequest complete");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.log(TAG, "doMultiWuprequest error: " + e.getMessage());
        }
    }

    /**
     * 是否为调试模式
     */
    public boolean isDebugMode() {
        boolean result = false;

        LogUtil.log(TAG, "isDebugMiniQBEnv called");

        Object booleanResult = invokeService("isDebugMode", new Class[] {}, new Object[] {});

        // Only a Boolean result counts; anything else, including null, reports false.
        if (booleanResult instanceof Boolean) {
            LogUtil.log(TAG, "getQUA2 returned boolean =" + booleanResult);
            result = (Boolean) booleanResult;
        }

        return result;
    }

    public void statWithBeacon(String eventName, boolean isRealTime, long totalWriteCount,
            long startPos, HashMap<String, String> info, boolean frequency) {
        LogUtil.log(TAG, "statWithBeacon called");

        try {
            invokeService("statWithBeacon", new Class[] { String.class, boolean.class, long.class,
                    long.class, HashMap.class, boolean.class }, eventName, isRealTime,
                    totalWriteCount, startPos, info, frequency);

            LogUtil.log(TAG, "statWithBeacon complete");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.log(TAG, "statWithBeacon error: " + e.getMessage());
        }
    }

    /**
     * 用户行为
     */
    public void userBehaviorStatistics(String behavior, int appId, boolean realTime) {
        LogUtil.log(TAG, "userBehaviorStatistics called");

        try {
            invokeService("userBehaviorStatistics",
                    new Class[] { String.class, int.class, boolean.class }, behavior, appId,
                    realTime);

            LogUtil.log(TAG, "userBehaviorStatistics complete");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.log(TAG, "userBehaviorStatistics error: " + e.getMessage());
        }
    }

    private Object invokeService(String functionName, Class<?>[] types, Object... args) {
        LogUtil.log(TAG, "invokeSmttService called, method = " + functionName);
        Object result = null;

        // Runs creation on every call, which costs only a field check once the service exists, so
        // a service that failed to come up earlier can still appear later.
        initService();

        // With no service the call is skipped and null is returned without an error.
        if (service != null) {
            result = ReflectionUtils.invokeInstance(service, functionName, types, args);
            LogUtil.log(TAG, "invokeSmttService called, invoke " + functionName);
        }

        return result;
    }
}
