/*
 * Title bar that uses the slot-ordered layout of QBBarLayout and adds nothing to it.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;

/**
 * A panel's title bar: a QBBarLayout (left, middle and right slots).
 */
public class QBTitleBar extends QBBarLayout {

    public QBTitleBar(Context context) {
        super(context);
    }
}
