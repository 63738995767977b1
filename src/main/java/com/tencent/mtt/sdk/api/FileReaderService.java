/*
 * The host calls setListener, then openFileReader with the view to fill, and closeFileReader to
 * remove the reader. Events flow back through the listener, and progress strings through the
 * callback.
 */
package com.tencent.mtt.sdk.api;

import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

/**
 * What the host drives the reader through (MiniQBLauncher.getReaderHolder()).
 */
public interface FileReaderService {

    /**
     * Opens the file (ext is its extension) as the extras say; returns 0 or an error code. The
     * callback hears "open success", "fileReaderOpened" and "fileReaderClosed", or a query's reply.
     */
    int openFileReader(Context context, String path, String ext, Bundle extras, FrameLayout frame,
            ValueCallback<String> callback);

    /**
     * In the tests this removes the embedded view, and the callback then hears fileReaderClosed.
     */
    void closeFileReader();

    void setListener(Context context, Listener listener);

    /**
     * The host's side: event 1 notices from the reader, event 2 "can the host open this
     * extension?" (answer a Boolean), event 4 results (a Bundle).
     */
    interface Listener {
        Object onEvent(Integer event, Object data);
    }
}
