/*
 * Converts dp and sp values to pixels using the current display metrics; the other method names
 * are aliases.
 */
package com.drarodor.cloud2.common;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp、sp 与 px 的换算
 */
public class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static float sp2px(Context context, float spValue) {
        // Unlike dp, sp also includes the user's font scale, and the result is returned as a float
        // without rounding.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float spValue) {
        return sp2px(context, spValue);
    }
}
