/*
 * Converts dp to pixels with the display density, rounding by adding 0.5 before truncation (10 dp
 * at density 1.5 gives 15), and reads the screen size in pixels.
 */
package com.peldevia.gekogear.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DUtils {
    public static int dip2Px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
