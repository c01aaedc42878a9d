/*
 * Feeds the push entry points with hand-built Intents: the notification popup activity,
 * MyMessageReceiver for course messages and opened notifications, and HuaweiPushReceiver for tray
 * clicks. Each case asserts on the next activity the application was asked to start, which
 * nextScreen pops from Robolectric's queue, so the cases run in order and each reads only its own
 * start. User 1 is signed in before the test.
 */
package com.belroria.app.start;

import android.content.Intent;

import com.belroria.app.AppRun;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.activity.WebActivity;
import com.belroria.app.activity.chatclass.activity.OpenScreenActivity;
import com.belroria.app.receive.HuaweiPushReceiver;
import com.belroria.app.receive.MyMessageReceiver;
import com.belroria.app.receive.PopPushActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
        run.signIn(1);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /**
     * Pops the next queued activity start, so repeated calls walk the starts in the order they
     * were made and return null when none is left.
     */
    private static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushMessagesOpenWhatTheyPointAt() throws Exception {
        // A tapped notification opens the product it names.
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), PopPushActivity.class);
        tapped.putExtra("title", "新品");
        tapped.putExtra("summary", "新品上架");
        // extraMap is a JSON string; model goods_show with item_id 7 selects the product screen
        // and passes 7 on as its id extra.
        tapped.putExtra("extraMap", "{\"model\":\"goods_show\",\"item_id\":\"7\"}");
        PopPushActivity popup = AppRun.launch(PopPushActivity.class, tapped);
        Intent product = nextScreen();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("7", product.getStringExtra("id"));
        // The popup finishes itself after handing off to the product screen.
        assertTrue(popup.isFinishing());

        // A course message rings and opens the class's call screen.
        Intent message = new Intent("com.alibaba.sdk.android.push.RECEIVE");
        // The content JSON carries the course id that becomes the call screen's course_id extra.
        message.putExtra("content", "{\"course_id\":\"3\",\"name\":\"睡前故事课\"}");
        new MyMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), message);
        Intent call = nextScreen();
        assertEquals(OpenScreenActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("3", call.getStringExtra("course_id"));
        // releasePlayer is static, so the player belongs to the receiver class rather than to the
        // instance made above.
        MyMessageReceiver.releasePlayer();

        // Opening a Huawei notification clears it from the tray.
        android.app.NotificationManager tray = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Posts notification 9 so the click Intent, whose pushNotifyId matches it, has something
        // to clear.
        tray.notify(9, new android.app.Notification());
        Intent opened = new Intent("com.huawei.android.push.intent.CLICK");
        opened.putExtra("pushNotifyId", 9);
        new HuaweiPushReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        assertEquals(0, shadowOf(tray).size());

        // A notification for the lottery opens its page in a new task once the server answers;
        // a receiver's context is no activity.
        Intent lottery = new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED");
        lottery.putExtra("extraMap", "{\"model\":\"lottery\"}");
        // Wrapping the application in a ContextWrapper gives a plain non-activity context, so the
        // started Intent must carry FLAG_ACTIVITY_NEW_TASK.
        new MyMessageReceiver().onReceive(new android.content.ContextWrapper(RuntimeEnvironment.getApplication()), lottery);
        // The page is started only after the server answers, so the test waits with
        // AppRun.answered before reading the next start.
        AppRun.answered();
        Intent page = nextScreen();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
