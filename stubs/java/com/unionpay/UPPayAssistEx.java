// Stand-in for the UnionPay SDK (not served): no payment is made; the caller's onActivityResult gets pay_result "cancel".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public final class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    private UPPayAssistEx() {
    }

    /**
     * Answers as a payment screen closed by the user: once this call returns, the calling
     * activity's onActivityResult gets an Intent whose "pay_result" is "cancel". Returns 0.
     */
    public static int startPay(final Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", "cancel");
                try {
                    Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    method.setAccessible(true);
                    method.invoke(context, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return 0;
    }
}
