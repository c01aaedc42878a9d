/*
 * Robolectric tests of the online order list, each run on a fresh AppRun signed in as user 1. The
 * first test deletes a cancelled order, confirms receipt of a shipped one and cancels an unpaid
 * one from its tab. It checks each toast, the rows, and the server store records, including the
 * money, points, coupon and stock given back. The second test adds copies of an order for
 * Ui.allOrderRowsOnceAfterReturn, and the third checks the tab chosen from the launch extra. The
 * static text and confirm helpers are also used by the offline order and order detail tests.
 */
package com.belroria.app.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.OrderListActivity;
import com.belroria.app.community.Ui;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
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
     * Looks an order up in the server's store by its order_id string.
     */
    private JsonObject order(String id) {
        return run.server.store.find("orders", "order_id", id);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Taps the button, then the positive button of the most recent dialog; that dialog must be an
     * AlertDialog or the cast fails.
     */
    static void confirm(View button) {
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsByStatusAndCancelsDeletesAndReceives() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        intent.putExtra("order_type", OrderListActivity.ORDER_ALL);
        final OrderListActivity orders = AppRun.launch(OrderListActivity.class, intent);
        final RecyclerView list = orders.findViewById(R.id.order_recylist);
        // The five online orders, newest first; the shop pick-up ones have their own list.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0));
        // Row 0 is order 5, the newest, which is already cancelled and so can be deleted.
        assertEquals("订单编号:202412050005", text(list.getChildAt(0), R.id.order_code));
        assertEquals("已取消", text(list.getChildAt(0), R.id.order_state));

        confirm(list.getChildAt(0).findViewById(R.id.delete_order));
        assertTrue(AppRun.waitFor(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast())));
        // The list drops to four rows while order 5 stays in the store, marked with deleted 1.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 4));
        assertEquals(1, order("5").get("deleted").getAsInt());

        // The shipped order is received.
        assertEquals("待收货", text(Ui.row(list, 1), R.id.order_state));
        confirm(Ui.row(list, 1).findViewById(R.id.commit_product));
        assertTrue(AppRun.waitFor(() -> "确认收货".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, order("3").get("order_status").getAsInt());
        assertTrue(AppRun.waitFor(() -> "待评价".equals(text(Ui.row(list, 1), R.id.order_state))));

        // 待付款 lists the unpaid order; cancelling it gives back what it had taken.
        JsonObject unpaid = order("1");
        // The unpaid order is given money, points and a coupon to take, and the coupon is set to
        // status 1. After the cancel, this shows each one returned: the coupon back at 0, the
        // wallet and points at the values below, and the goods' stock count at 31.
        unpaid.addProperty("user_money", "20.00");
        unpaid.addProperty("integral", 100);
        unpaid.addProperty("coupon_id", 1);
        run.server.store.find("coupons", "coupon_id", "1").addProperty("status", 1);
        TabLayout tabs = orders.findViewById(R.id.tablayout);
        tabs.getTabAt(2).select();
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.pay_order).getVisibility());
        confirm(list.getChildAt(0).findViewById(R.id.cancel_order));
        assertTrue(AppRun.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppRun.waitFor(() -> orders.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE));
        // Status 3 is what the cancel writes, read back from the same object changed above.
        assertEquals(3, unpaid.get("order_status").getAsInt());
        JsonObject wallet = run.server.store.find("wallets", "user_id", "1");
        assertEquals("288.50", wallet.get("money").getAsString());
        assertEquals("450", wallet.get("points").getAsString());
        assertEquals(0, run.server.store.find("coupons", "coupon_id", "1").get("status").getAsInt());
        assertEquals(31, run.server.store.find("goods", "goods_id", "2").get("store_count").getAsInt());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // 29 online orders: a first page of 20, then the rest.
        run.copies("orders", "order_id", "2", 24);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        intent.putExtra("order_type", OrderListActivity.ORDER_ALL);
        // The five online orders plus the 24 copies of order 2 made above give the 29 passed here.
        Ui.allOrderRowsOnceAfterReturn(OrderListActivity.class, intent, 29);
    }

    @Test
    public void opensOnWaitingToReceive() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        // ORDER_WGET opens on a tab that lists just the one order waiting for receipt.
        intent.putExtra("order_type", OrderListActivity.ORDER_WGET);
        final OrderListActivity orders = AppRun.launch(OrderListActivity.class, intent);
        final RecyclerView list = orders.findViewById(R.id.order_recylist);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertEquals("待收货", text(list.getChildAt(0), R.id.order_state));
    }
}
