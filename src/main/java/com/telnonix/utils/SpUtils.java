/*
 * One instance for the whole process wraps a single private preferences file. Setters write with
 * apply, so getters see the new value at once while the disk write goes on in the background.
 */
package com.telnonix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's data and the first-start flag, kept in SharedPreferences. Every getter
 * returns "" (or true for the first-start flag) when nothing has been stored.
 */
public class SpUtils {
    private static final String FILE_NAME = "user_info";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_PIC = "user_pic";
    private static final String KEY_FIRST_START = "first_start";

    private static SpUtils instance;
    private final SharedPreferences sp;

    private SpUtils(Context context) {
        // The application context is kept so the long-lived instance does not hold on to an
        // Activity.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The method is synchronized so threads calling at the same time share one instance. The first
     * call's context is the one used, and later calls' contexts are ignored.
     */
    public static synchronized SpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SpUtils(context);
        }
        return instance;
    }

    public String getToken() {
        return sp.getString(KEY_TOKEN, "");
    }

    public void setToken(String token) {
        // Storing null removes the key, so getToken then returns "" again; the same holds for the
        // other string setters.
        sp.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getUserid() {
        return sp.getString(KEY_USER_ID, "");
    }

    public void setUserid(String userId) {
        sp.edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getUserName() {
        return sp.getString(KEY_USER_NAME, "");
    }

    public void setUserName(String name) {
        sp.edit().putString(KEY_USER_NAME, name).apply();
    }

    public String getUserPic() {
        return sp.getString(KEY_USER_PIC, "");
    }

    public void setUserPic(String pic) {
        sp.edit().putString(KEY_USER_PIC, pic).apply();
    }

    /**
     * True until setFirstStart_F has been called once.
     */
    public boolean getIsFirstStart() {
        return sp.getBoolean(KEY_FIRST_START, true);
    }

    public void setFirstStart_F() {
        sp.edit().putBoolean(KEY_FIRST_START, false).apply();
    }
}
