/*
 * Reads its switch from the host engine's settings on every call, so a change there takes effect
 * at the next check.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;

/**
 * Feature switches from the host engine's settings (see MiniQBPreferences).
 */
public class MiniQBConfig {
    private static MiniQBConfig instance = null;

    public static synchronized MiniQBConfig getInstance(Context context) {
        if (instance == null) {
            instance = new MiniQBConfig();
        }
        return instance;
    }

    /** "promo_enabled" (1 on, 0 off), default on: the full browser's promo strip may show. */
    public boolean isPromoEnabled() {
        // Any value other than 0 counts as on.
        return SmttServiceWrapper.getInstance().getPreferenceInt("promo_enabled", 1) != 0;
    }
}
