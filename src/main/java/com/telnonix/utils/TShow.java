/*
 * Shows msg briefly in a toast; call it from a thread with a Looper.
 */
package com.telnonix.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class TShow {

    public static void makeText(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
