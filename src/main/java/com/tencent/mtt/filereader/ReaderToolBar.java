/*
 * A horizontal white toolbar that builds a row of ReaderPanel buttons from a bit mask of flags,
 * sends their clicks to a ToolBarListener, reports stat events when they are shown, and slides
 * itself in or out. Callers set bits with setToolBarFlag or removeToolBarFlag, then call
 * refreshButtons; this clears the buttons list and the child views and rebuilds both in a fixed
 * order. Each panel calls back through onProgressChanged: clicks go to handleButtonClick and show
 * events go to reportShowEvent. The buttons list is shared by the rebuild path, setBtnList and the
 * loops that enable, update, reset, recycle and animate. setBtnList fills that list without
 * attaching views, so addButtonViews has to follow it. The bar starts INVISIBLE, and
 * setVisibleAnimated makes it visible.
 */
package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.basemodule.stat.StatCollector;
import com.tencent.mtt.miniqb.download.business.core.DownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.util.DpUtils;

import java.util.ArrayList;

public class ReaderToolBar extends QBLinearLayout implements
		ReaderPanel.PanelListener {
	/**
	 * handleButtonClick calls at most one of these methods per click, and a type it does not
	 * recognize calls none of them.
	 */
	static public interface ToolBarListener {
		public void onBack();

		public void onShare();

		public void onSearch();

		public void onMore();

		public void onEdit();

		/**
		 * Only receives the three CHM types 9, 10 and 11, passed through unchanged.
		 */
		public void onButtonAction(int buttonType);

		/**
		 * Receives the tool types 4, 8, 32, 512, 1024, 2048, 4096, 8192 and 16384, each passed as
		 * its own value.
		 */
		public void onToolAction(int buttonType);
	}

	/**
	 * These are button types, not flag bits. TYPE_DELTA equals TYPE_CHM_NEXT (10) and TYPE_EPSILON
	 * equals TYPE_CHM_PREVIOUS (11), so each pair reaches the same branch in handleButtonClick.
	 */
	public static int TYPE_ALPHA = 1;
	public static int TYPE_BETA = 2;
	public static int TYPE_GAMMA = 3;
	public static int TYPE_DELTA = 10;
	public static int TYPE_EPSILON = 11;
	public static int TYPE_ZETA = 12;
	public static int TYPE_ETA = 30;
	public static int TYPE_THETA = 40;
	public static int TYPE_CHM_BACK = 9;
	public static int TYPE_CHM_NEXT = 10;
	public static int TYPE_CHM_PREVIOUS = 11;

	private ToolBarListener listener;
	private ArrayList<ReaderPanel> buttons = new ArrayList<ReaderPanel>();
	/**
	 * Starts at -1, so the first setToolBarMode call with any other mode always clears the
	 * buttons.
	 */
	private int toolBarMode = -1;
	/**
	 * Read from resources once, when the bar is built; it is both the height reported by
	 * getBarHeight and the distance of the slide in setVisibleAnimated.
	 */
	private int barHeight = ResourceManager.getDimensionPixelSize(
			"common_function_window_titlebar_height");

	private int defaultBarHeight = barHeight;
	/**
	 * Colour of the top border line drawn in onDraw.
	 */
	int lineColor = ResourceManager.getColor("theme_reader_popup_item_line_normal");
	Paint paint = new Paint();

	/**
	 * Holds the slide that is running; onAnimationEnd sets it back to null.
	 */
	private TranslateAnimation slideAnimation = null;
	/**
	 * Bit mask of the buttons to build; each set bit checked in rebuildButtons gives one panel,
	 * except bit 16, which gives three. For example, 2 | 64 = 66 builds search and then share.
	 */
	int toolBarFlags = 0;
	private Context context;

	/**
	 * File extension tested case-insensitively in reportShowEvent for type 2048; an extension that
	 * matches none of the listed ones, including the initial empty string, reports nothing.
	 */
	String extType = "";


	/**
	 * The bar is left INVISIBLE so that the first setVisibleAnimated(true, ...) passes its
	 * already-visible check and actually shows it.
	 */
	public ReaderToolBar (Context context) {
		super(context);
		this.context = context;
		setOrientation(HORIZONTAL);
		initView();
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

	}

	public void setListener(ToolBarListener listener) {
		this.listener = listener;
	}

	public int getBarHeight() {
		return barHeight;
	}

	/**
	 * ORs the bit in, so calls add up and repeating a bit changes nothing; for example, flags 6
	 * followed by setToolBarFlag(8) gives 14. The buttons change only on the next refreshButtons.
	 */
	public void setToolBarFlag(int flag) {
		toolBarFlags = toolBarFlags | flag;
	}

	public void setExtType(String extType){
		this.extType = extType;
	}

	public String getExtType(){
		return extType;
	}

	/**
	 * Clears only the given bits; for example, 14 & ~4 = 10. As with setting, the row is rebuilt
	 * only by refreshButtons.
	 */
	public void removeToolBarFlag(int flag) {
		toolBarFlags = (toolBarFlags & ~flag);
	}

	public void refreshButtons() {
		rebuildButtons(false);
	}

	/**
	 * Drops all views and panels, then adds one panel per set bit in a fixed order that is not
	 * numeric: 2048, 1024, 2, 4, 8, 16384, 4096, 8192, the CHM trio, 32, 64, 256, 512, 128. Bit 1
	 * is never checked here, so it never produces a button. isBarAnimated is passed to every
	 * panel.
	 */
	protected void rebuildButtons(boolean isBarAnimated) {
		removeAllViews();
		buttons.clear();
		if ((toolBarFlags & 2048) == 2048) {
			ReaderPanel item = ReaderPanel.create(context, 2048, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 1024) == 1024) {
			ReaderPanel item = ReaderPanel.create(context, 1024, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 2) == 2) {
			ReaderPanel item = ReaderPanel.create(context, 2, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 4) == 4) {
			ReaderPanel item = ReaderPanel.create(context, 4, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 8) == 8) {
			ReaderPanel item = ReaderPanel.create(context, 8, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 16384) == 16384) {
			ReaderPanel item = ReaderPanel.create(context, 16384, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 4096) == 4096) {
			ReaderPanel item = ReaderPanel.create(context, 4096, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 8192) == 8192) {
			ReaderPanel item = ReaderPanel.create(context, 8192, this, isBarAnimated);
			buttons.add(item);
		}

		// Flag 16 expands to three buttons, added in the order back, previous, next.
		if ((toolBarFlags & 16) == 16) {
			buttons.add(ReaderPanel.create(context, TYPE_CHM_BACK, this, isBarAnimated));
			buttons.add(ReaderPanel.create(context, TYPE_CHM_PREVIOUS, this, isBarAnimated));
			buttons.add(ReaderPanel.create(context, TYPE_CHM_NEXT, this, isBarAnimated));
		}

		if ((toolBarFlags & 32) == 32) {
			ReaderPanel item = ReaderPanel.create(context, 32, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 64) == 64) {
			ReaderPanel item = ReaderPanel.create(context, 64, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 256) == 256) {
			ReaderPanel item = ReaderPanel.create(context, 256, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 512) == 512) {
			ReaderPanel item = ReaderPanel.create(context, 512, this, isBarAnimated);
			buttons.add(item);
		}

		if ((toolBarFlags & 128) == 128) {
			ReaderPanel item = ReaderPanel.create(context, 128, this, isBarAnimated);
			buttons.add(item);
		}

		// Views are attached only after the list is complete, so their left-to-right order is the
		// list order above.
		addButtonViews();
	}

	/* 如果要修改bar的内容，先改变toolBarMode,然后调用重设button */
	public void setToolBarMode(int mode) {
		// Setting the same mode again does nothing. A new mode empties the bar: setBtnList gets an
		// empty list, and addButtonViews returns early on it, so the caller has to supply the
		// buttons afterwards.
		if (toolBarMode != mode) {
			toolBarMode = mode;
			setBtnList(new ArrayList<Integer>());
			addButtonViews();
		}
	}

	@SuppressLint("NewApi")
	protected void initView() {
		setBackgroundColor(Color.WHITE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
	}

	/**
	 * Replaces the panels with one per type, in list order, always created as not animated.
	 * Duplicate types give duplicate panels. It removes the old views but attaches none, so
	 * addButtonViews must be called after it.
	 */
	public void setBtnList(ArrayList<Integer> list) {
		removeAllViews();
		buttons.clear();
		for (int i = 0; i < list.size(); i++) {
			int btnType = list.get(i);
			ReaderPanel item = ReaderPanel.create(context, btnType, this, false);
			buttons.add(item);
		}
	}

	/**
	 * With no listener set, clicks are dropped. Types 1, 128, 64, 2 and 256 map to back, edit,
	 * share, search and more; the CHM types go to onButtonAction; the tool types go to
	 * onToolAction. Any other value, such as 16 or 30, does nothing.
	 */
	void handleButtonClick(int buttonType) {
		if (listener != null) {
			if (buttonType == 1) {
				listener.onBack();
			} else if (buttonType == 128) {
				listener.onEdit();
			} else if (buttonType == 64) {
				listener.onShare();
			} else if (buttonType == 2) {
				listener.onSearch();
			} else if (buttonType == 4) {
				listener.onToolAction(4);
			} else if (buttonType == 32) {
				listener.onToolAction(32);
			} else if (buttonType == 8) {
				listener.onToolAction(8);
			} else if (buttonType == 4096) {
				listener.onToolAction(4096);
			} else if (buttonType == 8192) {
				listener.onToolAction(8192);
			} else if (buttonType == 256) {
				listener.onMore();
			} else if (buttonType == TYPE_CHM_BACK
					|| buttonType == TYPE_CHM_NEXT
					|| buttonType == TYPE_CHM_PREVIOUS) {
				listener.onButtonAction(buttonType);
			} else if (buttonType == 512) {
				listener.onToolAction(buttonType);
			} else if (buttonType == 1024) {
				listener.onToolAction(buttonType);
			} else if (buttonType == 2048) {
				listener.onToolAction(buttonType);
			} else if (buttonType == 16384) {
				listener.onToolAction(16384);
			}
		}
	}

	/**
	 * Logs the event, then reports stat keys for types 8, 4096, 8192, 2048, 16384 and 512; other
	 * types only log. The branch taken depends on DpUtils.isQbAvailable: when it is true, both
	 * keys are fixed; otherwise the second key is chosen by the download state.
	 */
	void reportShowEvent(int buttonType){
		LogUtil.log("MINIQBfile", "showEvent:into,btnType="+buttonType);

		if(DpUtils.isQbAvailable(context)){
			if (buttonType == 8) {
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1142"));
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG2073"));
			} else if (buttonType == 4096) {
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1163"));
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG2061"));
			} else if (buttonType == 8192) {
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1170"));
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG2089"));
			} else if (buttonType == 2048) {
				// For 2048, the keys depend on extType: xlsx keys go through getStatKey, while the
				// xls, pptx, docx and doc keys are reported as given.
				if ("xlsx".equalsIgnoreCase(getExtType())) {
					StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1128"));
					StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG2067"));
				} else if ("xls".equalsIgnoreCase(getExtType())) {
					StatCollector.getInstance().report("BZDC101");
					StatCollector.getInstance().report("BZDC104");
				} else if ("pptx".equalsIgnoreCase(getExtType())) {
					StatCollector.getInstance().report("AHNG893");
					StatCollector.getInstance().report("AHNG894");
				} else if ("docx".equalsIgnoreCase(getExtType())) {
					StatCollector.getInstance().report("AHNG886");
					StatCollector.getInstance().report("AHNG887");
				} else if ("doc".equalsIgnoreCase(getExtType())) {
					StatCollector.getInstance().report("BZDC201");
					StatCollector.getInstance().report("BZDC204");
				}
			} else if (buttonType == 16384) {
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1149"));
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG2083"));
			} else if (buttonType == 512) {
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1135"));
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("AHNG2095"));
			}
		} else {
			// The download state is read once, so every choice below for this event uses the same
			// value.
			boolean downloaded = DownloadManager.getInstance().isDownloaded();
			if (buttonType == 8) {
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1142"));
				StatCollector.getInstance().report(!downloaded ? DownloadManager.getInstance().getStatKey("AHNG2072") : DownloadManager.getInstance().getStatKey("AHNG2074"));
			} else if (buttonType == 4096) {
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1163"));
				StatCollector.getInstance().report(!downloaded ? DownloadManager.getInstance().getStatKey("AHNG2060") : DownloadManager.getInstance().getStatKey("AHNG2062"));
			} else if (buttonType == 8192) {
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1170"));
				StatCollector.getInstance().report(!downloaded ? DownloadManager.getInstance().getStatKey("AHNG2088") : DownloadManager.getInstance().getStatKey("AHNG2090"));
			} else if (buttonType == 2048) {
				LogUtil.log("MINIQBfile", "showEvent:into edit");
				if ("xlsx".equalsIgnoreCase(getExtType())) {
					StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1128"));
					StatCollector.getInstance().report(!downloaded ? DownloadManager.getInstance().getStatKey("AHNG2066") : DownloadManager.getInstance().getStatKey("AHNG2068"));
				} else if ("xls".equalsIgnoreCase(getExtType())) {
					StatCollector.getInstance().report("BZDC101");
					StatCollector.getInstance().report(!downloaded ? "BZDC103" : "BZDC105");
				} else if ("pptx".equalsIgnoreCase(getExtType())) {
					StatCollector.getInstance().report("AHNG893");
				} else if ("docx".equalsIgnoreCase(getExtType())) {
					StatCollector.getInstance().report("AHNG886");
				} else if ("doc".equalsIgnoreCase(getExtType())) {
					StatCollector.getInstance().report("BZDC201");
					StatCollector.getInstance().report(!downloaded ? "BZDC203" : "BZDC205");
				}
			} else if (buttonType == 16384) {
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1149"));
				StatCollector.getInstance().report(!downloaded ? DownloadManager.getInstance().getStatKey("AHNG2082") : DownloadManager.getInstance().getStatKey("AHNG2084"));
			} else if (buttonType == 512) {
				StatCollector.getInstance().report(DownloadManager.getInstance().getStatKey("BMSY1135"));
				StatCollector.getInstance().report(!downloaded ? DownloadManager.getInstance().getStatKey("AHNG2094") : DownloadManager.getInstance().getStatKey("AHNG2096"));
			}
		}
	}

	/**
	 * cmd 1 is a click and cmd 2 is a show event of the button of type buttonType. Any other cmd
	 * is only logged.
	 */
	@Override
	public void onProgressChanged(int cmd, int buttonType) {
		LogUtil.log("MINIQBfile", "dispathEvent type=" + cmd);
		if (cmd == 1) {
			handleButtonClick(buttonType);
		} else if(2 == cmd){
			reportShowEvent(buttonType);
		}
	}

	/**
	 * Appends each panel as a child in list order. The panels must not already be attached,
	 * because ViewGroup.addView throws IllegalStateException for a child that already has a
	 * parent; rebuildButtons and setBtnList both remove all views first.
	 */
	public void addButtonViews() {
		if (buttons == null || buttons.size() == 0)
			return;
		for (int i = 0; i < buttons.size(); i++) {
			addView(buttons.get(i));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(lineColor);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);

		canvas.drawLine(0, 0, getWidth(), 0, paint);

	}

	/**
	 * Applies the same enable state to every panel.
	 */
	public void setBtnEnable(boolean enable) {
		if (buttons == null || buttons.size() == 0)
			return;
		for (ReaderPanel button : buttons) {
			button.setEnable(enable);
		}
	}

	/**
	 * Passes the type and state to every panel instead of looking up one panel by type.
	 */
	public void setButtonState(int buttonType, boolean enable) {
		if (buttons == null || buttons.size() == 0)
			return;
		for (ReaderPanel button : buttons) {
			button.updateState(buttonType, enable);
		}
	}

	/**
	 * Calls resetState on every panel; an empty bar returns at once.
	 */
	public void resetButtons() {
		if (buttons == null || buttons.size() == 0)
			return;
		for (ReaderPanel button : buttons) {
			button.resetState();
		}
	}

	/**
	 * Does nothing when there are no buttons, or when the bar is already in the requested state:
	 * hiding needs it VISIBLE, and showing needs it not VISIBLE. The slide runs for 200 ms along y
	 * only; with barHeight 120, showing moves from 120 to 0 and hiding moves from 0 to 120.
	 */
	public void setVisibleAnimated(final boolean isVisible, boolean isAnimated) {
		if (buttons == null || buttons.size() == 0)
			return;

		if (!isVisible && getVisibility() != View.VISIBLE)
			return;
		if (isVisible && getVisibility() == View.VISIBLE)
			return;

		if (isAnimated) {
			float startOffsetY, endOffsetY;

			if (isVisible) {
				startOffsetY = barHeight;
				endOffsetY = 0;
				// Made visible before the animation starts so that the slide up is drawn; when
				// hiding, the bar stays visible until onAnimationEnd.
				setVisibility(View.VISIBLE);
			} else {
				startOffsetY = 0;
				endOffsetY = barHeight;
			}

			slideAnimation = new TranslateAnimation(0, 0, startOffsetY,
					endOffsetY);
			slideAnimation.setDuration(200);
			slideAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The final visibility is set only here, when the animated case ends.
					if (isVisible)
						setVisibility(View.VISIBLE);
					else
						setVisibility(View.INVISIBLE);

					slideAnimation = null;
				}

			});
			startAnimation(slideAnimation);

		} else {
			if (isVisible)
				setVisibility(View.VISIBLE);
			else
				setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Restores the white background through initView and recycles each panel before the superclass
	 * recycles the bar itself.
	 */
	@Override
	public void onRecycle() {
		initView();
		for (ReaderPanel button : buttons) {
			button.onRecycle();
		}
		super.onRecycle();
	}

	/**
	 * Drops the listener, panels, flags and context but leaves child views attached. Afterwards
	 * clicks are ignored until setListener is called again.
	 */
	public void release() {
		listener = null;
		buttons.clear();
		toolBarFlags = 0;
		context = null;
	}

	/**
	 * Empties the list and the flags but keeps the context and listener. Attached views stay until
	 * the next rebuild, which then adds nothing while the flags are 0.
	 */
	public void clearButtons() {
		buttons.clear();
		toolBarFlags = 0;
	}

}
