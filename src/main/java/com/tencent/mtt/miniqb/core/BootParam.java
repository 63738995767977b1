/*
 * Wraps the host's Bundle and reads each launch option through a getter with its own default, so a
 * missing key never shows up as an error.
 */
package com.tencent.mtt.miniqb.core;

import android.os.Bundle;

/**
 * One openFileReader request: the file, its extension and the host's launch extras.
 *
 * Extras read here (all optional):
 * - "window_type" (int): 2 = view, the reader is embedded in the FrameLayout the host passes;
 *   1 or absent = dialog, the reader shows in its own full-screen dialog.
 * - "file_reader" (boolean, default true): false asks for a launch that is not the reader (the
 *   full browser's own pages, which this plug-in lacks): openFileReader answers 2006 and only
 *   counts the stats "stat_key", AATQB40 and the download state.
 * - "pos_id" (int): the host's entry position, logged with a non-reader launch.
 * - "stat_key" (String): the stat key counted for a non-reader launch.
 * The reader itself also reads "query_param", "update_menu_param" and its style from the extras.
 */
public class BootParam {
    public static final int WINDOW_TYPE_DIALOG = 1;
    public static final int WINDOW_TYPE_VIEW = 2;

    private final Bundle extras;
    private final String path;
    private final String ext;

    public BootParam(Bundle extras, String path, String ext) {
        // A null Bundle becomes an empty one, so every getter can read extras without a null check
        // and falls back to its default.
        this.extras = extras != null ? extras : new Bundle();
        this.path = path;
        this.ext = ext;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isFileReader() {
        return extras.getBoolean("file_reader", true);
    }

    public int getWindowType() {
        // Any value other than 2, including unknown ones, counts as not view in isViewWindowType.
        return extras.getInt("window_type", WINDOW_TYPE_DIALOG);
    }

    public boolean isViewWindowType() {
        return getWindowType() == WINDOW_TYPE_VIEW;
    }

    public int getPosId() {
        // -1 stands for no entry position when the host gives none.
        return extras.getInt("pos_id", -1);
    }

    public String getStatKey() {
        // null when the key is absent, as no default is given.
        return extras.getString("stat_key");
    }
}
