/*
 * Builds the about-and-feedback page as a vertical stack of four parts. A title bar's left button
 * calls reader.goBack(), and below it sit a centred logo, a 48dp row with a label and a switch,
 * and a 48dp row that opens feedback. The switch starts from AutoUpdateUtils.isWifiAutoDownload
 * and writes every change back through AutoUpdateUtils.setWifiAutoDownload. All views are created
 * once in initViews, called from the constructor, and the reader passed in handles both navigation
 * actions.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.list.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;
import com.tencent.mtt.miniqb.util.AutoUpdateUtils;
import com.tencent.mtt.miniqb.util.DpUtils;
import com.tencent.mtt.miniqb.util.ThemeUtils;

public class FeedbackAboutView extends QBLinearLayout
{
	QBListView contentView = null;

	SettingsAdapter settingsAdapter = null;
	
	FileReaderView reader = null;
	
	/**
	 * reader must be non-null here, because initViews reads reader.getBarHeight() straight away
	 * with no null check.
	 */
	public FeedbackAboutView(Context context, FileReaderView reader) {
		super(context);
		this.reader = reader;
		initViews();
	}
	
	private void initViews() {
		setBackgroundNormalIds(ThemeConstants.DEFAULT_ID, "theme_func_content_bkg_normal");
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		{
			//top
			titleBar = new ReaderTopBar(getContext(), reader.getBarHeight());
			titleBar.buildLayout(reader.getBarHeight());
			titleBar.setTitle("关于与反馈");
			// The back button hands navigation to the reader, and the right button is hidden just
			// below.
			titleBar.setLeftBtnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					reader.goBack();
				}
				
			});
			titleBar.setRightBtnShow(false);
			addView(titleBar);
		}
		
		QBImageView logoView = new QBImageView(getContext());
		logoView.setImageNormalIds("reader_about_big_logo", ThemeConstants.DEFAULT_ID, ThemeConstants.DEFAULT_ID,
				ThemeConstants.DEFAULT_ID);
		
		LinearLayout.LayoutParams lp_logo = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_logo.gravity = Gravity.CENTER_HORIZONTAL;
		// A 32dp gap separates the title bar from the logo, and the switch row below repeats the
		// same 32dp gap.
		lp_logo.topMargin = DpUtils.dpToPx(32);
		addView(logoView, lp_logo);
	
		// The outer 48dp container carries the row's state background and takes the row click,
		// while the inner horizontal row holds the label and the switch.
		LinearLayout setting_sw = new LinearLayout(getContext());
		setting_sw.setBackgroundDrawable(ThemeUtils.createColorStateDrawable(
				Color.parseColor("#ffffff"),
				Color.parseColor("#d5d9dC"),
				Color.parseColor("#f5f6fa")
				));
		
		LinearLayout.LayoutParams sw_lp = new LayoutParams(LayoutParams.MATCH_PARENT, DpUtils.dpToPx(48));
		sw_lp.topMargin = DpUtils.dpToPx(32);
		setting_sw.setLayoutParams(sw_lp);
		setting_sw.setOrientation(VERTICAL);
		
		LinearLayout setting_item = new LinearLayout(getContext());
		LinearLayout.LayoutParams help_menu_view_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DpUtils.dpToPx(48));
		setting_item.setOrientation(LinearLayout.HORIZONTAL);
		setting_sw.addView(setting_item, help_menu_view_lp);
			
		TextView wifiLabel = new TextView(getContext());
		// Weight 1 lets the label take whatever width is left by the switch, which wraps its
		// content.
		LayoutParams title_lp = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		title_lp.gravity = Gravity.CENTER_VERTICAL;
		wifiLabel.setTextColor(Color.parseColor("#ff333333"));
		// The size is a pixel value made from 16dp, so the text scales with screen density but,
		// being in px, not with the user's font-size setting.
		wifiLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtils.dpToPx(16));
		wifiLabel.setText("Wi-Fi下自动下载升级安装包");
		// Gives 24dp padding on both sides. The left value comes from ThemeUtils.dpToPx and the
		// right from DpUtils.dpToPx.
		wifiLabel.setPadding(ThemeUtils.dpToPx(24, getContext()), 0, DpUtils.dpToPx(24), 0);
		setting_item.addView(wifiLabel, title_lp);
		
		final QBSwitch switchView = new QBSwitch(getContext());
		LayoutParams switch_lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		switch_lp.gravity = Gravity.CENTER_VERTICAL;
		// The 24dp right margin mirrors the label's 24dp left padding, so the row is inset evenly
		// on both sides.
		switch_lp.rightMargin = DpUtils.dpToPx(24);
		switchView.setLayoutParams(switch_lp);
		setting_item.addView(switchView);
		switchView.setOnSwitchListener(new QBSwitch.OnSwitchListener()
		{
			@Override
			public void onSwitched(View aSwitch, boolean on) {
				// Each flip persists the new state at once, and nothing else in this view caches
				// it.
				AutoUpdateUtils.setWifiAutoDownload(getContext(), on);
			}
		});
		
		// The saved value is applied after the listener is attached, so the switch always opens
		// showing the stored preference rather than its default.
		switchView.setSwitched(AutoUpdateUtils.isWifiAutoDownload(getContext()));
		
		addView(setting_sw);
		
		// The whole row is clickable and toggles the switch, so a tap on the label flips it as
		// well.
		setting_sw.setClickable(true);
		setting_sw.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				switchView.toggle();
			}
		});
		
		QBFrameLayout qbframe = new QBFrameLayout(getContext());
		qbframe.setBackgroundDrawable(ThemeUtils.createColorStateDrawable(
				Color.parseColor("#ffffff"),
				Color.parseColor("#d5d9dC"),
				Color.parseColor("#f5f6fa")
				));
		QBTextView title = new QBTextView(getContext());
		title.setText("我要反馈");
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setTextColor(Color.parseColor("#ff333333"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.dpToPx(16, getContext()));
		FrameLayout.LayoutParams lp_title = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_title.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		lp_title.leftMargin = ThemeUtils.dpToPx(24, getContext());
		qbframe.addView(title, lp_title);
		
		QBTextView hint = new QBTextView(getContext());
		hint.setText("");
		hint.setGravity(Gravity.CENTER_VERTICAL);
		hint.setTextColor(Color.parseColor("#ff777777"));
		hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.dpToPx(12, getContext()));
		FrameLayout.LayoutParams lp_hint = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The hint sits 31dp from the right edge, leaving room for the arrow icon, which sits 16dp
		// in, as both are right-aligned in the same frame.
		lp_hint.rightMargin = ThemeUtils.dpToPx(31, getContext());
		lp_hint.gravity = Gravity.RIGHT| Gravity.CENTER_VERTICAL;
		qbframe.addView(hint, lp_hint);
		
		QBImageView icon = new QBImageView(getContext());
		icon.setScaleType(ImageView.ScaleType.CENTER);
		icon.setImageDrawable(ResourceManager.getDrawable("x5_midpage_arrow_icon"));
		
		FrameLayout.LayoutParams lp_icon = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_icon.rightMargin = ThemeUtils.dpToPx(16, getContext());
		lp_icon.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		qbframe.addView(icon, lp_icon);
		
		LinearLayout.LayoutParams line_lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DpUtils.dpToPx(48));
		// The feedback row sits only 12dp below the switch row, against the 32dp used above the
		// logo and above the switch row.
		line_lp.topMargin = DpUtils.dpToPx(12);
		qbframe.setLayoutParams(line_lp);
		
		addView(qbframe);
		
		qbframe.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				// Opens the reader's feedback screen, and without a reader the tap does nothing.
				if( reader != null ){
					reader.showFeedback();
				}
				
			}
		});
	}




	
	/**
	 * This field is declared after initViews but still assigned there. initViews runs from the
	 * constructor body, after every field initializer, so this null initializer never overwrites
	 * the bar.
	 */
	ReaderTopBar titleBar = null;
}
