package com.tencent.common.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /** A drawable of the bitmap at the resources' density; null for a null bitmap. */
    public static BitmapDrawable getBmpDrawable(Resources res, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(res, bitmap);
    }
}
