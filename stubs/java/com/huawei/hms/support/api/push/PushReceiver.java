// Stand-in for the Huawei push SDK (not served): a BroadcastReceiver that turns Huawei push broadcasts into onToken, onPushMsg and onEvent calls.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * REGISTRATION carries the token in extra "device_token", RECEIVE the message bytes in
 * "msg_data", CLICK the event name in "event" (a notification open when absent).
 */
public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if ("com.huawei.android.push.intent.REGISTRATION".equals(action)) {
            onToken(context, extras.getString("device_token"), extras);
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(action)) {
            byte[] msg = extras.getByteArray("msg_data");
            onPushMsg(context, msg == null ? new byte[0] : msg, extras);
        } else if ("com.huawei.android.push.intent.CLICK".equals(action)) {
            Event event = Event.NOTIFICATION_OPENED;
            String name = extras.getString("event");
            if (name != null) {
                try {
                    event = Event.valueOf(name);
                } catch (IllegalArgumentException ignored) {
                    // an unknown name counts as an open
                }
            }
            onEvent(context, event, extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** Returns whether the message was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
