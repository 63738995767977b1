/*
 * Checks what the plug-in's preference, GUID and statistics calls answer once
 * MiniQBLauncher.initMiniQB has run, and what they answer when the engine cannot be reached.
 * Settings are written into the "tbs_settings" shared preferences and read back through
 * MiniQBPreferences, MiniQBConfig and SmttServiceWrapper, while statistics are read from
 * TbsCommonBase's counters. Every test starts and ends with ReaderTestBase.restart, so singletons
 * from one test do not reach the next. clear resets one private static field so that a singleton
 * is rebuilt against a new provider.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tencent.mtt.filereader.ReaderTestBase;
import com.tencent.mtt.miniqb.basemodule.guid.GuidFactory;
import com.tencent.mtt.miniqb.core.BootParam;
import com.tencent.mtt.miniqb.core.MiniQBManager;
import com.tencent.tbs.TbsCommonBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs J1 and J17: init, then settings, GUID and statistics reaching the host engine (the
 * stand-in in stubs/) through EngineFactory, ProxyReflector and SmttServiceWrapper.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
    private Activity activity;

    /**
     * Works only on static fields, since set is given a null receiver.
     */
    static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        ReaderTestBase.restart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        ReaderTestBase.restart();
    }

    private void init(ClassLoader loader) {
        MiniQBLauncher.getInstance().initMiniQB(activity, loader, activity.getFilesDir().getPath());
    }

    private void setting(String key, String value) {
        // commit writes synchronously, so a read straight after sees the value.
        activity.getSharedPreferences("tbs_settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void settingsSetInTheHostDecideThroughTheEngine() {
        init(activity.getClassLoader());
        assertTrue(MiniQBManager.getInstance().isInitialized());
        MiniQBPreferences prefs = MiniQBPreferences.getInstance(activity);
        // Absent settings give the defaults.
        assertTrue(prefs.isQbGuideEnabled());
        assertTrue(prefs.isAllowOpenFileReader());
        assertFalse(prefs.isStartQbEnabled());
        assertTrue(MiniQBConfig.getInstance(activity).isPromoEnabled());

        setting("start_qb_enabled", "1");
        setting("promo_enabled", "0");
        setting("feedback_url", "http://127.0.0.1:8080/feedback");
        // The instance made before the write already sees the new value, without a fresh
        // getInstance.
        assertTrue(MiniQBPreferences.peekInstance().isStartQbEnabled());
        assertFalse(MiniQBConfig.getInstance(activity).isPromoEnabled());
        assertEquals("http://127.0.0.1:8080/feedback", prefs.getFeedbackUrl());

        // A second init, even with another loader, only reloads: the engine stays reachable.
        init(new ClassLoader(null) { });
        assertTrue(MiniQBPreferences.peekInstance().isStartQbEnabled());

        // The host's setting turns the reader off: the open answers 2005.
        setting("allow_open_filereader", "0");
        int ret = MiniQBLauncher.getInstance().getReaderHolder().openFileReader(activity,
                textFile().getPath(), "txt", new Bundle(), new FrameLayout(activity), null);
        assertEquals(2005, ret);
    }

    @Test
    public void guidIsStableAcrossCallsAndRestarts() throws Exception {
        init(activity.getClassLoader());
        String guid = GuidFactory.getInstance().getGuidString();
        // 32 lowercase hex characters.
        assertTrue(guid, guid.matches("[0-9a-f]{32}"));
        assertNotEquals("00000000000000000000000000000000", guid);
        assertEquals(guid, GuidFactory.getInstance().getGuidString());

        // The same GUID after a restart shows it is kept in storage, not only in memory.
        ReaderTestBase.restart();
        init(activity.getClassLoader());
        assertEquals(guid, GuidFactory.getInstance().getGuidString());
    }

    @Test
    public void openingADocumentCountsItsKeysInTheEngine() {
        init(activity.getClassLoader());
        String path = textFile().getPath();
        List<String> heard = new ArrayList<String>();
        Bundle extras = new Bundle();
        // WINDOW_TYPE_VIEW with the frame as parent opens the reader inside the activity's
        // content; idling lets the posted open finish before the counters are read.
        extras.putInt("window_type", BootParam.WINDOW_TYPE_VIEW);
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        int ret = MiniQBLauncher.getInstance().getReaderHolder().openFileReader(activity, path, "txt",
                extras, frame, heard::add);
        assertEquals(0, ret);
        shadowOf(Looper.getMainLooper()).idle();

        TbsCommonBase engine = TbsCommonBase.getInstance();
        assertEquals(1, engine.getStatCount("AHNG700"));
        assertEquals(1, engine.getStatCount("BONML001"));
        // The scene's entry is keyed by Constants.sceneId as a string, and its value is the opened
        // path.
        assertEquals(path, engine.getStatInfo(Integer.toString(Constants.sceneId)).get("value"));
        // heard::add records every event name the holder reports.
        assertTrue(heard.toString(), heard.contains("fileReaderOpened"));

        // Counted keys wait for the engine's next batch, which requestMultiWup sends.
        assertTrue(engine.getPendingStatCount() > 0);
        SmttServiceWrapper.getInstance().requestMultiWup();
        assertEquals(0, engine.getPendingStatCount());
    }

    @Test
    public void aNonReaderLaunchAnswers2006AndCountsItsKeys() throws Exception {
        init(activity.getClassLoader());
        Bundle extras = new Bundle();
        // With file_reader false the holder takes the non-reader path: it answers 2006 and needs
        // no path or frame.
        extras.putBoolean("file_reader", false);
        extras.putString("stat_key", "HOST_POS_KEY");
        int ret = MiniQBLauncher.getInstance().getReaderHolder().openFileReader(activity, null, null,
                extras, null, null);
        assertEquals(2006, ret);
        TbsCommonBase engine = TbsCommonBase.getInstance();
        // Counted on the manager's worker thread; the download state's key comes last.
        for (int i = 0; i < 250
                && engine.getStatCount("AWTQB37") + engine.getStatCount("AWTQB38") == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, engine.getStatCount("HOST_POS_KEY"));
        assertEquals(1, engine.getStatCount("AATQB40"));
    }

    @Test
    public void engineCallsAnswerDefaultsUntilAProviderIsSetThenReachTheEngine() {
        // Before any init there is no provider, so createInstance gives null and the wrapper
        // answers the passed default, null and false.
        assertNull(EngineFactory.createInstance(0));
        setting("promo_enabled", "0");
        SmttServiceWrapper wrapper = SmttServiceWrapper.getInstance();
        assertEquals(7, wrapper.getPreferenceInt("promo_enabled", 7));
        assertNull(wrapper.getByteGuid());
        assertFalse(wrapper.isDebugMode());

        // The same wrapper picks the engine up once init has set the provider.
        init(activity.getClassLoader());
        // The "0" written earlier reaches the caller as the integer 0 once the engine is there.
        assertEquals(0, wrapper.getPreferenceInt("promo_enabled", 7));
        // 16 bytes, the same size as the 32 hex characters of the string form.
        assertEquals(16, wrapper.getByteGuid().length);
    }

    @Test
    public void aLoaderWithoutTheEngineClassLeavesEveryCallAtItsDefault() {
        ClassLoader empty = new ClassLoader(null) { };
        // ProxyReflector answers null when the loader cannot find the engine class.
        assertNull(new ProxyReflector(empty).getCommonBase((byte) 1));

        setting("start_qb_enabled", "1");
        setting("qb_guide_enabled", "0");
        // Init still completes with this loader, but the settings written above are not seen:
        // every getter keeps its default.
        init(empty);
        assertTrue(MiniQBManager.getInstance().isInitialized());
        assertNull(EngineFactory.createInstance(0));
        assertFalse(MiniQBPreferences.getInstance(activity).isStartQbEnabled());
        assertTrue(MiniQBPreferences.peekInstance().isQbGuideEnabled());
        assertEquals("", MiniQBPreferences.peekInstance().getQbDownloadUrl());
    }

    /** An engine whose answers have the wrong types. */
    public static class WrongTypedEngine {
        public Object getPreference(String key) {
            return 42;
        }

        public Object getPreferenceInt(String key, int defValue) {
            return "12";
        }

        public Object getByteGuid() {
            return "guid";
        }

        public Object isDebugMode() {
            return 1;
        }
    }

    @Test
    public void wrapperGivesDefaultsForAnEmptyKeyAndAWrongResultType() throws Exception {
        init(activity.getClassLoader());
        setting("promo_enabled", "0");
        SmttServiceWrapper wrapper = SmttServiceWrapper.getInstance();
        // An empty key answers "" or the passed default, while a key that is set still reads
        // through.
        assertEquals("", wrapper.getPreference(""));
        assertEquals(5, wrapper.getPreferenceInt("", 5));
        assertEquals(0, wrapper.getPreferenceInt("promo_enabled", 5));

        // From now on every createInstance answers a WrongTypedEngine, whatever the type asked
        // for.
        EngineFactory.setProvider(type -> new WrongTypedEngine());
        // The wrapper is a singleton; clearing it makes getInstance build one that uses the new
        // provider.
        clear(SmttServiceWrapper.class, "instance");
        wrapper = SmttServiceWrapper.getInstance();
        // Each answer has the wrong type, so each call falls back to "", the passed default, null
        // or false.
        assertEquals("", wrapper.getPreference("feedback_url"));
        assertEquals(5, wrapper.getPreferenceInt("promo_enabled", 5));
        assertNull(wrapper.getByteGuid());
        assertFalse(wrapper.isDebugMode());
    }

    private File textFile() {
        File file = new File(activity.getFilesDir(), "note.txt");
        // Rewritten on every call; any I/O failure fails the test as an AssertionError.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("hello reader\n");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
