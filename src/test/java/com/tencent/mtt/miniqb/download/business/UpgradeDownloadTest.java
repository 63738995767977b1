/*
 * Serves a random 300 KiB package from a loopback HttpServer and drives the upgrade dialog and
 * QBDownloadManager against it. setUp initialises the launcher, points qb_download_url at the
 * server and reports a mobile network. The gate latch lets a test hold the server's reply, so a
 * download stays in progress. awaitDownload joins the download thread before idling the main
 * looper, the order the auto-install needs, and nextStarted reads started activities one at a
 * time. Recorder logs what a download reports, FakeHelper forces each branch of the dialog's
 * button, and statistics are read from TbsCommonBase counters.
 */
package com.tencent.mtt.miniqb.download.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.filereader.ReaderTestBase;
import com.tencent.mtt.filereader.PageEndAdView;
import com.tencent.mtt.miniqb.base.FileReaderHolder;
import com.tencent.mtt.miniqb.base.MiniQBLauncher;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MidpageBlockDialog;
import com.tencent.mtt.miniqb.core.BootParam;
import com.tencent.mtt.miniqb.download.business.core.DownloadListener;
import com.tencent.mtt.miniqb.download.business.core.DownloadManager;
import com.tencent.mtt.miniqb.download.business.core.InstallHelper;
import com.tencent.mtt.miniqb.download.business.core.InstallListener;
import com.tencent.mtt.miniqb.download.business.core.QBDownloadManager;
import com.tencent.mtt.miniqb.download.business.core.UrlProvider;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ProgressButton;
import com.tencent.tbs.TbsCommonBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Jobs J15 and J18: the upgrade dialog downloads the full browser's package from a loopback
 * server through QBDownloadManager and the host's download proxy (the stand-in in stubs/), then
 * installs it; and the branches that rest on it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDownloadTest {
    /**
     * One shared instance, so tests can check by identity that the dialog passes it on.
     */
    private static final InstallListener INSTALL_LISTENER = new InstallListener() {};
    private Activity activity;
    private HttpServer server;
    private String url;
    /**
     * 300 KiB, large enough that the server sends it in several pieces.
     */
    private final byte[] apk = new byte[300 * 1024];
    /**
     * Starts with a zero count, so await returns at once and the server answers immediately. It is
     * volatile because the server thread reads the field a test replaces.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        ReaderTestBase.restart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiniQBLauncher.getInstance().initMiniQB(activity, activity.getClassLoader(), activity.getFilesDir().getPath());
        // A fixed seed makes the package identical on every run.
        new Random(7).nextBytes(apk);
        // Port 0 lets the system pick a free port; the real one is read back to build the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qb.apk", exchange -> {
            try {
                // Holds each reply until the current gate opens.
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, apk.length);
            OutputStream out = exchange.getResponseBody();
            // Writes 16 KiB pieces with a flush after each. 300 KiB takes 19 writes, the last of
            // 12 KiB, so the client sees several progress steps.
            for (int i = 0; i < apk.length; i += 16 * 1024) {
                out.write(apk, i, Math.min(16 * 1024, apk.length - i));
                out.flush();
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/qb.apk";
        setting("qb_download_url", url);
        // Mobile is the default, which makes the dialog show its mobile-data warning.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() throws Exception {
        // The gate opens first so a held download can finish and its thread can be joined before
        // the server stops.
        gate.countDown();
        awaitDownload();
        server.stop(0);
        ReaderTestBase.restart();
    }

    private void setting(String key, String value) {
        activity.getSharedPreferences("tbs_settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static int stat(String key) {
        return TbsCommonBase.getInstance().getStatCount(key);
    }

    private void awaitDownload() throws InterruptedException {
        // The download thread posts its auto-install after it stops counting as downloading.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("QBDownloadProxy")) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Each call removes one intent from the queue and gives null once it is empty.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    /**
     * Pre-order, depth-first: the first view of the type wins, and null is returned if there is
     * none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // Only a shown TextView whose whole text equals the string counts, so a hidden warning
        // does not match.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Hears the download; records the progress values. */
    static class Recorder implements DownloadListener {
        /**
         * Appended from the download thread, hence the synchronized add.
         */
        final List<Integer> progress = new ArrayList<Integer>();
        /**
         * volatile because it is set on the download thread and read on the test thread.
         */
        volatile String file = null;
        volatile int starts = 0;

        public void onDownloadStart(boolean isSilent) {
            starts++;
        }

        public synchronized void onDownloadProgress(boolean isSilent, int percent) {
            progress.add(percent);
        }

        public void onDownloadPause(boolean isSilent, int percent) {
        }

        public void onDownloadResume(boolean isSilent, int percent) {
        }

        public void onDownloadSucess(boolean isSilent, String filePath, Bundle extraData) {
            file = filePath;
        }

        public void onDownloadFailed(boolean isSilent, Bundle extraData) {
        }
    }

    /** Stands for the helper so the button's branch can be chosen. */
    static class FakeHelper extends InstallHelper {
        /**
         * These flags pick the button's branch: installed launches the app, a silent package
         * installs it, and neither starts a download.
         */
        boolean installed, silentPackage;
        /**
         * Counts tell tests which action ran and how often.
         */
        int installs, downloads;
        InstallListener listener;
        /**
         * Keeps the listener handed to startDownload, so a test can call it as a download would.
         */
        DownloadListener given;

        @Override public boolean isInstalled() { return installed; }
        @Override public boolean hasSilentPackage() { return silentPackage; }
        @Override public boolean isDownloading() { return false; }
        @Override public void setInstallListener(InstallListener l) { listener = l; }
        @Override public void install(Context c, String path, String rel, Bundle extra) { installs++; }
        @Override public int startDownload(Context c, String path, String rel, String patch, DownloadListener d,
                                           InstallListener l, Bundle extra) {
            downloads++;
            given = d;
            // Answers 0 without downloading anything.
            return 0;
        }
    }

    private static Bundle extras(String functionId) {
        Bundle bundle = new Bundle();
        // The function id becomes the suffix of the AWTQB keys the dialog counts, as in
        // AWTQB119_f1, and the start key is named after it too.
        bundle.putString("param_key_functionid", functionId);
        bundle.putString("stat_downloadStart", "START_" + functionId);
        return bundle;
    }

    private MidpageBlockDialog show(InstallHelper helper, String functionId) {
        // Passes the title, body and button text, the CLICK key, the extras above, the shared
        // install listener and the helper; the remaining arguments are fixed nulls and flags.
        return DownloadPopupManager.getInstance().showUpdateDialog(activity, "标题", "正文", "升级", null, true, false,
                null, null, "CLICK", extras(functionId), null, INSTALL_LISTENER, false, helper);
    }

    @Test
    public void pageEndStripDownloadsWithProgressThenInstalls() throws Exception {
        File doc = new File(activity.getFilesDir(), "note.txt");
        try (FileWriter writer = new FileWriter(doc)) {
            writer.write("hello");
        }
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        Bundle launch = new Bundle();
        launch.putInt("window_type", BootParam.WINDOW_TYPE_VIEW);
        FileReaderHolder holder = (FileReaderHolder) MiniQBLauncher.getInstance().getReaderHolder();
        // Opens the document inside the frame so that the page-end strip is built; idling lets the
        // open finish.
        holder.openFileReader(activity, doc.getPath(), "txt", launch, frame, null);
        shadowOf(Looper.getMainLooper()).idle();
        PageEndAdView strip = find(holder.fileReaderView, PageEndAdView.class);
        // Showing the strip counts AHNG60 once.
        assertEquals(1, stat("AHNG60"));
        Recorder recorder = new Recorder();
        DownloadManager.getInstance().addListener(recorder);

        // The strip's second child is the entry that opens the upgrade dialog.
        strip.getChildAt(1).performClick();
        MidpageBlockDialog dialog = (MidpageBlockDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertTrue(shows(root, DownloadManager.getString("reader_upgrade_common_title")));
        assertTrue(shows(root, "当前处于移动数据网络"));
        assertTrue(shows(root, "升级"));

        // Drains every intent started so far, so the next one read is the install.
        while (nextStarted() != null) {
        }
        // Starts a real download from the server address in the settings.
        dialog.actionButton.performClick();
        awaitDownload();
        // The install arrives as an ACTION_VIEW of the package file, typed as a package archive.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());
        // The button has switched to its progress style and reached 100.
        assertEquals(ProgressButton.STYLE_PROGRESS, dialog.actionButton.getStyle());
        assertEquals(100, dialog.actionButton.getProgress());
        assertEquals(100, strip.progressPercent, 0);
        assertTrue(recorder.progress.size() > 2);
        // Each step is strictly higher than the one before, and the last is exactly 100.
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.get(i) > recorder.progress.get(i - 1));
        }
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        // The saved file holds exactly the served bytes, and the install points at that same file.
        assertArrayEquals(apk, Files.readAllBytes(new File(recorder.file).toPath()));
        assertEquals(recorder.file, install.getData().getPath());
        assertEquals(1, stat("AWTQB120_35"));
        assertEquals(1, stat("AWTQB121_35"));
        assertEquals(1, stat("AWTQB122_35"));

        // A second tap finds the package already downloaded. The dialog closes and the install
        // starts at once with no new download, counting AWTQB119_35.
        strip.getChildAt(1).performClick();
        dialog = (MidpageBlockDialog) ShadowDialog.getLatestDialog();
        dialog.actionButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(recorder.file, nextStarted().getData().getPath());
        assertEquals(1, stat("AWTQB119_35"));
    }

    @Test
    public void buttonLaunchesInstallsOrDownloads() {
        ComponentName main = new ComponentName("com.tencent.mtt", "com.tencent.mtt.Main");
        // Registers a launcher activity for main, so the installed branch has an app to start.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);

        FakeHelper installed = new FakeHelper();
        installed.installed = true;
        MidpageBlockDialog dialog = show(installed, "f1");
        // Installed: the app's launcher starts, and neither install nor download runs.
        dialog.actionButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(main, nextStarted().getComponent());
        assertEquals(0, installed.installs + installed.downloads);

        FakeHelper packaged = new FakeHelper();
        packaged.silentPackage = true;
        dialog = show(packaged, "f1");
        // Silent package: installs once and hands the helper the dialog's install listener.
        dialog.actionButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, packaged.installs);
        assertSame(INSTALL_LISTENER, packaged.listener);
        assertEquals(1, stat("AWTQB119_f1"));

        FakeHelper none = new FakeHelper();
        dialog = show(none, "f1");
        // Neither: a download starts through the helper, and the dialog stays open to show it.
        dialog.actionButton.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(1, none.downloads);
        // Calling the handed listener as a download would counts both the start key from the
        // extras and AWTQB120.
        none.given.onDownloadStart(false);
        assertEquals(1, stat("START_f1"));
        assertEquals(1, stat("AWTQB120_f1"));
        // Three dialogs with one tap each: CLICK and AWTQB116 are counted on every tap, whatever
        // branch follows.
        assertEquals(3, stat("CLICK"));
        assertEquals(3, stat("AWTQB116_f1"));
    }

    @Test
    public void silentInstallSkipsTheDialogOrDownloadsOnWifi() {
        FakeHelper packaged = new FakeHelper();
        packaged.silentPackage = true;
        // With the silent flag set and a package ready, buildUpdateDialog installs at once, never
        // shows the dialog and counts no click.
        MidpageBlockDialog dialog = DownloadPopupManager.getInstance().buildUpdateDialog(activity, "标题", "正文",
                "升级", null, true, false, null, null, "CLICK", extras("f2"), null, INSTALL_LISTENER, true, null, packaged);
        assertNotNull(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(1, packaged.installs);
        assertEquals(1, stat("AWTQB119_f2"));
        assertEquals(1, stat("AWTQB135_f2"));
        assertEquals(0, stat("CLICK"));

        // On Wi-Fi with nothing ready, the dialog shows without the mobile-data warning, and the
        // download is posted rather than started at once.
        network(ConnectivityManager.TYPE_WIFI);
        FakeHelper none = new FakeHelper();
        dialog = DownloadPopupManager.getInstance().buildUpdateDialog(activity, "标题", "正文",
                "升级", null, true, false, null, null, "CLICK", extras("f2"), null, INSTALL_LISTENER, true, null, none);
        assertTrue(dialog.isShowing());
        assertFalse(shows(dialog.getWindow().getDecorView(), "当前处于移动数据网络"));
        assertEquals(0, none.downloads);
        // Running the posted task starts the download, and the dialog stays up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, none.downloads);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void downloadListenerCountsOnlyStartAndSuccess() {
        // Measured as a difference, since earlier calls may already have queued statistics.
        int before = TbsCommonBase.getInstance().getPendingStatCount();
        DownloadListener listener = DownloadPopupManager.getInstance().createDownloadListener("K_START", "K_DONE");
        listener.onDownloadStart(false);
        listener.onDownloadProgress(false, 50);
        listener.onDownloadPause(false, 50);
        listener.onDownloadResume(false, 50);
        listener.onDownloadFailed(false, null);
        // Of the six callbacks only start and success count, each under its own key.
        listener.onDownloadSucess(false, "/x.apk", null);
        assertEquals(1, stat("K_START"));
        assertEquals(1, stat("K_DONE"));
        // A null or empty key counts nothing, so the pending count grows only by the first
        // listener's two.
        DownloadListener unnamed = DownloadPopupManager.getInstance().createDownloadListener(null, "");
        unnamed.onDownloadStart(false);
        unnamed.onDownloadSucess(false, "/x.apk", null);
        assertEquals(before + 2, TbsCommonBase.getInstance().getPendingStatCount());
    }

    @Test
    public void everyDownloadCallReachesTheHostProxy() throws Exception {
        QBDownloadManager manager = QBDownloadManager.getInstance();
        File target = new File(activity.getCacheDir(), "qb.apk");
        Recorder registered = new Recorder();
        Recorder given = new Recorder();
        manager.registerDownloadListener(registered);
        // A closed gate holds the reply, so the first download is still running during the next
        // calls.
        gate = new CountDownLatch(1);
        assertEquals(0, manager.startDownload(activity, url, "", target.getPath(), given, null));
        assertTrue(manager.isDownloading());
        // While one download runs, each overload answers 1 instead of starting another.
        assertEquals(1, manager.startDownload(activity, url, "", target.getPath(), given, new UrlProvider() {}, null));
        assertEquals(1, manager.startDownload(activity, url, "", target.getPath(), given, INSTALL_LISTENER, null));
        assertEquals(1, manager.startDownload(activity, url, "", target.getPath(), given, new Intent("com.example.INSTALL_IT"), null));
        gate.countDown();
        awaitDownload();
        assertTrue(manager.isDownloaded());
        assertEquals(100, manager.getDownloadProgress());
        // Both the registered listener and the one given to the accepted call hear the success.
        // starts stays 1 because the refused calls started nothing.
        assertEquals(target.getPath(), registered.file);
        assertEquals(target.getPath(), given.file);
        assertEquals(1, given.starts);
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));

        Intent installed = nextStarted();
        // The auto-install used the intent from the last call, even though that call answered 1,
        // with the file as its data.
        assertEquals("com.example.INSTALL_IT", installed.getAction());
        assertEquals(target.getPath(), installed.getData().getPath());
        // Only one install started on its own.
        assertNull(nextStarted());
        manager.installFile(activity, target.getPath(), null, null);
        // installFile without an intent reuses that stored intent.
        assertEquals("com.example.INSTALL_IT", nextStarted().getAction());
        // With a UrlProvider the install carries the file path; with an explicit intent, that
        // intent's action is used.
        manager.installFileWithUrlProvider(activity, target.getPath(), null, new UrlProvider() {}, null);
        assertEquals(target.getPath(), nextStarted().getData().getPath());
        manager.installFileWithIntent(activity, target.getPath(), null, new Intent(Intent.ACTION_INSTALL_PACKAGE), null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, nextStarted().getAction());

        // Deletes the file and resets the downloaded state.
        manager.clearDownloadFile();
        assertFalse(target.exists());
        assertFalse(manager.isDownloaded());
        manager.unregisterDownloadListener(registered);
        // With registered removed, only given hears this download: its starts rise to 2 while
        // registered stays at 1.
        manager.startDownload(activity, url, "", target.getPath(), given, null);
        awaitDownload();
        assertEquals(1, registered.starts);
        assertEquals(2, given.starts);
        // There is no auto-install this time, and installFile then falls back to ACTION_VIEW, so
        // the stored intent did not outlive clearDownloadFile.
        assertNull(nextStarted());
        manager.installFile(activity, target.getPath(), null, null);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void answersWithoutAddressOrProxy() throws Exception {
        Recorder recorder = new Recorder();
        // An empty address answers -5 before any download starts or any listener is told.
        assertEquals(-5, QBDownloadManager.getInstance().startDownload(activity, "", "", null, recorder, null));
        assertFalse(QBDownloadManager.getInstance().isDownloading());
        assertEquals(0, recorder.starts);

        ReaderTestBase.restart();
        // Refuses every class in the download package so that the manager finds no proxy;
        // everything else loads from the app's loader.
        ClassLoader noProxy = new ClassLoader(activity.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.tencent.tbs.common.download.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        MiniQBLauncher.getInstance().initMiniQB(activity, noProxy, activity.getFilesDir().getPath());
        QBDownloadManager manager = QBDownloadManager.getInstance();
        assertFalse(manager.isDownloaded());
        assertFalse(manager.isDownloading());
        assertEquals(0, manager.getDownloadProgress());
        // Without a proxy these calls do nothing and throw nothing, even with null paths.
        manager.installFile(activity, null, null, null);
        manager.clearDownloadFile();
        assertNull(nextStarted());
        // No proxy, no wrapper: the listener calls do nothing and each download answers -5.
        InstallListener installer = new InstallListener() {};
        UrlProvider provider = new UrlProvider() {};
        manager.registerDownloadListener(recorder);
        manager.unregisterDownloadListener(recorder);
        manager.registerInstallListener(installer);
        manager.unregisterInstallListener(installer);
        manager.installFileWithUrlProvider(activity, null, null, provider, null);
        assertEquals(-5, manager.startDownload(activity, url, "", null, recorder, null));
        assertEquals(-5, manager.startDownload(activity, url, "", null, recorder, provider, null));
        assertEquals(-5, manager.startDownload(activity, url, "", null, recorder, installer, null));
        assertEquals(-5, manager.startDownload(activity, url, "", null, recorder, new Intent(), null));
        assertEquals(0, recorder.starts);
        // With a null helper the tap starts no download and the dialog stays open, yet AWTQB120_f3
        // is still counted.
        MidpageBlockDialog dialog = show(null, "f3");
        dialog.actionButton.performClick();
        assertTrue(dialog.isShowing());
        assertEquals(1, stat("AWTQB120_f3"));
    }
}
