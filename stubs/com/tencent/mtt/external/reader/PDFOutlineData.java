/*
 * Immutable entry: each getter returns exactly what the constructor was given.
 */
package com.tencent.mtt.external.reader;

/**
 * Stand-in for the reader engine's PDF outline entry (the engine, a document renderer, can't be
 * had): a title, its depth, its 0-based page and whether the reader is at it now.
 */
public class PDFOutlineData {
	private final String title;
	private final int level;
	private final int page;
	private final boolean current;

	public PDFOutlineData(String title, int level, int page, boolean current) {
		this.title = title;
		this.level = level;
		this.page = page;
		this.current = current;
	}

	public String getTitle() {
		return title;
	}

	public int getOutlineLevel() {
		return level;
	}

	public int getPage() {
		return page;
	}

	public boolean isCurrOutline() {
		return current;
	}
}
