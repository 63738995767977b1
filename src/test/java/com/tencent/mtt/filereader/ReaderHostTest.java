/*
 * Each test drives the holder from ReaderTestBase as a host app would and checks what a host can
 * observe. That means return codes, the callback strings in callbacks, the listener events in
 * events, the views placed in frame and the dialogs Robolectric records.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.miniqb.base.FileReaderHolder;
import com.tencent.mtt.miniqb.base.MiniQBLauncher;
import com.tencent.mtt.miniqb.base.ui.popup.PopupDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MidpageBlockDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Jobs J2-J6 as the host drives them: the can-open answers, embedded and dialog opening and
 * closing, the error codes, the hand-off to the full browser, query and menu-update requests.
 */
public class ReaderHostTest extends ReaderTestBase {

	@Test
	public void canOpenAnswers() throws Exception {
		assertTrue(MiniQBLauncher.canOpenFileExt(activity, "PDF"));
		assertTrue(MiniQBLauncher.canOpenFileExt(activity, "mp3"));
		assertFalse(MiniQBLauncher.canOpenFileExt(activity, "xyz"));
		assertTrue(FileReaderHolder.canOpenFile(activity, "/sdcard/a.docx"));
		// The QB-guide route: a type only the full browser opens, while it is not installed.
		assertTrue(MiniQBLauncher.canOpenFileExt(activity, "epub"));
		assertTrue(FileReaderHolder.canOpenFile(activity, "/sdcard/b.epub"));
		// Opening such a type still returns 0, but it shows a dialog instead of a reader.
		assertEquals(0, openEmbedded(file("b.epub", "e")));
		assertTrue(ShadowDialog.getLatestDialog() instanceof MidpageBlockDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// With this setting off, the guide route closes and the type is no longer openable.
		setting("qb_guide_enabled", "0");
		assertFalse(FileReaderHolder.canOpenFile(activity, "/sdcard/b.epub"));
		// The host listener's event 2 answers first, by extension.
		assertFalse(holder.canOpen(activity, "/sdcard/c.xyz"));
		hostOpens = true;
		assertTrue(holder.canOpen(activity, "/sdcard/c.xyz"));
		// The listener got event 2 with the bare extension, without its dot.
		assertEquals("xyz", events.get(events.size() - 1)[1]);
	}

	@Test
	public void embeddedTxtOpensAndCloses() throws Exception {
		String path = file("notes.txt", "第一行\nhello reader");
		assertEquals(0, openEmbedded(path));
		FileReaderView view = holder.fileReaderView;
		// The reader view is the frame's first child; it shows the file name as its title and the
		// UTF-8 text as its content.
		assertEquals(view, frame.getChildAt(0));
		assertEquals("notes.txt", view.topBar.titleLabel.getText().toString());
		assertTrue(text(view.contentFrame).contains("第一行\nhello reader"));
		// Checked after idling the looper: opened first, then open success, and one load result of
		// 0 reached the host as event 4.
		idle();
		assertEquals(Arrays.asList("fileReaderOpened", "open success"), callbacks);
		assertEquals(Arrays.asList(0), loadResults());

		holder.closeFileReader();
		assertEquals(0, frame.getChildCount());
		assertNull(holder.fileReaderView);
		assertEquals("fileReaderClosed", callbacks.get(callbacks.size() - 1));
		assertNull(view.engine);
	}

	@Test
	public void dialogOpensAndBackDismisses() throws Exception {
		// Null extras open the file as a dialog rather than into the frame.
		assertEquals(0, open(file("d.txt", "in a dialog"), null));
		FileReaderDialog dialog = (FileReaderDialog) ShadowDialog.getLatestDialog();
		idle();
		assertTrue(dialog.isShowing());
		assertTrue(text(holder.fileReaderView).contains("in a dialog"));
		assertEquals(View.VISIBLE, holder.fileReaderView.toolBar.getVisibility());
		assertEquals(Arrays.asList("fileReaderOpened", "open success"), callbacks);

		// A second open replaces the first dialog; its late dismiss leaves the new reader be.
		assertEquals(0, open(file("d2.txt", "the second"), null));
		idle();
		assertFalse(dialog.isShowing());
		dialog = (FileReaderDialog) ShadowDialog.getLatestDialog();
		assertTrue(text(holder.fileReaderView).contains("the second"));
		assertEquals("open success", callbacks.get(callbacks.size() - 1));

		// Back in the dialog dismisses it, clears the holder's view and sends the close to the
		// callback.
		dialog.onBackPressed();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(holder.fileReaderView);
		assertEquals("fileReaderClosed", callbacks.get(callbacks.size() - 1));

		// The host's own close: the field is cleared before the dismiss arrives, which still tells the callback.
		callbacks.clear();
		assertEquals(0, open(file("d3.txt", "closed by the host"), null));
		dialog = (FileReaderDialog) ShadowDialog.getLatestDialog();
		idle();
		holder.closeFileReader();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("fileReaderOpened", "open success", "fileReaderClosed"), callbacks);
	}

	@Test
	public void errorCodes() throws Exception {
		String path = file("e.txt", "x");
		// An application context instead of an activity is refused with 1001.
		assertEquals(1001, holder.openFileReader(activity.getApplicationContext(), path, "txt", null, frame, null));
		// 2002 means an empty path, 2003 an extension the reader does not handle, and 2005 the
		// allow_open_filereader setting at 0. None of them leaves a reader view.
		assertEquals(2002, openEmbedded(""));
		assertEquals(2003, openEmbedded(file("e.xyz", "x")));
		setting("allow_open_filereader", "0");
		assertEquals(2005, openEmbedded(path));
		assertNull(holder.fileReaderView);
	}

	@Test
	public void handsDocumentToInstalledBrowser() throws Exception {
		// With both settings on and the browser installed, the document goes to the browser as an
		// ACTION_VIEW intent on its path. No reader view stays and the host activity finishes, yet
		// the callback still hears the usual open strings.
		setting("start_qb_enabled", "1");
		setting("finish_after_start_qb", "1");
		PackageInfo qb = new PackageInfo();
		qb.packageName = "com.tencent.mtt";
		shadowOf(activity.getPackageManager()).installPackage(qb);
		String path = file("h.pdf", "%PDF");

		assertEquals(0, openEmbedded(path));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("com.tencent.mtt", started.getPackage());
		assertEquals(path, started.getData().getPath());
		assertNull(holder.fileReaderView);
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("fileReaderOpened", "open success"), callbacks);
	}

	@Test
	public void queryMenuUpdateAndHostMenuItem() throws Exception {
		assertEquals(0, openEmbedded(file("m.txt", "menu")));
		Bundle query = new Bundle();
		query.putString("query_param", "feature_wx_float_window");
		// A query goes through openFileReader with an empty path and the query_param extra, and
		// the reply arrives as a callback string.
		assertEquals(0, open("", query));
		assertEquals("query for feature_wx_float_window successfully", callbacks.get(callbacks.size() - 1));

		Bundle update = new Bundle();
		// Entries are key=label pairs split by semicolons; these two host items bring the top-bar
		// menu to four items.
		update.putString("update_menu_param", "share=分享;fav=收藏");
		assertEquals(0, open("", update));
		holder.fileReaderView.topBar.rightButton.performClick();
		PopupDialog menu = (PopupDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		assertEquals(4, menu.getContentView().getItemList().size());
		assertTrue(text(menu.getContentView()).contains("收藏"));

		// Host item ids start at MENU_HOST, so +1 is the second entry, fav. Tapping it sends event
		// 1 with its key and closes the menu.
		menu.getContentView().findViewById(FileReaderView.MENU_HOST + 1).performClick();
		Object[] last = events.get(events.size() - 1);
		assertEquals(Arrays.asList(1, "fav"), Arrays.asList(last));
		assertFalse(menu.isShowing());

		// A menu without underlines keeps every visible item before a hidden last one.
		PopupDialog plain = new PopupDialog(activity, false, false, 200);
		plain.addImageItem(1, "a", null);
		plain.addImageItem(2, "b", null);
		plain.addImageItem(3, "c", null).setVisibility(View.GONE);
		plain.show();
		assertEquals(2, plain.getContentView().getChildCount());
	}
}
