// Stand-in for utilcode (served only as an androidx build, which cannot run beside support library 28): screen widths in pixels from the default display.
package com.blankj.utilcode.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Width of the whole screen. */
    public static int getScreenWidth() {
        Point point = new Point();
        display().getRealSize(point);
        return point.x;
    }

    /** Width of the area the app draws in (without system decorations). */
    public static int getAppScreenWidth() {
        Point point = new Point();
        display().getSize(point);
        return point.x;
    }

    private static android.view.Display display() {
        WindowManager wm = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }
}
