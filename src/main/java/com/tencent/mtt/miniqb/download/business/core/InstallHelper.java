/*
 * Forwards each question and action to the QBInstallChecker and QBDownloadManager singletons; the
 * only state it keeps is one install listener. Set that listener before calling install, because
 * install registers it with QBDownloadManager only during that call; startDownload instead takes
 * its listeners as arguments.
 */
package com.tencent.mtt.miniqb.download.business.core;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.filereader.QBInstallChecker;
import com.tencent.mtt.miniqb.base.MiniQBPreferences;

/**
 * What the upgrade dialog's button does: tells whether the full browser is installed or its
 * package is downloaded, installs that package, or downloads it from the address in the settings.
 */
public class InstallHelper {
    /**
     * null until setInstallListener is called, and then install registers nothing.
     */
    private InstallListener installListener = null;

    public boolean isInstalled() {
        return QBInstallChecker.getInstance().isQbInstalled();
    }

    /**
     * A downloaded package waits to be installed.
     */
    public boolean hasSilentPackage() {
        return QBDownloadManager.getInstance().isDownloaded();
    }

    public boolean isDownloading() {
        return QBDownloadManager.getInstance().isDownloading();
    }

    public void setInstallListener(InstallListener listener) {
        installListener = listener;
    }

    public void install(Context context, String baseTempPath, String baseRelativePath, Bundle extraData) {
        if (installListener != null) {
            // Registration comes before installFile so the listener is in place before the install
            // can report.
            QBDownloadManager.getInstance().registerInstallListener(installListener);
        }
        QBDownloadManager.getInstance().installFile(context, baseTempPath, baseRelativePath, extraData);
    }

    /**
     * The package comes from the settings' download address (MiniQBPreferences.getQbDownloadUrl).
     */
    public int startDownload(Context context, String baseTempPath, String baseRelativePath, String patchUrl,
                             DownloadListener downloadListener, InstallListener listener, Bundle extraData) {
        // The address is read from the settings on every call, so a changed setting applies to the
        // next download.
        String baseUrl = MiniQBPreferences.getInstance(context).getQbDownloadUrl();
        // QBDownloadManager's result is returned unchanged.
        return QBDownloadManager.getInstance().startDownload(context, baseUrl, patchUrl, baseTempPath,
                downloadListener, listener, extraData);
    }
}
