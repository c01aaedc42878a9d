package com.belroria.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.telnonix.network.OkHttpUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: WeChat API, push service, the shared HTTP client's context, and a small stack
 * of activities that a flow closes together (finishAllActivity).
 */
public class MyApplication extends Application {

    private static Context context;

    public static IWXAPI api;

    public static CloudPushService pushService;

    /**
     * Where a successful WeChat payment goes: 1 opens the order list, 0 sends action_pay_success.
     */
    public static int wxPayIntent;

    /**
     * The order a WeChat payment is for, sent with action_pay_success.
     */
    public static String CURRENT_ORDER_ID;

    private static List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        String appId = getString(R.string.wx_app_id);
        api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);

        PushServiceFactory.init(this);
        pushService = PushServiceFactory.getCloudPushService();

        // Requests made before any screen sets its own context use the application's.
        OkHttpUtils.getInstance().setContext(this);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Adds an activity to the stack closed by finishAllActivity.
     */
    public static void setActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Empties the stack without closing anything.
     */
    public static void clearActivity() {
        activityList.clear();
    }

    /**
     * Closes every activity on the stack, then empties it.
     */
    public static void finishAllActivity() {
        for (Activity activity : activityList) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
