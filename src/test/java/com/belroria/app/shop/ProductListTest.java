/*
 * Drives the product list screen against AppRun's server for each list type: hot goods ordered by
 * sales with a second page loaded on scroll, a category, offline goods, promotions, points goods
 * and keyword search. open() launches the screen with list_type, id and an optional is_offline
 * extra. Checks read rows through adapter() and names(), which unwrap the pull list's adapter so
 * only product rows are counted. moreHotGoods() must run before the list is opened, since it adds
 * copies of goods 8 to the store's goods table.
 */
package com.belroria.app.shop;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.activity.ProductListActivity;
import com.belroria.app.adapter.ProductListAdapter;
import com.belroria.app.bean.ProductListBean;
import com.belroria.app.util.CategoryClick;
import com.google.gson.JsonObject;
import com.telnonix.utils.PullListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        // A 6000dp-tall screen lets the list lay out far more rows at once than a phone would.
        RuntimeEnvironment.setQualifiers("+h6000dp");
        run = new AppRun();
        run.signIn(1);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    private static ProductListActivity open(String listType, String id, String isOffline) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class);
        intent.putExtra("list_type", listType);
        intent.putExtra("id", id);
        intent.putExtra("title", "");
        if (isOffline != null) {
            intent.putExtra("is_offline", isOffline);
        }
        return AppRun.launch(ProductListActivity.class, intent);
    }

    private static ListAdapter adapter(ProductListActivity list) {
        // The pull list wraps its adapter in a HeaderViewListAdapter; unwrapping it gives the
        // count of products alone, without header or footer views.
        return ((HeaderViewListAdapter) ((PullListView) list.findViewById(R.id.goods_list)).getAdapter()).getWrappedAdapter();
    }

    private static List<String> names(ProductListActivity list) {
        List<String> names = new ArrayList<>();
        PullListView rows = list.findViewById(R.id.goods_list);
        for (int i = 0; i < adapter(list).getCount(); i++) {
            // Each row is built fresh with a null convertView, so names come from the data even
            // for rows that are off screen.
            names.add(((TextView) adapter(list).getView(i, null, rows).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    /** Twenty more hot products, so that the hot list has a second page. */
    private void moreHotGoods() {
        // Copy i has sales 10 - i, from 10 down to -9, and ids 100 to 119; with the list ordered
        // by sales, copy 20 comes last, at index 22 of the 23 rows.
        for (int i = 0; i < 20; i++) {
            JsonObject goods = run.server.store.find("goods", "goods_id", "8").deepCopy();
            goods.addProperty("goods_id", 100 + i);
            goods.addProperty("goods_name", "童趣坊拼图 第" + (i + 1) + "款");
            goods.addProperty("is_hot", 1);
            goods.addProperty("sales_sum", 10 - i);
            run.server.store.table("goods").add(goods);
        }
    }

    @Test
    public void listsHotGoodsBySalesAPageAtATime() throws Exception {
        moreHotGoods();
        final ProductListActivity list = open(CategoryClick.HOT, "", null);
        // The first page holds 20 rows, with the best-selling product, sold 880 times, first.
        assertTrue(AppRun.waitFor(() -> adapter(list).getCount() == 20));
        assertEquals("贝乐安婴儿洗发沐浴二合一 300ml", names(list).get(0));
        assertEquals("已出售880件", ((TextView) adapter(list).getView(0, null, list.findViewById(R.id.goods_list))
                .findViewById(R.id.saled_num)).getText().toString());

        // Scrolled to the end, the list loads the next page.
        final PullListView rows = list.findViewById(R.id.goods_list);
        // Selecting the last row, waiting until it is visible and then reporting an idle scroll
        // state brings in the next page, which adds 3 rows: 20 becomes 23.
        rows.setSelection(rows.getCount() - 1);
        assertTrue(AppRun.waitFor(() -> rows.getLastVisiblePosition() == rows.getCount() - 1));
        rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppRun.waitFor(() -> adapter(list).getCount() == 23));
        assertEquals("童趣坊拼图 第20款", names(list).get(22));

        ShopViews.clearStarted();
        // Row 0 is product 3, so its tap starts the detail screen with id "3".
        adapter(list).getView(0, null, rows).findViewById(R.id.classi_item_ll).performClick();
        Intent detail = ShopViews.started();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));

        // A row shown again for a product without price or sales shows neither.
        ProductListAdapter products = new ProductListAdapter(list, id -> { });
        // Row 0 has a price and sales and row 1 has neither; row 1 is then drawn into row 0's
        // view, so the two checks show that the old texts are cleared and not kept.
        products.setData(new com.google.gson.Gson().fromJson("[{\"shop_price\":\"9.90\",\"sales_sum\":\"3\"},{}]",
                new com.google.gson.reflect.TypeToken<List<ProductListBean.DataBean>>() { }.getType()));
        View row = products.getView(1, products.getView(0, null, rows), rows);
        assertEquals("", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.saled_num)).getText().toString());
    }

    @Test
    public void listsByCategoryPromotionPointsAndKeywords() throws Exception {
        final ProductListActivity category = open(CategoryClick.GOODS_LISTS, "1", null);
        // Category 1 gives 3 rows, in the order shown.
        assertTrue(AppRun.waitFor(() -> adapter(category).getCount() == 3));
        assertEquals("[贝乐安宽口径玻璃奶瓶 240ml, 贝乐安婴儿辅食研磨碗套装, 贝乐安婴儿洗发沐浴二合一 300ml]", names(category).toString());

        // With is_offline set to "1", id 99999 gives the single offline course.
        final ProductListActivity offline = open(CategoryClick.GOODS_LISTS, "99999", "1");
        assertTrue(AppRun.waitFor(() -> adapter(offline).getCount() == 1));
        assertEquals("小树苗亲子阅读体验课（门店自提）", names(offline).get(0));

        final ProductListActivity prom = open(CategoryClick.PROM, "1", null);
        assertTrue(AppRun.waitFor(() -> adapter(prom).getCount() == 2));
        final ProductListActivity points = open(CategoryClick.POINT, "", null);
        assertTrue(AppRun.waitFor(() -> adapter(points).getCount() == 2));
        assertEquals("[贝乐安婴儿洗发沐浴二合一 300ml, 小树苗0-3岁启蒙绘本 10册]", names(points).toString());

        // A search replaces the list with the goods whose name or blurb has the words.
        ((EditText) points.findViewById(R.id.et_search)).setText("积木");
        points.findViewById(R.id.iv_search).performClick();
        // The search replaces the points list with one matching row; a word with no match shows
        // the nodata view instead of rows.
        assertTrue(AppRun.waitFor(() -> adapter(points).getCount() == 1));
        assertEquals("童趣坊大颗粒积木 100粒", names(points).get(0));
        ((EditText) points.findViewById(R.id.et_search)).setText("没有这个");
        points.findViewById(R.id.iv_search).performClick();
        assertTrue(AppRun.waitFor(() -> points.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));

        // The soft keyboard's search key searches too.
        ((EditText) points.findViewById(R.id.et_search)).setText("积木");
        ((EditText) points.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRun.waitFor(() -> adapter(points).getCount() == 1));
    }
}
