/*
 * Base panel holding a mode, a listener and empty hooks that subclasses may override. create
 * builds the ReaderMenuItem variant, wires the listener, calls reportBarInit and returns it.
 */
package com.tencent.mtt.filereader;

import android.content.Context;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

public class ReaderPanel extends QBLinearLayout
{

	protected PanelListener listener = null;
	protected Context context = null;
	/**
	 * Holds -1 until the constructor stores panelMode.
	 */
	protected int mode = -1;
	
	
	public ReaderPanel(Context context, int panelMode ) {
		super(context);
		this.context = context;
		mode = panelMode;
	}
	
	public void setListener(PanelListener listener) {
		this.listener = listener;
	}
	
	
	public static interface PanelListener
	{
		public void onProgressChanged(int cmd, int buttonType);
	}
	
	public void setEnable(boolean enable) {
		
	}

	public void updateState(int buttonType, boolean enable) {
		
	}
	
	public void resetState() {
		
	}

	public void resetState2() {
	}
	
	public static ReaderPanel create(Context context, int panelMode, PanelListener listener, boolean bShowPaging) {
		// It is returned as a ReaderPanel, so ReaderMenuItem is a subtype of this class.
		ReaderMenuItem panel = new ReaderMenuItem(context, panelMode, bShowPaging);
		panel.setListener(listener);
		panel.reportBarInit();
		return panel;
	}

}
