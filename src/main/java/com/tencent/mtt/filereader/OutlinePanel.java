/*
 * Shows the document outline as a full panel: a title bar with a back button and a title, and
 * below it a list fed by OutlineAdapter. setOutlineData loads entries and scrolls to the one
 * marked current. Choosing an entry and pressing back both reach the OutlineListener as action 0.
 * The Bundle key jumppage tells them apart, and progress carries the target page or -1.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.list.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTitleBar;
import com.tencent.mtt.miniqb.util.ThemeUtils;

import java.util.ArrayList;

public class OutlinePanel extends QBLinearLayout implements
		View.OnClickListener
{
	/**
	 * Read once, when the class is first initialised, so ResourceManager must be ready before the
	 * class is first used.
	 */
	public static final int TITLEBAR_HEIGHT = ResourceManager.getDimensionPixelSize(
            "common_function_window_titlebar_height");
	protected Context context;
	protected QBTitleBar titleBar;
	
	protected QBListView listView;
	protected OutlineAdapter adapter;
	OutlineListener  listener;

	protected OutlinePanel()
	{
		// Leaves every field null, so setOutlineData depends on the setup done by the public
		// constructor.
		super(null);
	}

	/**
	 * A title bar whose back button reports jumppage false, over the list of entries.
	 */
	public OutlinePanel(Context context, OutlineListener listener)
	{
		super(context);
		this.context = context;
		this.listener = listener;
		setOrientation(VERTICAL);
		setBackgroundColor(ResourceManager.getColor("theme_func_content_bkg_normal"));
		titleBar = new QBTitleBar(context);
		QBImageView back = new QBImageView(context);
		back.setImageDrawable(ThemeUtils.createImageStateDrawable("x5_midpage_filereader_exit_normal",
				"x5_midpage_filereader_exit_press", "x5_midpage_filereader_exit_press"));
		back.setOnClickListener(this);
		titleBar.addItem(back, QBTitleBar.LEFT);
		QBTextView title = new QBTextView(context);
		title.setText(ResourceManager.getString("reader_outline_title"));
		titleBar.addItem(title, QBTitleBar.MIDDLE);
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, TITLEBAR_HEIGHT));
		listView = new QBListView(context);
		adapter = new OutlineAdapter(this);
		listView.setAdapter(adapter);
		// Height 0 with weight 1 gives the list all the space below the title bar.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}
	
	public interface OutlineListener
	{
		void onOutlineAction(int action, Bundle data);
	}

	public void setTitleBarColor( int color ){
		if( titleBar != null ){
			titleBar.setBackgroundColor(color);
		}
	}
	
	public void setOutlineData(ArrayList<PDFOutlineData> outlines){
		adapter.setOutlines(outlines);
		// The adapter keeps a copy, so it must be notified after every replacement.
		adapter.notifyDataSetChanged();
		
		selectCurrentOutline(outlines);
	}
	
	private void selectCurrentOutline(ArrayList<PDFOutlineData> outlines){
		// Falls back to 0 when nothing is marked, and if several entries are marked, the last one
		// the loop meets decides the position. An empty list fails the range check below, so no
		// scroll happens.
		int currentIndex = 0;
		for( PDFOutlineData outline : outlines ){
			if( outline.isCurrOutline() )
			{
				currentIndex = outlines.indexOf(outline);
			}
		}
		
		if( currentIndex >= 0 && currentIndex < outlines.size() )
			listView.scrollToPosition(currentIndex);
	}
	
	public void jumpToProgress(int progress){
		if( listener != null )
		{
			Bundle data = new Bundle();
			data.putBoolean("jumppage", true);
			data.putInt("progress", progress);
			
			listener.onOutlineAction(0, data);
		}
	}
	
	@Override
	public void onClick(View v) {
		if( listener != null )
		{
			Bundle data = new Bundle();
			data.putBoolean("jumppage", false);
			data.putInt("progress", -1);
			listener.onOutlineAction(0, data);
		}
	}
	
	
	public void release() {
		// Drops only this field, while the views built from the context keep their own references.
		context = null;
	}

}
