/*
 * Scrollable popup menu that collects item views and, on the first build call, lays them out with
 * separators and sizes itself. The style code given to the constructor selects the width resource,
 * base padding, item backgrounds and separator look. It also decides whether separators are drawn
 * at all (only styles 210 and 211) and, for 211, adds a border drawn in onDraw. Items must be
 * added before build, since build measures only once. The menu height is capped near 90 percent of
 * maxHeight, rounded down to whole rows.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ScrollableLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemedView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;

import java.util.ArrayList;

public class PopupMenu extends ScrollableLayout {
    private ArrayList<QBLinearLayout> itemList;

    private int curItemHeight = 0;
    private boolean built = false;

    /**
     * Always overwritten in the constructor before init reads it.
     */
    private int style = 200;

    public static final Integer DEFAULT_STYLE = 0;
    /**
     * The four paddings stay zero in this class; setBackgroundDrawable reapplies them.
     */
    private int paddingTop = 0;
    private int paddingBottom = 0;

    private int paddingLeft = 0;
    private int paddingRight = 0;

    private boolean itemWithUnderline = true;

    int menuWidth;
    int menuHeight;
    /**
     * Height limit passed in; layoutItems uses 90 percent of it.
     */
    int maxHeight;

    Paint strokePaint = new Paint();
    int strokeColor = ResourceManager.getColor("theme_reader_popup_item_line_normal");

    private Window window;

    public PopupMenu(Context context, int maxHeight, int style) {
        super(context);
        // Style must be set before init, which chooses the underline mode from it.
        setStyle(style);
        init(maxHeight);
    }

    private void init(int maxHeight) {
        itemList = new ArrayList<QBLinearLayout>();

        this.maxHeight = maxHeight;
        setUseMaskForNightMode(true);
        setUpDragOutSizeEnable(false);
        setDownDragOutSizeEnable(false);

        if (this.style == 210 || this.style == 211) {

            this.paddingTop = 0;
            this.paddingBottom = 0;

            setItemWithUnderline(true);
        } else {
            setItemWithUnderline(false);
        }
    }

    public void addItem(QBLinearLayout itemView) {
        itemList.add(itemView);
    }

    public void addItemAt(int index, QBLinearLayout itemView) {
        // An index past the end is clamped to an append; a negative index is not clamped and
        // ArrayList throws.
        if (index > itemList.size()) {
            index = itemList.size();
        }

        itemList.add(index, itemView);
    }

    public ArrayList<QBLinearLayout> getItemList() {
        return itemList;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Style 211 draws a two pixel border fixed to the visible area: translating by the scroll
        // offset keeps it in place while content scrolls, and clipping from y=1 cuts off the
        // stroke on the top edge, leaving the sides and bottom.
        if (this.style == 211) {
            int saveCount = canvas.save();
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(2);//画笔宽度
            strokePaint.setStyle(Paint.Style.STROKE);//空心矩形
            canvas.translate(0, getScrollY());
            canvas.clipRect(0, 1, getWidth(), getHeight());
            canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
            // Restoring undoes the translate and clip so later drawing is unaffected.
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        // Setting a background can replace the view padding with the drawable's own, so the menu's
        // paddings are put back afterwards.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void build() {
        // Only the first call measures; later calls keep the existing layout even if items
        // changed.
        if (!built) {
            built = true;

            measureMenu();
        }
    }

    public int getCurItemHeight() {
        return this.curItemHeight;
    }

    public int getMenuWidth() {
        return this.menuWidth;
    }

    public int getMenuHeight() {
        return this.menuHeight;
    }

    private void measureMenu() {
        // Measuring rebuilds the children from itemList, so old children are dropped first.
        this.removeAllViews();

        // Styles 200, 203 and 209 start from the menu paddings, 210 and 211 likewise with a wider
        // resource, and any other style starts from the bookmark dialog margins.
        if (this.style == 200) {
            menuWidth = ResourceManager.getDimensionPixelSize("center_pop_menu_width");
            menuHeight = paddingTop + paddingBottom;
        } else if (this.style == 210 || this.style == 211) {
            menuWidth = ResourceManager.getDimensionPixelSize("center_pop_menu_width_wechat");
            menuHeight = paddingTop + paddingBottom;
        } else if (this.style == 203) {
            menuWidth = ResourceManager.getDimensionPixelSize("center_pop_menu_width");
            menuHeight = paddingTop + paddingBottom;
          } 
          else if(this.style == 209){
            menuWidth = ResourceManager.getDimensionPixelSize("center_pop_menu_width");
            menuHeight = paddingTop + paddingBottom;
              
          }else {
            menuWidth = ResourceManager.getDimensionPixelSize("center_pop_menu_width_bookmark");
            menuHeight = ResourceManager.getDimensionPixelSize("bookmark_dialog_margin_top")
                    + ResourceManager.getDimensionPixelSize("bookmark_dialog_margin_bottom");
        }

        layoutItems();
    }

    private void layoutItems() {
        ResourceManager.getDimensionPixelSize("center_pop_menu_title_line_margin");
        // Separator height; each row is counted as item height plus this.
        int titleLineHeight = ResourceManager.getDimensionPixelSize("center_pop_menu_line_height");

        int curMenuHeight = 0;//用此来统计当前菜单最大高度
        if (itemList != null) {
            int count = itemList.size();

            boolean more = true;

            QBLinearLayout item = null;
            for (int i = 0; i < count; i++) {
                item = itemList.get(i);
                // Hidden items add no view and no height but still count in i and count for the
                // position-based backgrounds below.
                if (item.getVisibility() != View.VISIBLE) {
                    // A hidden last item removes the separator after the previous visible item;
                    // without underlines there is none to remove.
                    if (i == count - 1 && i > 0 && itemWithUnderline) {
                        this.removeViewAt(getChildCount() - 1);
                    }

                    continue;
                }

                // Corner backgrounds follow list position: a single item gets all four rounded
                // corners, the first the top, the last the bottom, the rest none. Since count
                // includes hidden items, a visible item followed only by a hidden last one gets
                // the middle background.
                if (count == 1) {
                    item.setBackgroundStyle(ThemeConstants.TRANSPARENT, ThemeConstants.TRANSPARENT,
                            "popup_item_pressed_circular_four_bkg", ThemeConstants.TRANSPARENT);
                } else if (i == 0) {
                    item.setBackgroundStyle(ThemeConstants.TRANSPARENT, ThemeConstants.TRANSPARENT,
                            "popup_item_pressed_circular_top_bkg", ThemeConstants.TRANSPARENT);
                } else if (i == count - 1) {
                    item.setBackgroundStyle(ThemeConstants.TRANSPARENT, ThemeConstants.TRANSPARENT,
                            "popup_item_pressed_circular_bottom_bkg", ThemeConstants.TRANSPARENT);
                } else {
                    item.setBackgroundStyle(ThemeConstants.TRANSPARENT, ThemeConstants.TRANSPARENT,
                            "popup_item_pressed_circular_none_bkg", ThemeConstants.TRANSPARENT);
                }

                // Styles 200 and 209 indent items on the left; 210 and 211 then clear padding and
                // override the pressed background.
                if (this.style == 209 || this.style == 200) {
                    item.setPadding(ResourceManager.getDimensionPixelSize("center_pop_menu_item_new_padding_left"), 0, 0, 0);
                }

                if (this.style == 210) {
                    item.setPadding(0, 0, 0, 0);
                    item.setBackgroundStyle(ThemeConstants.TRANSPARENT, ThemeConstants.TRANSPARENT,
                            ThemeConstants.TRANSPARENT, "file_memu_item_pressed_wechat");
                } else if (this.style == 211) {
                    item.setPadding(0, 0, 0, 0);
                    item.setBackgroundStyle(ThemeConstants.TRANSPARENT, ThemeConstants.TRANSPARENT,
                            ThemeConstants.TRANSPARENT, "file_memu_item_pressed");
                }

                // Each item needs layout params with a fixed height before build; the row height
                // is read straight from them.
                ViewGroup.LayoutParams itemParam = item.getLayoutParams();
                int itemHeight = itemParam.height;

                if (curMenuHeight == 0) {
                    if (this.style == 200||this.style == 209) {
                        //如果剩余的可用高度不是整数，则去掉剩下的不足1个item的高度
                        int paddingHeight = paddingTop + paddingBottom;
                        int availableHeight = (int) (maxHeight * 0.9);
                        curMenuHeight = availableHeight / (itemHeight + titleLineHeight) * (itemHeight + titleLineHeight) + paddingHeight;
                    } else {
                        //如果剩余的可用高度不是整数，则去掉剩下的不足1个item的高度
                        int paddingHeight = ResourceManager.getDimensionPixelSize("bookmark_dialog_margin_top")
                                + ResourceManager.getDimensionPixelSize("bookmark_dialog_margin_bottom");
                        int availableHeight = (int) (maxHeight * 0.9);
                        curMenuHeight = availableHeight / (itemHeight + titleLineHeight) * (itemHeight + titleLineHeight) + paddingHeight;
                    }
                }

                // 累计菜单高度，超出最大高度后不再增加
                if (more) {
                    // Rows are added while they fit; the first one that does not ends accumulation
                    // and drops one separator height. With the numbers above eight rows reach 816,
                    // a ninth would make 918, so menuHeight ends at 814.
                    if (menuHeight + itemHeight + titleLineHeight <= curMenuHeight) {
                        menuHeight += itemHeight + titleLineHeight;
                    } else {
                        more = false;
                        menuHeight -= titleLineHeight;
                    }
                }

                ThemedView line = null;

                // Items past the cap are still added; only the menu height stops growing.
                this.addView(item);

                if (itemWithUnderline) {
                    // No separator after the last index; styles 210 and 211 use one pixel lines,
                    // others lines of titleLineHeight.
                    if (i < count - 1) {
                        if (this.style == 210) {
                            line = new ThemedView(getContext());
                            line.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
                            line.setBackgroundStyle(ThemeConstants.TRANSPARENT,
                                    "theme_reader_popup_item_line_normal_wechat");
                            this.addView(line);
                        } else if (this.style == 211) {
                            line = new ThemedView(getContext());
                            line.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
                            line.setBackgroundStyle(ThemeConstants.TRANSPARENT,
                                    "theme_reader_popup_item_line_normal_white");
                            this.addView(line);
                        } else {
                            line = new ThemedView(getContext());
                            line.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, titleLineHeight));
                            line.setBackgroundStyle(ThemeConstants.TRANSPARENT,
                                    "theme_popup_item_line_normal");
                            this.addView(line);
                        }
                    }
                }
            }

            // The menu's own layout params must already exist, as the computed size is written
            // into them directly.
            ViewGroup.LayoutParams selfParam = this.getLayoutParams();
            selfParam.width = menuWidth;
            selfParam.height = menuHeight;
        }
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void setItemWithUnderline(boolean itemWithUnderline) {
        this.itemWithUnderline = itemWithUnderline;
    }

}
