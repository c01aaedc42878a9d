/*
 * Detects EMUI by reading a system property through reflection, because
 * android.os.SystemProperties is hidden from apps.
 */
package com.telnonix.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class RomUtil {

    /**
     * True on Huawei's EMUI, which sets the system property ro.build.version.emui.
     */
    public static boolean isEmui() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.build.version.emui"));
        } catch (Exception e) {
            // Any failure of the reflective lookup counts as not EMUI.
            return false;
        }
    }
}
