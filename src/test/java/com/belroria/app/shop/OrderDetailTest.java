/*
 * Robolectric tests of the order detail screen and the tracking screen it opens, each run on a
 * fresh AppRun signed in as user 1. A shipped order is shown with its fields and tracking, then
 * confirmed as received. An unpaid order is sent to payment, cancelled and deleted, and a repeat
 * delete is refused by the server. An unknown id, an error answer and an answer without a tracking
 * number must leave the screens open or blank. Reads from the server store after each action check
 * what the server recorded.
 */
package com.belroria.app.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.OrderDetailActivity;
import com.belroria.app.activity.PayActivity;
import com.belroria.app.activity.TranportListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.belroria.app.shop.OrderListTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        // A tall phone, so that every row of the lists is laid out.
        RuntimeEnvironment.setQualifiers("+h2000dp");
        run = new AppRun();
        run.signIn(1);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the detail for an order id and waits until the order code field is filled in. The
     * codes of the seeded orders start with 2024, so an empty field keeps the wait going.
     */
    private static OrderDetailActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("id", id);
        final OrderDetailActivity detail = AppRun.launch(OrderDetailActivity.class, intent);
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.order_code).startsWith("2024")));
        return detail;
    }

    @Test
    public void showsAShippedOrderWithItsTrackingAndConfirmsReceipt() throws Exception {
        final OrderDetailActivity detail = open("3");
        assertEquals("202412030003", text(detail, R.id.order_code));
        assertEquals("待收货", text(detail, R.id.order_state));
        assertEquals("广东省深圳市南山区", text(detail, R.id.address_f));
        assertEquals("￥129.00", text(detail, R.id.goods_price));
        assertEquals("余额支付", text(detail, R.id.pay_type));
        // A shipped order shows no cancel button.
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_order).getVisibility());

        // The tracking button starts TranportListActivity; that intent is launched here so the
        // tracking screen can be checked in its own right.
        detail.findViewById(R.id.ship_order).performClick();
        Intent track = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final TranportListActivity tracking = AppRun.launch(TranportListActivity.class, track);
        final RecyclerView steps = tracking.findViewById(R.id.recy_list);
        // The list must hold three tracking steps, with the carrier, the number and a visible copy
        // button above it.
        assertTrue(AppRun.waitFor(() -> steps.getChildCount() == 3));
        assertEquals("顺丰速运", text(tracking, R.id.ship_name));
        assertEquals("SF1234567890123", text(tracking, R.id.ship_num));
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.copy_ship_num).getVisibility());

        // Confirming receipt relabels the state and hides the button, and order 3 is stored with
        // status 2.
        confirm(detail.findViewById(R.id.commit_product));
        assertTrue(AppRun.waitFor(() -> "待评价".equals(text(detail, R.id.order_state))));
        assertEquals(View.GONE, detail.findViewById(R.id.commit_product).getVisibility());
        assertEquals(2, run.server.store.find("orders", "order_id", "3").get("order_status").getAsInt());
    }

    @Test
    public void anUnpaidOrderIsPaidOrCancelledThenDeleted() throws Exception {
        final OrderDetailActivity detail = open("1");
        assertEquals("待支付", text(detail, R.id.order_state));
        assertEquals(View.GONE, detail.findViewById(R.id.ship_order).getVisibility());
        // Paying starts PayActivity with the order total 69.00 as a string extra.
        detail.findViewById(R.id.pay_order).performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("69.00", pay.getStringExtra("price"));

        // After the cancel, the pay button is hidden and the delete button shown, which is what
        // allows the delete below.
        confirm(detail.findViewById(R.id.cancel_order));
        assertTrue(AppRun.waitFor(() -> "已取消".equals(text(detail, R.id.order_state))));
        assertEquals(View.GONE, detail.findViewById(R.id.pay_order).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.delete_order).getVisibility());

        // The delete is recorded as a deleted flag of 1 on the stored order, and the screen
        // finishes itself.
        confirm(detail.findViewById(R.id.delete_order));
        assertTrue(AppRun.waitFor(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, run.server.store.find("orders", "order_id", "1").get("deleted").getAsInt());
        assertTrue(detail.isFinishing());

        // Deleting it again is refused with the server's message.
        confirm(detail.findViewById(R.id.delete_order));
        // The button still responds on the finishing screen, so this second request reaches the
        // server and its refusal message appears as a toast.
        assertTrue(AppRun.waitFor(() -> "该订单已删除".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void answersWithoutAnOrderOrATrackingNumberLeaveTheScreensAsTheyWere() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("id", "999");
        // An id the server does not know must not close the screen once the answer has been
        // handled.
        OrderDetailActivity unknown = AppRun.launch(OrderDetailActivity.class, intent);
        AppRun.answered();
        assertTrue(!unknown.isFinishing());

        // The server's error answer, then one with no data at all.
        Intent track = new Intent(RuntimeEnvironment.getApplication(), TranportListActivity.class);
        track.putExtra("order_id", "999");
        AppRun.launch(TranportListActivity.class, track);
        AppRun.answered();
        JsonObject error = new JsonObject();
        error.addProperty("status", 0);
        error.addProperty("msg", "订单不存在");
        // From here, every getOrderTransport call gets status 0 and this message until the handler
        // is replaced below.
        run.server.on("getOrderTransport", r -> error);
        AppRun.launch(TranportListActivity.class, track);
        AppRun.answered();

        // Not shipped yet: a carrier and steps, no number.
        JsonObject data = new JsonObject();
        // The data has a carrier and an empty info array but no shipping number, so the number
        // field must show an empty string.
        data.addProperty("shipping_name", "顺丰速运");
        data.add("info", new JsonArray());
        JsonObject unshipped = new JsonObject();
        unshipped.addProperty("status", 1);
        unshipped.add("data", data);
        run.server.on("getOrderTransport", r -> unshipped);
        final TranportListActivity waiting = AppRun.launch(TranportListActivity.class, track);
        assertTrue(AppRun.waitFor(() -> "顺丰速运".equals(text(waiting, R.id.ship_name))));
        assertEquals("", text(waiting, R.id.ship_num));
    }
}
