/*
 * Lazily created single helper for the middle page: it exposes its stored activity, reads the
 * toolbar height from a dimension resource, and answers canShow with true in every case.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.app.Dialog;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;

public class MidPageHelper {

    private static MidPageHelper instance = null;

    public static MidPageHelper getInstance(){
        if(instance == null){
            instance = new MidPageHelper();
        }
        return instance;
    }

    Dialog dialog = null;
    Activity activity = null;

    private MidPageHelper() {

    }

    /**
     * 获取当前中间页activity
     */
    public Activity getActivity(){
        return activity;
    }

    public static int getToolbarHeight() {
        return ResourceManager.getDimensionPixelSize("x5_midpage_toolbar_height");
    }

    public boolean canShow(){
        return true;
    }
}
