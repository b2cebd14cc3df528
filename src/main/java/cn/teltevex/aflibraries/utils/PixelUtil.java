/*
 * Converts dp values to pixels using the screen density.
 */
package cn.teltevex.aflibraries.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class PixelUtil {

    /** dp转px */
    public static int dip2px(Context context, int dip) {
        // Adding 0.5 rounds to nearest: 3 dp at density 1.5 gives (int)5.0 = 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
