package com.tencent.mtt.filereader;

/**
 * One file as the reader's lists keep it: its path, the name shown for it, and the size and
 * modification time that a recent-files row shows on its second line.
 */
public class FSFileInfo {
	public String filePath = null;
	public String displayName = null;
	public long fileSize = 0;
	public long modifiedDate = 0;
}
