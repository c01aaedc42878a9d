/*
 * Robolectric tests of the after-sales request list and its detail screen, with user 1 signed in
 * on a fresh AppRun. The list's ListView wraps its adapter in a HeaderViewListAdapter, so adapter
 * unwraps it and rows are built with getView. confirm clicks a button and then the positive button
 * of the dialog it opens. The first test adds a waiting request, confirms receipt of a shipped
 * exchange from the list and cancels the waiting request from its detail screen, checking the
 * returns table after each step. The second copies return 1 until the list has pages and leaves
 * the paging check to AppRun.backOnTheFirstPage.
 */
package com.belroria.app.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.BuyedServiceDetailActivity;
import com.belroria.app.activity.BuyedServiceListActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AfterSalesListTest {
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

    private static ListAdapter adapter(ListView list) {
        // The wrapping adapter's count would include header and footer views; the wrapped adapter
        // counts only the requests.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm(View button) {
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsRequestsConfirmsAnExchangeAndCancelsFromTheDetail() throws Exception {
        // A request still waiting, as the request form leaves it.
        run.server.store.table("returns").add(JsonParser.parseString("{\"id\":3,\"user_id\":1,\"order_id\":4,"
                + "\"order_sn\":\"202412040004\",\"rec_id\":4,\"goods_id\":3,\"type\":0,\"goods_num\":1,\"is_receive\":0,"
                + "\"reason\":\"发错了颜色\",\"remark\":\"\",\"imgs\":[],\"status\":0,\"addtime\":1733600000}"));
        BuyedServiceListActivity services = AppRun.launch(BuyedServiceListActivity.class);
        final ListView list = services.findViewById(R.id.product_list);
        // Three rows once loaded, with the added request (id 3) first.
        assertTrue(AppRun.waitFor(() -> adapter(list).getCount() == 3));
        View waiting = adapter(list).getView(0, null, list);
        assertEquals("服务单号：3", text(waiting, R.id.order_id));
        assertEquals("待审核", text(waiting, R.id.state));
        // Row 2 is a shipped exchange, so its received button is shown and its cancel button
        // hidden.
        View exchange = adapter(list).getView(2, null, list);
        assertEquals("商家已发货", text(exchange, R.id.state));
        assertEquals(View.VISIBLE, exchange.findViewById(R.id.received).getVisibility());
        assertEquals(View.GONE, exchange.findViewById(R.id.cancel_return).getVisibility());

        confirm(exchange.findViewById(R.id.received));
        assertTrue(AppRun.waitFor(() -> "确认收货".equals(ShadowToast.getTextOfLatestToast())));
        // Confirming receipt sets return 1 to status 3, which the list then shows as 已完成.
        assertEquals(3, run.server.store.find("returns", "id", "1").get("status").getAsInt());
        assertTrue(AppRun.waitFor(() -> "已完成".equals(text(adapter(list).getView(2, null, list), R.id.state))));

        // Row 0's progress button opens the detail screen for request 3.
        adapter(list).getView(0, null, list).findViewById(R.id.pro_progress).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final BuyedServiceDetailActivity detail = AppRun.launch(BuyedServiceDetailActivity.class, open);
        final TextView state = detail.findViewById(R.id.state);
        assertTrue(AppRun.waitFor(() -> "待审核".equals(state.getText().toString())));
        // Type 0 is shown as 仅退款.
        assertEquals("仅退款", ((TextView) detail.findViewById(R.id.type)).getText().toString());
        assertEquals("发错了颜色", ((TextView) detail.findViewById(R.id.question_note)).getText().toString());
        assertEquals("订单编号：202412040004", ((TextView) detail.findViewById(R.id.order_code)).getText().toString());

        confirm(detail.findViewById(R.id.cancel_return));
        assertTrue(AppRun.waitFor(() -> "已取消".equals(state.getText().toString())));
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_return).getVisibility());
        JsonObject cancelled = run.server.store.find("returns", "id", "3");
        // Cancelling sets the status to -1, and the detail hides its cancel button.
        assertEquals(-1, cancelled.get("status").getAsInt());
    }

    @Test
    public void comingBackAfterTheSecondPageShowsTheFirstOnce() throws Exception {
        run.signIn(1);
        // Ten copies of return 1 give the list enough rows for a second page.
        run.copies("returns", "id", "1", 10);
        AppRun.backOnTheFirstPage(BuyedServiceListActivity.class, R.id.product_list);
    }
}
