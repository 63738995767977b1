package com.tencent.mtt.miniqb.download.business.core;

import android.os.Bundle;

/**
 * Instances are map keys in QBDownloadManager, which caches one proxy wrapper per listener.
 */
public interface DownloadListener { 
    void onDownloadStart(boolean isSlient);

    void onDownloadProgress(boolean isSlient, int progress);

    void onDownloadPause(boolean isSlient, int progress);

    void onDownloadResume(boolean isSlient, int progress);

    void onDownloadSucess(boolean isSlient, String filePath, Bundle extraData);

    void onDownloadFailed(boolean isSlient, Bundle extraData);
}
