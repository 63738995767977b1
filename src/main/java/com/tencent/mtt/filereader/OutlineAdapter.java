/*
 * Supplies outline entries to a QBListView, one fixed-height OutlineItemView row per entry, and
 * turns a row tap into a page jump through the owning OutlinePanel. The adapter works from its own
 * copy of the list given to setOutlines, and binding and clicks both index into that copy. The
 * list view must therefore be notified after each replacement, which OutlinePanel does with
 * notifyDataSetChanged.
 */
package com.tencent.mtt.filereader;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.list.QBListAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.list.QBViewHolder;

import java.util.ArrayList;

public class OutlineAdapter extends QBListAdapter implements QBListAdapter.OnItemActionListener
{
	private ArrayList<PDFOutlineData> outlines;
	private OutlinePanel panel;
	/**
	 * Pixel height of every row.
	 */
	int rowHeight;
	
	/**
	 * Leaves panel and outlines null, and of the methods reading outlines only getTotalHeight
	 * tolerates a null list.
	 */
	protected OutlineAdapter()
	{
		super(null);
	}

	public OutlineAdapter(OutlinePanel panel)
	{
		super(panel.listView);
		this.panel = panel;
		outlines = new ArrayList<PDFOutlineData>();
		rowHeight = ResourceManager.getDimensionPixelSize("novel_chapter_item_height");
	}

	@Override
	public int getItemHeight(int position) {
		return rowHeight;
	}
	
	@Override
	public int getTotalHeight() {
		// Rows are uniform, so the total is count times rowHeight: 10 entries at 96px give 960px.
		return outlines == null ? rowHeight : outlines.size() * rowHeight;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every position gets the same type, so all rows share the one holder kind built by
		// onCreateViewHolder.
		return 2147483543;
	}
	
	@Override
	public int getItemSpan(int position) {
		return 1;
	}
	
	@Override
	public QBViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		QBViewHolder holder = new QBViewHolder();
		
		holder.itemView = new OutlineItemView(parent.getContext());

		return holder;
	}

	@Override
	public void onBindViewHolder(QBViewHolder holder, int position, int viewType) {
		super.onBindViewHolder(holder, position, viewType);

		// Assumes position is within the copied list, since unlike onItemClick there is no bounds
		// check here.
		PDFOutlineData item = outlines.get(position);
		
		if (holder.itemView instanceof OutlineItemView) {
			OutlineItemView itemView = (OutlineItemView) holder.itemView;
			itemView.bind(item.isCurrOutline(), item);
			itemView.refreshContent();
			holder.setEditable(false);
			holder.setDraggable(false);
			holder.setDeletable(false);
		}
	}
	
	@Override
	public boolean interceptItemClick(View pressed, int pos) {
		return false;
	}

	@Override
	public void onItemLongClick(View pressed, int pos, QBViewHolder holder) {
	}

	@Override
	public void onItemClick(View pressed, int pos, QBViewHolder holder) {
		// Out-of-range positions and null entries are ignored rather than jumped to.
		if (pos < 0 || pos >= outlines.size())
			return;
		
		PDFOutlineData outline = outlines.get(pos);
		if (outline != null) {
			// The page passes through unchanged, and OutlineItemView displays it plus one.
			panel.jumpToProgress(outline.getPage());
		}
	}

	@Override
	public void onItemCheckedChanged(View pressed, int pos, boolean isSelected) {

	}

	public void setOutlines(ArrayList<PDFOutlineData> outlines) {
		// The clone is a shallow copy, so later edits to the caller's list do not change the rows,
		// but the entry objects are shared. A null argument throws.
		this.outlines = (ArrayList<PDFOutlineData>) outlines.clone();
	}
	
	@Override
	public int getItemCount()
	{
		return outlines.size();
	}
}
