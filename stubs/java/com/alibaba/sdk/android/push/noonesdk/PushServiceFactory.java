// Stand-in for the Alibaba push SDK (not served): no push channel; the service only gives a device id, a random UUID kept in SharedPreferences.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;

import java.util.UUID;

public final class PushServiceFactory {

    private static final String PREFS = "push_stand_in";
    private static final String KEY = "device_id";
    private static Context appContext;

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return new CloudPushService() {
            @Override
            public String getDeviceId() {
                SharedPreferences sp = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String id = sp.getString(KEY, null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString(KEY, id).apply();
                }
                return id;
            }
        };
    }
}
