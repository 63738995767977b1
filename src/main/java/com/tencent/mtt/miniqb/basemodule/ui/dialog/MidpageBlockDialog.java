/*
 * Runs a fixed-width, non-cancelable dialog that shows an optional banner with a close icon, a
 * title, a message, an action button that doubles as a download progress bar, an optional cancel
 * button and a tip line. The constructor builds the view tree, copies the current DownloadManager
 * state onto the action button and creates a download listener. show() registers that listener and
 * dismiss() unregisters and drops it. The listener's callbacks are posted to the main looper,
 * where they update progress and close the dialog when the download completes or fails. Each
 * dismiss also reports the close to a JavaScript callback, if a callback name was set.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.basemodule.stat.StatCollector;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;
import com.tencent.mtt.miniqb.basemodule.ui.image.CenterCropImageView;
import com.tencent.mtt.miniqb.download.business.core.DownloadListener;
import com.tencent.mtt.miniqb.download.business.core.DownloadManager;
import com.tencent.mtt.miniqb.log.Logger2;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ProgressButton;
import com.tencent.mtt.miniqb.util.DpUtils;
import com.tencent.mtt.miniqb.util.ThemeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MidpageBlockDialog extends BaseDialog {

    private final String normalButtonBgKey = "x5_midpage_block_dlg_act_normal";
    private final String pressedButtonBgKey = "x5_midpage_block_dlg_act_pressed";
    private final String dialogBgKey = "x5_midpage_block_dlg_bg";
    private final String closeNormalKey = "x5_midpage_close_normal";
    private final String closePressKey = "x5_midpage_close_press";
    private final String emptyString = "";

    //下载进度
    private String progressText = emptyString;

    //两按钮布局
    private boolean compactButton = false;

    /**
     * Computed once in the constructor and applied to the window in every show(); it does not
     * follow later rotation.
     */
    private int dialogWidth;
    private Context context;
    private Context ownerContext;

    private LinearLayout rootLayout;
    private FrameLayout imageContainer;
    private CenterCropImageView bannerImage;
    private ImageView closeIcon;
    private TextView titleView;
    private TextView messageView;
    private TextView tipView;
    /**
     * Public so callers can restyle it, but setProgress and the download listener also change its
     * style, background and text.
     */
    public ProgressButton actionButton;
    public ProgressButton cancelButton;
    /**
     * Shared with actionButton: showCancelButton and show() mutate this object to change the
     * button's margin and height in place.
     */
    public LinearLayout.LayoutParams buttonParams;
    private View.OnClickListener closeClickListener;
    private Paint paint = new Paint();
    GradientDrawable rootBackground = new GradientDrawable();
    public final int unsetColor = Integer.MIN_VALUE;
    private String title;
    private String message;
    private String tipText;
    private String actionText;
    /**
     * Read in rootLayout.dispatchDraw; changing it only shows on the next redraw, since the setter
     * does not invalidate.
     */
    private boolean showOverlay = false;
    private Drawable overlay;

    DownloadListener downloadListener = null;
    /**
     * Bound to the main looper so the listener's UI work runs on the main thread, whatever thread
     * the download manager calls from.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private String callbackName = null;
    private Bundle params = null;

    public MidpageBlockDialog(Context ctx, Context ownerCtx) {
        super(ctx);
        context = ctx;
        ownerContext = ownerCtx;

        Context appContext = context.getApplicationContext();
        // 84% of the shorter screen side, truncated; for a 1080x1920 screen, min is 1080 and 1080
        // * 0.84 = 907.2, giving 907 px.
        dialogWidth = (int)(Math.min(DeviceUtils.getScreenWidth(appContext), DeviceUtils.getScreenHeight(appContext)) * 0.84f);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both cancel paths off, the dialog closes only through the close icon, back key,
        // cancel button or download events, each of which calls dismiss().
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The layout must exist before the progress sync and the listener, because both touch
        // actionButton.
        buildLayout();

        // Copies progress that was already under way when the dialog was created; setProgress only
        // takes effect once the button is in progress style.
        syncDownloadProgress();
        initDownloadListener();
    }

    @Override
    public void show() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dialogWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width and wrap-content height are set on every show, after the window has its content,
        // so the dialog is sized to dialogWidth.
        window.setAttributes(layoutParams);
        // dismiss drops the listener, so a dialog shown again tracks the download anew.
        if (downloadListener == null) {
            initDownloadListener();
        }
        // With no title or no message, the action button is made taller (42dp instead of 36dp).
        // This is set on the shared params before super.show, so the first layout picks it up.
        // setMessage with an empty string leaves the old message stored, so it does not trigger
        // this.
        if ((TextUtils.isEmpty(this.title) || TextUtils.isEmpty(this.message) || this.bannerImage == null) && buttonParams != null) {
            buttonParams.height = DpUtils.dpToPx(42.0f);
        }
        try {
            super.show();
        } catch (Throwable t) {
            // can't show
            t.printStackTrace();
        }
        // Runs even if super.show threw, so the listener can be registered for a dialog that never
        // appeared.
        DownloadManager.getInstance().addListener(downloadListener);
    }

    @Override
    public void dismiss() {
        // The listener is removed and the window dismissed only when the dialog's context shares
        // an application context with the one passed to the constructor; otherwise both steps are
        // skipped.
        if (this.context != null && (this.getContext() != null) && this.context.getApplicationContext() == this.getContext().getApplicationContext())
        {
            if (downloadListener != null) {
                DownloadManager.getInstance().removeListener(downloadListener);
            }
            try {
                super.dismiss();
            } catch (Throwable t) {
                // can't dismiss
                t.printStackTrace();
            }
        }
        // Cleared and the callback dispatched on every call, even when the branch above was
        // skipped. Several dismiss calls, for example the close icon and then a finished download,
        // each notify the web side.
        downloadListener = null;
        dispatchCloseCallback("closeDialog");
    }

    private void dispatchCloseCallback(String reactionType) {
        // Without a callback name nothing is sent; if building the JSON fails, the method returns
        // before invoking anything.
        if (!TextUtils.isEmpty(callbackName)) {
            Log.e("timeline", "dismissNotifyToWeb: " + System.currentTimeMillis());
            JSONObject jo = new JSONObject();
            try {
                jo.put("", reactionType);
            } catch (JSONException e) {
                return;
            }
            invokeJavascript(callbackName, jo);
        }
    }

    private void syncDownloadProgress() {
        // Only a busy manager is read. A completed download is forced to 100 rather than trusting
        // getProgress.
        if (!DownloadManager.getInstance().isIdle()) {
            if (DownloadManager.getInstance().isDownloadComplete()) {
                setProgress(100);
            } else {
                setProgress(DownloadManager.getInstance().getProgress());
            }
        }
    }

    private void initDownloadListener() {
        // Callbacks hold the outer dialog. show() registers this instance and dismiss() removes it
        // and sets the field to null, so each show cycle gets a fresh listener.
        downloadListener = new DownloadListener() {

            @Override
            public void onDownloadStart(final boolean isSilent) {
                Logger2.log('m', 2000, "", new Object[]{"onDownloadStart isSlient: " + isSilent});
                // Unlike the other callbacks, this one touches the button directly rather than
                // through mainHandler.
                actionButton.setText(progressText);
            }

            @Override
            public void onDownloadProgress(final boolean isSilent, final int progress) {
                Logger2.log('m', 2000, "", new Object[]{"onDownloadProgress isSlient: " + isSilent + ", progress: " + progress});
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Silent downloads and values outside 1..100 are ignored. For example, 0
                        // and 101 are dropped, 55 draws 55%, and 100 restores the action text and
                        // closes the dialog.
                        if (isSilent || progress <= 0 || progress > 100) {
                            return;
                        }
                        // setProgress ignores buttons not in progress style, so the style is
                        // switched first.
                        if (getButtonStyle() != ProgressButton.STYLE_PROGRESS) {
                            setButtonStyle(ProgressButton.STYLE_PROGRESS);
                        }
                        setProgress(progress);
                        if (progress == 100) {
                            actionButton.setText(actionText);
                            dismiss();
                        }
                    }
                });
            }

            @Override
            public void onDownloadPause(boolean isSilent, int progress) {

            }

            @Override
            public void onDownloadResume(boolean isSilent, int progress) {

            }

            @Override
            public void onDownloadFailed(boolean isSilent, Bundle bundle) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }

            @Override
            public void onDownloadSucess(boolean isSilent, String filePath, Bundle bundle) {
                // setProgress(100) only shows if the button is already in progress style; the
                // dialog is dismissed either way.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(100);
                        dismiss();
                    }
                });
            }
        };
    }

    private void buildLayout() {
        rootLayout = new LinearLayout(context) {

            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                if (showOverlay) {
                    if (overlay == null) {
                        // Created on first use and reused; its bounds are reset on every draw to
                        // follow the layout's size.
                        overlay = new ColorDrawable(0x80000000);
                    }
                    overlay.setBounds(0, 0, getWidth(), getHeight());
                    overlay.draw(canvas);
                }
            }
        };
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // LinearLayout skips drawing by default; turning this off makes sure the draw pass runs
        // for the overlay.
        rootLayout.setWillNotDraw(false);
        setContentView(rootLayout);

        rootBackground.setColor(Color.WHITE);
        rootBackground.setCornerRadius(DpUtils.dpToPx(4.0f));
        // Rounded white card, with a transparent window background behind it, set in the
        // constructor.
        rootLayout.setBackgroundDrawable(rootBackground);

        int closeIconSize = ThemeUtils.dpToPx(24.0f, context);

        imageContainer = new FrameLayout(context);
        // Full height with weight 1, so the banner area takes the leftover vertical space until
        // setTipText pins it to 144dp.
        LinearLayout.LayoutParams imageContainerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        imageContainerLayoutParams.gravity = Gravity.TOP;
        imageContainerLayoutParams.bottomMargin = ThemeUtils.dpToPx(24.0f, context);
        rootLayout.addView(imageContainer, imageContainerLayoutParams);

        bannerImage = new CenterCropImageView(context);
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bannerImage.setLayoutParams(bannerParams);
        bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setCloseClickListener(null);
        // Hidden until setBannerDrawable gets a non-null drawable.
        bannerImage.setVisibility(View.GONE);
        imageContainer.addView(bannerImage);

        closeIcon = new ImageView(context);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeIconSize, closeIconSize);
        closeParams.setMargins(0, ThemeUtils.dpToPx(8.0f, context), ThemeUtils.dpToPx(8.0f, context), 0);
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        closeIcon.setLayoutParams(closeParams);
        closeIcon.setImageDrawable(ThemeUtils.createImageStateDrawable(closeNormalKey, closePressKey, closePressKey));
        // Installs the default close behaviour (dismiss plus stat report), which
        // setCloseClickListener(listener) can replace later.
        setCloseClickListener(null);
        imageContainer.addView(closeIcon);

        final int padding = ThemeUtils.dpToPx(24.0f, context);
        titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.bottomMargin = ThemeUtils.dpToPx(16.0f, context);
        titleView.setLayoutParams(titleParams);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.dpToPx(18.0f, context));
        titleView.setTextColor(0xff242424);
        titleView.setText(title);
        titleView.setIncludeFontPadding(false);
        titleView.setLineSpacing(ThemeUtils.dpToPx(7.0f, getContext()), 1.0f);
        rootLayout.addView(titleView);

        messageView = new TextView(context);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(messageParams);
        messageView.setPadding(padding, 0, padding, 0);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.dpToPx(14.0f, context));
        messageView.setTextColor(0xff8f8f8f);
        messageView.setText(message);
        messageView.setLineSpacing(ThemeUtils.dpToPx(6.0f, getContext()), 1.0f);
        messageView.setVisibility(View.GONE);
        rootLayout.addView(messageView);
        final int buttonHeight = DpUtils.dpToPx(36.0f);
        actionButton = new ProgressButton(context, ProgressButton.STYLE_ACTION);
        buttonParams = new LinearLayout.LayoutParams(DpUtils.dpToPx(248.0f), buttonHeight);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.topMargin = DpUtils.dpToPx(24.0f);
        // compactButton is still false when the constructor gets here, so the initial bottom
        // margin is 32dp; showCancelButton changes it later.
        if (!compactButton) {
            buttonParams.bottomMargin = DpUtils.dpToPx(32.0f);
        } else {
            buttonParams.bottomMargin = DpUtils.dpToPx(16.0f);
        }
        actionButton.setLayoutParams(buttonParams);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.dpToPx(14.0f, context));
        actionButton.setText(actionText);
        rootLayout.addView(actionButton);

        cancelButton = new ProgressButton(context, ProgressButton.STYLE_CANCEL);
        // Fixed at 42dp, the height show() also gives the action button when the title or message
        // is empty.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(DpUtils.dpToPx(248.0f), DpUtils.dpToPx(42.0f));
        cancelParams.gravity = Gravity.CENTER_HORIZONTAL;
        cancelParams.topMargin = DpUtils.dpToPx(0.0f);
        cancelParams.bottomMargin = DpUtils.dpToPx(32.0f);
        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtils.dpToPx(14.0f));
        cancelButton.setText(emptyString);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootLayout.addView(cancelButton);

        tipView = new TextView(context);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.bottomMargin = ThemeUtils.dpToPx(16.0f, context);
        tipParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        tipView.setLayoutParams(tipParams);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.dpToPx(8.0f, context));
        tipView.setTextColor(0xffff0000);
        tipView.setText(tipText);
        tipView.setVisibility(View.GONE);
        rootLayout.addView(tipView);
    }

    /**
     * With the cancel button visible, the action button's bottom margin shrinks to 16dp, because
     * the cancel button below supplies its own 32dp margin.
     */
    public void showCancelButton(boolean shown) {
        compactButton = shown;
        buttonParams.bottomMargin = DpUtils.dpToPx(shown ? 16.0f : 32.0f);
        cancelButton.setVisibility(shown ? View.VISIBLE : View.GONE);
    }


    public void setBannerDrawable(Drawable drawable) {
        // A null drawable leaves the previous image and visibility unchanged.
        if (null == drawable) {
            return;
        }
        bannerImage.setImageDrawable(drawable);
        if (bannerImage.getVisibility() != View.VISIBLE) {
            bannerImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty or null title is still stored, so show() sees it as empty, and hides the view.
     * Gravity is applied only to a non-empty title.
     */
    public void setTitle(String title, int gravity) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            titleView.setText(this.title);
            titleView.setGravity(gravity);
            titleView.setVisibility(View.VISIBLE);
        } else {
            this.title = title;
            titleView.setVisibility(View.GONE);
        }
    }

    public void setMessage(String message, int gravity) {
        // An empty message hides the view but keeps the previously stored message.
        if (TextUtils.isEmpty(message)) {
            setMessageVisible(false);
        } else {
            this.message = message;
            messageView.setText(this.message);
            messageView.setGravity(gravity);
            setMessageVisible(true);
        }
    }

    public void setTipText(String tipText) {
        // An empty tip is ignored, so a tip once shown cannot be hidden through this method.
        if (!TextUtils.isEmpty(tipText)) {
            this.tipText = tipText;
            tipView.setText(this.tipText);
            if (tipView.getVisibility() != View.VISIBLE) {
                tipView.setVisibility(View.VISIBLE);
            }
            // Only a visible banner gets the fixed 144dp height, so call setBannerDrawable before
            // setTipText for it to apply.
            if (bannerImage.getVisibility() != View.GONE) {
                LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
                imageLayoutParams.height = ThemeUtils.dpToPx(144.0f, context);
                imageContainer.setLayoutParams(imageLayoutParams);
            }
        }
    }

    public void setActionText(String text) {
        this.actionText = text;
        actionButton.setText(this.actionText);
    }

    public void setMessageVisible(boolean visible) {
        if (visible) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        if (null != closeIcon) {
            // A caller's listener replaces the default and drops the cached default instance.
            // Passing null later rebuilds the default.
            if (listener != null) {
                this.closeIcon.setOnClickListener(listener);
                closeClickListener = null;
            } else {
                if (closeClickListener == null) {
                    closeClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if (params != null) {
                                // If the key is absent, "" + null sends the text "null" to the
                                // stat report.
                                String functionId = params.getString("param_key_functionid");
                                StatCollector.getInstance().report("" + functionId);
                            }
                        }
                    };
                }
                closeIcon.setOnClickListener(closeClickListener);
            }
        }
    }

    public void setActionClickListener(View.OnClickListener listener) {
        if (null != actionButton) {
            actionButton.setOnClickListener(listener);
        }
    }

    public void setShowOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
    }

    public void setProgress(int progress) {
        // Buttons in action or cancel style ignore progress, so callers must switch to
        // STYLE_PROGRESS first.
        if (actionButton.getStyle() == ProgressButton.STYLE_PROGRESS) {
            Logger2.log('m', 2000, "", new Object[]{"setProgress: " + progress + "this:" + this});
            actionButton.setProgress(progress);
            actionButton.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // The later background replaces the white ColorDrawable set just above; invalidate
            // then redraws the button with the new progress.
            actionButton.setBackgroundDrawable(ResourceManager.getDrawable("uifw_hollow_blue_button_bg"));
            actionButton.invalidate();
        }
    }

    public int getButtonStyle() {
        // With no button it returns 1 rather than reading a style.
        return actionButton == null ? 1 : actionButton.getStyle();
    }

    public void setButtonStyle(int style) {
        if (actionButton != null) {
            actionButton.setStyle(style);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling with the same dismiss-and-report steps as the default
        // close icon.
        dismiss();
        if (params != null) {
            String functionId = params.getString("param_key_functionid");
            StatCollector.getInstance().report("" + functionId);
        }
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    /**
     * Builds a URL of the form javascript:(method).call(this,args...). For method "cb" and one
     * JSONObject, this gives javascript:(cb).call(this,{...}), where the object is written by its
     * toString.
     */
    private void invokeJavascript(String method, Object... args) {
        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append("(");
        sb.append(method);
        sb.append(")");
        sb.append(".call(this");
        for (Object obj : args) {
            sb.append(",");
            // String arguments are wrapped in single quotes; every other argument goes in through
            // its toString.
            if (obj instanceof String) {
                sb.append("'").append(((String) obj).replaceAll("'", "\'")).append("'");
            } else {
                sb.append(obj);
            }
        }
        sb.append(")");
    }
}
