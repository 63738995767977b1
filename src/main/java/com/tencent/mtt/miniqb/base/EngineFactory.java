/*
 * Holds one process-wide provider and hands instance creation to it; createInstance logs a stack
 * trace and returns null until a provider has been set.
 */
package com.tencent.mtt.miniqb.base;

import com.tencent.mtt.miniqb.basemodule.log.LogUtil;

public class EngineFactory {
    private static ValueGetter provider = null;

    /**
     * A null argument is ignored, so a set provider can be replaced but never cleared.
     */
    public static void setProvider(ValueGetter newProvider) {
        if (newProvider != null) {
            provider = newProvider;
        }
    }

    public static Object createInstance(int proxyType) {
        if (provider == null) {
            LogUtil.log("TbsEngineFactory", new Throwable(
                    "provider NOT SET yet!!!fail to create instance!!!!!!"));
            return null;
        }

        return provider.get(proxyType);
    }
}
