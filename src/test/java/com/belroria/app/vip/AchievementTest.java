/*
 * Drives NewAchievementActivity and its index, sales and team tabs against a test server. It
 * checks the figures after a second-level member joins. It checks that recreating the screen keeps
 * a single index fragment. It checks how the sales and team lists retry a failed page and start
 * again after the screen is left and resumed. joinsWithCode is also used by the other tests in
 * this package to add an invitee through the server's sendSms and register requests.
 */
package com.belroria.app.vip;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.NewAchievementActivity;
import com.belroria.app.community.Ui;
import com.belroria.app.fragment.acheievement.AchieveGroupFragment;
import com.belroria.app.fragment.acheievement.AchieveIndexFragment;
import com.belroria.app.fragment.acheievement.AchieveSellFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /** A new user signs up with the inviter's code, from their own phone. */
    static void joinsWithCode(AppRun run, String mobile, String code) throws Exception {
        // sendSms must run first so the store holds a code for this mobile. register then reads it
        // back with lastSms.
        Ui.post(run, 0, "sendSms", "mobile", mobile, "sign", "s", "time", "1", "type", "register");
        Ui.post(run, 0, "register", "mobile", mobile, "mobile_code", run.server.store.lastSms(mobile), "invite_code", code);
    }

    /**
     * getView is null until the fragment's view exists, so call this only on an attached fragment.
     */
    private static String text(android.support.v4.app.Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void indexSalesAndTeamShowWhatTheTeamBroughtIn() throws Exception {
        // Someone invited by the user's member joins today: the user's second level.
        joinsWithCode(run, "13912340001", "B100002");
        // Signing in comes after joinsWithCode, which posts its requests without a signed-in user.
        run.signIn(1);
        final NewAchievementActivity screen = AppRun.launch(NewAchievementActivity.class);
        final AchieveIndexFragment index = Ui.fragment(screen, AchieveIndexFragment.class, null);
        // The figures fill in after the server answers; waiting on new_person means the index's
        // first reply has been applied.
        assertTrue(AppRun.waitFor(() -> text(index, R.id.new_person).length() > 0));
        assertEquals("0.0", text(index, R.id.order_count));
        assertEquals("1.0", text(index, R.id.new_person));
        assertEquals("0.0", text(index, R.id.new_vip));
        // Clicking all widens the range: order_count goes from 0.0 to 1.0 and new_person from 1.0
        // to 2.0. That adds the member who joined earlier, as well as today's.
        index.getView().findViewById(R.id.all).performClick();
        assertEquals("1.0", text(index, R.id.order_count));
        assertEquals("149.0", text(index, R.id.sell_price));
        // In this data all_money is a tenth of sell_price: 149.0 × 0.1 = 14.9.
        assertEquals("14.9", text(index, R.id.all_money));
        assertEquals("1.0", text(index, R.id.personsell_count));
        assertEquals("2.0", text(index, R.id.new_person));

        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(1).select();
        // The sales list fills after its reply, so the assertion is polled with waitFrames rather
        // than read once.
        Ui.fragment(screen, AchieveSellFragment.class, null);
        assertTrue(Ui.waitFrames(() -> AppRun.textsOnScreen(screen).contains("￥14.90")));
        assertTrue(AppRun.textsOnScreen(screen).contains("一级成员乐乐爸爸购买童趣坊彩窗磁力片 60片（待结算）"));

        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(2).select();
        final AchieveGroupFragment team = Ui.fragment(screen, AchieveGroupFragment.class, null);
        // The second-level member joined in this test run, so their join date is today. The
        // first-level member's date is fixed in the server data.
        assertTrue(Ui.waitFrames(() -> AppRun.textsOnScreen(screen).contains("二级成员 · " + LocalDate.now() + "加入")));
        assertTrue(AppRun.textsOnScreen(screen).contains("一级成员 · 2026-01-15加入"));
        assertTrue(AppRun.textsOnScreen(screen).contains("乐乐爸爸"));
        // With the vip_member filter on, no member is a VIP, so nodata shows and 乐乐爸爸 leaves the
        // screen.
        team.getView().findViewById(R.id.vip_member).performClick();
        assertTrue(Ui.waitFrames(() -> team.getView().findViewById(R.id.nodata).getVisibility() == android.view.View.VISIBLE));
        assertTrue(!AppRun.textsOnScreen(screen).contains("乐乐爸爸"));
    }

    @Test
    public void aRecreatedScreenShowsOneIndexTab() throws Exception {
        run.signIn(1);
        // setup runs create through resume. recreate then destroys the activity and rebuilds it
        // from saved state, which also restores its fragments.
        ActivityController<NewAchievementActivity> screen = Robolectric.buildActivity(NewAchievementActivity.class).setup();
        screen.recreate();
        AppRun.answered();
        // Exactly one AchieveIndexFragment must remain; an index added again on rebuild next to
        // the restored one would make this count 2.
        int indexes = 0;
        for (android.support.v4.app.Fragment tab : screen.get().getSupportFragmentManager().getFragments()) {
            indexes += tab instanceof AchieveIndexFragment ? 1 : 0;
        }
        assertEquals(1, indexes);
    }

    @Test
    public void salesAndTeamRetryAFailedPageAndStartAgainOnReturn() throws Exception {
        run.signIn(1);
        // Each list records the page numbers the screen asks of that request, as the final
        // assertion compares them. The first ask for page 2 fails.
        List<String> sales = Ui.pagesFailingOnce(run, "getAchievesell", "2");
        List<String> team = Ui.pagesFailingOnce(run, "getAchievegroup", "2");
        ActivityController<NewAchievementActivity> screen = Robolectric.buildActivity(NewAchievementActivity.class).setup();
        ((TabLayout) screen.get().findViewById(R.id.tablayout)).getTabAt(2).select();
        AchieveSellFragment sell = Ui.fragment(screen.get(), AchieveSellFragment.class, null);
        AchieveGroupFragment group = Ui.fragment(screen.get(), AchieveGroupFragment.class, null);
        AppRun.answered();
        // Clearing drops the first-page requests made while the screen set up, so only the
        // load-more and return requests are counted.
        sales.clear();
        team.clear();
        // The first ask for page 2 fails, so the next load-more asks for it again.
        for (int i = 0; i < 2; i++) {
            sell.onLoadMore();
            group.onLoadMore();
            AppRun.answered();
        }
        // Leaving the screen and coming back reads the first page again.
        screen.pause().stop().restart().start().resume();
        AppRun.answered();
        // Trace: the first load-more asks for page 2 and fails. The second asks for 2 again.
        // Restart, start and resume then ask for page 1, giving [2, 2, 1].
        assertEquals("[2, 2, 1]", sales.toString());
        assertEquals("[2, 2, 1]", team.toString());
    }
}
