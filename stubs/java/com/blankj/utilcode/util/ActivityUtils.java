// Stand-in for utilcode (served only as an androidx build, which cannot run beside support library 28): tells whether an activity of a class is open.
package com.blankj.utilcode.util;

import android.app.Activity;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static boolean isActivityExistsInStack(Class<? extends Activity> clz) {
        Utils.getApp();
        synchronized (Utils.ACTIVITIES) {
            for (Activity activity : Utils.ACTIVITIES) {
                if (activity.getClass().equals(clz) && !activity.isFinishing()) {
                    return true;
                }
            }
        }
        return false;
    }
}
