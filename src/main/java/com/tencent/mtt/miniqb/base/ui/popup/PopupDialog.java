/*
 * Shows a popup menu as a dialog, sized from the screen and optionally anchored at a touch point.
 * The constructor measures the screen once and caches the size in dialogWidth and dialogHeight. It
 * then builds a PopupMenu as the content, using that height. Items go through the optional
 * MenuItemFilter and then attachItem, which adds them to the menu and records their order of
 * attachment in itemIndexMap. show() builds the menu first. When a touch point is set,
 * computeAnchor places the window beside that point, and a scale-and-fade animation grows the
 * content from the anchored corner. A touch-down outside the window cancels the dialog.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.MenuItemView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;

import java.util.HashMap;

public class PopupDialog extends BaseDialog implements DialogInterface.OnDismissListener {

    public interface MenuItemFilter {
        boolean isItemEnabled(int id);
    }

    protected String backgroundKey;
    protected int textSize;
    protected String themeColorKey;
    protected PopupMenu contentView;

    private int itemIndex;

    @SuppressWarnings("unused")
    private int spareInt1;
    @SuppressWarnings("unused")
    private int spareInt2;
    @SuppressWarnings("unused")
    private int spareInt3;
    @SuppressWarnings("unused")
    private int spareInt4;
    @SuppressWarnings("unused")
    private int spareInt5;
    @SuppressWarnings("unused")
    private int spareInt6;
    /**
     * Maps item id to the value of the itemIndex counter when the item was attached, not to the
     * index passed to attachItem. A repeated id overwrites its entry, but the counter still
     * advances.
     */
    private HashMap<Integer, Integer> itemIndexMap;
    @SuppressWarnings("unused")
    private boolean spareFlag;

    private boolean animateOnShow;
    private boolean anchorEnabled;
    private boolean applyAnchorOnShow;

    /**
     * When null, every id is accepted; otherwise only ids for which isItemEnabled returns true
     * become items.
     */
    private MenuItemFilter itemFilter;

    /**
     * Zero means not measured yet; the getters measure the screen when either value is zero.
     */
    private int dialogWidth;
    private int dialogHeight;

    public PopupDialog(Context context, boolean enableDim, boolean anchorEnabled, int style) {
        super(context);
        this.backgroundKey = "popup_page_bkg";
        this.textSize = ResourceManager.getDimen("textsize_16");
        this.themeColorKey = "x5_midpage_theme_common_color_a5";
        this.animateOnShow = true;
        this.itemIndexMap = new HashMap<>();
        this.itemFilter = null;
        this.dialogWidth = 0;
        this.dialogHeight = 0;
        // The width getter measures both dimensions, so the height getter then returns the cached
        // value without measuring again.
        setDialogSize(this.getDialogWidth(context), this.getDialogHeight(context));
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setupContent's setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves the PopupMenu's own themed background as the
        // only visible backdrop.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (enableDim) {
            this.enableDim();
        }

        this.setupContent(style);
        this.anchorEnabled = anchorEnabled;
        this.setOnDismissListener(this);
        // With the window animation style cleared, the AnimationSet that show() puts on the
        // content is the only open transition.
        this.getWindow().setWindowAnimations(0);
    }

    private void setDialogSize(int width, int height) {
        this.dialogWidth = width;
        this.dialogHeight = height;
    }

    private int getDialogWidth(Context context) {
        if (this.dialogWidth == 0 || this.dialogHeight == 0) {
            this.measureScreen(context);
        }

        return this.dialogWidth;
    }

    private int getDialogHeight(Context context) {
        if (this.dialogWidth == 0 || this.dialogHeight == 0) {
            this.measureScreen(context);
        }

        return this.dialogHeight;
    }

    /**
     * Portrait example: a 1080x1920 screen gives width min=1080 and height 1920 minus the toolbar,
     * dp_50 and status bar heights. Landscape gives the longer side as width and the shorter side
     * as height, with nothing subtracted.
     */
    private void measureScreen(Context context) {
        this.dialogWidth = 0;
        this.dialogHeight = 0;
        int width = DeviceUtils.getScreenWidth(context);
        int height = DeviceUtils.getScreenHeight(context);
        boolean isLandscape = DeviceUtils.isLandscape(context);
        this.dialogWidth = isLandscape ? Math.max(width, height) : Math.min(width, height);
        this.dialogHeight = isLandscape ? Math.min(width, height) :
                Math.max(width, height)
                        - ResourceManager.getDimen("thrdcall_toolbar_min_height")
                        - ResourceManager.getDimen("dp_50")
                        - DeviceUtils.getStatusBarHeight();
    }

    private void setupContent(int style) {
        // The menu receives the usable height, so it must be created after the size is cached.
        this.contentView = new PopupMenu(this.getContext(), this.getDialogHeight(this.getContext()), style);
        this.setContentView(this.contentView);
        this.setCanceledOnTouchOutside(true);
        // The dialog comes up with backgroundKey as its default content background.
        this.setContentBackgroundKey(this.backgroundKey);
    }

    public PopupMenu getContentView() {
        return this.contentView;
    }

    public void enableDim() {
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.5F;
        window.setAttributes(windowParams);
        // dimAmount takes effect only with FLAG_DIM_BEHIND.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void disableDim() {
        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.0F;
        window.setAttributes(windowParams);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public MenuItemView addImageItem(int id, String imageKey, View.OnClickListener listener) {
        return this.addImageItemAt(id, imageKey, listener, -1);
    }

    /**
     * A negative index appends. imageKey is the resource key of the item's image; no text is set.
     * Returns null when the filter rejects the id.
     */
    public MenuItemView addImageItemAt(int id, String imageKey, View.OnClickListener listener, int index) {
        MenuItemView item = null;
        if (this.itemFilter == null || this.itemFilter.isItemEnabled(id)) {
            item = new MenuItemView(this.getContext());
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceManager.getDimen("center_pop_menu_item_height")));
            item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            item.setTextSize(this.textSize);
            item.setTextColorKeys("theme_popup_item_text_normal",
                    "theme_popup_item_text_normal",
                    ThemeConstants.NONE, 80);
            item.setFocusable(true);
            item.setClickable(true);
            item.setId(id);
            item.setImageDrawable(ResourceManager.getDrawable(imageKey));
            item.setOnClickListener(listener);

            this.attachItem(item, id, index);
        }

        return item;
    }

    /**
     * Returns null and adds nothing when icon or text is null, or when the filter rejects the id.
     */
    public MenuItemView addIconItem(int id, Drawable icon, String text, View.OnClickListener listener, int index) {
        MenuItemView item = null;
        if (icon != null && text != null && (this.itemFilter == null || this.itemFilter.isItemEnabled(id))) {
            item = new MenuItemView(this.getContext());
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceManager.getDimen("center_pop_menu_item_height")));
            item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            item.setTextSize(this.textSize);
            item.setTextColorKeys("theme_popup_item_text_normal",
                    "theme_popup_item_text_normal",
                    ThemeConstants.NONE, 80);
            item.setFocusable(true);
            item.setClickable(true);
            item.setId(id);
            item.setImageDrawable(icon);
            item.setText(text);
            item.setOnClickListener(listener);

            this.attachItem(item, id, index);
        }

        return item;
    }

    /**
     * The filter is checked again here because callers can attach their own layouts directly.
     * Nothing is added or counted while contentView is null. A negative index appends; otherwise
     * the item is inserted at that position in the menu.
     */
    public void attachItem(QBLinearLayout item, int id, int index) {
        if (this.itemFilter == null || this.itemFilter.isItemEnabled(id)) {
            if (contentView != null) {
                item.setPadding(ResourceManager.getDimen("center_pop_menu_item_new_padding_left"), 0, 0, 0);
                if (index < 0) {
                    this.contentView.addItem(item);
                } else {
                    this.contentView.addItemAt(index, item);
                }
                this.itemIndexMap.put(id, this.itemIndex++);
            }

        }
    }

    public void setContentBackgroundKey(String key) {
        if (contentView != null) {
            contentView.setBackgroundKeys(key,
                    ThemeConstants.NONE,
                    ThemeConstants.NONE,
                    ThemeConstants.NONE);
        }
    }

    public void setContentBackground(Drawable drawable) {
        if (contentView != null) {
            this.contentView.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onDismiss(DialogInterface dlg) {}

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private Point touchPoint;

    public void setTouchPoint(Point point){
        touchPoint = point;
    }

    private AnimationSet animationSet;
    private ScaleAnimation scaleAnimation;
    private Animation alphaAnimation;

    @Override
    public void show() {
        // The menu is built before any positioning, because computeAnchor and the window params
        // below read its width and height.
        this.contentView.build();
        if (this.animateOnShow && touchPoint != null) {
            // Pivot fractions, x then y, used for the scale animation. The defaults are
            // overwritten by computeAnchor whenever touchPoint is set, as it is inside this
            // branch.
            float[] point = {1.0F, 0.0F};//所在位置，对应屏幕象限，设置动画点
            int[] leftTop = {0, 0};
            this.computeAnchor(point, leftTop);
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            // With TOP | LEFT, x and y are absolute.
            params.gravity = Gravity.TOP | Gravity.LEFT;//直接用leftTop坐标
            params.x = leftTop[0];
            params.y = leftTop[1];
            params.height = this.contentView.menuHeight;
            params.width = this.contentView.menuWidth;
            this.getWindow().setAttributes(params);
            animationSet = new AnimationSet(true);

            // Grows the content from 90% to 100% around the pivot, so the menu appears to expand
            // out of the corner nearest the touch. It runs together with the fade over 80 ms.
            scaleAnimation = new ScaleAnimation(
                    0.9f, 1.0f, 0.9f, 1.0f,
                    Animation.RELATIVE_TO_SELF, point[0],
                    Animation.RELATIVE_TO_SELF, point[1]);

            alphaAnimation = new AlphaAnimation(0f, 1f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(80);
            contentView.setAnimation(animationSet);
        }
        if (this.applyAnchorOnShow) {
            PopupDialog.setStaticFlag(this.anchorEnabled);
        }

        super.show();
    }

    public static void setStaticFlag(boolean enableAnchor) {

    }

    /**
     * Writes the window's top-left corner into offset and the scale pivot, as fractions of the
     * menu size, into point. Example: dialog 1080x1800, menu 400x600, touch (900,1500). X: 900+400
     * > 1080 and 180 <= 900, so x = 500 with pivot 1. Y: 1500+600 is not < 1800, so y = 1200 with
     * pivot (1500-1200)/600 = 0.5.
     */
    private void computeAnchor(float[] point, int[] offset) {

        if (touchPoint != null) {
            Log.d("TMYPOPUP", "longclickpoint=" + touchPoint.toString());
            //根据当前所在位置，设置左上角位置
            int longClickedPositionX = touchPoint.x;
            int longClickedPositionY = touchPoint.y;

            int screenWidth = this.getDialogWidth(this.getContext());
            int screenHeight = this.getDialogHeight(this.getContext());

            int needWindowWidth = contentView.getMenuWidth();
            int needWindowHeight = contentView.getMenuHeight();
            // The menu flips to the left of the touch only when it would overflow on the right and
            // there is at least as much room on the left.
            if (longClickedPositionX + needWindowWidth > screenWidth
                    && screenWidth - longClickedPositionX <= longClickedPositionX) {
                offset[0] = longClickedPositionX - needWindowWidth;
                point[0] = 1f;
            } else {
                offset[0] = longClickedPositionX;
                point[0] = 0f;
            }
            // Clamps to zero when the menu is wider than the space left of the touch.
            if (offset[0] < 0) {
                offset[0] = 0;
            }
            if (longClickedPositionY + needWindowHeight < screenHeight - 0) {
                offset[1] = longClickedPositionY;
                point[1] = 0f;
            } else {
                offset[1] = screenHeight- 0- needWindowHeight;
                // When the menu is pushed up, the vertical pivot follows the touch's position
                // inside the menu, clamped to the range 0..1.
                point[1] = (float)(longClickedPositionY - offset[1]) / needWindowHeight;
                if(point[1]>1f){
                    point[1] = 1f;
                }
                if(point[1]<0f){
                    point[1] = 0f;
                }

            }
            // Clamps to zero when the menu is taller than the usable height.
            if (offset[1] < 0) {
                offset[1] = 0;
            }
        }
    }

    // Cancels the dialog on a touch-down outside its window.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(event)) {
            this.cancel();
            eventConsumed = true;
        }

        return eventConsumed;
    }

    /**
     * Coordinates are relative to the decor view. A point exactly on the right or bottom edge
     * counts as inside.
     */
    public boolean isOutsideTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        return x < 0 || y < 0 || x > decorView.getWidth() || y > decorView.getHeight();
    }
}
