/*
 * Tests the coupon list CouponListActivity and the two-step give-away through
 * CouponTransferActivity and TransferCouponCommitActivity against a test server. It checks which
 * coupons each status tab lists and which can be given away. It checks that a gift moves the
 * coupon's owner in the store. It checks that a coupon whose end time has passed is listed as
 * expired and is refused when given. It also checks return to the first page after a second page
 * is loaded.
 */
package com.belroria.app.wallet;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.CouponListActivity;
import com.belroria.app.activity.CouponTransferActivity;
import com.belroria.app.activity.TransferCouponCommitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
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
     * coupon_list carries header or footer views, so the data rows sit in the wrapped adapter.
     */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The coupons shown, as "title price" plus " 转让" where the give-away button shows. */
    private static List<String> shown(ListView list) {
        // Each row is built fresh by getView, and " 转让" is added only where the transfer button is
        // VISIBLE.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows(list).getCount(); i++) {
            View row = rows(list).getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.price)).getText()
                    + (row.findViewById(R.id.transfer).getVisibility() == View.VISIBLE ? " 转让" : ""));
        }
        return shown;
    }

    /**
     * Selecting a tab reloads the list, so callers wait for the new rows.
     */
    private static void tab(CouponListActivity page, int position) {
        ((TabLayout) page.findViewById(R.id.tablayout)).getTabAt(position).select();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void couponsByStatusAndGivingOneToAnotherUser() throws Exception {
        run.signIn(1);
        final CouponListActivity page = AppRun.launch(CouponListActivity.class);
        final ListView list = page.findViewById(R.id.coupon_list);
        // The first tab holds user 1's two coupons, and both can be given away.
        assertTrue(AppRun.waitFor(() -> rows(list).getCount() == 2));
        assertEquals("[满100减10 ￥10.00 转让, 新人专享券 ￥5.00 转让]", shown(list).toString());
        tab(page, 1);
        assertTrue(AppRun.waitFor(() -> shown(list).toString().equals("[满200减30 ￥30.00]")));
        tab(page, 2);
        assertTrue(AppRun.waitFor(() -> shown(list).toString().equals("[母婴节券 ￥20.00]")));
        tab(page, 0);
        // The test waits for tab 0's rows to come back before building row 0 to press its button.
        assertTrue(AppRun.waitFor(() -> rows(list).getCount() == 2));

        rows(list).getView(0, null, list).findViewById(R.id.transfer).performClick();
        CouponTransferActivity give = (CouponTransferActivity) AppRun.next();
        ((TextView) give.findViewById(R.id.transfer_mobile)).setText("13800000002");
        give.findViewById(R.id.next_step).performClick();
        // A lambda can capture only effectively final locals, so the found activity is stored in a
        // one-slot array.
        final Activity[] next = new Activity[1];
        assertTrue(AppRun.waitFor(() -> (next[0] = AppRun.next()) != null));
        TransferCouponCommitActivity confirm = (TransferCouponCommitActivity) next[0];
        assertEquals("乐乐爸爸", text(confirm, R.id.name));
        assertEquals("满100减10", text(confirm, R.id.title));
        assertEquals("10.00", text(confirm, R.id.price));
        confirm.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(confirm.isFinishing());
        // Coupon 1 now belongs to user 2, the recipient named 乐乐爸爸 on the confirm screen.
        assertEquals(2, run.server.store.find("coupons", "coupon_id", "1").get("user_id").getAsInt());

        final CouponListActivity again = AppRun.launch(CouponListActivity.class);
        final ListView after = again.findViewById(R.id.coupon_list);
        // A new list screen shows only coupon 2, since coupon 1 has been given away.
        assertTrue(AppRun.waitFor(() -> shown(after).toString().equals("[新人专享券 ￥5.00 转让]")));
    }

    @Test
    public void anUnusedCouponPastItsEndIsListedAsExpired() throws Exception {
        run.signIn(1);
        // use_end_time is in seconds: one minute before now, while the coupon stays unused.
        run.server.store.find("coupons", "coupon_id", "2").addProperty("use_end_time", System.currentTimeMillis() / 1000 - 60);
        final CouponListActivity page = AppRun.launch(CouponListActivity.class);
        final ListView list = page.findViewById(R.id.coupon_list);
        assertTrue(AppRun.waitFor(() -> shown(list).toString().equals("[满100减10 ￥10.00 转让]")));
        tab(page, 2);
        assertTrue(AppRun.waitFor(() -> rows(list).getCount() == 2));
        // The third tab now lists the newly expired coupon next to 母婴节券.
        assertEquals("[母婴节券 ￥20.00, 新人专享券 ￥5.00]", shown(list).toString());

        // Nor can it be given away any more.
        CouponTransferActivity.tome(page, "2", "5.00", "新人专享券", "");
        // The expired coupon shows no give-away button, so the transfer screen is opened directly
        // through tome with coupon 2's id, price and title.
        CouponTransferActivity give = (CouponTransferActivity) AppRun.next();
        ((TextView) give.findViewById(R.id.transfer_mobile)).setText("13800000002");
        give.findViewById(R.id.next_step).performClick();
        final Activity[] next = new Activity[1];
        assertTrue(AppRun.waitFor(() -> (next[0] = AppRun.next()) != null));
        next[0].findViewById(R.id.commit).performClick();
        // The server refuses at commit time with 该优惠券已使用或已过期.
        assertTrue(AppRun.waitFor(() -> "该优惠券已使用或已过期".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal, coupon 2 still belongs to user 1.
        assertEquals(1, run.server.store.find("coupons", "coupon_id", "2").get("user_id").getAsInt());
    }

    @Test
    public void comingBackAfterTheSecondPageShowsTheFirstOnce() throws Exception {
        run.signIn(1);
        // Ten copies of coupon 1 make the list long enough to have a second page.
        run.copies("coupons", "coupon_id", "1", 10);
        AppRun.backOnTheFirstPage(CouponListActivity.class, R.id.coupon_list);
    }
}
