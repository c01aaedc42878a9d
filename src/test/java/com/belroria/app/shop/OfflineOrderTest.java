/*
 * Robolectric tests of the shop pick-up order list, each run on a fresh AppRun signed in as user 1
 * with a 2000dp-tall screen. The first test opens the all-orders tab and confirms pick-up of the
 * paid order, checking the toast, the stored status and the row. It then switches tabs to check
 * what each one lists, and checks that paying the unpaid order starts the pay screen with its id
 * and price. The second test checks the tab chosen from the launch extra and passes a 25-order
 * list to Ui.allOrderRowsOnceAfterReturn.
 */
package com.belroria.app.shop;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.OfflineOrderListActivity;
import com.belroria.app.activity.PayActivity;
import com.belroria.app.community.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.belroria.app.shop.OrderListTest.confirm;
import static com.belroria.app.shop.OrderListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineOrderTest {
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

    @Test
    public void picksUpAPaidOrderAndPaysAnother() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineOrderListActivity.class);
        intent.putExtra("order_type", OfflineOrderListActivity.ORDER_ALL);
        final OfflineOrderListActivity orders = AppRun.launch(OfflineOrderListActivity.class, intent);
        final RecyclerView list = orders.findViewById(R.id.order_recylist);
        // The unpaid order is row 0 and the paid one row 1; the user info text puts the receiver
        // and the phone number on two lines.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() == 2));
        assertEquals("收货人：小贝妈妈\n手机号：13800000001", text(list.getChildAt(0), R.id.userinfo));
        assertEquals("待支付", text(list.getChildAt(0), R.id.order_state));
        assertEquals("待提货", text(list.getChildAt(1), R.id.order_state));
        // The pick-up button is hidden on the unpaid row, so only row 1 can be picked up.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.pick_product).getVisibility());

        // confirm taps the button and then the positive button of the dialog it opens. The pick-up
        // must store order 6 with status 2 and relabel its row.
        confirm(list.getChildAt(1).findViewById(R.id.pick_product));
        assertTrue(AppRun.waitFor(() -> "确认提货".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, run.server.store.find("orders", "order_id", "6").get("order_status").getAsInt());
        assertTrue(AppRun.waitFor(() -> "已提货".equals(text(list.getChildAt(1), R.id.order_state))));

        TabLayout tabs = orders.findViewById(R.id.tablayout);
        // With order 6 picked up, tab 2 shows the empty view and tab 3 lists that one order,
        // identified by its order number.
        tabs.getTabAt(2).select();
        assertTrue(AppRun.waitFor(() -> orders.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE));
        tabs.getTabAt(3).select();
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertEquals("订单编号:202412060006", text(list.getChildAt(0), R.id.order_code));

        tabs.getTabAt(1).select();
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1 && "待支付".equals(text(list.getChildAt(0), R.id.order_state))));
        // The pay button starts PayActivity with the order id and its amount as string extras.
        list.getChildAt(0).findViewById(R.id.pay_order).performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("7", pay.getStringExtra("id"));
        assertEquals("78.00", pay.getStringExtra("price"));
    }

    @Test
    public void opensOnItsStatusTabAndKeepsPagedRowsOnReturn() throws Exception {
        Intent waiting = new Intent(RuntimeEnvironment.getApplication(), OfflineOrderListActivity.class);
        waiting.putExtra("order_type", OfflineOrderListActivity.ORDER_WGET);
        OfflineOrderListActivity toPickUp = AppRun.launch(OfflineOrderListActivity.class, waiting);
        // ORDER_WGET selects tab 2, the same tab the other test finds empty after the pick-up.
        assertEquals(2, ((TabLayout) toPickUp.findViewById(R.id.tablayout)).getSelectedTabPosition());

        // 25 offline orders: a first page of 20, then the rest; back from a detail, no row twice.
        run.copies("orders", "order_id", "6", 23);
        Intent all = new Intent(RuntimeEnvironment.getApplication(), OfflineOrderListActivity.class);
        all.putExtra("order_type", OfflineOrderListActivity.ORDER_ALL);
        // The two offline orders listed in the first test plus the 23 copies of order 6 made above
        // give the 25 passed here.
        Ui.allOrderRowsOnceAfterReturn(OfflineOrderListActivity.class, all, 25);
    }
}
