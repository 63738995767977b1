/*
 * Called with the box and its whole text after each edit, including edits made through setText.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.base;

/**
 * Hears each change of a QBInputBox's text.
 */
public interface InputTextWatcher {
    void onInputTextChanged(QBInputBox inputBox, String inputText);
}
