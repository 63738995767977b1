/*
 * Keeps a newest-first list of opened file paths as one JSON array string under a single key.
 * addRecentFile reads the array, moves or inserts the path at index 0, trims it to MAX_COUNT and
 * writes it back. getRecentFiles reads the same array and builds an FSFileInfo for each path from
 * the file system. Both methods are synchronized on the one instance, so one caller's
 * read-modify-write can't interleave with another call made through it.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.base.AppCore;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;

/**
 * The files the reader opened, newest first. The paths live in the app context's
 * SharedPreferences, so the list is kept across runs; every call reads them afresh.
 */
public class RecentFileManager {
	static final String PREFS_NAME = "miniqb_recent_files";
	static final String KEY_PATHS = "paths";
	static final int MAX_COUNT = 20;

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	static RecentFileManager instance = null;

	public static synchronized RecentFileManager getInstance() {
		if (instance == null)
			instance = new RecentFileManager();
		return instance;
	}

	/**
	 * A new list each call, newest first; size and time are read from the file now.
	 */
	public synchronized ArrayList<FSFileInfo> getRecentFiles() {
		ArrayList<FSFileInfo> files = new ArrayList<FSFileInfo>();
		for (String path : loadPaths()) {
			File file = new File(path);
			FSFileInfo info = new FSFileInfo();
			info.filePath = path;
			info.displayName = file.getName();
			// File.length and lastModified return 0 for a path that no longer exists, so a deleted
			// file stays listed with size 0 and time 0.
			info.fileSize = file.length();
			info.modifiedDate = file.lastModified();
			files.add(info);
		}
		return files;
	}

	/**
	 * Called by the reader for each file it opens: the file moves to the top, and the oldest
	 * entries past MAX_COUNT drop off.
	 */
	public synchronized void addRecentFile(String path) {
		if (TextUtils.isEmpty(path))
			return;
		ArrayList<String> paths = loadPaths();
		// Dropping the earlier entry keeps each path listed once; for example, [b, a] plus a gives
		// [a, b].
		paths.remove(path);
		paths.add(0, path);
		while (paths.size() > MAX_COUNT)
			paths.remove(paths.size() - 1);
		// apply writes to disk later, but it updates the in-memory preferences at once, so the
		// next loadPaths already sees this list.
		getPreferences().edit().putString(KEY_PATHS, new JSONArray(paths).toString()).apply();
	}

	private ArrayList<String> loadPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		String stored = getPreferences().getString(KEY_PATHS, null);
		if (stored == null)
			return paths;
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++)
				paths.add(array.getString(i));
		} catch (JSONException e) {
			// An unreadable value counts as an empty list; the next add overwrites it.
		}
		return paths;
	}

	private SharedPreferences getPreferences() {
		return AppCore.getInstance().getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
