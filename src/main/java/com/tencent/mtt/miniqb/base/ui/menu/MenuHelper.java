/*
 * Builds the stats Bundle for an upgrade entry and gates it on an engine setting for each
 * function. getBundle checks the setting and then delegates to createBundle, which derives all
 * three values from one id.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.SmttServiceWrapper;

/**
 * The extras an upgrade entry hands to DownloadPopupManager: the function id its stats carry and
 * the keys counted when the download starts and succeeds.
 */
public class MenuHelper {

    /**
     * The function id is functionId, or the scene id when that is empty.
     */
    public static Bundle createBundle(int sceneId, String from, String functionId) {
        // For example, sceneId 7 with an empty functionId gives id "7" and the keys "AWTQB121_7"
        // and "AWTQB122_7".
        String id = TextUtils.isEmpty(functionId) ? String.valueOf(sceneId) : functionId;
        Bundle bundle = new Bundle();
        bundle.putString("param_key_functionid", id);
        bundle.putString("stat_downloadStart", "AWTQB121_" + id);
        bundle.putString("stat_downloadSuccess", "AWTQB122_" + id);
        return bundle;
    }

    /**
     * Null unless the engine's setting "menu_" + functionId turns that function on (not 0).
     */
    public static Bundle getBundle(int sceneId, String from, String functionId) {
        // The default 0 means a function with no setting gets no bundle.
        if (SmttServiceWrapper.getInstance().getPreferenceInt("menu_" + functionId, 0) == 0) {
            return null;
        }
        return createBundle(sceneId, from, functionId);
    }
}
