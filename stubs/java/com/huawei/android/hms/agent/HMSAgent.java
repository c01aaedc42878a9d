// Stand-in for the Huawei HMS agent (not served): there is no HMS in this build, so connect and getToken answer "no HMS" on the main thread.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    /** Result code: HMS is not available. */
    public static final int NO_HMS = -1005;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HMSAgent() {
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onConnect(NO_HMS);
                }
            }
        });
    }

    public static final class Push {

        private Push() {
        }

        /** No token comes; the handler gets NO_HMS. */
        public static void getToken(final GetTokenHandler handler) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onResult(NO_HMS);
                    }
                }
            });
        }
    }
}
