/*
 * Caches the display's pixel width and height in static fields. Both read 0 until init runs, and
 * they do not change on later rotations unless init is called again.
 */
package com.solsatia.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数
 */
public class ScreenUtils {

    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
