/*
 * Tests the team-level screen AchievementMangeActivity and the member list MemberListActivity
 * against a test server. They are seeded with a second-level invitee through
 * AchievementTest.joinsWithCode and edited directly in the server's store. It checks per-level
 * counts and bonuses, VIP marking, and settlement status following an order's status. It also
 * checks the sign-in prompt for a signed-out user and that both member lists survive a failed
 * first page followed by load-more.
 */
package com.belroria.app.vip;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.AchievementMangeActivity;
import com.belroria.app.activity.MemberListActivity;
import com.belroria.app.activity.NewAchievementActivity;
import com.belroria.app.community.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DistributionTest {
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
     * Reads a TextView straight from the activity by id.
     */
    private static String text(AchievementMangeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void levelsCountTheTeamAndItsEarningsAndOpenTheMembers() throws Exception {
        // Adds a second-level member to user 1's team before signing in.
        AchievementTest.joinsWithCode(run, "13912340002", "B100002");
        run.signIn(1);
        final AchievementMangeActivity screen = AppRun.launch(AchievementMangeActivity.class);
        // The bonus fields fill after the reply; a leading ￥ on third_bonus shows the levels have
        // been written.
        assertTrue(AppRun.waitFor(() -> text(screen, R.id.third_bonus).startsWith("￥")));
        assertEquals("1人", text(screen, R.id.first_count));
        // The first-level bonus comes from the first-level member's order (￥14.90). The new
        // second-level member has bought nothing, so that level earns ￥0.00.
        assertEquals("￥14.90", text(screen, R.id.first_bonus));
        assertEquals("1人", text(screen, R.id.second_count));
        assertEquals("￥0.00", text(screen, R.id.second_bonus));
        assertEquals("0人", text(screen, R.id.third_count));

        // Pressing the first level's row is expected to open the member list.
        screen.findViewById(R.id.first_ll).performClick();
        assertTrue(AppRun.next() instanceof MemberListActivity);
    }

    @Test
    public void membersListTheDirectInviteesAndTheMoneyTheirOrdersEarn() throws Exception {
        // The invitee of a member is not a direct member; becoming VIP shows in the title.
        AchievementTest.joinsWithCode(run, "13912340003", "B100002");
        // The profile is edited in the store before the list loads, so user 2 shows as VIP会员 on
        // first display.
        run.server.store.find("profiles", "user_id", "2").addProperty("vip_level", 1);
        run.signIn(1);
        final MemberListActivity members = AppRun.launch(MemberListActivity.class);
        assertTrue(Ui.waitFrames(() -> AppRun.textsOnScreen(members).contains("乐乐爸爸")));
        assertTrue(AppRun.textsOnScreen(members).contains("VIP会员"));
        // The second-level invitee is missing, because the first tab lists only direct invitees.
        assertTrue(!AppRun.textsOnScreen(members).contains("用户0003"));

        ((TabLayout) members.findViewById(R.id.tablayout)).getTabAt(1).select();
        // The second tab lists money from the members' orders; before delivery the entry reads
        // 待结算.
        assertTrue(Ui.waitFrames(() -> AppRun.textsOnScreen(members).contains("￥14.90")));
        List<String> texts = AppRun.textsOnScreen(members);
        assertTrue(texts.contains("待结算"));

        // Once the buyer has the goods, the money is settled.
        run.server.store.find("orders", "order_id", "8").addProperty("order_status", 2);
        ((TabLayout) members.findViewById(R.id.tablayout)).getTabAt(0).select();
        ((TabLayout) members.findViewById(R.id.tablayout)).getTabAt(1).select();
        // The order's status was changed in the store, and tab 0 then tab 1 were selected so the
        // money list reloads; the same entry should now read 已到账.
        assertTrue(Ui.waitFrames(() -> AppRun.textsOnScreen(members).contains("已到账")));
    }

    @Test
    public void achievementsAskASignedOutUserToSignIn() throws Exception {
        AppRun.launch(NewAchievementActivity.class);
        // No signIn here, so the screen has no signed-in user and is expected to toast 请先登录.
        assertTrue(AppRun.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void bothListsLoadMoreAfterTheirFirstPageFailed() throws Exception {
        run.signIn(1);
        // Page 1 of both lists fails once, so the first load of each tab fails and the load-more
        // after it must cope with no first page.
        Ui.pagesFailingOnce(run, "getMemberList", "1");
        Ui.pagesFailingOnce(run, "getMemberMoneyList", "1");
        MemberListActivity members = AppRun.launch(MemberListActivity.class);
        AppRun.answered();
        members.onLoadMore();
        AppRun.answered();
        ((TabLayout) members.findViewById(R.id.tablayout)).getTabAt(1).select();
        AppRun.answered();
        members.onLoadMore();
        AppRun.answered();
        // Passing means neither failed page nor the load-more after it made the activity finish.
        assertTrue(!members.isFinishing());
    }
}
