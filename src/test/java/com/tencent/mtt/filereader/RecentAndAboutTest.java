/*
 * Drives the reader's more menu inside a Robolectric host built by ReaderTestBase, whose holder,
 * idle, text, file and restart helpers both tests rely on. openFromMenu is the entry for each
 * test: it taps the top bar's right button, takes the latest dialog as the menu, taps one item and
 * returns whatever panel the reader view then holds. find and findText walk a view tree to reach
 * widgets that have no id. paths flattens the recent list to file paths so it can be compared with
 * an expected list.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.base.ui.popup.PopupDialog;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.util.AutoUpdateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J10 and J11 as the user reaches them from the reader's "more" menu: the recent files panel
 * (newest first, back closes it, a tap opens the file, kept across runs) and the about &amp;
 * feedback page (the Wi-Fi auto-download switch kept, the feedback entry).
 */
public class RecentAndAboutTest extends ReaderTestBase {

	/** Taps the more menu's item and returns the panel it put on top of the reader. */
	View openFromMenu(int itemId) {
		holder.fileReaderView.topBar.rightButton.performClick();
		// The menu is taken as the most recent dialog, so no other dialog may open between the tap
		// and this line.
		PopupDialog menu = (PopupDialog) ShadowDialog.getLatestDialog();
		menu.getContentView().findViewById(itemId).performClick();
		// Posted main-thread work runs before panel is read, so the returned view is the one the
		// tap put on screen.
		idle();
		return holder.fileReaderView.panel;
	}

	/**
	 * Depth-first and pre-order: the view itself is tested first, then each child in index order,
	 * so the first match met wins. Returns null when nothing in the subtree is of the type.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Keeps the list's order, so an equality check against an expected list checks the order as
	 * well as the content.
	 */
	static List<String> paths(List<FSFileInfo> files) {
		List<String> paths = new ArrayList<String>();
		for (FSFileInfo f : files)
			paths.add(f.filePath);
		return paths;
	}

	@Test
	public void recentFilesNewestFirstTapOpensAndKept() throws Exception {
		String alpha = file("alpha.txt", "alpha text");
		String beta = file("beta.txt", "beta text, longer");
		// openEmbedded answers 0 on success; alpha is opened and closed first, so beta is the
		// newer entry.
		assertEquals(0, openEmbedded(alpha));
		holder.closeFileReader();
		assertEquals(0, openEmbedded(beta));
		FileReaderView view = holder.fileReaderView;

		// Back on the panel's title bar closes it and leaves the document.
		RecentFilesPanel panel = (RecentFilesPanel) openFromMenu(FileReaderView.MENU_RECENT);
		panel.titleBar.leftButton.performClick();
		assertNull(panel.getParent());
		assertSame(view, holder.fileReaderView);

		panel = (RecentFilesPanel) openFromMenu(FileReaderView.MENU_RECENT);
		QBListView list = panel.listView;
		// Exactly the two opened files, one row each.
		assertEquals(2, list.getChildCount());
		String rows = text(list);
		// Newest first: beta's name must come earlier than alpha's in the joined text of the rows.
		assertTrue(rows, rows.indexOf("beta.txt") < rows.indexOf("alpha.txt"));
		// The second line shows the size (and date) of each file.
		assertTrue(rows, text(list.getChildAt(0)).contains(StringUtils.getSizeString(new File(beta).length())));
		assertTrue(find(list.getChildAt(1), FileItemView.class).iconView.getDrawable() != null);

		// Tapping the older file closes the panel and shows it in the same reader.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertNull(panel.getParent());
		assertNull(view.panel);
		assertSame(view, holder.fileReaderView);
		assertEquals("alpha.txt", view.topBar.titleLabel.getText().toString());
		assertTrue(text(view.contentFrame).contains("alpha text"));
		assertTrue(!text(view.contentFrame).contains("beta text"));

		// A new run: the plug-in starts afresh and reads the list back from its settings.
		holder.closeFileReader();
		restart();
		// Clearing the static instance means the asserted paths come from a freshly built manager,
		// so they must have been read back from stored settings rather than held in memory.
		RecentFileManager.instance = null;
		setUpHost();
		assertEquals(Arrays.asList(alpha, beta), paths(RecentFileManager.getInstance().getRecentFiles()));
	}

	@Test
	public void aboutSwitchKeptAndFeedbackOpens() throws Exception {
		// Stored before the reader opens, so the about page can read the address.
		setting("feedback_url", "http://127.0.0.1:8080/feedback");
		assertEquals(0, openEmbedded(file("c.txt", "c")));
		// Whatever value is stored before any tap, so the test holds for either default.
		boolean before = AutoUpdateUtils.isWifiAutoDownload(activity);

		FeedbackAboutView about = (FeedbackAboutView) openFromMenu(FileReaderView.MENU_ABOUT);
		QBSwitch aSwitch = find(about, QBSwitch.class);
		assertEquals(before, aSwitch.isChecked());
		// Tapping anywhere on the row toggles the switch, and the value is stored.
		((View) aSwitch.getParent().getParent()).performClick();
		assertEquals(!before, aSwitch.isChecked());
		assertEquals(!before, AutoUpdateUtils.isWifiAutoDownload(activity));

		// Back closes the page; a new page shows the stored value.
		about.titleBar.leftButton.performClick();
		assertNull(about.getParent());
		about = (FeedbackAboutView) openFromMenu(FileReaderView.MENU_ABOUT);
		assertEquals(!before, find(about, QBSwitch.class).isChecked());

		// The feedback entry opens the address the settings give.
		((View) findText(about, "我要反馈").getParent()).performClick();
		// The feedback address is opened as a started activity, so the intent is inspected rather
		// than a view.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1:8080/feedback", intent.getDataString());
	}

	/**
	 * Same walk as find, but it matches a TextView whose text equals the string; contentEquals
	 * compares characters, so a styled or non-String CharSequence still matches.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
