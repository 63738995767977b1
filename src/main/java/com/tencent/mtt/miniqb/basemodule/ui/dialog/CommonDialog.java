/*
 * Passes the title and button texts straight to QBDialogBase and exposes two of its methods under
 * other names. A null button text leaves that button hidden.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * A message dialog built by DialogBuilder: its first button has id 100, its second id 101.
 */
public class CommonDialog extends QBDialogBase {

    public CommonDialog(Context context, String title, String firstButtonText, String secondButtonText) {
        super(context, title, firstButtonText, secondButtonText);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        setButtonClickListener(listener);
    }

    /** Shows message in the content area, centred when center is true. */
    public void setMessage(String message, boolean center) {
        // Left-aligned text is still centred vertically in the content area.
        showMessage(message, center ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }
}
