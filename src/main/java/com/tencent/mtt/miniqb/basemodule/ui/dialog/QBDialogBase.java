/*
 * Builds its whole view tree in code in initDialog, which the constructor calls: a rounded
 * background holding the title, a content frame, a one-pixel divider and the button row. Colours
 * come from named resources through uiColor, which falls back to fixed colours when a name is not
 * found. A tap on either button goes through onButtonClicked, which calls the click listener, then
 * the id callback, then dismisses. show measures the tree to work out the window's width and
 * vertical offset before the window appears.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;
import com.tencent.mtt.miniqb.util.ThemeUtils;

/**
 * A dialog with a title, a content area (a message or a custom view) and a row of two buttons:
 * confirm (id 100) and cancel (id 101). A button tap goes to the listener given to
 * setButtonClickListener and then dismisses the dialog, unless setDismissOnClick(false).
 */
public class QBDialogBase extends BaseDialog {
    /**
     * These are the button views' ids; the click listener and ButtonCallback tell the two buttons
     * apart by them.
     */
    public static final int ID_CONFIRM = 100;
    public static final int ID_CANCEL = 101;
    /** Button styles for setButtonStyle: the highlighted (blue) one and the plain one. */
    public static final int STYLE_HIGHLIGHT = 1;
    public static final int STYLE_NORMAL = 3;

    /** Hears which button (100 or 101) was tapped. */
    public interface ButtonCallback {
        void onButtonClick(int buttonId);
    }

    protected LinearLayout rootLayout;
    protected TextView titleView;
    protected TextView messageView;
    protected FrameLayout contentContainer;
    protected LinearLayout buttonLayout;
    protected TextView positiveButton;
    protected TextView negativeButton;

    /**
     * Both can be set at once; a tap reaches the listener before the callback.
     */
    protected View.OnClickListener buttonClickListener;
    protected ButtonCallback buttonCallback;
    protected boolean dismissOnClick = true;
    /** Where the dialog sits between the top (0) and the bottom (1) of the screen. */
    protected float positionRatio = 0.5f;

    public QBDialogBase(Context context, String title, String confirmText, String cancelText) {
        super(context);
        // This must come before setContentView, which runs at the end of initDialog; requesting a
        // window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets the rounded corners of rootLayout's own background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The constructor always passes no message, no callback, a row laid out across and no
        // button background; a message is added later through showMessage.
        initDialog(title, null, Gravity.CENTER, confirmText, 0, cancelText, 0, null, false, (byte) 0, 0);
    }

    /**
     * Builds the dialog: title, message (with its gravity), confirm button text and colour, cancel
     * button text and colour (colour 0: the style's colour), the button callback, the button row's
     * orientation (0 across, 1 stacked) and the buttons' background colour (0: none). A button
     * whose text is null is left out. This dialog has no check box, so hasCheckbox is not used.
     */
    protected void initDialog(String titleText, String message, int messageGravity, String confirmText,
            int confirmColor, String cancelText, int cancelColor, ButtonCallback callback, boolean hasCheckbox,
            byte orientation, int buttonBackground) {
        Context context = getContext();
        buttonCallback = callback;

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(uiColor("uifw_dialog_bg", Color.WHITE));
        background.setCornerRadius(dp(4));
        rootLayout.setBackgroundDrawable(background);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(18));
        titleView.setTextColor(uiColor("uifw_dialog_title_text", Color.BLACK));
        titleView.setPadding(dp(20), dp(20), dp(20), dp(8));
        titleView.setText(titleText);
        // A null or empty title hides the view, and its padding goes with it.
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        rootLayout.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentContainer = new FrameLayout(context);
        contentContainer.setPadding(dp(20), dp(12), dp(20), dp(20));
        rootLayout.addView(contentContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The message view is made only when needed, so an empty message leaves the content frame
        // holding just its padding.
        if (!TextUtils.isEmpty(message))
            showMessage(message, messageGravity);

        View line = new View(context);
        line.setBackgroundColor(uiColor("uifw_dialog_line", Color.LTGRAY));
        rootLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        // Cancel is added first, so it sits left of or above confirm. createButton reads
        // buttonLayout's orientation, so the row must exist and have its orientation set before
        // this line.
        negativeButton = createButton(ID_CANCEL, cancelText, cancelColor, buttonBackground);
        positiveButton = createButton(ID_CONFIRM, confirmText, confirmColor, buttonBackground);
        // A colour of 0 gives that button its style colour here; a nonzero colour passes style 0,
        // so the colour set in createButton stays.
        setButtonStyle(confirmColor == 0 ? STYLE_HIGHLIGHT : 0, cancelColor == 0 ? STYLE_NORMAL : 0);

        setContentView(rootLayout);
    }

    /** Shows text, placed by gravity, in the content area. */
    protected void showMessage(String text, int gravity) {
        // The view is made on first use only. setCustomContent nulls this field, so a later
        // message makes a new view instead of updating the one that was removed.
        if (messageView == null) {
            messageView = new TextView(getContext());
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(15));
            messageView.setTextColor(uiColor("uifw_dialog_message_text", Color.DKGRAY));
            contentContainer.addView(messageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        messageView.setGravity(gravity);
        messageView.setText(text);
    }

    /**
     * Sets a text colour only when color is nonzero, otherwise applyStyle supplies one. The
     * background is built from the given colour, or transparent, and a pressed colour from
     * resources.
     */
    private TextView createButton(int id, String text, int color, int backgroundColor) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(16));
        button.setText(text);
        if (color != 0)
            button.setTextColor(color);
        button.setBackgroundDrawable(ThemeUtils.createColorStateDrawable(
                backgroundColor != 0 ? backgroundColor : Color.TRANSPARENT,
                uiColor("uifw_dialog_button_pressed", Color.LTGRAY),
                backgroundColor != 0 ? backgroundColor : Color.TRANSPARENT));
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(v);
            }
        });
        // A null text hides the button but still creates it, so the field is non-null even for a
        // hidden button.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // Size 0 with weight 1 along the row's axis splits the row equally among the visible
        // buttons; a GONE button takes no share, so a single visible button fills the row.
        boolean across = buttonLayout.getOrientation() == LinearLayout.HORIZONTAL;
        buttonLayout.addView(button, new LinearLayout.LayoutParams(across ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
                across ? ViewGroup.LayoutParams.MATCH_PARENT : 0, 1));
        return button;
    }

    /**
     * The dismiss flag is read after the listener and the callback have both run, so either one
     * can call setDismissOnClick(false) to keep the dialog open on this very tap.
     */
    protected void onButtonClicked(View button) {
        if (buttonClickListener != null)
            buttonClickListener.onClick(button);
        if (buttonCallback != null)
            buttonCallback.onButtonClick(button.getId());
        if (dismissOnClick)
            dismiss();
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    public void setDismissOnClick(boolean dismiss) {
        dismissOnClick = dismiss;
    }

    public TextView getPositiveButton() {
        return positiveButton;
    }

    /**
     * Text colours of the confirm and cancel buttons: style 1 is highlighted, 3 plain; 0 keeps the
     * colour the button has. Either button greys out while disabled.
     */
    public void setButtonStyle(int positiveStyle, int negativeStyle) {
        applyStyle(positiveButton, positiveStyle);
        applyStyle(negativeButton, negativeStyle);
    }

    /**
     * Style 0 or a null button leaves the text colour alone; any nonzero style other than 1 gets
     * the plain colour.
     */
    private void applyStyle(TextView button, int style) {
        if (button == null || style == 0)
            return;
        int color = style == STYLE_HIGHLIGHT ? uiColor("uifw_dialog_button_highlight", Color.BLUE)
                : uiColor("uifw_dialog_button_normal", Color.DKGRAY);
        int disabled = uiColor("uifw_dialog_button_disabled", Color.LTGRAY);
        // A state list takes the first row that matches: {-state_enabled} matches a disabled
        // button, and the empty set matches every other state.
        button.setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{disabled, color}));
    }

    /** Title text size in pixels. */
    public void setTitleTextSize(int px) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setPositionRatio(float ratio) {
        positionRatio = ratio;
    }

    /** Height of the content area in pixels. */
    public void setContentHeight(int px) {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.height = px;
        contentContainer.setLayoutParams(params);
    }

    /** Puts view in the content area, in place of what it held. */
    public void setCustomContent(View view) {
        // Removing all children removes the message view too, which is why the field is cleared.
        contentContainer.removeAllViews();
        messageView = null;
        contentContainer.addView(view);
    }

    /** Height of the button row in pixels. */
    public void setButtonHeight(int px) {
        ViewGroup.LayoutParams params = buttonLayout.getLayoutParams();
        params.height = px;
        buttonLayout.setLayoutParams(params);
    }

    /**
     * Sizes the window to 85% of the screen's shorter side and places it positionRatio of the way
     * down the free height.
     */
    @Override
    public void show() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, a 1080 x 1920 screen gives 918 px whichever way the device is held.
        params.width = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * 0.85f);
        // Measured at that exact width with no height limit, to get the dialog's natural height
        // before it is shown.
        rootLayout.measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Top gravity makes params.y an offset from the top edge.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // For example, a screen 1920 tall, a dialog 600 tall and a ratio of 0.5 give y = 660,
        // which centres it; a dialog taller than the screen gets y = 0.
        params.y = (int) (Math.max(0, metrics.heightPixels - rootLayout.getMeasuredHeight()) * positionRatio);
        window.setAttributes(params);
        // The attributes are set before super.show, so the first layout already uses them.
        super.show();
    }

    private int dp(float dp) {
        return ThemeUtils.dpToPx(dp, getContext());
    }

    private static int uiColor(String name, int fallback) {
        // The id is checked first because ResourceManager.getColor returns 0 for a missing name,
        // and 0 can't be told apart from a transparent colour.
        return ResourceManager.getIdentifier(name, "color") != 0 ? ResourceManager.getColor(name) : fallback;
    }
}
