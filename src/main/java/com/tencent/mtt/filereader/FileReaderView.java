package com.tencent.mtt.filereader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.external.reader.ReaderEngine;
import com.tencent.mtt.filereader.music.MusicFormats;
import com.tencent.mtt.filereader.music.SingleFileMusicPlayer;
import com.tencent.mtt.miniqb.base.Constants;
import com.tencent.mtt.miniqb.base.FileReaderHolder;
import com.tencent.mtt.miniqb.base.MiniQBPreferences;
import com.tencent.mtt.miniqb.base.ui.OrientationController;
import com.tencent.mtt.miniqb.base.ui.menu.MenuHelper;
import com.tencent.mtt.miniqb.base.ui.popup.PopupDialog;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.basemodule.stat.StatCollector;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MidpageBlockDialog;
import com.tencent.mtt.miniqb.download.business.DownloadPopupManager;
import com.tencent.mtt.miniqb.download.business.core.InstallListener;
import com.tencent.mtt.sdk.api.FileCloseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The reader: a top bar (title, close, "more" menu), the document from the reader engine (or the
 * music player for audio), the toolbar at the foot, and the panels opened over them (recent
 * files, about and feedback, PDF outline).
 */
public class FileReaderView extends FrameLayout implements ReaderToolBar.ToolBarListener,
		OutlinePanel.OutlineListener, PdfPasswordDialog.PdfPasswordListener {

	/**
	 * Statistics an upgrade prompt counts: when shown, on its button, when it closes.
	 */
	public static class StatKeys {
		public final String show;
		public final String click;
		public final String close;

		public StatKeys(String show, String click, String close) {
			this.show = show;
			this.click = click;
			this.close = close;
		}
	}

	/** The document types the reader shows itself. */
	static final List<String> DOC_TYPES = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx");
	/** The types the full browser can edit (toolbar button 2048). */
	static final List<String> EDIT_TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "pptx");
	/** Types only the full browser opens. */
	static final List<String> QB_TYPES = Arrays.asList("epub", "chm", "rtf", "wps", "et", "dps", "mobi", "umd",
			"zip", "rar", "7z", "htm", "html");
	static final String QB_PACKAGE = "com.tencent.mtt";
	static final int MENU_RECENT = 1;
	static final int MENU_ABOUT = 2;
	static final int MENU_HOST = 100;
	static final int ORIENTATION_PRIORITY = 1;

	private final Context activityContext;
	private final FileReaderHolder holder;
	/** Set by FileReaderDialog when the reader is shown in it. */
	FileReaderDialog dialog = null;
	private FileCloseListener closeListener = null;
	private final int barHeight = ResourceManager.getDimensionPixelSize("common_function_window_titlebar_height");
	ReaderTopBar topBar;
	ReaderToolBar toolBar;
	FrameLayout contentFrame;
	View panel = null;
	String filePath;
	String fileExt;
	ReaderEngine engine = null;
	SingleFileMusicPlayer musicPlayer = null;
	PdfPasswordDialog passwordDialog = null;
	/** Host menu items from updateMenu: {id, title}. */
	final ArrayList<String[]> hostMenuItems = new ArrayList<String[]>();
	/** The orientation code asked of OrientationController, 0 for none. */
	int requestedOrientation = 0;
	int openQBType = 0;
	private final InstallListener installListener = new InstallListener() {
	};
	private boolean destroyed = false;

	/**
	 * Extras read: "style" (ReaderStyleMode ordinal, 1 the WeChat style) and "update_menu_param"
	 * (the host's menu items, see updateMenu). The document opens in onShow.
	 */
	public FileReaderView(Context context, String path, Bundle extras, FileReaderHolder holder) {
		super(context);
		this.activityContext = context;
		this.holder = holder;
		this.filePath = path;
		ReaderStyleMode.setStyle(extras == null ? 0 : extras.getInt("style", 0));
		setBackgroundColor(Color.WHITE);

		contentFrame = new FrameLayout(context);
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		topBar = new ReaderTopBar(context, barHeight);
		topBar.buildLayout(barHeight);
		topBar.setLeftBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		topBar.setRightBtnClickListener(true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu();
			}
		});
		addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));

		toolBar = new ReaderToolBar(context);
		toolBar.setListener(this);
		addView(toolBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));

		if (extras != null && extras.containsKey("update_menu_param"))
			updateMenu(extras.getString("update_menu_param"));
	}

	public static String getFileExt(String path) {
		String ext = FileUtils.getFileExt(path);
		return ext == null ? "" : ext.toLowerCase(Locale.ROOT);
	}

	/** True when the reader shows this extension itself: the document types and the audio types. */
	public static boolean canOpenFileExt(Context context, String ext) {
		String lowerExt = ext == null ? "" : ext.toLowerCase(Locale.ROOT);
		return DOC_TYPES.contains(lowerExt) || MusicFormats.isSupported(lowerExt);
	}

	public static boolean canOpenFile(Context context, String path) {
		return canOpenFileExt(context, getFileExt(path));
	}

	/** The wider set the full browser opens; takes a path or a bare extension. */
	public static boolean isSupportedByQb(Context context, String pathOrExt) {
		String ext = getFileExt(pathOrExt);
		if (ext.length() == 0 && pathOrExt != null)
			ext = pathOrExt.toLowerCase(Locale.ROOT);
		return canOpenFileExt(context, ext) || QB_TYPES.contains(ext);
	}

	/** Hands the file to the full browser with ACTION_VIEW; true when it was started. */
	public static boolean startQbForThisDocument(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExt(path));
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		intent.setPackage(QB_PACKAGE);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public void setIFileClose(FileCloseListener listener) {
		closeListener = listener;
	}

	/** The reader is on screen: the document opens and the toolbar shows. */
	public void onShow(Context context) {
		openFile(filePath);
		toolBar.setVisibility(musicPlayer == null ? View.VISIBLE : View.GONE);
	}

	/** A picture of the host screen to show behind the reader; null for none. */
	public void setScreenShot(Bitmap screenShot) {
		if (screenShot != null)
			setBackground(new BitmapDrawable(getResources(), screenShot));
	}

	public Context getActivityContext() {
		return activityContext;
	}

	public int getBarHeight() {
		return barHeight;
	}

	/**
	 * Shows the file in this reader: title, content and toolbar buttons follow its type, and the
	 * file goes to the top of the recent files.
	 */
	public void openFile(String path) {
		releaseDocument();
		filePath = path;
		fileExt = getFileExt(path);
		topBar.setTitle(new File(path).getName());
		contentFrame.removeAllViews();
		toolBar.clearButtons();
		toolBar.setExtType(fileExt);
		LayoutParams params = (LayoutParams) contentFrame.getLayoutParams();
		params.topMargin = barHeight;
		if (MusicFormats.isSupported(fileExt)) {
			musicPlayer = new SingleFileMusicPlayer(activityContext, path, this);
			contentFrame.addView(musicPlayer.getView());
			params.bottomMargin = 0;
			toolBar.setVisibility(View.GONE);
		} else {
			int flags = 2 | 8;
			if ("pdf".equals(fileExt))
				flags |= 1024;
			else if ("txt".equals(fileExt))
				flags |= 4096;
			else if (EDIT_TYPES.contains(fileExt))
				flags |= 2048;
			toolBar.setToolBarFlag(flags);
			params.bottomMargin = barHeight;
			if (toolBar.getVisibility() == View.GONE)
				toolBar.setVisibility(View.VISIBLE);
			engine = new ReaderEngine(activityContext, path, fileExt);
			loadDocument(null);
		}
		contentFrame.setLayoutParams(params);
		toolBar.refreshButtons();
		RecentFileManager.getInstance().addRecentFile(path);
		if (!canOpenFileExt(activityContext, fileExt))
			openInQb();
	}

	/**
	 * Loads the document; the load result goes to the host as event 4 (sendResult 19).
	 */
	void loadDocument(String password) {
		int result = engine.load(password);
		if (holder != null)
			holder.sendResult(19, result);
		if (result == ReaderEngine.RESULT_PASSWORD) {
			passwordDialog = new PdfPasswordDialog(activityContext, this);
			passwordDialog.show();
			return;
		}
		if (!QBInstallChecker.getInstance().isQbInstalled()) {
			PageEndAdView pageEnd = new PageEndAdView(activityContext, this);
			engine.setPageEndView(pageEnd);
			pageEnd.setShowing(true);
		}
		contentFrame.addView(engine.getView());
	}

	@Override
	public void onConfirm() {
		if (engine != null)
			loadDocument(passwordDialog.getInputText());
	}

	@Override
	public void onCancel() {
		goBack();
	}

	/**
	 * The host's menu items, shown in the more menu after the reader's own: entries separated by
	 * ";", each "id=title" (an entry without "=" is both). Tapping one sends its id to the host
	 * listener as event 1. Null or "" clears them.
	 */
	public void updateMenu(String param) {
		hostMenuItems.clear();
		if (TextUtils.isEmpty(param))
			return;
		for (String entry : param.split(";")) {
			int eq = entry.indexOf('=');
			if (entry.trim().length() > 0)
				hostMenuItems.add(eq < 0 ? new String[] {entry, entry}
						: new String[] {entry.substring(0, eq), entry.substring(eq + 1)});
		}
	}

	/** The more menu, anchored under the top bar's right button. */
	void showMoreMenu() {
		boolean wechat = ReaderStyleMode.currentStyle
				== ReaderStyleMode.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE.ordinal();
		final PopupDialog menu = new PopupDialog(activityContext, false, true, wechat ? 210 : 211);
		OnClickListener onItem = new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
				onMenuItem(v.getId());
			}
		};
		menu.addIconItem(MENU_RECENT, ResourceManager.getDrawable("reader_menu_recent"),
				ResourceManager.getString("reader_menu_recent"), onItem, -1);
		menu.addIconItem(MENU_ABOUT, ResourceManager.getDrawable("reader_menu_about"),
				ResourceManager.getString("reader_menu_about"), onItem, -1);
		for (int i = 0; i < hostMenuItems.size(); i++)
			menu.addIconItem(MENU_HOST + i, ResourceManager.getDrawable("reader_menu_host"),
					hostMenuItems.get(i)[1], onItem, -1);
		View anchor = topBar.findViewById(ReaderTopBar.RIGHT_BUTTON_ID);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		menu.setTouchPoint(new Point(location[0] + anchor.getWidth(), location[1] + anchor.getHeight()));
		menu.show();
	}

	void onMenuItem(int id) {
		if (id == MENU_RECENT)
			showPanel(new RecentFilesPanel(activityContext, this));
		else if (id == MENU_ABOUT)
			showPanel(new FeedbackAboutView(activityContext, this));
		else if (id >= MENU_HOST && id - MENU_HOST < hostMenuItems.size() && holder != null)
			holder.notifyListener(hostMenuItems.get(id - MENU_HOST)[0]);
	}

	void showPanel(View view) {
		closePanel();
		panel = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Removes the panel on top; false when there is none. */
	boolean closePanel() {
		if (panel == null)
			return false;
		removeView(panel);
		if (panel instanceof RecentFilesPanel)
			((RecentFilesPanel) panel).destroy();
		else if (panel instanceof OutlinePanel)
			((OutlinePanel) panel).release();
		panel = null;
		return true;
	}

	public void closeRecentPanel() {
		closePanel();
	}

	/** Opens the feedback page, whose address is the "feedback_url" setting. */
	public void showFeedback() {
		String url = MiniQBPreferences.getInstance(activityContext).getFeedbackUrl();
		if (TextUtils.isEmpty(url))
			return;
		try {
			activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Closes the panel on top, else the reader. */
	public void goBack() {
		if (!closePanel())
			destroy();
	}

	/**
	 * Releases the engine, the player and the orientation request and closes the reader: its
	 * dialog is dismissed, or the close listener hears it and the view leaves its parent.
	 */
	public void destroy() {
		if (destroyed)
			return;
		destroyed = true;
		closePanel();
		releaseDocument();
		releaseOrientation();
		toolBar.release();
		if (dialog != null)
			dialog.dismiss();
		else if (closeListener != null)
			closeListener.onFileClose();
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
	}

	void releaseDocument() {
		if (engine != null)
			engine.release();
		engine = null;
		if (musicPlayer != null)
			musicPlayer.destroy();
		musicPlayer = null;
		if (passwordDialog != null && passwordDialog.isShowing())
			passwordDialog.dismiss();
		passwordDialog = null;
	}

	void releaseOrientation() {
		if (requestedOrientation != 0 && activityContext instanceof Activity)
			OrientationController.getInstance().onActivityEvent((Activity) activityContext,
					requestedOrientation, ORIENTATION_PRIORITY);
		requestedOrientation = 0;
	}

	/** Opens the document in the full browser when it is installed, else the upgrade prompt. */
	void openInQb() {
		if (QBInstallChecker.getInstance().isQbInstalled() && startQbForThisDocument(activityContext, filePath))
			return;
		showUpgradeDialog(activityContext, ResourceManager.getString("reader_upgrade_common_title"),
				ResourceManager.getString("reader_upgrade_open_text"), ResourceManager.getString("reader_upgrade_action"),
				ResourceManager.getDrawable("filereader_downloadqb_banner_small"), true, 0, null,
				MenuHelper.createBundle(Constants.sceneId, "MiniQB", ""));
	}

	/**
	 * The upgrade prompt of DownloadPopupManager; stat may be null. openQBType is kept for the
	 * install listener.
	 */
	public void showUpgradeDialog(Context context, String title, String text, String action, Drawable banner,
			boolean showFlowTip, int openQBType, final StatKeys stat, Bundle extras) {
		setOpenQBType(openQBType);
		if (stat != null && !TextUtils.isEmpty(stat.show))
			StatCollector.getInstance().addStat(stat.show);
		MidpageBlockDialog upgrade = DownloadPopupManager.getInstance().showUpdateDialog(context, title, text, action,
				banner, showFlowTip, false, null, null, stat == null ? null : stat.click, extras, null,
				installListener, false, null);
		if (upgrade != null && stat != null && !TextUtils.isEmpty(stat.close))
			upgrade.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					StatCollector.getInstance().addStat(stat.close);
				}
			});
	}

	public InstallListener getQBInstallListener() {
		return installListener;
	}

	public void setOpenQBType(int type) {
		openQBType = type;
	}

	@Override
	public void onBack() {
	}

	@Override
	public void onShare() {
	}

	/** ReaderToolBar routes the rotation button (2) here: asks for the other orientation. */
	@Override
	public void onSearch() {
		if (!(activityContext instanceof Activity))
			return;
		boolean landscape = requestedOrientation == 0
				? getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				: requestedOrientation == 8;
		releaseOrientation();
		int next = landscape ? 9 : 8;
		if (OrientationController.getInstance().updateOrientation((Activity) activityContext, next,
				ORIENTATION_PRIORITY))
			requestedOrientation = next;
	}

	@Override
	public void onMore() {
	}

	@Override
	public void onEdit() {
	}

	@Override
	public void onButtonAction(int buttonType) {
	}

	/** 1024 opens the PDF outline; 8, 4096 and 2048 open the document in the full browser. */
	@Override
	public void onToolAction(int buttonType) {
		if (buttonType == 1024 && engine != null) {
			OutlinePanel outline = new OutlinePanel(activityContext, this);
			outline.setOutlineData(engine.getOutline());
			showPanel(outline);
		} else if (buttonType == 8 || buttonType == 4096 || buttonType == 2048) {
			openInQb();
		}
	}

	/** From the outline panel: jumppage true shows that page; either way the panel closes. */
	@Override
	public void onOutlineAction(int action, Bundle data) {
		if (data.getBoolean("jumppage") && engine != null)
			engine.gotoPage(data.getInt("progress"));
		closePanel();
	}
}
