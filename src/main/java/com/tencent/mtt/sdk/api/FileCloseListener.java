/*
 * One no-argument callback, made when the embedded reader closes on its own.
 */
package com.tencent.mtt.sdk.api;

/**
 * Told when the reader embedded in the host's view closes itself.
 */
public interface FileCloseListener {
    void onFileClose();
}
