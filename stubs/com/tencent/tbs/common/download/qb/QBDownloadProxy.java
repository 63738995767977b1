/*
 * Listeners are used in two ways. Registered listeners get the events of every download. A
 * listener passed to start gets only that run's events, because the list is emptied when the run
 * ends. dispatch skips a passed listener that is also registered, so no listener hears an event
 * twice, and a listener that throws is only logged. A start call made during a download joins it
 * and can switch installing on or replace the install intent, while an empty address throws. The
 * worker thread writes to the target path plus ".tmp" and reports only rising percentages below
 * 100. For example, with 20000 bytes in total, a first read of 8192 bytes reports 40. When the
 * length is unknown, no progress is reported until the final 100. Success needs the byte count to
 * match a known length and the temp file to be renamed over the target. After success, 100 and
 * then onDownloadSucess are sent, and the installer is posted to the main thread. On failure the
 * temp file is deleted and onDownloadFailed is sent.
 */
package com.tencent.tbs.common.download.qb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host engine's download proxy (com.tencent.tbs.common.download.qb.QBDownloadProxy),
 * which the plug-in loads through the host's class loader and calls by name from QBDownloadManager.
 * It does the work itself: downloads the full browser's package over HTTP on its own thread into the
 * given path, tells the registered and the given listeners start, progress and success or failure,
 * starts the package installer for the file (by itself once a download that came with an install
 * listener or intent has completed), and deletes it on clearDownloadFile.
 * Downloads are never silent or patches, so the listeners' first argument is false.
 */
public class QBDownloadProxy {
    private static final String TAG = "QBDownloadProxy";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static QBDownloadProxy instance = null;

    /** The wrapper the plug-in's DownloadListener travels in; its methods are called by name. */
    public static final class DownloadListenerProxy {
        final Object listener;

        DownloadListenerProxy(Object listener) {
            this.listener = listener;
        }

        void call(String name, Class<?>[] types, Object... args) {
            if (listener == null) {
                return;
            }
            try {
                Method method = listener.getClass().getMethod(name, types);
                method.setAccessible(true);
                method.invoke(listener, args);
            } catch (Throwable t) {
                Log.e(TAG, "listener " + name + " failed", t);
            }
        }
    }

    /** The wrapper of the plug-in's InstallListener, which declares no callbacks. */
    public static final class InstallListenerProxy {
        final Object listener;

        InstallListenerProxy(Object listener) {
            this.listener = listener;
        }
    }

    /** The wrapper of the plug-in's UrlProvider, which declares no members. */
    public static final class UrlProviderProxy {
        final Object provider;

        UrlProviderProxy(Object provider) {
            this.provider = provider;
        }
    }

    private final List<DownloadListenerProxy> downloadListeners = new CopyOnWriteArrayList<DownloadListenerProxy>();
    private final List<InstallListenerProxy> installListeners = new CopyOnWriteArrayList<InstallListenerProxy>();
    private final List<DownloadListenerProxy> runListeners = new CopyOnWriteArrayList<DownloadListenerProxy>();
    private UrlProviderProxy currentUrlProvider = null;
    private Intent pendingInstallIntent = null;
    private boolean installWhenDone = false;
    private volatile boolean downloading = false;
    private volatile int progress = 0;
    private volatile File downloadFile = null;

    public static synchronized QBDownloadProxy getInstance() {
        if (instance == null) {
            instance = new QBDownloadProxy();
        }
        return instance;
    }

    public Object initQbDownloadListener(Object listener) {
        return new DownloadListenerProxy(listener);
    }

    public Object initQbInstallListener(Object listener) {
        return new InstallListenerProxy(listener);
    }

    public Object initCurrentUrlProvider(Object provider) {
        return new UrlProviderProxy(provider);
    }

    public void registerQBDownloadListener(DownloadListenerProxy listener) {
        if (!downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public void unregisterQBDownloadListener(DownloadListenerProxy listener) {
        downloadListeners.remove(listener);
    }

    public void registerQBInstallListener(InstallListenerProxy listener) {
        if (!installListeners.contains(listener)) {
            installListeners.add(listener);
        }
    }

    public void unregisterQBInstallListener(InstallListenerProxy listener) {
        installListeners.remove(listener);
    }

    public boolean isQBDownloaded() {
        File file = downloadFile;
        return !downloading && file != null && file.isFile();
    }

    public boolean isQBDownloading() {
        return downloading;
    }

    public int getQBDownloadProgress() {
        return progress;
    }

    /**
     * Starts the download of baseUrl into baseTempPath (the context's files directory when empty) and
     * answers 0; while one runs, the given listener joins it and the answer is 1. patchUrl is not
     * used: this stand-in downloads whole packages only. An empty address is refused.
     */
    public int startDownload(Context context, String baseUrl, String patchUrl, String baseTempPath,
                             DownloadListenerProxy listener, Bundle extraData) {
        return start(context, baseUrl, baseTempPath, listener, extraData, false, null);
    }

    /**
     * With install set, or an install intent, the package installer starts once the download has
     * completed; the intent is kept for this download's package alone.
     */
    private synchronized int start(Context context, String baseUrl, String baseTempPath, DownloadListenerProxy listener,
                                   Bundle extraData, boolean install, Intent installIntent) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("no download address");
        }
        if (listener != null && !runListeners.contains(listener)) {
            runListeners.add(listener);
        }
        if (downloading) {
            installWhenDone |= install || installIntent != null;
            pendingInstallIntent = installIntent != null ? installIntent : pendingInstallIntent;
            return 1;
        }
        final File target = TextUtils.isEmpty(baseTempPath)
                ? new File(new File(context.getFilesDir(), "qb_download"), "qbrowser.apk") : new File(baseTempPath);
        downloadFile = target;
        pendingInstallIntent = installIntent;
        installWhenDone = install || installIntent != null;
        final Context appContext = context.getApplicationContext();
        downloading = true;
        progress = 0;
        dispatch(runListeners, "onDownloadStart", new Class[]{boolean.class}, false);
        new Thread(new Runnable() {
            public void run() {
                download(appContext, baseUrl, target, extraData);
            }
        }, TAG).start();
        return 0;
    }

    public int startDownload(Context context, String baseUrl, String patchUrl, String baseTempPath,
                             DownloadListenerProxy listener, UrlProviderProxy urlProvider, Bundle extraData) {
        currentUrlProvider = urlProvider;
        return startDownload(context, baseUrl, patchUrl, baseTempPath, listener, extraData);
    }

    public int startDownload(Context context, String baseUrl, String patchUrl, String baseTempPath,
                             DownloadListenerProxy listener, InstallListenerProxy installListener, Bundle extraData) {
        registerQBInstallListener(installListener);
        return start(context, baseUrl, baseTempPath, listener, extraData, installListener != null, null);
    }

    public int startDownload(Context context, String baseUrl, String patchUrl, String baseTempPath,
                             DownloadListenerProxy listener, Intent installIntent, Bundle extraData) {
        return start(context, baseUrl, baseTempPath, listener, extraData, false, installIntent);
    }

    /**
     * Starts the package installer for baseTempPath, or for the last download when it is empty,
     * with the intent kept for that download's package; baseRelativePath (a patch's base) is not
     * used. True when the installer was started.
     */
    public boolean installDownloadFile(Context context, String baseTempPath, String baseRelativePath, Bundle extraData) {
        File file = TextUtils.isEmpty(baseTempPath) ? downloadFile : new File(baseTempPath);
        Intent kept = file != null && file.equals(downloadFile) ? pendingInstallIntent : null;
        return installDownloadFile(context, baseTempPath, baseRelativePath, kept, extraData);
    }

    public boolean installDownloadFile(Context context, String baseTempPath, String baseRelativePath,
                                       UrlProviderProxy urlProvider, Bundle extraData) {
        currentUrlProvider = urlProvider;
        return installDownloadFile(context, baseTempPath, baseRelativePath, extraData);
    }

    public boolean installDownloadFile(Context context, String baseTempPath, String baseRelativePath,
                                       Intent installIntent, Bundle extraData) {
        File file = TextUtils.isEmpty(baseTempPath) ? downloadFile : new File(baseTempPath);
        if (context == null || file == null || !file.isFile()) {
            return false;
        }
        Intent intent = installIntent != null ? new Intent(installIntent) : new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }

    /**
     * Deletes the downloaded package; true when a file was deleted.
     */
    public boolean clearDownloadFile() {
        File file = downloadFile;
        if (downloading || file == null) {
            return false;
        }
        progress = 0;
        return file.delete();
    }

    private void download(final Context context, String url, final File target, final Bundle extraData) {
        File temp = new File(target.getPath() + ".tmp");
        boolean ok = false;
        HttpURLConnection connection = null;
        try {
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent > progress && percent < 100) {
                        progress = percent;
                        dispatch(runListeners, "onDownloadProgress", new Class[]{boolean.class, int.class}, false, percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            ok = (total < 0 || done == total) && (!target.exists() || target.delete()) && temp.renameTo(target);
        } catch (Throwable t) {
            Log.e(TAG, "download of " + url + " failed", t);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        List<DownloadListenerProxy> given;
        final boolean install;
        synchronized (this) {
            install = ok && installWhenDone;
            given = new ArrayList<DownloadListenerProxy>(runListeners);
            runListeners.clear();
            progress = ok ? 100 : 0;
            downloading = false;
        }
        if (ok) {
            dispatch(given, "onDownloadProgress", new Class[]{boolean.class, int.class}, false, 100);
            dispatch(given, "onDownloadSucess", new Class[]{boolean.class, String.class, Bundle.class},
                    false, target.getPath(), extraData);
            if (install) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        installDownloadFile(context, target.getPath(), null, extraData);
                    }
                });
            }
        } else {
            temp.delete();
            dispatch(given, "onDownloadFailed", new Class[]{boolean.class, Bundle.class}, false, extraData);
        }
    }

    private void dispatch(List<DownloadListenerProxy> given, String name, Class<?>[] types, Object... args) {
        for (DownloadListenerProxy listener : downloadListeners) {
            listener.call(name, types, args);
        }
        for (DownloadListenerProxy listener : given) {
            if (!downloadListeners.contains(listener)) {
                listener.call(name, types, args);
            }
        }
    }
}
