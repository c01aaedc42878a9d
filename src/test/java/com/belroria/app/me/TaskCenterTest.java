/*
 * Robolectric tests of the task center: the daily sign-in streak, and the WeChat-id,
 * tutorial-video and survey tasks, which pay points into user 1's wallet. Each test builds a fresh
 * AppRun, signs in and launches TaskCenterActivity, which signs the user in for today when it
 * opens. The helpers read the wallet's points and a TextView's text, or add a past sign-in row
 * straight into the server's signins table. Past rows must be added before the screen opens,
 * because the streak is counted when it loads. Tasks are finished by dialog clicks, by calling
 * JCMediaManager's completion callback directly, or by posting the survey form, and a relaunch
 * shows what the server kept.
 */
package com.belroria.app.me;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.TaskCenterActivity;
import com.belroria.app.activity.WebActivity;
import com.belroria.app.community.Ui;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /**
     * Points are read back as a string, so the tests compare against strings such as "355".
     */
    private String points() {
        return run.server.store.find("wallets", "user_id", "1").get("points").getAsString();
    }

    private static String text(TaskCenterActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The date is stored in the yyyy-MM-dd form that LocalDate.toString gives, the same form used
     * to count today's rows in signInCountsDaysInARowAndOnlyOnceADay.
     */
    private void signedInOn(LocalDate day) {
        JsonObject signin = new JsonObject();
        signin.addProperty("user_id", 1);
        signin.addProperty("date", day.toString());
        run.server.store.table("signins").add(signin);
    }

    @Test
    public void taskCenterSignsInAndCompletesTheWechatAndVideoTasks() throws Exception {
        run.signIn(1);
        final TaskCenterActivity page = AppRun.launch(TaskCenterActivity.class);
        assertTrue(AppRun.waitFor(() -> "已经连续签到1天".equals(text(page, R.id.tv_sign_num))));
        // 355 points after signing in on open; each task finished later adds 10, giving 365 after
        // the WeChat id and 375 after the video.
        assertEquals("355", points());
        assertEquals("用户名称：小贝妈妈", text(page, R.id.tv_sign));
        assertEquals("VIP等级: 黄金会员", text(page, R.id.tv_level));
        assertEquals("已完成", text(page, R.id.tv_wsxx));
        assertEquals("已完成", text(page, R.id.tv_txdcwj));
        assertEquals("未完成", text(page, R.id.tv_txwx));
        assertEquals("未完成", text(page, R.id.tv_gkjc));

        // The WeChat id.
        page.findViewById(R.id.tv_txwx).performClick();
        Dialog wechat = ShadowDialog.getLatestDialog();
        ((EditText) wechat.findViewById(R.id.et_wx)).setText("beibei_mama");
        wechat.findViewById(R.id.tv_save).performClick();
        assertTrue(AppRun.waitFor(() -> "已完成".equals(text(page, R.id.tv_txwx))));
        assertEquals("beibei_mama", run.server.store.find("profiles", "user_id", "1").get("wechat_num").getAsString());
        assertEquals("365", points());

        // The tutorial, watched to its end.
        page.findViewById(R.id.tv_gkjc).performClick();
        // The WeChat dialog may still be the latest dialog, so the wait excludes it and asks for a
        // different dialog that is showing.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != wechat && ShadowDialog.getLatestDialog().isShowing()));
        assertNotSame(wechat, ShadowDialog.getLatestDialog());
        // Playback is never run; the completion is signalled straight to the media manager, which
        // is what the tutorial task waits for.
        JCMediaManager.intance().onCompletion(null);
        assertTrue(AppRun.waitFor(() -> "已完成".equals(text(page, R.id.tv_gkjc))));
        assertEquals("375", points());
    }

    @Test
    public void signInCountsDaysInARowAndOnlyOnceADay() throws Exception {
        run.signIn(1);
        LocalDate today = LocalDate.now();
        // Rows for yesterday, two days ago and four days ago: with today's sign-in the run is
        // today, -1 and -2, and the missing day -3 breaks it, so the streak is 3.
        signedInOn(today.minusDays(1));
        signedInOn(today.minusDays(2));
        signedInOn(today.minusDays(4));
        final TaskCenterActivity page = AppRun.launch(TaskCenterActivity.class);
        assertTrue(AppRun.waitFor(() -> "已经连续签到3天".equals(text(page, R.id.tv_sign_num))));
        assertEquals("355", points());

        // A second open on the same day keeps the streak at 3 and pays no more points.
        final TaskCenterActivity again = AppRun.launch(TaskCenterActivity.class);
        assertTrue(AppRun.waitFor(() -> "已经连续签到3天".equals(text(again, R.id.tv_sign_num))));
        assertEquals("355", points());
        // Today's rows are counted by date string; a count of exactly 1 shows that the second
        // launch added no duplicate.
        int todays = 0;
        for (com.google.gson.JsonElement signin : run.server.store.table("signins")) {
            if (signin.getAsJsonObject().get("date").getAsString().equals(today.toString())) {
                todays++;
            }
        }
        assertEquals(1, todays);
    }

    @Test
    public void videoTaskPaysOnlyOnce() throws Exception {
        run.signIn(1);
        final TaskCenterActivity page = AppRun.launch(TaskCenterActivity.class);
        assertTrue(AppRun.waitFor(() -> "已经连续签到1天".equals(text(page, R.id.tv_sign_num))));
        page.findViewById(R.id.tv_gkjc).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        JCMediaManager.intance().onCompletion(null);
        assertTrue(AppRun.waitFor(() -> "已完成".equals(text(page, R.id.tv_gkjc))));
        assertEquals("365", points());
        // A second completion signal after the task is done must not pay again: points stay at
        // 365, even after a relaunch.
        JCMediaManager.intance().onCompletion(null);
        final TaskCenterActivity again = AppRun.launch(TaskCenterActivity.class);
        assertTrue(AppRun.waitFor(() -> "已完成".equals(text(again, R.id.tv_gkjc))));
        assertEquals("365", points());
    }

    @Test
    public void theSurveyPagesSubmitDoesTheSurveyTask() throws Exception {
        run.signIn(2);
        final TaskCenterActivity page = AppRun.launch(TaskCenterActivity.class);
        // The survey task starts as not done for user 2.
        assertTrue(AppRun.waitFor(() -> "未完成".equals(text(page, R.id.tv_txdcwj))));
        page.findViewById(R.id.tv_txdcwj).performClick();
        final Intent[] web = new Intent[1];
        // The one-element array lets the lambda keep the started intent once one appears.
        assertTrue(AppRun.waitFor(() -> (web[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(WebActivity.class.getName(), web[0].getComponent().getClassName());
        // The page the web screen shows, submitted as its form does.
        String survey = Ui.fetch(web[0].getStringExtra("weburl"));
        // The user id is taken from the survey page's hidden form field and posted to
        // h5/surveySubmit as the form would post it.
        java.util.regex.Matcher user = java.util.regex.Pattern.compile("name=\"user_id\" value=\"(\\d+)\"").matcher(survey);
        assertTrue(user.find());
        assertTrue(Ui.post(run, 0, "h5/surveySubmit", "user_id", user.group(1), "age", "3-6").contains("任务完成"));
        final TaskCenterActivity again = AppRun.launch(TaskCenterActivity.class);
        assertTrue(AppRun.waitFor(() -> "已完成".equals(text(again, R.id.tv_txdcwj))));
    }

    @Test
    public void leavingBeforeTheAnswerComesIsQuiet() throws Exception {
        run.signIn(1);
        ActivityController<TaskCenterActivity> screen = Robolectric.buildActivity(TaskCenterActivity.class).setup();
        // The screen is torn down before AppRun.answered lets the pending answer through; the test
        // passes if nothing throws and the activity is destroyed.
        screen.pause().stop().destroy();
        AppRun.answered();
        assertTrue(screen.get().isDestroyed());
    }
}
