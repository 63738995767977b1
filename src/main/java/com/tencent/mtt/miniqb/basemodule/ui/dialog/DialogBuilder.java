/*
 * Records button texts and styles in parallel lists, then create builds a CommonDialog with no
 * title from the first two of each.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;

import java.util.ArrayList;

/**
 * Collects a dialog's buttons, then creates the CommonDialog. The first button added
 * gets id 100, the second id 101; each button's style is that of QBDialogBase.setButtonStyle.
 */
public class DialogBuilder {
    private final ArrayList<String> buttonTexts = new ArrayList<String>();
    private final ArrayList<Integer> buttonStyles = new ArrayList<Integer>();

    public DialogBuilder addButton(String text, int style) {
        buttonTexts.add(text);
        buttonStyles.add(style);
        return this;
    }

    public CommonDialog create(Context context) {
        // Buttons after the second are ignored; with no buttons both texts are null, so both
        // buttons stay hidden.
        CommonDialog dialog = new CommonDialog(context, null,
                buttonTexts.size() > 0 ? buttonTexts.get(0) : null,
                buttonTexts.size() > 1 ? buttonTexts.get(1) : null);
        // A missing style is 0, which setButtonStyle treats as "keep", so the styles initDialog
        // already set stay in place.
        dialog.setButtonStyle(buttonStyles.size() > 0 ? buttonStyles.get(0) : 0,
                buttonStyles.size() > 1 ? buttonStyles.get(1) : 0);
        return dialog;
    }
}
