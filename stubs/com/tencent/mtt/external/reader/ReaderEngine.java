/*
 * load fills pageTexts and outline, and getView builds the page views from them only on its first
 * call, so load has to come first; a later load changes the data but never rebuilds the views. The
 * scroll listener sets currentPage to the last page whose view top is at or above the scroll
 * offset. getOutline then marks the last outline entry whose page is at or before that page.
 * gotoPage posts its scroll so that it runs after layout, when child tops are known. After
 * release, getView returns the same, now empty, view.
 */
package com.tencent.mtt.external.reader;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Stand-in for the reader engine, the document renderer that the full browser ships and that can't
 * be had here. It shows a file as text in a scrolling view: a txt file's text, a PDF's page texts
 * (read with Apache PDFBox, with its outline, a jump to a page and the password step), and for the
 * office formats a plain view naming the file and its size.
 */
public class ReaderEngine {
	public static final int RESULT_OK = 0;
	public static final int RESULT_PASSWORD = 1;
	public static final int RESULT_ERROR = 2;

	private final Context context;
	private final File file;
	private final String ext;
	private final ArrayList<String> pageTexts = new ArrayList<String>();
	private final ArrayList<PDFOutlineData> outline = new ArrayList<PDFOutlineData>();
	private ScrollView scrollView;
	private LinearLayout pages;
	private int currentPage = 0;

	public ReaderEngine(Context context, String path, String ext) {
		this.context = context;
		this.file = new File(path);
		this.ext = ext;
	}

	/**
	 * Reads the file; a PDF is opened with the password (null for none). Returns RESULT_OK,
	 * RESULT_PASSWORD when the PDF is encrypted and the password is missing or wrong, else
	 * RESULT_ERROR.
	 */
	public int load(String password) {
		pageTexts.clear();
		outline.clear();
		try {
			if ("pdf".equals(ext)) {
				try (PDDocument doc = Loader.loadPDF(file, password == null ? "" : password)) {
					PDFTextStripper stripper = new PDFTextStripper();
					for (int i = 1; i <= doc.getNumberOfPages(); i++) {
						stripper.setStartPage(i);
						stripper.setEndPage(i);
						pageTexts.add(stripper.getText(doc).trim());
					}
					PDDocumentOutline root = doc.getDocumentCatalog().getDocumentOutline();
					if (root != null)
						readOutline(doc, root, 0);
				}
			} else if ("txt".equals(ext)) {
				pageTexts.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			} else {
				if (!file.isFile())
					return RESULT_ERROR;
				pageTexts.add(file.getName() + "\n" + Formatter.formatFileSize(context, file.length()));
			}
		} catch (InvalidPasswordException e) {
			return RESULT_PASSWORD;
		} catch (IOException e) {
			return RESULT_ERROR;
		}
		return RESULT_OK;
	}

	private void readOutline(PDDocument doc, PDOutlineNode node, int level) throws IOException {
		for (PDOutlineItem item : node.children()) {
			PDPage page = item.findDestinationPage(doc);
			outline.add(new PDFOutlineData(item.getTitle(), level,
					page == null ? 0 : Math.max(0, doc.getPages().indexOf(page)), false));
			readOutline(doc, item, level + 1);
		}
	}

	/** The loaded document: one text block per page in a vertical scroll. */
	public View getView() {
		if (scrollView == null) {
			scrollView = new ScrollView(context);
			pages = new LinearLayout(context);
			pages.setOrientation(LinearLayout.VERTICAL);
			scrollView.addView(pages);
			int pad = dp(16);
			for (String text : pageTexts) {
				TextView page = new TextView(context);
				page.setText(text);
				page.setTextColor(Color.rgb(0x24, 0x24, 0x24));
				page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				page.setPadding(pad, pad, pad, pad);
				pages.addView(page);
			}
			scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
					for (int i = 0; i < pageTexts.size(); i++)
						if (pages.getChildAt(i).getTop() <= y)
							currentPage = i;
				}
			});
		}
		return scrollView;
	}

	/** Adds a view after the document's end. */
	public void setPageEndView(View view) {
		getView();
		pages.addView(view);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** The PDF outline, the entry of the page shown marked current. */
	public ArrayList<PDFOutlineData> getOutline() {
		int current = -1;
		for (int i = 0; i < outline.size(); i++)
			if (outline.get(i).getPage() <= currentPage)
				current = i;
		ArrayList<PDFOutlineData> result = new ArrayList<PDFOutlineData>();
		for (int i = 0; i < outline.size(); i++) {
			PDFOutlineData entry = outline.get(i);
			result.add(new PDFOutlineData(entry.getTitle(), entry.getOutlineLevel(), entry.getPage(), i == current));
		}
		return result;
	}

	/** Scrolls to the 0-based page. */
	public void gotoPage(final int page) {
		if (page < 0 || page >= pageTexts.size())
			return;
		currentPage = page;
		getView();
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, pages.getChildAt(page).getTop());
			}
		});
	}

	public void release() {
		pageTexts.clear();
		outline.clear();
		if (pages != null)
			pages.removeAllViews();
	}

	private int dp(float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
