/*
 * Robolectric tests of the me tab, each run against a fresh AppRun that startServer makes and
 * stopServer stops. The tests sign in a user from the server's store and open the tab through
 * meTab(). They then check the account figures it binds, the activity each entry starts, the
 * inviter card or invite-code dialog, and that tearing down the tab's fragment right after adding
 * it throws nothing. The tab's rows come from the server's users table. The invite-code test also
 * reads a user row it added itself, to see what the server wrote.
 */
package com.belroria.app.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.MainActivity;
import com.belroria.app.R;
import com.belroria.app.activity.CouponListActivity;
import com.belroria.app.activity.KefuActivity;
import com.belroria.app.activity.MessageListActivity;
import com.belroria.app.activity.PersonalCenterActivity;
import com.belroria.app.activity.PointListActivity;
import com.belroria.app.activity.QuestionActivity;
import com.belroria.app.activity.RemainderActivity;
import com.belroria.app.activity.TaskCenterActivity;
import com.belroria.app.activity.WBMoneyRecordActivity;
import com.belroria.app.fragment.MeFragment;
import com.belroria.app.view.dialog.WxgzhDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Made anew before each test and stopped after it, so rows and handlers one test adds to its
     * server stay with that test.
     */
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /** The main screen with the me tab picked, once the user's info has arrived. */
    private MainActivity meTab() throws Exception {
        final MainActivity main = AppRun.launch(MainActivity.class);
        // An update offer, if the installed version is older, is put off.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.me_rbtn).hasOnClickListeners()
                || ShadowAlertDialog.getLatestAlertDialog() != null));
        // A dialog here means the tab bar may not be wired yet, so it is declined before waiting
        // again for the button.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Clearing the shadow's record matters: the inviter tests wait for
            // getLatestAlertDialog to be non-null, and a leftover update dialog would end that
            // wait at once and be read as the card.
            ShadowAlertDialog.reset();
        }
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.me_rbtn).hasOnClickListeners()));
        main.findViewById(R.id.me_rbtn).performClick();
        // The name field is empty until the user's info has been bound, so waiting on it lets
        // callers read the figures right away.
        assertTrue(AppRun.waitFor(() -> ((TextView) main.findViewById(R.id.tv_name)).getText().length() > 0));
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Gives the class name of the activity the click starts, or null if it starts none.
     */
    private static String opened(MainActivity main, int id) {
        // The start queue is emptied first, so an intent left by launching the main screen or by
        // an earlier click is not taken for this one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(id).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void meTabShowsTheAccountAndOpensEachEntry() throws Exception {
        // User 1's seeded row gives the name, VIP number, balance, points, money and coupon count
        // asserted below.
        run.signIn(1);
        MainActivity main = meTab();
        assertEquals("小贝妈妈", text(main, R.id.tv_name));
        assertEquals("VIP序号:B100001", text(main, R.id.tv_yqm));
        assertEquals("268.50", text(main, R.id.tv_ye));
        assertEquals("350", text(main, R.id.tv_jf));
        assertEquals("120.00", text(main, R.id.tv_xxb));
        assertEquals("2", text(main, R.id.tv_yhq));

        // Each entry can be checked in any order, because opened() clears the start queue before
        // every click.
        assertEquals(RemainderActivity.class.getName(), opened(main, R.id.tv_ye));
        assertEquals(PointListActivity.class.getName(), opened(main, R.id.tv_jf));
        assertEquals(WBMoneyRecordActivity.class.getName(), opened(main, R.id.tv_xxb));
        assertEquals(CouponListActivity.class.getName(), opened(main, R.id.tv_yhq));
        assertEquals(MessageListActivity.class.getName(), opened(main, R.id.tv_msg));
        assertEquals(KefuActivity.class.getName(), opened(main, R.id.tv_kf));
        assertEquals(QuestionActivity.class.getName(), opened(main, R.id.tv_glzx));
        assertEquals(TaskCenterActivity.class.getName(), opened(main, R.id.rl_task_center));
        assertEquals(PersonalCenterActivity.class.getName(), opened(main, R.id.rl_personal_center));

        // The official account's QR code.
        main.findViewById(R.id.tv_gzh).performClick();
        // The QR dialog is looked up as a fragment by its simple class name; idling the main
        // looper first lets a pending fragment transaction run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(WxgzhDialog.class.getSimpleName()) != null);
    }

    @Test
    public void inviterCardShowsWhoInvitedTheUser() throws Exception {
        // User 2 has an inviter, so tv_tjr shows a card instead of the code dialog; the card's
        // nickname is user 1's, as asserted in the first test.
        run.signIn(2);
        MainActivity main = meTab();
        main.findViewById(R.id.tv_tjr).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("小贝妈妈", ((TextView) card.findViewById(R.id.nickname)).getText().toString());
        assertEquals("13800000001", ((TextView) card.findViewById(R.id.t_phone)).getText().toString());
    }

    @Test
    public void inviteCodeIsCheckedThenSaved() throws Exception {
        // User 3 has first_leader 0, no inviter, so tv_tjr opens the code-entry dialog. The test
        // keeps this object and later reads first_leader from it, so it relies on the store
        // holding this object rather than a copy.
        JsonObject user = new JsonObject();
        user.addProperty("user_id", 3);
        user.addProperty("mobile", "13800000003");
        user.addProperty("nickname", "果果妈妈");
        user.addProperty("head_pic", "");
        user.addProperty("invite_code", "B100003");
        user.addProperty("first_leader", 0);
        run.server.store.table("users").add(user);
        run.signIn(3);
        MainActivity main = meTab();
        main.findViewById(R.id.tv_tjr).performClick();
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = dialog.findViewById(R.id.add_code);
        View ok = dialog.findViewById(R.id.ok);

        // B100003 is user 3's own code and must be refused with a toast.
        code.setText("B100003");
        ok.performClick();
        assertTrue(AppRun.waitFor(() -> "不能填写自己或下级的邀请码".equals(ShadowToast.getTextOfLatestToast())));
        // A code no user has gets a different toast.
        code.setText("B999999");
        ok.performClick();
        assertTrue(AppRun.waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast())));
        // Neither refused code may write an inviter.
        assertEquals(0, user.get("first_leader").getAsInt());

        // B100002 is user 2's code, so saving sets first_leader to 2 and closes the dialog.
        code.setText("B100002");
        ok.performClick();
        assertTrue(AppRun.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, user.get("first_leader").getAsInt());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void leavingBeforeTheUserInfoArrivesIsHarmless() throws Exception {
        run.signIn(1);
        // MeFragment is hosted in a plain FragmentActivity and added with commitNow, so it is
        // attached at once; the host is then paused, stopped and destroyed straight away.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, MeFragment.newInstance("", "")).commitNow();
        host.pause().stop().destroy();
        // There is no assertion: the test passes if teardown and this call throw nothing.
        AppRun.answered();
    }
}
