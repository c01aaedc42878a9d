package com.belroria.app.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.belroria.app.activity.chatclass.activity.OpenScreenActivity;
import com.belroria.app.util.CategoryClick;
import com.telnonix.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push service's broadcasts.
 * <p>
 * A pass-through message (ACTION_MESSAGE) carries its JSON body in the "content" extra. A body
 * with a course_id is a course call: the ringtone plays and OpenScreenActivity opens with the
 * course's name, picture, course_id and state; the screen stops the ringing (releasePlayer).
 * <p>
 * An opened notification (ACTION_NOTIFICATION_OPENED) carries its extras as JSON in the
 * "extraMap" extra, with model and item_id, and opens that page as PopPushActivity does.
 */
public class MyMessageReceiver extends BroadcastReceiver {
    static final String TAG = "MyMessageReceiver";

    private static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.RECEIVE";
    private static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";

    private static MediaPlayer mediaPlayer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("content"));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, intent.getStringExtra("extraMap"));
        }
    }

    private void onMessage(Context context, String content) {
        L.e(TAG + ":onMessage: " + content);
        if (content == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (!jsonObject.has("course_id")) {
                return;
            }
            // 课程开始,来电式提醒
            Intent intent = new Intent(context, OpenScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("course_id", jsonObject.getString("course_id"));
            if (jsonObject.has("name")) {
                intent.putExtra("name", jsonObject.getString("name"));
            }
            if (jsonObject.has("picture")) {
                intent.putExtra("picture", jsonObject.getString("picture"));
            }
            if (jsonObject.has("state")) {
                intent.putExtra("state", jsonObject.getString("state"));
            }
            context.startActivity(intent);
            playRing(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onNotificationOpened(Context context, String extraMap) {
        L.e(TAG + ":onNotificationOpened: " + extraMap);
        String model = "";
        String itemId = "";
        if (extraMap != null) {
            try {
                JSONObject jsonObject = new JSONObject(extraMap);
                model = jsonObject.has("model") ? jsonObject.getString("model") : "";
                itemId = jsonObject.has("item_id") ? jsonObject.getString("item_id") : "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A receiver has no task of its own, so the page opens in a new one.
        CategoryClick.SingleTaskClick(context, model, itemId);
    }

    /**
     * Rings with the phone's ringtone, looping, until releasePlayer is called.
     */
    private static synchronized void playRing(Context context) {
        releasePlayer();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // No ringtone available: the screen still opens, silently.
            e.printStackTrace();
            releasePlayer();
        }
    }

    /**
     * Stops and frees the ringing player, if any.
     */
    public static synchronized void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
