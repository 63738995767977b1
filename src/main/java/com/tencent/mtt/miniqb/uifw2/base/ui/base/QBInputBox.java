/*
 * Builds a frame holding one edit text that fills it, and wraps that field's settings in setters;
 * getEditTextView gives direct access. Text changes go out through a TextWatcher to the one
 * InputTextWatcher, and the hint is rebuilt as a sized span whenever its text or size changes. The
 * background names are only stored by setInputBackgroundIds and take effect when initStyle runs,
 * so call initStyle after naming them.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.base;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;

/**
 * A one-line input box: an EditTextViewBaseNew on a themed background, with a hint (the
 * background text) shown while it is empty. Each change of the text goes to the InputTextWatcher.
 */
public class QBInputBox extends QBFrameLayout {
    protected EditTextViewBaseNew editText;
    protected InputTextWatcher textWatcher;
    protected String hintText = "";
    /** Hint text size in pixels; 0 keeps the input's own size. */
    protected int bgTextFontSize = 0;
    /**
     * Names looked up when initStyle runs; null until setInputBackgroundIds is called.
     */
    protected String boxBackground;
    protected String inputBackground;
    /**
     * Off by default, so Back leaves the focus where it is unless setIsKeyUpLoseFocus(true) is
     * called.
     */
    protected boolean keyUpLoseFocus = false;

    public QBInputBox(Context context) {
        super(context);
        editText = new EditTextViewBaseNew(context);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // MATCH_PARENT on both sides makes the field cover the whole box.
        addView(editText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is read at call time, so one set later still hears later edits, and
                // a null watcher silences them.
                if (textWatcher != null)
                    textWatcher.onInputTextChanged(QBInputBox.this, s.toString());
            }
        });
        // Back released while the box has focus gives the focus up, when asked to.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Back counts, so one press clears the focus once rather than
                // on both down and up.
                if (keyUpLoseFocus && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    editText.clearFocus();
                // Returning false leaves the key to its normal handling, so Back still goes on
                // after the focus is cleared.
                return false;
            }
        });
    }

    public EditTextViewBaseNew getEditTextView() {
        return editText;
    }

    public void setTextChangedListener(InputTextWatcher watcher) {
        textWatcher = watcher;
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setEditTextColor(int color) {
        editText.setTextColor(color);
    }

    /** Input text size in pixels. */
    public void setTextFontSize(int px) {
        // COMPLEX_UNIT_PX takes px as raw pixels, with no scaling for density or font scale.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** Hint text size in pixels. */
    public void setBgTextFontSize(int px) {
        bgTextFontSize = px;
        // The hint is rebuilt at once so the new size shows without a separate call.
        applyHint();
    }

    public void setHintText(String text) {
        // null becomes empty so applyHint can always build its SpannableString.
        hintText = text == null ? "" : text;
        applyHint();
    }

    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    /** Names of the box's background and of the input field's own background. */
    public void setInputBackgroundIds(String boxBackground, String inputBackground) {
        this.boxBackground = boxBackground;
        this.inputBackground = inputBackground;
    }

    /** Applies the backgrounds named so far and makes the input one line whose action is Done. */
    public void initStyle() {
        // Applies the stored names; names given after this call take effect only when initStyle
        // runs again.
        setBackgroundIds(boxBackground, null);
        editText.setBackgroundDrawable(ThemeConstants.drawable(inputBackground));
        // One line with IME_ACTION_DONE makes the keyboard's Enter act as Done instead of adding a
        // line break.
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void setIsKeyUpLoseFocus(boolean loseFocus) {
        keyUpLoseFocus = loseFocus;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner field is disabled too, since it, not the frame, takes the typing.
        editText.setEnabled(enabled);
    }

    public void focusInput() {
        editText.requestFocus();
    }

    public void selectInput() {
        editText.selectAll();
    }

    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input method service the request is skipped; the field normally needs focus,
        // as focusInput gives it, for the keyboard to appear.
        if (imm != null)
            imm.showSoftInput(editText, 0);
    }

    private void applyHint() {
        SpannableString hint = new SpannableString(hintText);
        // A size of 0 or less adds no span, so the hint keeps the input's size; e.g. 24 makes the
        // hint 24 px whatever the text size, over the whole hint from 0 to its length.
        if (bgTextFontSize > 0)
            hint.setSpan(new AbsoluteSizeSpan(bgTextFontSize), 0, hint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        editText.setHint(hint);
    }
}
