/*
 * Draws a strip under the document: a grey rule, then a tappable row with a small logo and two
 * labels that opens an upgrade dialog through the reader. Behind its children it paints a cyan bar
 * whose width follows progressPercent. A DownloadListener feeds that value and is registered only
 * while the view is attached to a window. setShowing tracks visibility and reports a statistic
 * each time the strip goes from hidden to shown.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.BrowserInfo;
import com.tencent.mtt.miniqb.base.Constants;
import com.tencent.mtt.miniqb.base.ui.menu.MenuHelper;
import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.basemodule.stat.StatCollector;
import com.tencent.mtt.miniqb.download.business.core.DownloadListener;
import com.tencent.mtt.miniqb.download.business.core.DownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.util.DpUtils;

public class PageEndAdView extends LinearLayout {

	FileReaderView reader = null;
	
	boolean showing = false;
	/**
	 * Holds a percentage from 0 to 100 of the strip's width covered by the bar, set from the
	 * download callbacks.
	 */
	public float progressPercent = 0;
	
	/**
	 * The paint and rectangle are reused on every draw instead of being allocated per frame.
	 */
	Paint progressPaint = new Paint();
	Rect progressRect = new Rect();
	
	public PageEndAdView(Context context, FileReaderView reader) {
		super(context);
		this.reader = reader;
		
		initViews();
	}

	void initViews(){
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		QBView divider = new QBView(getContext());
		// These params are replaced by the ones passed to addView just below, and both make a rule
		// 2px high in raw pixels, not dp.
		divider.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				2));
		divider.setBackgroundColor(Color.GRAY);
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT,
				2));
		
		LinearLayout linear = new LinearLayout(getContext());
		linear.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				DpUtils.dpToPx(48)));
		linear.setGravity(Gravity.CENTER_VERTICAL);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView img = new ImageView(getContext());
		img.setImageDrawable(ResourceManager.getDrawable("x5_logo_day"));
		// A 16dp square icon, with the text block starting 8dp to its right.
		img.setLayoutParams(new LayoutParams(DpUtils.dpToPx(16), DpUtils.dpToPx(16)));
		linear.addView(img);
		
		
		QBLinearLayout hlinear = new QBLinearLayout(getContext());
		hlinear.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		param.leftMargin = DpUtils.dpToPx(8);
		hlinear.setGravity(Gravity.CENTER_VERTICAL);
		hlinear.setLayoutParams(param);		
		
		{
			QBTextView txtview = new QBTextView(getContext());
			txtview.setGravity(Gravity.CENTER_VERTICAL);
			txtview.setText("QQ浏览器支持打开60余种文档格式，");
			txtview.setTextColor(Color.GRAY);
			txtview.setTextSize(ResourceManager.getDimensionPixelSize("textsize_14"));
			
			hlinear.addView(txtview);
		}
		
		{
			QBTextView txtview = new QBTextView(getContext());
			txtview.setGravity(Gravity.CENTER_VERTICAL);
			txtview.setText("立即升级");
			txtview.setTextColor(0xFF4C9AFA);
			txtview.setTextSize(ResourceManager.getDimensionPixelSize("textsize_14"));
			
			hlinear.addView(txtview);
		}
		
		linear.addView(hlinear);
		
		linear.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				String title = DownloadManager.getString("reader_upgrade_common_title");
				String txt = "46种文档格式全支持，压缩包轻松查看\n查看全部手机文档，便捷分类";
				// A third line is added to the message only when the browser info reports XLSX
				// editing support.
				if (BrowserInfo.getInstance(getContext()).isXlsxEditSupported()) {
					txt = "46种文档格式全支持，压缩包轻松查看\n" +
							"XLSX可编辑，手机快速修改\n" +
							"查看全部手机文档，便捷分类";
				}
				
				Bundle b = MenuHelper.createBundle(Constants.sceneId, "MiniQB", "");
				FileReaderView.StatKeys stat = new FileReaderView.StatKeys("AHNG61","AHNG62","AHNG63");
				
				// Without a reader the tap builds the message but shows nothing.
				if(reader != null){
					reader.showUpgradeDialog(getContext(), title, txt, "升级", ResourceManager.getDrawable("filereader_downloadqb_banner_small"), true, 0, stat,  b);
				}
			}
		
		});
		
		addView(linear);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// The whole background is painted white on each draw, before the bar.
		canvas.drawColor(Color.WHITE);
		
		progressPaint.setColor(Color.CYAN);
		progressPaint.setStyle(Paint.Style.FILL);
		
		progressRect.top = 0;
		progressRect.left = 0;
		progressRect.bottom = getHeight();
		// The division is done in floating point before the int cast, so width 1080 at 40 percent
		// gives a right edge of 432, and 0 draws nothing.
		progressRect.right = (int)(getWidth() * (progressPercent / 100));
	
		canvas.drawRect(progressRect, progressPaint);
		
		// Calling super last draws the logo and text over the bar.
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Moves progressPercent with the full browser's download while the strip is on screen.
	 */
	final DownloadListener progressListener = new DownloadListener() {
		public void onDownloadStart(boolean isSilent) {
		}

		public void onDownloadProgress(boolean isSilent, int progress) {
			setProgressPercent(progress);
		}

		public void onDownloadPause(boolean isSilent, int progress) {
		}

		public void onDownloadResume(boolean isSilent, int progress) {
		}

		public void onDownloadSucess(boolean isSilent, String filePath, Bundle extraData) {
			// Success forces a full bar and failure an empty one, whatever the last progress value
			// was.
			setProgressPercent(100);
		}

		public void onDownloadFailed(boolean isSilent, Bundle extraData) {
			setProgressPercent(0);
		}
	};

	void setProgressPercent(final int percent) {
		// post runs the update on the view's UI thread, whatever thread calls the listener, and
		// invalidate then redraws with the new width.
		post(new Runnable() {
			@Override
			public void run() {
				progressPercent = percent;
				invalidate();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the removal in onDetachedFromWindow, so the manager holds the listener only
		// while the view is in a window.
		DownloadManager.getInstance().addListener(progressListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		DownloadManager.getInstance().removeListener(progressListener);
		super.onDetachedFromWindow();
	}

	public void setShowing(boolean bShow){
		LogUtil.log("ReaderPageEndAdView", "setShowing: " + bShow);
		
		// Only a change of state is acted on, so repeated setShowing(true) calls report once and a
		// fresh report needs a false in between. The first true counts as a change because showing
		// starts false, and every call is still logged.
		if (showing != bShow) {
			showing = bShow;
			
			if (showing) {
				StatCollector.getInstance().report("AHNG60");
			}
		}
	}
}
