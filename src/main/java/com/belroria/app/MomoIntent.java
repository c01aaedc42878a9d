/*
 * Wraps one Intent and the Context that will start it, with chainable setters for extras and
 * flags. A start can be gated on a login token read from SpUtils: with none stored, the login
 * screen opens and the wanted start is dropped. verifyLogin runs its callback synchronously,
 * before it returns, which callers rely on to finish work begun before the call. Plain starts add
 * FLAG_ACTIVITY_NEW_TASK when newTask is set or the context is an Application.
 */
package com.belroria.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belroria.app.activity.LoginActivity;
import com.telnonix.utils.SpUtils;

public class MomoIntent {
    private final Context context;
    private final Intent intent;

    /**
     * False by default, so the start methods skip the login check unless it is turned on.
     */
    private boolean shouldVerifyLogin;

    /**
     * When true, coreStartActivity adds FLAG_ACTIVITY_NEW_TASK even for an Activity context.
     */
    private boolean newTask;

    public boolean isShouldVerifyLogin() {
        return shouldVerifyLogin;
    }

    public MomoIntent setShouldVerifyLogin(boolean shouldVerifyLogin) {
        this.shouldVerifyLogin = shouldVerifyLogin;
        return this;
    }

    public boolean isNewTask() {
        return newTask;
    }

    public MomoIntent setNewTask(boolean newTask) {
        this.newTask = newTask;
        return this;
    }

    public MomoIntent(Context context) {
        this(context, new Intent());
    }

    public MomoIntent(Context context, Intent intent) {
        this.intent = intent;
        this.context = context;
    }

    public MomoIntent putExtra(String key, String value) {
        this.intent.putExtra(key, value);
        return this;
    }

    public MomoIntent putExtra(String key, int value) {
        this.intent.putExtra(key, value);
        return this;
    }
    public MomoIntent putExtra(String key, long value) {
        this.intent.putExtra(key, value);
        return this;
    }

    /**
     * Works only on an intent that already names its target, for example one passed to
     * MomoIntent(context, intent). Passing null keeps that component unchanged.
     */
    public void startActivity() {
        if (null == intent.getComponent()) {
            throw new IllegalArgumentException("未设置Activity class");
        }
        startActivity(null);
    }

    /**
     * With the login check on and no token stored, nothing is started for cls; LoginActivity opens
     * instead.
     */
    public void startActivity(final Class<?> cls) {
        if (isShouldVerifyLogin()) {
            verifyLogin(new SimpleLoginCallback() {
                @Override
                public void onAlreadyLogin() {
                    coreStartActivity(cls);
                }
            });
        } else {
            coreStartActivity(cls);
        }
    }

    /**
     * Request code used when startActivityForResult is called without one.
     */
    public static final int COMMON_REQUEST_CODE = 666;

    public void startActivityForResult(final Class<?> cls) {
        startActivityForResult(cls, COMMON_REQUEST_CODE);
    }

    public void startActivityForResult(final Class<?> cls, final int requestCode) {
        if (isShouldVerifyLogin()) {
            verifyLogin(new SimpleLoginCallback() {
                @Override
                public void onAlreadyLogin() {
                    coreStartActivityForResult(cls, requestCode);
                }
            });
        } else {
            coreStartActivityForResult(cls, requestCode);
        }
    }

    /**
     * Results need an Activity, so any other context throws. A null cls keeps the component
     * already on the intent.
     */
    private void coreStartActivityForResult(Class<?> cls, int requestCode) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (null != cls) {
                this.intent.setComponent(new ComponentName(context, cls));
            }
            activity.startActivityForResult(intent, requestCode);
        } else {
            throw new IllegalArgumentException("Context 参数必须是activity的实例!");
        }
    }

    /**
     * setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK, which an
     * Application context needs in order to start an activity.
     */
    private void coreStartActivity(Class<?> cls) {
        if (null != cls) {
            this.intent.setComponent(new ComponentName(context, cls));
        }
        if (!isNewTask() && !(context instanceof Application)) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * StringUtils.isEmpty is true for both a null and an empty token. coreStartActivity then
     * points this wrapper's intent at LoginActivity, so any extras put on it go along to the login
     * screen. onUnLogin runs only after that start call.
     */
    public void verifyLogin(final LoginCallback loginCallback) {
        boolean bool = StringUtils.isEmpty(SpUtils.getInstance(context).getToken());
        if (bool) {
            ToastUtils.showShort("请先登陆");
            coreStartActivity(LoginActivity.class);
            loginCallback.onUnLogin();
        } else {
            loginCallback.onAlreadyLogin();
        }
    }

    /**
     * 检查登录状态的回调接口
     */
    public interface LoginCallback {
        //未登录的回调
        public void onUnLogin();

        //已登录的回调
        public void onAlreadyLogin();
    }

    /**
     * Leaves onUnLogin empty, so a caller only supplies onAlreadyLogin. The login screen still
     * opens from verifyLogin when no token is stored.
     */
    public static abstract class SimpleLoginCallback implements LoginCallback {

        @Override
        public void onUnLogin() {

        }
    }
}
