/*
 * Receives push-service callbacks. It logs each new token and each pass-through message payload.
 * When the user opens a notification or taps one of its buttons, it removes that notification from
 * the tray by its id. Each override passes the call on to the base PushReceiver afterwards.
 */
package com.belroria.app.receive;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.telnonix.utils.L;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        L.e("HMS:onToken:" + extras.toString());
        L.e("HMS:onToken_token:" + token);

    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload bytes are decoded as UTF-8 only for logging. A decoding exception is
            // caught, so the call still reaches the base class and its result is returned
            // unchanged.
            L.e("HMS:onPushMsg收到PUSH透传消息,消息内容为:" + new String(msg, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onPushMsg(context, msg, bundle);
    }

    /**
     * 华为通知消息回调
     */
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing pushNotifyId reads as 0, which the next check treats as no notification to
            // cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            L.e("HMS:onEvent:收到通知栏消息点击事件,notifyId:" + notifyId);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        extras.getString("pushMsg");
        // Reached for every event type, not only the two handled above.
        super.onEvent(context, event, extras);
    }

}
