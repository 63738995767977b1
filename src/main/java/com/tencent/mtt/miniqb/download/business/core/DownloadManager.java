/*
 * Answers the reader's questions about the browser package by forwarding each one to the
 * QBDownloadManager or QBInstallChecker singleton and combining their answers; it keeps no
 * download state of its own. isIdle and isPaused derive a state from three readings taken at call
 * time: whether a download runs, whether a package is downloaded, and the progress.
 */
package com.tencent.mtt.miniqb.download.business.core;

import com.tencent.mtt.filereader.QBInstallChecker;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;

/**
 * The reader's view of the full browser's download: its texts, whether the browser is installed,
 * and the state of its package download, all resting on QBDownloadManager and QBInstallChecker.
 */
public class DownloadManager {
    private static DownloadManager instance = null;

    /**
     * synchronized so concurrent first calls still create one instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The reader's text of that name from the plug-in's string resources.
     */
    public static String getString(String key) {
        return ResourceManager.getString(key);
    }

    public boolean isQbInstalled() {
        return QBInstallChecker.getInstance().isQbInstalled();
    }

    public boolean isDownloaded() {
        return QBDownloadManager.getInstance().isDownloaded();
    }

    /**
     * The toolbar's show keys are counted as they are named.
     */
    public String getStatKey(String key) {
        // The key is returned unchanged, so a null key stays null.
        return key;
    }

    /**
     * Without the host's download proxy there is nothing to listen to: the NullPointerException of
     * QBDownloadManager is dropped here, as DownloadPopupManager drops it for its calls.
     */
    public void addListener(DownloadListener listener) {
        try {
            QBDownloadManager.getInstance().registerDownloadListener(listener);
        } catch (NullPointerException e) {
        }
    }

    public void removeListener(DownloadListener listener) {
        try {
            QBDownloadManager.getInstance().unregisterDownloadListener(listener);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Idle: no package is downloading and none has been downloaded.
     */
    public boolean isIdle() {
        // A downloaded package is not idle even when nothing runs; a download stopped halfway
        // counts as idle and as paused at once.
        return !QBDownloadManager.getInstance().isDownloading() && !isDownloadComplete();
    }

    public boolean isDownloadComplete() {
        // Gives the same answer as isDownloaded; both ask QBDownloadManager.isDownloaded.
        return QBDownloadManager.getInstance().isDownloaded();
    }

    public int getProgress() {
        return QBDownloadManager.getInstance().getDownloadProgress();
    }

    /**
     * Paused: a download got part of the way and is not running now.
     */
    public boolean isPaused() {
        int progress = getProgress();
        // Progress and state come from separate calls; with progress 40, no running download and
        // no package this gives true, while progress 0 or 100 gives false.
        return !QBDownloadManager.getInstance().isDownloading() && !isDownloadComplete()
                && progress > 0 && progress < 100;
    }
}
