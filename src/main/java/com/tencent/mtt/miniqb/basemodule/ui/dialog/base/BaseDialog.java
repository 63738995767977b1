/*
 * Gives the plug-in's dialogs one shared Dialog base, which only passes the context on to the
 * platform Dialog.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the plug-in's dialogs: a Dialog on the given context with the context's dialog theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
