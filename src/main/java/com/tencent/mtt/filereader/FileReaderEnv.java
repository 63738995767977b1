package com.tencent.mtt.filereader;

import android.content.Context;

/**
 * The reader's environment: the application context it runs in, set by AppCore.init.
 */
public class FileReaderEnv {
    private static FileReaderEnv instance = null;
    private Context appContext = null;

    public static synchronized FileReaderEnv getInstance() {
        if (instance == null) {
            instance = new FileReaderEnv();
        }
        return instance;
    }

    public void init(Context context) {
        this.appContext = context;
    }
}
