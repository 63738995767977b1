/*
 * Callbacks for a download's lifecycle; each carries isSilent, and progress, pause and resume also
 * carry the current progress value.
 */
package com.tencent.mtt.miniqb.download.business.core;

import android.os.Bundle;

public interface DownloadListener { 
    void onDownloadStart(boolean isSilent);

    void onDownloadProgress(boolean isSilent, int progress);

    void onDownloadPause(boolean isSilent, int progress);

    void onDownloadResume(boolean isSilent, int progress);

    void onDownloadSucess(boolean isSilent, String filePath, Bundle extraData);

    void onDownloadFailed(boolean isSilent, Bundle extraData);
}
