/*
 * Robolectric tests of the collected-products screen: user 1 sees two collected products and the
 * first opens the product detail screen, while user 2 sees the no-data view. startServer signs no
 * one in, so each test signs in its own user.
 */
package com.belroria.app.shop;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.MyCollectProductActivity;
import com.belroria.app.activity.ProductDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    private static ListAdapter adapter(ListView list) {
        // The ListView wraps its adapter in a HeaderViewListAdapter because it has header or
        // footer views; unwrapping counts only the products.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void listsTheUsersCollectedProductsNewestFirst() throws Exception {
        run.signIn(1);
        MyCollectProductActivity collected = AppRun.launch(MyCollectProductActivity.class);
        final ListView list = collected.findViewById(R.id.goods_list);
        assertTrue(AppRun.waitFor(() -> adapter(list).getCount() == 2));
        // The row is built straight from the adapter, not read from the list's children, so it
        // does not depend on layout.
        View first = adapter(list).getView(0, null, list);
        assertEquals("小树苗0-3岁启蒙绘本 10册", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("￥98.00", ((TextView) first.findViewById(R.id.price)).getText().toString());

        ShopViews.clearStarted();
        // Tapping the row container starts the detail screen with the product id as the string
        // "6".
        first.findViewById(R.id.classi_item_ll).performClick();
        Intent detail = ShopViews.started();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("id"));
    }

    @Test
    public void anotherUserHasNone() throws Exception {
        run.signIn(2);
        final MyCollectProductActivity collected = AppRun.launch(MyCollectProductActivity.class);
        assertTrue(AppRun.waitFor(() -> collected.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));
    }
}
