/*
 * A generic list row that holds one data item of type T and shows it as an icon, a text label and
 * an optional arrow, all children of a QBItemContainer. Callers construct it, may set showArrow
 * and thumbnailSize, and then call initView. initView loads sizes through initResources and then
 * creates the children in a fixed order into slots 1, 2 and 4. Icons are looked up by resource id
 * through a per-instance drawable cache, while the small default icon size is computed once and
 * shared by all rows. Messages posted to the row's Handler arrive on the main thread at
 * handleMessage, which consumes none of them.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.MenuItemView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBItemContainer;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSize;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;

import java.util.HashMap;

public class ListItemView<T> extends QBItemContainer implements Handler.Callback
{
        /**
         * Resolved once when the class loads and shared by every row; it is used only as the
         * arrow's right margin.
         */
        public static final int itemMargin = ResourceManager.getDimensionPixelSize("bookmark_loca_chioce_item_margin");
        /**
         * Built lazily by getDefaultIconSize and then reused by every instance.
         */
        private static QBSize defaultIconSize = null;

        /**
         * Bound to the main looper with this row as its callback, so messages are handled on the
         * UI thread at handleMessage whichever thread posts them.
         */
        protected Handler handler;
        protected QBTextView mainText = null;

        protected QBImageView iconView;
        protected QBRelativeLayout iconContainer;
        protected int iconWidth;
        protected int iconHeight;
        public int iconMarginLeft;
        protected Bitmap placeholderBitmap = null;
        protected boolean iconLoaded = false;
        protected int iconMarginRight;
        protected int textSize;
        protected String textColor;
        protected int thumbnailBg;
        protected int itemHeight;
        protected int arrowWidth;

        protected MenuItemView arrowView;

        /**
         * Only stored here; the default of 1 is always overwritten by the constructor.
         */
        protected int viewType = 1;

        public T data;
        public String backgroundKey = ThemeConstants.ITEM_BACKGROUND;
        public boolean showArrow = false;
        /**
         * Read only in createIconView. A value of 0 sizes the icon to the full iconWidth by
         * iconHeight, and any other value uses the small default square, so it must be set before
         * initView to have any effect.
         */
        protected byte thumbnailSize = 1;
        protected boolean canRemove = false;
        /**
         * Keyed by resource id and holding only non-null drawables, so an id that fails to resolve
         * is looked up again on every call.
         */
        HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();

        public ListItemView(Context context, int viewType)
        {
                super(context);
                this.thumbnailBg = ResourceManager.getColor("theme_thumbnail_bg");
                this.handler = new Handler(Looper.getMainLooper(), this);
                this.viewType = viewType;
        }

        public void setCanRemove(boolean canRemove)
        {
                this.canRemove = canRemove;
        }

        /**
         * initView calls this first, before any child is built. A subclass can override it to
         * change sizes, because every create method reads these fields. textColor holds a resource
         * key, which is passed to setTextColorNormalIds rather than resolved here.
         */
        protected void initResources()
        {
                this.itemHeight = ResourceManager.getDimensionPixelSize("file_list_item_height");
                this.iconWidth = ResourceManager.getDimensionPixelSize("file_list_icon_width");
                this.iconHeight = ResourceManager.getDimensionPixelSize("file_list_icon_height");
                this.iconMarginLeft = ResourceManager.getDimensionPixelSize("list_item_icon_margin_left");
                this.iconMarginRight = ResourceManager.getDimensionPixelSize("file_list_icon_margin_right");
                this.textSize = ResourceManager.getDimensionPixelSize("common_fontsize_t3");
                this.textColor = "x5_midpage_theme_common_color_a1";
                this.arrowWidth = ResourceManager.getDimensionPixelSize("list_item_icon_width");
        }

        public void setData(T data)
        {
                this.data = data;
        }

        public T getData()
        {
                return this.data;
        }

        /**
         * The order matters here: the create methods read the fields that initResources fills, and
         * createArrowView checks showArrow only once, so flags must be set before this call.
         */
        public final void initView()
        {
                this.initResources();
                // The row fills the width and has a fixed itemHeight.
                setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight));
                createIconView();
                createTextView();
                createArrowView();
                // Padding is zeroed so that the icon container's own margins alone set the left
                // indent. setHideIcon later adds left padding only when the icon is gone.
                setPaddingLeftAndRight(0);
                setPaddingTopAndBottom(0);
        }

        public void setThumbnailSize(byte size)
        {
                this.thumbnailSize = size;
        }

        /**
         * The container takes the full iconWidth by iconHeight box with side margins and is
         * centred vertically in the row. The icon view is centred inside it, so a small
         * default-size thumbnail sits in the middle of the larger box.
         */
        public void createIconView()
        {
                iconContainer = new QBRelativeLayout(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.leftMargin = iconMarginLeft;
                params.rightMargin = iconMarginRight;

                iconContainer.setLayoutParams(params);
                iconContainer.setUseMaskForNightMode(true);
                addChildView(iconContainer, 1);

                iconView = new QBImageView(getContext());
                iconView.setScaleType(ImageView.ScaleType.CENTER);
                iconView.setUseMaskForNightMode(true);
                // For example, with thumbnailSize 0 the view gets iconWidth by iconHeight, and
                // with the default of 1 it gets the shared square from getDefaultIconSize.
                int iconViewWidth = thumbnailSize == 0 ? iconWidth : getDefaultIconSize().width;
                int iconViewHeight = thumbnailSize == 0 ? iconHeight : getDefaultIconSize().height;
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconViewWidth, iconViewHeight);
                iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                iconView.setLayoutParams(iconParams);
                iconContainer.addView(iconView);
        }

        /**
         * iconView exists only after initView, so calls made before that are ignored.
         */
        public void setIconImageScaleType(ImageView.ScaleType type)
        {
                if (iconView != null)
                        iconView.setScaleType(type);
        }

        /**
         * The label wraps its content up to two lines, and the middle ellipsis keeps both the
         * start and the end of a long name visible. It is made non-clickable so that taps reach
         * the row.
         */
        public void createTextView()
        {
                mainText = new QBTextView(getContext());
                mainText.setTruncateAtStyleFileName(true);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.gravity = Gravity.CENTER_VERTICAL;
                mainText.setLayoutParams(textParams);
                this.mainText.setMaxLines(2);
                this.mainText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                this.mainText.setTextSize(textSize);
                this.mainText.setTextColorNormalIds(textColor);
                this.mainText.setClickable(false);
                addChildView(mainText, 2);
        }

        /**
         * When showArrow is false at initView time, arrowView stays null and slot 4 stays empty.
         */
        public void createArrowView()
        {
                if (showArrow)
                {
                        arrowView = new MenuItemView(getContext(), MenuItemView.TYPE_IMAGE);
                        LinearLayout.LayoutParams arrowViewParams = new LinearLayout.LayoutParams(arrowWidth,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        arrowView.setLayoutParams(arrowViewParams);
                        // The margin is set after setLayoutParams, but the view holds this same
                        // params object, so the margin still takes effect at layout.
                        arrowViewParams.rightMargin = itemMargin;
                        arrowView.setClickable(false);
                        arrowView.setImageIds("theme_item_arrow_normal", "theme_item_arrow_normal");
                        addChildView(arrowView, 4);
                }
        }

        /**
         * Needs initView first, because iconContainer is null before then. When the icon is
         * hidden, left padding equal to iconMarginLeft keeps the text at the indent the icon's
         * margin would have given; when it is shown, padding returns to 0.
         */
        public void setHideIcon(boolean isHide)
        {
                if (isHide)
                {
                        iconContainer.setVisibility(GONE);
                        setPaddingLeft(this.iconMarginLeft);
                }
                else
                {
                        iconContainer.setVisibility(VISIBLE);
                        setPaddingLeft(0);
                }
        }

        /**
         * The cache is checked first and ResourceManager is asked only on a miss. If neither
         * yields a drawable, the current icon is left unchanged.
         */
        public void setIconImage(String resourceId)
        {
                Drawable drawable = drawableCache.get(resourceId);
                if (drawable == null)
                {
                        drawable = ResourceManager.getDrawable(resourceId);
                        if (drawable != null)
                        {
                                drawableCache.put(resourceId, drawable);
                        }
                }

                if (drawable != null)
                {
                        iconView.setImageDrawable(drawable);
                }
        }

        /**
         * This does nothing before initView, while mainText is still null.
         */
        public void setMainText(String text)
        {
                if (mainText != null)
                {
                        mainText.setText(text);
                }
        }

        /**
         * The first call reads the dimension and stores a square QBSize with equal width and
         * height. Later calls return that same object.
         */
        public static QBSize getDefaultIconSize()
        {
                if (defaultIconSize == null)
                {
                        int size = ResourceManager.getDimension("list_file_icon_width_small");
                        defaultIconSize = new QBSize(size, size);
                }

                return defaultIconSize;
        }

        /**
         * Returning false marks every message as not handled here, which leaves subclasses free to
         * override this.
         */
        @Override
        public boolean handleMessage(Message message)
        {
                return false;
        }

}
