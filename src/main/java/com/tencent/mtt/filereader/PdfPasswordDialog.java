/*
 * A dialog that asks for a PDF password using one input box with OK and Cancel buttons. The
 * constructor builds the layout and disables OK, and each text change stores the text in inputText
 * and enables OK only while it is non-empty. OK and the keyboard's Done action both go through
 * onConfirmClicked, and Cancel and the Back key both notify onCancel; every one of these paths
 * dismisses the dialog. The listener callbacks take no arguments, so a caller reads the password
 * through getInputText. show schedules focusing the input and raising the keyboard after 500 ms,
 * and dismiss cancels that if it has not yet run.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBDialogBase;
import com.tencent.mtt.miniqb.util.DpUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.base.InputTextWatcher;
import com.tencent.mtt.miniqb.uifw2.base.ui.base.QBInputBox;
import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

public class PdfPasswordDialog
        extends QBDialogBase
        implements DialogInterface.OnKeyListener, InputTextWatcher,
        EditTextViewBaseNew.EditorActionListener
{
        /**
         * May be null; each place that calls it checks first.
         */
        private PdfPasswordListener listener = null;// external listener
        protected final int minHeight = DpUtils.dpToPx(48.0f);
        public QBInputBox passwordInput = null;// 输入框控件
        /**
         * Holds the last text the input box reported. It starts empty and is what getInputText
         * returns.
         */
        String inputText = "";
        private Object extraData = null;
        QBLinearLayout contentLayout = null;
        QBFrameLayout frameLayout = null;

        public interface PdfPasswordListener
        {
                public void onCancel();

                public void onConfirm();
        }

        /**
         * A no-argument Handler attaches to the looper of the thread that constructs the dialog,
         * and the delayed keyboard task runs there.
         */
        Handler handler = new Handler();
        /**
         * Focuses the box, selects any existing text and raises the soft keyboard. It runs once
         * per show, after the delay set in show.
         */
        Runnable refreshRunnable = new Runnable()
        {

                @Override
                public void run()
                {
                        passwordInput.focusInput();
                        passwordInput.selectInput();
                        passwordInput.showInputMethod();
                }

        };

        /**
         * Order matters here. The super constructor must create the buttons before
         * setConfirmEnabled can reach the positive button, and OK starts disabled because the box
         * starts empty. setDismissOnClick(false) is paired with click handlers below that call
         * dismiss themselves, after notifying the listener.
         */
        public PdfPasswordDialog(Context context, PdfPasswordListener listener)
        {
                super(context, ResourceManager.getString("reader_pdf_encrpyted_title_txt"),
                        ResourceManager.getString("ok"),
                        ResourceManager.getString("cancel"));
                this.listener = listener;
                setButtonStyle(STYLE_HIGHLIGHT, STYLE_NORMAL);
                setTitleTextSize(DpUtils
                        .dpToPx(16));
                setTitleTextColor(ResourceManager
                        .getColor("theme_dialog_title_text"));
                initLayout();
                initContent();
                setConfirmEnabled(false);
                setDismissOnClick(false);
        }

        /**
         * The position ratio is set before super.initDialog builds the window, and all other
         * arguments pass through unchanged.
         */
        @Override
        protected void initDialog(String titleText, String text, int textAlignment, String text1Text,
                int text1Color, String text2Text, int text2Color, QBDialogBase.ButtonCallback callback, boolean hasCheckbox,
                byte orientation, int buttonBackground)
        {
                setPositionRatio(0.5f);
                super.initDialog(titleText, text, textAlignment, text1Text, text1Color,
                        text2Text, text2Color, callback, hasCheckbox, orientation, buttonBackground);
        }

        /**
         * Enabling also reapplies button style (STYLE_HIGHLIGHT, STYLE_NORMAL), the same as in the
         * constructor. Disabling only turns off the positive button.
         */
        void setConfirmEnabled(boolean enabled)
        {
                if (enabled)
                {
                        getPositiveButton().setEnabled(true);
                        setButtonStyle(STYLE_HIGHLIGHT, STYLE_NORMAL);
                }
                else
                        getPositiveButton().setEnabled(false);
        }

        /**
         * The 68 dp content height matches the height of the frame that initContent adds. The
         * bottom padding applies only when contentContainer has already been created.
         */
        private void initLayout()
        {

                setContentHeight(DpUtils
                        .dpToPx(68));
                if (contentContainer != null)
                {
                        contentContainer.setPadding(0, 0, 0, DpUtils
                                .dpToPx(13));
                }
        }

        private void initContent()
        {

                int height = DpUtils
                        .dpToPx(68);

                // This local variable shadows the field of the same name, so the field stays null.
                QBFrameLayout frameLayout = new QBFrameLayout(getContext());
                passwordInput = createInputView();
                passwordInput.setPadding(0, 0, 0, 0);
                frameLayout.addView(passwordInput);

                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height));

                setCustomContent(frameLayout);

                // The Back key is handled in onKey, which notifies the listener before dismissing
                // rather than just closing the dialog.
                setCancelable(true);
                setOnKeyListener(this);
                setButtonClickListener(new View.OnClickListener()
                {

                        @Override
                        public void onClick(View view)
                        {
                                // Both button ids arrive through this single listener, and any
                                // other id is ignored.
                                LogUtil.log("MINIQBfile", "MttInputTextDialog:id="
                                        + view.getId());
                                // 100: confirm button, 101: cancel button
                                switch (view.getId())
                                {

                                        case ID_CONFIRM:
                                                onConfirmClicked();
                                                break;

                                        case ID_CANCEL:
                                                onCancelClicked();
                                                break;
                                }
                        }

                });

                // The button height is set last, after the custom content is in place.
                setButtonHeight(DpUtils
                        .dpToPx(34));

        }

        /**
         * Only the first ACTION_DOWN of Back, with repeat count 0, is acted on, so holding the key
         * does not call onCancel again. Returning true consumes the event, so the dialog's own
         * Back handling does not also run.
         */
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0)
                        {
                                if (listener != null)
                                {
                                        listener.onCancel();
                                }
                                dismiss();
                                handled = true;
                        }
                }

                return handled;
        }

        /**
         * 创建输入控件
         */
        protected QBInputBox createInputView()
        {
                QBInputBox passwordInputEditText = new QBInputBox(
                        getContext());
                passwordInputEditText
                        .setEditTextColor(ResourceManager
                                .getColor("theme_common_color_item_text"));

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DpUtils
                                .dpToPx(33));
                passwordInputEditText.setBgTextFontSize(
                        DpUtils
                                .dpToPx(15));
                lp.setMargins(DpUtils
                        .dpToPx(22), 0, DpUtils
                        .dpToPx(22), 0);
                lp.gravity = Gravity.TOP;
                passwordInputEditText.setLayoutParams(lp);

                passwordInputEditText.setEnabled(true);
                passwordInputEditText.setTextFontSize(DpUtils
                        .dpToPx(16f));
                passwordInputEditText.setHintTextColor(ResourceManager
                        .getColor("miniqb_dialog_hint_text_color"));
                passwordInputEditText.setInputBackgroundIds(
                        "theme_adrbar_inputbox_bkg_normal",
                        "theme_common_color_transparent");
                passwordInputEditText.initStyle();
                passwordInputEditText
                        .setIsKeyUpLoseFocus(true);
                // The text is cleared before the change listener is attached two lines below, so
                // this initial empty value does not go through onInputTextChanged.
                passwordInputEditText.setText("");
                passwordInputEditText
                        .setHintText(ResourceManager
                                .getString("reader_encrpyted_hint_txt"));
                passwordInputEditText.setTextChangedListener(this);
                passwordInputEditText.getEditTextView().setEditorActionListener(this);

                return passwordInputEditText;

        }

        /**
         * Callers read this from inside onConfirm; the dialog is still showing at that point
         * because dismiss comes after the callback.
         */
        public String getInputText()
        {
                return inputText;
        }

        /**
         * For example, typing "a" enables OK, and deleting back to "" disables it again; a null
         * text is also treated as empty by TextUtils.isEmpty.
         */
        @Override
        public void onInputTextChanged(QBInputBox editText, String inputText)
        {
                this.inputText = inputText;
                if (TextUtils.isEmpty(inputText))
                        setConfirmEnabled(false);
                else
                        setConfirmEnabled(true);
        }

        /**
         * The listener is called first, then the soft keyboard is hidden using the focused view's
         * window token, and only then is the dialog dismissed. This path does not check whether OK
         * is enabled, so the Done action reaches it with whatever inputText holds.
         */
        void onConfirmClicked()
        {
                if (listener != null)
                {
                        listener.onConfirm();
                }
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // When no view has focus, there is no window token to use, so hiding the keyboard
                // is skipped.
                if (imm != null && getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                dismiss();
        }

        /**
         * Follows the same sequence as onConfirmClicked, except that it notifies onCancel.
         */
        void onCancelClicked()
        {
                if (listener != null)
                {
                        listener.onCancel();
                }
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                dismiss();
        }

        @Override
        public void show()
        {
                super.show();
                // The keyboard task runs 500 ms after the dialog is shown.
                handler.postDelayed(refreshRunnable, 500);
        }

        @Override
        public void dismiss()
        {
                // A dialog closed within the half second never raises the keyboard.
                handler.removeCallbacks(refreshRunnable);
                super.dismiss();
        }

        /**
         * Only IME_ACTION_DONE confirms and returns true. Other actions return false and are left
         * to the edit text's default handling.
         */
        @Override
        public boolean onEditorAction(final EditTextViewBaseNew textView, int actionId,
                KeyEvent event)
        {
                boolean isDone = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                        onConfirmClicked();
                        isDone = true;
                }
                return isDone;
        }

}
