/*
 * Robolectric tests of the points record page. A new AppRun is made before each test and stopped
 * after it. Each test signs in a user and shapes the server's stored tables or answers. It then
 * opens the page and reads its ListView rows through the BalanceTest helpers, checking row order,
 * paging and what happens after a failed page.
 */
package com.belroria.app.wallet;

import android.widget.ListView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.PointListActivity;
import com.belroria.app.activity.TaskCenterActivity;
import com.belroria.app.community.Ui;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    @Test
    public void pointsRecordListsTheUsersChangesNewestFirst() throws Exception {
        run.signIn(1);
        // Today's sign-in in the task center earns points, which head the record.
        AppRun.launch(TaskCenterActivity.class);
        // Points reach 355 only once the task center has recorded today's sign-in. The six rows
        // checked below add up to that total: 5+5+20+5+20+300 = 355.
        assertTrue(AppRun.waitFor(() -> "355".equals(run.server.store.find("wallets", "user_id", "1").get("points").getAsString())));

        PointListActivity page = AppRun.launch(PointListActivity.class);
        final ListView list = page.findViewById(R.id.point_list);
        assertTrue(AppRun.waitFor(() -> BalanceTest.count(list) == 6));
        // Rows run newest first, so today's sign-in points head the list and the oldest 300-point
        // entry ends it.
        assertEquals("[每日签到 5, 每日签到 5, 连续签到奖励 20, 每日签到 5, 填写调查问卷 20, 购物赠送积分 300]",
                BalanceTest.rows(list).toString());
    }

    @Test
    public void recordLoadsTenAtATime() throws Exception {
        run.signIn(2);
        for (int i = 1; i <= 12; i++) {
            JsonObject log = new JsonObject();
            log.addProperty("log_id", 100 + i);
            log.addProperty("user_id", 2);
            log.addProperty("pay_points", i);
            log.addProperty("type", "task");
            log.addProperty("desc", "阅读文章");
            // Each entry gets a larger change_time than the one before, so entry 12 is the newest
            // and must head the first page.
            log.addProperty("change_time", 1796000000L + i);
            run.server.store.table("account_log").add(log);
        }
        ActivityController<PointListActivity> screen = Robolectric.buildActivity(PointListActivity.class).setup();
        final PointListActivity page = screen.get();
        final ListView list = page.findViewById(R.id.point_list);
        // Twelve new entries plus the entry the user already had make 13, but the first page shows
        // only 10.
        assertTrue(AppRun.waitFor(() -> BalanceTest.count(list) == 10));
        assertEquals("阅读文章 12", BalanceTest.rows(list).get(0));
        page.onLoadMore();
        // The second page adds the remaining 3. Index 12, the last row, is the older entry already
        // on the account.
        assertTrue(AppRun.waitFor(() -> BalanceTest.count(list) == 13));
        assertEquals("新人注册赠送 20", BalanceTest.rows(list).get(12));
        // Back from recharging, the record starts again from its first page.
        screen.pause().resume();
        // A pause and resume reloads the first page, so the list drops back to 10 rows instead of
        // keeping 13.
        assertTrue(AppRun.waitFor(() -> BalanceTest.count(list) == 10));
        page.onRefresh();
        // A refresh replaces the rows rather than adding to them, so the count stays 10 instead of
        // growing to 20.
        assertTrue(AppRun.waitFor(() -> BalanceTest.count(list) == 10));
    }

    @Test
    public void theNextPageComesAfterAFailedFirstOne() throws Exception {
        run.signIn(1);
        run.copies("account_log", "log_id", "6", 10);
        // The server fails the first request for page 1 once. Load-more is asked for only after
        // AppRun.answered(), once that failed answer is in.
        Ui.pagesFailingOnce(run, "getPointlists", "1");
        PointListActivity page = AppRun.launch(PointListActivity.class);
        AppRun.answered();
        page.onLoadMore();
        final ListView list = page.findViewById(R.id.point_list);
        // The five expected rows come from the page after the failed one, so load-more moves on
        // rather than repeating page one.
        assertTrue(AppRun.waitFor(() -> BalanceTest.count(list) == 5));
    }
}
