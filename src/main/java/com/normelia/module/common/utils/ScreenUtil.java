package com.normelia.module.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen sizes from the system display metrics, so no context is needed except for the status bar.
 */
public class ScreenUtil {

    /** Screen width in pixels, as read when this class was loaded; {@link #getScreenWidth()} refreshes it. */
    public static int screenWidth = metrics().widthPixels;

    private ScreenUtil() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        screenWidth = metrics().widthPixels;
        return screenWidth;
    }

    public static int dp2px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return dp2px(24f);
    }
}
