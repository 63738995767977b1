/*
 * Draws one outline row with a single-line title indented by nesting depth, a fixed-width
 * page-number cell on the right, and a thin divider along the bottom. bind stores the entry and
 * whether it is current, and refreshContent then writes text and colours from them. The two must
 * be called in that order each time the row is reused. The layout is built once in the
 * constructor, and afterwards only text and colours change.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;

public class OutlineItemView extends QBLinearLayout
{
	private QBTextView titleView;
	private QBTextView pageView;
	
	private QBView divider;
	private Context context;

	private boolean isCurrent = false;
	
	/**
	 * Field initializers run before the constructor body, so this height is ready when initViews
	 * sizes the divider with it.
	 */
	int lineHeight = ResourceManager.getDimensionPixelSize("novel_content_line_height");
	PDFOutlineData outline = null;
	
	public OutlineItemView(Context context) {
		super(context);
		// This assignment must precede initViews, which builds every child from this field rather
		// than from getContext().
		this.context = context;
		initViews();
	}
	
	public void bind(boolean current, PDFOutlineData outline)
	{
		isCurrent = current;
		this.outline = outline;
	}

	private void initViews(){
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceManager
				.getDimensionPixelSize("novel_chapter_item_height")));
		setOrientation(VERTICAL);
		{
			// Weight 1 gives this container all the height left after the divider.
			final QBLinearLayout detailContainer = new QBLinearLayout(context);
			LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			addView(detailContainer, lp);
			{
				
				titleView = new QBTextView(context);
				titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				titleView.setTextSize(ResourceManager.getDimensionPixelSize("textsize_16"));
				titleView.setTextColorIds("novel_nav_content_source_item_text","novel_nav_content_source_cur_item_text");
				// Middle ellipsis keeps both the start and the end of a long title visible, and
				// that start includes the indent spaces.
				titleView.setEllipsize(TruncateAt.MIDDLE);
				titleView.setSingleLine();
				titleView.setEnabled(false);
				LayoutParams cellParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				cellParams.leftMargin = ResourceManager.getDimensionPixelSize("list_item_icon_margin_left");
				cellParams.rightMargin = ResourceManager.getDimensionPixelSize("list_item_icon_margin_left");
				cellParams.weight = 1;
				cellParams.gravity = Gravity.LEFT;
				detailContainer.addView(titleView, cellParams);
				
				pageView = new QBTextView(context);
				pageView.setTextSize(ResourceManager.getDimensionPixelOffset("textsize_14"));
				pageView.setTextColorNormalIds("novel_nav_chapter_intro_author_text_normal");
				pageView.setSingleLine();
				pageView.setGravity(Gravity.CENTER);
				pageView.setEnabled(false);
				// A fixed width keeps page numbers in one column across rows, whatever the title
				// length.
				cellParams = new LinearLayout.LayoutParams(ResourceManager.getDimensionPixelOffset("novel_chapter_item_payment_width"), LayoutParams.MATCH_PARENT);
				cellParams.gravity = Gravity.RIGHT;
				detailContainer.addView(pageView, cellParams);
			}
			
			{
				divider = new QBView(context);
				divider.setBackgroundIds(ThemeConstants.DEFAULT_ID, "novel_nav_content_item_line");
				lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight);
				lp.gravity = Gravity.BOTTOM;
				addView(divider, lp);
			}
		}

	}

	public void refreshContent() {
		if (outline == null)
			return;
		
		int level = outline.getOutlineLevel();
		// Depth is capped at 8, at three spaces per level. Level 2 gets 6 spaces, level 12 gets 24
		// like level 8, and a zero or negative level gets none.
		level = level > 8 ? 8 : level;
		String indent = "";
		for (int i = 0; i < level; ++i) {
			indent += "   ";
		}
		String title = indent + outline.getTitle();
		
		// Set on every binding, so a recycled row never keeps the previous entry's title.
		titleView.setText(title);
		titleView.requestLayout();
		
		// The value from getPage is shown plus one, so page 0 appears as 1.
		pageView.setText(String.valueOf(outline.getPage()+1));

		// Both branches set both views, so a recycled row never keeps the other state's colours.
		if (isCurrent) {
			titleView.setTextColorNormalIds("novel_nav_content_source_cur_item_text");
			pageView.setTextColorNormalIds("novel_nav_content_source_cur_item_text");
		} else {
			titleView.setTextColorNormalIds("novel_nav_content_source_item_text");
			pageView.setTextColorNormalIds("novel_nav_chapter_intro_author_text_normal");
		}
		
	}
}
