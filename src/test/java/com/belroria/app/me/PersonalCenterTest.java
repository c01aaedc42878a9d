/*
 * Robolectric tests of the personal-center and user-info screens and of V2PunchView, the sign-in
 * calendar. The screen tests run against the test server signed in as user 1 and check the name,
 * invite code, balances and which calendar days count as signed. The punch-view test builds the
 * view alone in a plain Activity and drives layout by hand: lay() forces a layout pass, and
 * shownPage() finds the page the pager is on. day() reads the calendar's month data through
 * reflection on the adapter's runtime class.
 */
package com.belroria.app.me;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.PersonalCenterActivity;
import com.belroria.app.activity.UserInfoActivity;
import com.belroria.app.bean.PunchDay;
import com.belroria.app.bean.PunchMonth;
import com.belroria.app.view.V2PunchView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /** The calendar's day of the given date, as the punch view holds it. */
    @SuppressWarnings("unchecked")
    private static PunchDay day(PersonalCenterActivity center, LocalDate date) throws Exception {
        // The month list sits inside the mpv_activity_personal_center view, so it is found from
        // there.
        RecyclerView months = center.findViewById(R.id.mpv_activity_personal_center).findViewById(R.id.rv_view_punch);
        // getMethod finds only public methods, inherited ones included; setAccessible still lets
        // the call go through if the adapter class itself is not public.
        Method data = months.getAdapter().getClass().getMethod("getData");
        data.setAccessible(true);
        for (PunchMonth month : (List<PunchMonth>) data.invoke(months.getAdapter())) {
            // Months flagged isJoin are skipped; the result is null if no month or day matches,
            // and callers then fail on reading finish.
            if (!month.isJoin && month.year == date.getYear() && month.month == date.getMonthValue()) {
                for (PunchDay day : month.days) {
                    if (day.day == date.getDayOfMonth()) {
                        return day;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void personalCenterShowsTheUserAndTheSignInCalendar() throws Exception {
        run.signIn(1);
        // A sign-in row for yesterday is added before launch, so the calendar loads it with the
        // seeded ones.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        JsonObject signin = new JsonObject();
        signin.addProperty("user_id", 1);
        signin.addProperty("date", yesterday.toString());
        run.server.store.table("signins").add(signin);

        final PersonalCenterActivity center = AppRun.launch(PersonalCenterActivity.class);
        final TextView name = center.findViewById(R.id.tv_activity_personal_name);
        assertTrue(AppRun.waitFor(() -> "小贝妈妈".equals(name.getText().toString())));
        assertEquals("邀请码：B100001", ((TextView) center.findViewById(R.id.tv_activity_personal_code)).getText().toString());
        // User 1's data gives four items in the center's list.
        assertEquals(4, ((RecyclerView) center.findViewById(R.id.rv_activity_personal_center)).getAdapter().getItemCount());

        // A signed day has finish 2, both for the added row and for a seeded one; an unsigned
        // seeded day has 0.
        assertEquals(2, day(center, yesterday).finish);
        assertEquals(2, day(center, LocalDate.of(2026, 12, 8)).finish);
        assertEquals(0, day(center, LocalDate.of(2026, 11, 30)).finish);
        // Today's cell is flagged isToday whether or not it is signed.
        assertTrue(day(center, LocalDate.now()).isToday);
    }

    @Test
    public void userInfoShowsBalancesAndPoints() throws Exception {
        run.signIn(1);
        // The wallet row is changed before launch so the frozen amount reaches the screen.
        JsonObject wallet = run.server.store.find("wallets", "user_id", "1");
        wallet.addProperty("frozen", "31.50");
        final UserInfoActivity info = AppRun.launch(UserInfoActivity.class);
        final TextView money = info.findViewById(R.id.user_money);
        assertTrue(AppRun.waitFor(() -> "268.50".equals(money.getText().toString())));
        assertEquals("31.50", ((TextView) info.findViewById(R.id.frozen_money)).getText().toString());
        // The total is the balance plus the frozen amount: 268.50 + 31.50 = 300.00.
        assertEquals("300.00", ((TextView) info.findViewById(R.id.total_money)).getText().toString());
        assertEquals("350", ((TextView) info.findViewById(R.id.pay_points)).getText().toString());
        assertEquals("VIP序号:B100001", ((TextView) info.findViewById(R.id.code)).getText().toString());
    }

    @Test
    public void aFailedAnswerLeavesTheAccountAsItWas() throws Exception {
        run.signIn(1);
        // A reply with status 0 is a failed answer; the screen must leave the balance field empty.
        run.server.on("getUserInfo", r -> JsonParser.parseString("{\"status\":0,\"msg\":\"请先登录\"}"));
        UserInfoActivity info = AppRun.launch(UserInfoActivity.class);
        AppRun.answered();
        assertEquals("", ((TextView) info.findViewById(R.id.user_money)).getText().toString());
    }

    private static void lay(View view) {
        // requestLayout only schedules a layout; idling the main looper runs it, along with
        // anything posted meanwhile.
        view.requestLayout();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The year page the punch view's pager is on. */
    private static View shownPage(V2PunchView punch) {
        ViewGroup pager = punch.findViewById(R.id.vp_view_punch);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page in view is the child whose left edge equals the pager's scroll offset;
            // while the pager is between pages none matches and null is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static Date startOfDay(LocalDate day) {
        // Local midnight of the day as a Date, the type setupMinDate takes.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void punchCalendarOpensOnTodaysMonthAndTakesANewStart() throws Exception {
        LocalDate today = LocalDate.now();
        // A plain Activity holds the punch view alone, with no server data involved.
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        V2PunchView punch = new V2PunchView(screen);
        screen.setContentView(punch);
        // A start one year back gives pages for last year and this year.
        punch.setupMinDate(startOfDay(today.minusYears(1)));
        // Layout runs before scrollToToday and again after it, so the pager's children and scroll
        // offset are in place when shownPage compares them.
        lay(punch);
        punch.scrollToToday();
        lay(punch);
        // This year's page, and on it this month.
        View page = shownPage(punch);
        assertEquals(String.valueOf(today.getYear()), ((TextView) page.findViewById(R.id.tv_item_punch_year)).getText().toString());
        ViewGroup months = page.findViewById(R.id.rv_item_punch_month);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < months.getChildCount(); i++) {
            TextView month = months.getChildAt(i).findViewById(R.id.tv_item_punch_month);
            // Rows without a month label add an empty string, so the list printed on failure still
            // shows each row.
            shown.add(month == null ? "" : month.getText().toString());
        }
        // The shown labels are the failure message, which shows what was on the page if this month
        // is missing.
        assertTrue(shown.toString(), shown.contains(today.getMonthValue() + "月"));

        // A new start date gives new pages, the latest year first.
        punch.setupMinDate(startOfDay(today.minusYears(3)));
        lay(punch);
        assertEquals(String.valueOf(today.getYear() - 2),
                ((TextView) shownPage(punch).findViewById(R.id.tv_item_punch_year)).getText().toString());
    }
}
