/*
 * Recycler adapter that lists recent files, one fixed-height FileItemView row per entry, showing
 * the name on the first line and the size and date on the second. It works on a shallow copy of
 * RecentFileManager's list, made once in the constructor, so files recorded later do not appear in
 * this adapter. A click on a row closes the recent panel in FileReaderView and opens that file's
 * path there.
 */
package com.tencent.mtt.filereader;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.QBRecyclerAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.QBRecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.QBViewHolder;
import com.tencent.mtt.miniqb.util.DpUtils;

import java.util.ArrayList;

public class RecentFilesAdapter extends QBRecyclerAdapter implements QBRecyclerAdapter.OnItemClickListener {
	/**
	 * Every row is 64 dp; getItemHeight and getTotalHeight both use it, so 5 files give a total of
	 * 5 * itemHeight.
	 */
	static final int itemHeight = DpUtils.dpToPx(64.0F);
	ArrayList<FSFileInfo> fileList = new ArrayList<FSFileInfo>();
	FileReaderView readerView = null;

	public RecentFilesAdapter(QBRecyclerView listView, FileReaderView readerView) {
		super(listView);

		this.readerView = readerView;

		setOnItemClickListener(this);
		// ArrayList.clone makes a shallow copy, so adding or removing files in the manager
		// afterwards does not change this list.
		fileList = (ArrayList<FSFileInfo>) RecentFileManager.getInstance().getRecentFiles().clone();
	}

	@Override
	public QBViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		QBViewHolder holder = new QBViewHolder();

		// holder.contentView最基本方式，这里就是返回一个View
		FileItemView itemView = new FileItemView(readerView, 1);

		itemView.setFirstLineDataKey(FileItemView.KEY_NAME);
		// The two keys are ORed into one byte mask, so the second line carries both size and date.
		itemView.setSecondLineDataKeys((byte) (FileItemView.KEY_SIZE | FileItemView.KEY_DATE));
		itemView.initView();
		holder.contentView = itemView;

		return holder;
	}

	@Override
	public void onBindViewHolder(QBViewHolder holder, int index, int viewType) {
		// An out-of-range index is ignored, and a null entry leaves the row's previous content in
		// place.
		if (index < 0 || index >= fileList.size())
			return;

		FSFileInfo info = fileList.get(index);

		if (info != null) {
			FileItemView itemView = (FileItemView) holder.contentView;
			itemView.setData(info);
			itemView.refreshContent();
		}
	}

	@Override
	public int getItemHeight(int position) {
		return itemHeight;
	}

	@Override
	public int getTotalHeight() {
		// The null fallback is one row's height; an empty list gives 0.
		return fileList == null ? itemHeight : fileList.size() * itemHeight;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position returns the same constant, so all rows share one holder type.
		return 2147483543;
	}

	@Override
	public int getSpanCount(int position) {
		return 1;
	}

	@Override
	public int getItemCount() {
		return fileList.size();
	}

	@Override
	public void onItemLongClick(View v, int position, QBViewHolder holder) {

	}

	/**
	 * Closing first, then opening by filePath, means the click leaves the reader showing the
	 * chosen file.
	 */
	@Override
	public void onItemClick(View v, int position, QBViewHolder holder) {
		LogUtil.log("jdoe", "onItemClick");
		if (position < 0 || position >= fileList.size())
			return;

		FSFileInfo info = fileList.get(position);
		// The panel is closed before the file is opened, by its path (displayName is only the
		// name the row shows).
		readerView.closeRecentPanel();
		readerView.openFile(info.filePath);
	}

	@Override
	public boolean isItemEditable(View v, int position) {
		return false;
	}

	@Override
	public void onItemCheckChanged(View v, int position, boolean isSelected) {

	}

}
