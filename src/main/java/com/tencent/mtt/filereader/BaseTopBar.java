/*
 * A slim top bar for the file reader: buildLayout fills it with a centered single-line title, a
 * left exit icon and a thin split line. The bar can be hidden or shown by a 200 ms slide or
 * shifted upward through setVisibleHeight. visibleHeight is the state both paths share:
 * animateVisibility sets it to 0 or baseHeight, and setVisibleHeight stores a clamped value and
 * cancels any slide still running. buildLayout must run before setTitle or
 * setLeftBtnClickListener, because the title and icon views are created there.
 */
package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.mtt.miniqb.util.DpUtils;
import com.tencent.mtt.miniqb.util.ThemeUtils;

class BaseTopBar extends LinearLayout {

	private TextView titleView;
	private ImageView exitIcon;

	/**
	 * Starts as white, but the constructor always replaces it with
	 * ReaderStyleMode.backgroundColor; buildLayout paints the bar with it.
	 */
	protected int bgColor = Color.WHITE;
	/**
	 * Full bar height given to the constructor; visibleHeight is measured against it, and 0 places
	 * the bar a full baseHeight above its slot.
	 */
	protected int baseHeight;
	protected int visibleHeight;
	/**
	 * Read once at construction and used as extra slide distance in animateVisibility.
	 */
	private int screenSize = DeviceUtils.getScreenSize();
	/**
	 * The running slide, or null when none; the end listener clears it and setVisibleHeight
	 * cancels it.
	 */
	protected TranslateAnimation slideAnimation = null;

	public BaseTopBar(Context context, int height) {
		super(context);
		baseHeight = height;
		visibleHeight = baseHeight;
		bgColor = ReaderStyleMode.backgroundColor;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	@SuppressLint("NewApi")
	public void buildLayout(int height) {
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));
		this.setBackgroundColor(bgColor);
		// View.setAlpha exists only from API 11, so older devices keep an opaque bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setAlpha(0.94f);
		}

		setOrientation(LinearLayout.VERTICAL);

		FrameLayout titleLayout = new FrameLayout(getContext());
		// The title frame gets the height minus the 0.33dp split line added below, so the two
		// together fill the given height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height - DpUtils.dpToPx(0.33f));
		params.gravity = Gravity.CENTER;
		this.addView(titleLayout, params);

		titleView = new TextView(getContext());
		// The third argument is the gravity, and 1 is Gravity.CENTER_HORIZONTAL, so the fixed
		// 130dp title is centered across the frame.
		FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(DpUtils.dpToPx(130f),
				LayoutParams.MATCH_PARENT, 1);
		titleView.setLayoutParams(titleLayoutParams);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtils.dpToPx(20f));
		titleView.setTextColor(0xff242424);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleLayout.addView(titleView);

		exitIcon = new ImageView(getContext());
		exitIcon.setScaleType(ImageView.ScaleType.CENTER);
		exitIcon.setImageDrawable(ThemeUtils.createImageStateDrawable(
				"x5_midpage_filereader_exit_normal",
				"x5_midpage_filereader_exit_press",
				"x5_midpage_filereader_exit_press"));
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(DpUtils.dpToPx(48f),
				LayoutParams.MATCH_PARENT);
		iconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		exitIcon.setLayoutParams(iconParams);
		// Added after the title, so wherever the two overlap the icon is drawn on top of it.
		titleLayout.addView(exitIcon);

		LinearLayout splitLine = new LinearLayout(getContext());
		LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DpUtils.dpToPx(0.33f));
		splitLine.setBackgroundColor(0xffcccccc);
		this.addView(splitLine, splitParams);

	}

	public void setLeftBtnClickListener(OnClickListener listener) {
		exitIcon.setOnClickListener(listener);
	}

	public void setRightBtnClickListener(boolean enable, OnClickListener listener) {

	}

	/**
	 * At the end, hide=true leaves the bar INVISIBLE and hide=false leaves it VISIBLE. The early
	 * return skips a call whose end state already holds.
	 */
	public void animateVisibility(final boolean hide, boolean animated) {
		if (!hide && getVisibility() == View.VISIBLE
				|| hide && getVisibility() == View.INVISIBLE) {
			return;
		}

		// Set at once, before any slide ends, so getVisibleHeight already reports the target value
		// during the animation.
		visibleHeight = hide ? 0 : baseHeight;
		if (animated) {
			float fromYDelta, toYDelta;
			if (hide) {
				fromYDelta = 0;
				// Hide: visibleHeight is 0, so the bar slides to -(screenSize + baseHeight). For
				// example, with screenSize 1920 and baseHeight 120 it slides to -2040. Show: the
				// bar starts at -screenSize and slides to 0.
				toYDelta = -screenSize + (visibleHeight - baseHeight);

			} else {
				fromYDelta = -screenSize + (visibleHeight - baseHeight);
				toYDelta = 0;
			}

			slideAnimation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
			slideAnimation.setDuration(200);
			slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only when the slide ends, and slideAnimation is cleared
                    // so setVisibleHeight has nothing left to cancel.
                    if (!hide) {
                        setVisibility(View.VISIBLE);
                    } else {
                        setVisibility(View.INVISIBLE);
                    }
                    slideAnimation = null;
                }
            });
            startAnimation(slideAnimation);
		} else {
			if (!hide) {
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.INVISIBLE);
			}
		}
	}

	public void reset() {

	}

	public int getRealHeight() {
		return getHeight();
	}

	public int getRealWidth(){
		return getWidth();
	}
	public int getVisibleHeight() {
		return visibleHeight;
	}

	public void setVisibleHeight(int visibleHeight) {
		LogUtil.log("topbar_dev", "changeVisiableHeight: " + visibleHeight);
		// Negative values are raised to 0, the fully hidden position.
		if(visibleHeight < 0)
		{
			visibleHeight = 0;
		}
		this.visibleHeight = visibleHeight;
		// Shifting by visibleHeight - baseHeight leaves only visibleHeight pixels in view; with
		// baseHeight 120 and visibleHeight 40 the bar sits at -80.
		setTranslationY(visibleHeight - baseHeight);
		// Stops a slide started by animateVisibility so it no longer moves the bar after this
		// direct offset.
		if (slideAnimation != null) {
			slideAnimation.cancel();
		}
	}
}
