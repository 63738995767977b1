/*
 * Full-screen panel for recently opened files: a title bar at the top whose left button closes the
 * panel, a list fed by RecentFilesAdapter below it, and an optional promotion bar at the bottom.
 * Every height here is readerView.getBarHeight(), so the list is inset by one bar at the top, and
 * by one more at the bottom when the promotion is shown. The promotion appears only when
 * MiniQBConfig enables it and QBInstallChecker reports not installed; its data and install
 * listener are attached only if MenuHelper returns a bundle. destroy releases the promotion view.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.Constants;
import com.tencent.mtt.miniqb.base.MiniQBConfig;
import com.tencent.mtt.miniqb.base.ui.menu.MenuHelper;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.recyclerview.QBRecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;
import com.tencent.mtt.miniqb.util.DpUtils;

public class RecentFilesPanel extends QBFrameLayout {
	private static final int itemHeight = DpUtils.dpToPx(64.0F);
	QBListView listView = null;
	RecentFilesAdapter adapter = null;
	FileReaderView readerView = null;
	ReaderTopBar titleBar = null;
	PromoView promoView = null;
	String upgradeText = "升级";

	public RecentFilesPanel(Context context, FileReaderView reader) {
		super(context);
		readerView = reader;

		initViews();
	}

	private void initViews() {
		setBackgroundIds(ThemeConstants.NONE, "theme_func_content_bkg_normal");
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		//标题栏
		titleBar = new ReaderTopBar(getContext(), readerView.getBarHeight());
		titleBar.buildLayout(readerView.getBarHeight());
		titleBar.setTitle("最近打开文件");
		titleBar.setLeftBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				readerView.closeRecentPanel();
			}
		});
		titleBar.setRightBtnShow(false);

		addView(titleBar);

		//推广
		boolean showPromo = false;
		if (MiniQBConfig.getInstance(getContext()).isPromoEnabled()
				&& !QBInstallChecker.getInstance().isQbInstalled()) {//如果qb已经安装则不显示
			showPromo = true;
		}

		listView = new QBListView(getContext(), false, false);
		adapter = new RecentFilesAdapter(listView, readerView);

		listView.setAdapter(adapter);
		listView.setDragEnabled(false);

		listView.setDividerEnabled(true);

		QBRecyclerView.DividerInfo dividerInfo = new QBRecyclerView.DividerInfo(1,
				"theme_common_color_item_line", DpUtils.dpToPx(24.0F), 0);
		listView.setDividerInfo(dividerInfo);

		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The top margin keeps the list below the title bar. The bottom margin exists only with
		// the promotion bar, which has the same height, so it never covers rows; with a bar of
		// 120, the list runs from 120 down to the height minus 120.
		layoutParams.topMargin = readerView.getBarHeight();
		layoutParams.bottomMargin = (showPromo) ? readerView.getBarHeight() : 0;

		addView(listView, layoutParams);

		//底部栏
		if (showPromo) {
			LayoutParams promoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, readerView.getBarHeight());
			promoParams.gravity = Gravity.BOTTOM;

			// The 2-pixel gray line is drawn after the children, in dispatchDraw, so it stays on
			// top of the promotion content along the upper edge.
			QBFrameLayout promoLayoutFrame = new QBFrameLayout(getContext()) {
				Paint paint = new Paint();
				@Override
				protected void dispatchDraw(Canvas canvas) {
					super.dispatchDraw(canvas);

					paint.setStrokeWidth(2);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.GRAY);

					canvas.drawLine(0, 0, getWidth(), 0, paint);
				}
			};
			promoLayoutFrame.setBackgroundColor(Color.WHITE);

			addView(promoLayoutFrame, promoParams);

			String[] detailTexts = {"升级云帆文件，立即查看。"};

			// The single detail line is replaced before setupContent, so only this text reaches
			// the promotion view.
			detailTexts[0] = "升级QQ浏览器，立即查看。";

			Drawable logo = ResourceManager.getDrawable("reader_filesystem_watermark_default");

			promoView = new PromoView(getContext());
			promoView.setArcTitle("升级文件服务，查看全部文件");

			promoView.setupContent("", "", detailTexts, logo,
					DpUtils.dpToPx(30.0F), DpUtils.dpToPx(24.0F), DpUtils.dpToPx(6.0F), DpUtils.dpToPx(43.0F),
					DpUtils.dpToPx(76.0F), Color.WHITE, DpUtils.dpToPx(264.0F), false, false, null, null);
			promoView.initLayout();

			FrameLayout.LayoutParams promoViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			promoLayoutFrame.addView(promoView, promoViewParams);

			// Without a bundle, the promotion view keeps only its laid-out content: no install
			// listener, no open type and no bound data.
			Bundle promoModel = MenuHelper.getBundle(Constants.sceneId, "MiniQB", "FILEREADER_RECENT_ALL_FILE");
			if (promoModel != null) {
				promoView.setInstallListener(readerView.getQBInstallListener());
				readerView.setOpenQBType(1);

				promoView.bindData(promoModel, "AHNG78", "AHNG79", "AHNG77", null, "AHNG1013");
				promoView.refreshState();
			}
		}
	}

	/**
	 * Only the promotion view is released, and only when it was built; the list and adapter are
	 * left as they are.
	 */
	public void destroy() {
		if (promoView != null) {
			promoView.release();
		}
	}
}
