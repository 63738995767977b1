/*
 * Draws an image view mirrored left to right by flipping the canvas about the view's centre, then
 * letting the base class draw as usual.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;

/**
 * An image button that draws its image mirrored left to right, so a "next" image serves as a
 * "previous" or "back" button.
 */
public class ReaderNextButton extends QBImageView {
	public ReaderNextButton(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saveCount = canvas.save();
		// A scale of -1 about the centre maps x to width - x, so the mirrored image stays inside
		// the view's bounds.
		canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
