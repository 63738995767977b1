/*
 * One lazily made instance gives the reader's switches and strings; isOn turns an int setting into
 * a boolean and passes the default to the engine. peekInstance returns that instance without
 * creating it.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;

/**
 * The reader's settings, read from the host engine on each call through SmttServiceWrapper.
 * Switches are ints (1 on, 0 off); an absent setting, or no engine, gives the default noted.
 */
public class MiniQBPreferences {
    private static MiniQBPreferences instance = null;

    public static synchronized MiniQBPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MiniQBPreferences();
        }
        return instance;
    }

    /** The instance if getInstance has made it, else null. */
    public static MiniQBPreferences peekInstance() {
        return instance;
    }

    private static boolean isOn(String key, boolean defaultOn) {
        // The default goes to the engine as 1 or 0 and is returned when the key is absent; any
        // nonzero value, for example 2, counts as on.
        return SmttServiceWrapper.getInstance().getPreferenceInt(key, defaultOn ? 1 : 0) != 0;
    }

    /** "qb_guide_enabled", default on: a file only the full browser opens gets the guide to it. */
    public boolean isQbGuideEnabled() {
        return isOn("qb_guide_enabled", true);
    }

    /** "allow_open_filereader", default on: off makes every open answer 2005. */
    public boolean isAllowOpenFileReader() {
        return isOn("allow_open_filereader", true);
    }

    /** "start_qb_enabled", default off: on hands documents to the installed full browser. */
    public boolean isStartQbEnabled() {
        return isOn("start_qb_enabled", false);
    }

    /** "finish_after_start_qb", default off: on finishes the activity after the hand-off. */
    public boolean isFinishAfterStartQb() {
        return isOn("finish_after_start_qb", false);
    }

    /** "feedback_url": the feedback page's address, "" when not set. */
    public String getFeedbackUrl() {
        return SmttServiceWrapper.getInstance().getPreference("feedback_url");
    }

    /** "qb_download_url": where the full browser's package is downloaded from, "" when not set. */
    public String getQbDownloadUrl() {
        return SmttServiceWrapper.getInstance().getPreference("qb_download_url");
    }
}
