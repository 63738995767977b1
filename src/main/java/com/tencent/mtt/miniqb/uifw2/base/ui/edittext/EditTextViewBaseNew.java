/*
 * Adapts the platform's TextView.OnEditorActionListener to a listener that is handed this
 * EditTextViewBaseNew, so listeners need no cast.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.edittext;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText whose keyboard actions (Done, Go, ...) go to an EditorActionListener.
 */
public class EditTextViewBaseNew extends EditText {

    public interface EditorActionListener {
        boolean onEditorAction(EditTextViewBaseNew textView, int actionId, KeyEvent event);
    }

    public EditTextViewBaseNew(Context context) {
        super(context);
    }

    public void setEditorActionListener(final EditorActionListener listener) {
        // A null listener clears the platform listener rather than wrapping null; each call
        // replaces the previous listener.
        setOnEditorActionListener(listener == null ? null : new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener's return value is passed back, so true tells the platform the
                // action was handled.
                return listener.onEditorAction(EditTextViewBaseNew.this, actionId, event);
            }
        });
    }
}
