/*
 * Robolectric tests of the group-buy list screen, each run against a fresh AppRun signed in as
 * user 1 and stopped afterwards. The first test waits for two rows and reads row 0 through the
 * unwrapped list adapter. It then presses the three sort buttons in turn, checks which product
 * comes first after each, taps row 0 and checks the product detail intent that the tap starts. The
 * second test makes the server answer the list call without a data field and checks that the first
 * load and a load-more both leave the list empty.
 */
package com.belroria.app.shop;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.GroupProductActivity;
import com.belroria.app.activity.ProductDetailActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupProductTest {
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
     * The ListView hands back a HeaderViewListAdapter, so the cast and unwrap reach the adapter of
     * product rows alone. Counts and positions used below therefore leave out header and footer
     * views.
     */
    private static ListAdapter adapter(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Inflates row 0 anew with no view to recycle, so the text comes from the adapter's current
     * data even before the list lays that row out.
     */
    private static String first(ListView list, int id) {
        return ((TextView) adapter(list).getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRunningGroupBuysInTheChosenOrder() throws Exception {
        GroupProductActivity groups = AppRun.launch(GroupProductActivity.class);
        final ListView list = groups.findViewById(R.id.group_list);
        assertTrue(AppRun.waitFor(() -> adapter(list).getCount() == 2));
        assertEquals("童趣坊彩窗磁力片 60片", first(list, R.id.title));
        assertEquals("￥149.00", first(list, R.id.price));
        assertEquals("已出售95件", first(list, R.id.saled_num));

        // Newest group first, then the most reviewed first.
        groups.findViewById(R.id.new_).performClick();
        assertTrue(AppRun.waitFor(() -> "贝乐安宽口径玻璃奶瓶 240ml".equals(first(list, R.id.title))));
        assertEquals("￥79.00", first(list, R.id.price));
        groups.findViewById(R.id.normal).performClick();
        assertTrue(AppRun.waitFor(() -> "童趣坊彩窗磁力片 60片".equals(first(list, R.id.title))));
        groups.findViewById(R.id.comment_num).performClick();
        assertTrue(AppRun.waitFor(() -> "贝乐安宽口径玻璃奶瓶 240ml".equals(first(list, R.id.title))));

        ShopViews.clearStarted();
        adapter(list).getView(0, null, list).findViewById(R.id.classi_item_ll).performClick();
        Intent detail = ShopViews.started();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
    }

    @Test
    public void anAnswerWithoutDataListsNothingAndLoadsMore() throws Exception {
        JsonObject noData = new JsonObject();
        noData.addProperty("status", 1);
        noData.addProperty("msg", "ok");
        run.server.on("getGroupProductList", r -> noData);
        GroupProductActivity groups = AppRun.launch(GroupProductActivity.class);
        AppRun.answered();
        // onLoadMore is called directly so the paging path also gets the data-less answer; the
        // count of 0 shows that neither answer added rows.
        groups.onLoadMore();
        AppRun.answered();
        assertEquals(0, adapter((ListView) groups.findViewById(R.id.group_list)).getCount());
    }
}
