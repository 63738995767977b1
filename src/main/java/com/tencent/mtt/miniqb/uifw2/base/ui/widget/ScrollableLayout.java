/*
 * Vertical LinearLayout that scrolls its own content with scrollTo while a finger drags.
 * onInterceptTouchEvent takes a gesture from the children once it moves past the touch slop and
 * there is something to scroll. onTouchEvent then turns each move into a scroll, which scrollTo
 * clamps to the content. The drag-out flags and the night-mode flag are only stored.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A vertical container of many children that scrolls by dragging when they are taller than it.
 */
public class ScrollableLayout extends QBLinearLayout {
    protected boolean useMaskForNightMode = false;
    /** Whether a drag may pull the content past its top (up) or bottom (down) edge: recorded only, scrolling stops at the edges. */
    protected boolean upDragOutSize = true;
    protected boolean downDragOutSize = true;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging = false;

    public ScrollableLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setUseMaskForNightMode(boolean useMask) {
        useMaskForNightMode = useMask;
    }

    public void setUpDragOutSizeEnable(boolean enable) {
        upDragOutSize = enable;
    }

    public void setDownDragOutSizeEnable(boolean enable) {
        downDragOutSize = enable;
    }

    /** Background from (normal, normal mask, pressed, pressed mask) names. */
    public void setBackgroundKeys(String normal, String normalMask, String pressed, String pressedMask) {
        setBackgroundDrawable(ThemeConstants.backgroundStates(normal, normalMask, pressed, pressedMask));
    }

    /** How far the content can scroll: its height beyond the view's own. */
    protected int getMaxScrollY() {
        // In a vertical layout the last child is the lowest, so its bottom plus the bottom padding
        // gives the content height. Example: bottom 900, padding 20 and a 600-pixel view give 320.
        // Content shorter than the view gives 0.
        int bottom = getPaddingBottom();
        if (getChildCount() > 0)
            bottom += getChildAt(getChildCount() - 1).getBottom();
        return Math.max(0, bottom - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Dragging out past an edge is not offered, so the position stays within the content.
        super.scrollTo(x, Math.max(0, Math.min(y, getMaxScrollY())));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both are reset at the start of each gesture, so the slop and the deltas are
                // measured from this touch.
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && getMaxScrollY() > 0 && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    // lastY is reset at the moment dragging starts, so the slop distance already
                    // travelled does not make the content jump.
                    lastY = ev.getY();
                }
                break;
            // Up, cancel and any other action end the drag, so the next gesture starts fresh.
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Claiming DOWN keeps the rest of a gesture that no child took coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up scrolls the content down: lastY 500 to 480 adds 20 to the
                // scroll. No slop check applies on this path.
                scrollTo(0, getScrollY() + (int) (lastY - ev.getY()));
                lastY = ev.getY();
                return true;
            default:
                dragging = false;
                return super.onTouchEvent(ev);
        }
    }
}
