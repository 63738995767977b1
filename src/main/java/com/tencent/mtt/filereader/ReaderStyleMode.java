/*
 * Holds the reader's style ordinal and bar background colour in static fields shared by the whole
 * process. setStyle must run before the bars read them, or the bars see the default style and
 * white.
 */
package com.tencent.mtt.filereader;

import android.graphics.Color;

/**
 * The reader's look, picked from the launch extras before the bars are built. The bars read
 * currentStyle (an ordinal of MINIQB_FILEREADER_STYLE) and backgroundColor.
 */
public class ReaderStyleMode {
	public enum MINIQB_FILEREADER_STYLE {
		MINIQB_FILEREADER_DEFAULT_STYLE,
		MINIQB_FILEREADER_WECHAT_STYLE
	}

	public static int currentStyle = MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_DEFAULT_STYLE.ordinal();
	public static int backgroundColor = Color.WHITE;

	/**
	 * The WeChat style has a dark bar; any other value is the default style.
	 */
	public static void setStyle(int style) {
		boolean wechat = style == MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE.ordinal();
		// An unknown value such as 5 falls back to ordinal 0, so setStyle only ever stores one of
		// the two ordinals.
		currentStyle = wechat ? style : MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_DEFAULT_STYLE.ordinal();
		backgroundColor = wechat ? 0xff393a3f : Color.WHITE;
	}
}
