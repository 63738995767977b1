/*
 * Tests open files embedded through ReaderTestBase, tap toolbar buttons by mode and check what
 * follows: panels, dialogs, page position and requested orientation. The PDFs are generated with
 * PDFBox by pdf(), so their text, outline and password are known in advance.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.base.ui.OrientationController;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/**
 * Jobs J8, J12, J13 and J16 from a user's taps: the toolbar buttons per file type, the PDF
 * outline and its jump, the PDF password, the rotation button.
 */
public class ReaderToolsTest extends ReaderTestBase {

	/** A PDF with one line of text a page; outline "Part 1" > "Part 1.1", "Part 2"; password optional. */
	String pdf(String name, String password) throws Exception {
		// Three pages in PDFBox's default size, each with one line at (50, 700) in 12 pt
		// Helvetica.
		File f = new File(activity.getFilesDir(), name);
		try (PDDocument doc = new PDDocument()) {
			for (int i = 1; i <= 3; i++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
					content.newLineAtOffset(50, 700);
					content.showText("Page text " + i);
					content.endText();
				}
			}
			PDDocumentOutline outline = new PDDocumentOutline();
			doc.getDocumentCatalog().setDocumentOutline(outline);
			// addItem returns the new item, so Part 1.1 nests under Part 1. Pages are zero-based
			// here, so Part 2 points at the third page.
			addItem(addItem(outline, "Part 1", doc.getPage(0)), "Part 1.1", doc.getPage(1));
			addItem(outline, "Part 2", doc.getPage(2));
			if (password != null)
				doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
			doc.save(f);
		}
		return f.getPath();
	}

	static PDOutlineItem addItem(PDOutlineNode parent, String title, PDPage page) {
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		PDPageFitDestination dest = new PDPageFitDestination();
		dest.setPage(page);
		item.setDestination(dest);
		parent.addLast(item);
		return item;
	}

	@Test
	public void toolbarButtonsPerType() throws Exception {
		openEmbedded(file("a.txt", "t"));
		// Text gives modes 2, 8, 4096; PDF puts 1024 (the outline) first; xlsx puts 2048 first;
		// ppt has only 2 and 8.
		assertEquals(Arrays.asList(2, 8, 4096), toolButtons());
		openEmbedded(pdf("b.pdf", null));
		assertEquals(Arrays.asList(1024, 2, 8), toolButtons());
		openEmbedded(file("c.xlsx", "x"));
		assertEquals(Arrays.asList(2048, 2, 8), toolButtons());
		assertTrue(text(holder.fileReaderView.contentFrame).startsWith("c.xlsx\n"));
		openEmbedded(file("d.ppt", "p"));
		assertEquals(Arrays.asList(2, 8), toolButtons());

		// The bar hides and shows as asked.
		ReaderToolBar bar = holder.fileReaderView.toolBar;
		// Hiding without animation leaves the bar INVISIBLE, not GONE, so it keeps its space.
		bar.setVisibleAnimated(false, false);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		bar.setVisibleAnimated(true, false);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// With the full browser installed, its button hands the document over.
		PackageInfo qb = new PackageInfo();
		qb.packageName = "com.tencent.mtt";
		shadowOf(activity.getPackageManager()).installPackage(qb);
		// Tapping 8 with the browser installed starts the browser on the open file.
		tapTool(8);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mtt", started.getPackage());
		assertTrue(started.getData().getPath().endsWith("d.ppt"));
	}

	@Test
	public void outlineListsEntriesAndJumps() throws Exception {
		openEmbedded(pdf("o.pdf", null));
		FileReaderView view = holder.fileReaderView;
		assertTrue(text(view.contentFrame).contains("Page text 2"));

		tapTool(1024);
		OutlinePanel panel = (OutlinePanel) view.panel;
		// Nested items are flattened into one list of three rows.
		assertEquals(3, panel.listView.getCount());
		OutlineItemView row = (OutlineItemView) ((android.view.ViewGroup) panel.listView.getAdapter()
				.getView(1, null, panel.listView)).getChildAt(0);
		// The row for Part 1.1 (page index 1) is indented three spaces and shows 2, so listed page
		// numbers are one-based.
		assertEquals("   Part 1.1\n2\n", text(row));

		// Tapping row 2 jumps to Part 2 on page index 2, closes the panel and marks Part 2 as the
		// current outline entry.
		panel.listView.performItemClick(panel.listView.getAdapter().getView(2, null, panel.listView), 2, 2);
		assertNull(view.panel);
		assertEquals(2, view.engine.getCurrentPage());
		PDFOutlineData current = null;
		for (PDFOutlineData o : view.engine.getOutline())
			if (o.isCurrOutline())
				current = o;
		assertEquals("Part 2", current.getTitle());

		// The title bar's back closes the panel without a jump.
		tapTool(1024);
		((OutlinePanel) view.panel).titleBar.getChildAt(0).performClick();
		assertNull(view.panel);
		assertEquals(2, view.engine.getCurrentPage());
	}

	@Test
	public void passwordAskedAgainUntilRight() throws Exception {
		String path = pdf("p.pdf", "secret");
		openEmbedded(path);
		PdfPasswordDialog first = (PdfPasswordDialog) ShadowDialog.getLatestDialog();
		// The confirm button stays disabled while the input is empty.
		assertFalse(first.getPositiveButton().isEnabled());
		first.passwordInput.setText("wrong");
		first.getPositiveButton().performClick();
		// A wrong password leads to a new dialog instance, and no page text appears.
		PdfPasswordDialog second = (PdfPasswordDialog) ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		assertFalse(text(holder.fileReaderView.contentFrame).contains("Page text"));

		second.passwordInput.setText("secret");
		second.getPositiveButton().performClick();
		assertFalse(second.isShowing());
		assertTrue(text(holder.fileReaderView.contentFrame).contains("Page text 3"));
		// The host heard 1 when the locked file first opened, 1 for the wrong password, and 0 once
		// the file loaded.
		assertEquals(Arrays.asList(1, 1, 0), loadResults());

		// Back (cancel) in the dialog closes the reader.
		openEmbedded(path);
		PdfPasswordDialog third = (PdfPasswordDialog) ShadowDialog.getLatestDialog();
		// Back is sent through the dialog's key listener, as a key press would arrive.
		third.onKey(third, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(holder.fileReaderView);
		assertEquals("fileReaderClosed", callbacks.get(callbacks.size() - 1));
	}

	@Test
	public void rotationRequestsTheOtherOrientation() throws Exception {
		openEmbedded(file("r.txt", "r"));
		// After idling, each tap asks for the other orientation: landscape from the start, then
		// portrait.
		tapTool(2);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		tapTool(2);
		idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		holder.closeFileReader();
		idle();
		// Closing the reader hands the orientation back to unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		// Every request released: the activity is no longer kept (an untracked one gets a new state each time).
		OrientationController orientation = OrientationController.getInstance();
		// getState returns a new object on each call, which shows the controller no longer tracks
		// this activity.
		assertNotSame(orientation.getState(activity), orientation.getState(activity));
	}
}
