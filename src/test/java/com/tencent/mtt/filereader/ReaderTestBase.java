/*
 * Every test gets a fresh activity whose content is one FrameLayout, with the plug-in initialised
 * on it. A listener records events and answers event 2 from hostOpens. The helpers open files
 * through the holder, write files and settings, run the main looper and read back what the views
 * show.
 */
package com.tencent.mtt.filereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.FileReaderHolder;
import com.tencent.mtt.miniqb.base.MiniQBLauncher;
import com.tencent.mtt.miniqb.core.BootParam;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's side for the reader tests: an activity with a FrameLayout that inits the plug-in,
 * listens to it and opens files through the holder, as a host app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {
	Activity activity;
	FrameLayout frame;
	FileReaderHolder holder;
	/**
	 * One list per test instance, since JUnit creates a new instance for each test.
	 */
	final List<String> callbacks = new ArrayList<String>();
	/**
	 * Each event is stored as {event, data}.
	 */
	final List<Object[]> events = new ArrayList<Object[]>();
	/** The host listener's answer to event 2 (does the host open this extension itself). */
	boolean hostOpens = false;

	/**
	 * The plug-in's singletons outlive a test in Robolectric's sandbox: each test starts (and
	 * leaves) them unset, as after a restart of the host process.
	 */
	public static void restart() throws Exception {
		// Each pair names a class and one of its static fields. Setting them to null needs each
		// field to be static and not final, and a field that is not there fails here with
		// NoSuchFieldException.
		String[][] fields = {{"com.tencent.mtt.miniqb.core.MiniQBManager", "instance"},
				{"com.tencent.mtt.miniqb.base.AppCore", "instance"},
				{"com.tencent.mtt.miniqb.base.SmttServiceWrapper", "instance"},
				{"com.tencent.mtt.miniqb.base.EngineFactory", "provider"},
				{"com.tencent.mtt.filereader.QBInstallChecker", "instance"},
				{"com.tencent.mtt.miniqb.base.ui.OrientationController", "instance"},
				{"com.tencent.mtt.miniqb.download.business.core.QBDownloadManager", "mInstance"},
				{"com.tencent.tbs.common.download.qb.QBDownloadProxy", "instance"},
				{"com.tencent.mtt.miniqb.basemodule.guid.GuidFactory", "instance"},
				{"com.tencent.tbs.TbsCommonBase", "instance"}};
		for (String[] entry : fields) {
			Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Before
	public void setUpHost() throws Exception {
		// Reset before the activity is built, so initMiniQB starts from nothing.
		restart();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new FrameLayout(activity);
		activity.setContentView(frame);
		MiniQBLauncher.getInstance().initMiniQB(activity, activity.getClassLoader(), activity.getFilesDir().getPath());
		// The cast lets tests reach holder fields such as fileReaderView.
		holder = (FileReaderHolder) MiniQBLauncher.getInstance().getReaderHolder();
		holder.setListener(activity, (event, value) -> {
			events.add(new Object[] {event, value});
			// Any other event gets null back.
			return event == 2 ? Boolean.valueOf(hostOpens) : null;
		});
	}

	@After
	public void tearDownHost() throws Exception {
		restart();
	}

	int open(String path, Bundle extras) {
		// The extension comes from the path through the reader's own helper, so tests set the type
		// only through the file name.
		return holder.openFileReader(activity, path, FileReaderView.getFileExt(path), extras, frame, callbacks::add);
	}

	/** Opens embedded in the host's FrameLayout (window type 2). */
	int openEmbedded(String path) {
		Bundle extras = new Bundle();
		// Without this window type the open goes to a dialog, as open(path, null) in the tests
		// shows.
		extras.putInt("window_type", BootParam.WINDOW_TYPE_VIEW);
		return open(path, extras);
	}

	void setting(String key, String value) {
		// commit writes synchronously, so the reader sees the setting the next time it reads it.
		activity.getSharedPreferences("tbs_settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	String file(String name, String text) throws IOException {
		File f = new File(activity.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		// Files live in the activity's files directory and are overwritten when a name is reused.
		return f.getPath();
	}

	static void idle() {
		// Runs all main-looper work that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of all TextViews under v, one per line. */
	static String text(View v) {
		// Visibility is not checked, so hidden TextViews are included; other leaves add nothing.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(text(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** The toolbar's button types, in screen order. */
	List<Integer> toolButtons() {
		List<Integer> modes = new ArrayList<Integer>();
		for (int i = 0; i < holder.fileReaderView.toolBar.getChildCount(); i++)
			modes.add(((ReaderPanel) holder.fileReaderView.toolBar.getChildAt(i)).mode);
		return modes;
	}

	/** Taps the toolbar button of that type as a user does: label buttons whole, others by the icon. */
	void tapTool(int mode) {
		ReaderToolBar bar = holder.fileReaderView.toolBar;
		for (int i = 0; i < bar.getChildCount(); i++) {
			ReaderMenuItem item = (ReaderMenuItem) bar.getChildAt(i);
			// performClick returns false when the item has no click listener, and the icon then
			// takes the tap.
			if (item.mode == mode && !item.performClick())
				item.iconButton.performClick();
		}
	}

	/** The ret_codes the host heard as event 4 (sendResult 19). */
	List<Integer> loadResults() {
		List<Integer> codes = new ArrayList<Integer>();
		// Event 4's data is taken to be a Bundle with ret_code; all other events are skipped.
		for (Object[] e : events)
			if (Integer.valueOf(4).equals(e[0]))
				codes.add(((Bundle) e[1]).getInt("ret_code"));
		return codes;
	}
}
