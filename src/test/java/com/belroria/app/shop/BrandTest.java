/*
 * Robolectric tests of the brand page for brand 2, run against the test server that AppRun starts
 * with user 1 signed in and stops after each test. The first test reads the header, the goods and
 * articles tabs and the share sheet, then recreates the screen. The second seeds enough rows for a
 * full first page in both lists, makes one further page request fail once, and checks the retry
 * and end rows and a rebuilt goods view. The last test destroys the screen while the brand reply
 * is held back.
 */
package com.belroria.app.shop;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.BrandListActivity;
import com.belroria.app.community.Ui;
import com.belroria.app.fragment.CommentFragment;
import com.belroria.app.fragment.ProductFragment;
import com.belroria.app.util.CategoryClick;
import com.belroria.app.view.dialog.BrandShareDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrandTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        // A screen 2000dp tall lets the lists lay out more rows at once, so texts lower down can
        // be found without scrolling.
        RuntimeEnvironment.setQualifiers("+h2000dp");
        run = new AppRun();
        run.signIn(1);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /** Opens the page of brand 2 as a brand link does. */
    private static Intent brandTwo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandListActivity.class);
        // Same extras a brand link sends: the list type, the id as a string and a title.
        intent.putExtra("list_type", CategoryClick.BRAND);
        intent.putExtra("id", "2");
        // The title is left empty, and the test expects the name at the top to come from the
        // server's brand answer instead.
        intent.putExtra("title", "");
        return intent;
    }

    @Test
    public void showsTheBrandItsGoodsAndArticlesAndSharesIt() throws Exception {
        Intent intent = brandTwo();
        // The controller is kept, not just the activity, so the same screen can be recreated at
        // the end.
        org.robolectric.android.controller.ActivityController<BrandListActivity> screen =
                org.robolectric.Robolectric.buildActivity(BrandListActivity.class, intent).setup();
        final BrandListActivity brand = screen.get();
        // The description is read without waiting once the name shows, so the test relies on both
        // being filled by the same reply.
        assertTrue(AppRun.waitFor(() -> "童趣坊".equals(((TextView) brand.findViewById(R.id.tv_name)).getText().toString())));
        assertEquals("益智玩具品牌，陪伴孩子动手动脑快乐成长。", ((TextView) brand.findViewById(R.id.tv_desc)).getText().toString());

        // The brand's three products, then the end of the list.
        assertTrue(AppRun.waitFor(() -> ShopViews.find(brand.getWindow().getDecorView(), "童趣坊森林动物拼图 24片") != null));
        List<String> texts = AppRun.textsOnScreen(brand);
        // Passing the collected texts as the message prints everything on screen if a product or
        // the sold count is missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("童趣坊大颗粒积木 100粒", "童趣坊彩窗磁力片 60片", "已出售95件")));
        // indexOf gives -1 for an absent text, so a missing end row fails here; the product was
        // already waited for above.
        assertTrue(texts.indexOf("没有更多了") > texts.indexOf("童趣坊森林动物拼图 24片"));

        ((TabLayout) brand.findViewById(R.id.tablayout)).getTabAt(1).select();
        assertTrue(AppRun.waitFor(() -> ShopViews.find(brand.getWindow().getDecorView(), "积木游戏锻炼孩子的空间想象") != null));

        // The brand's picture arrives from the server, then the share sheet can open.
        assertTrue(AppRun.waitFor(() -> ((android.widget.ImageView) brand.findViewById(R.id.iv_bg)).getDrawable() != null));
        brand.findViewById(R.id.iv_share).performClick();
        // DialogFragment.show only queues a transaction, so without flushing it findFragmentByTag
        // would still return null.
        brand.getSupportFragmentManager().executePendingTransactions();
        BrandShareDialog share = (BrandShareDialog) brand.getSupportFragmentManager()
                .findFragmentByTag(BrandShareDialog.class.getSimpleName());
        assertTrue(share.getDialog().isShowing());
        assertTrue(((android.widget.ImageView) share.getView().findViewById(R.id.iv_dialog_image_share)).getDrawable() != null);

        // Turned, the screen is made again; the share sheet, whose picture is not kept, closes.
        screen.recreate();
        // Flushing lets the recreated screen finish restoring its fragments before the share sheet
        // is looked up.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag(BrandShareDialog.class.getSimpleName()) == null);
    }

    /** The load-more row of the fragment's list, once it is scrolled into view and says the text. */
    private static View loadRow(Fragment page, String text) throws Exception {
        final RecyclerView rv = page.getView().findViewById(R.id.goods_list);
        // Each frame scrolls to the last adapter position, the load-more row, until that row is
        // bound and shows the text.
        assertTrue(Ui.waitFrames(() -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return ShopViews.find(rv, text) != null;
        }));
        // The text view's parent is the row that takes the retry tap.
        return (View) ShopViews.find(rv, text).getParent();
    }

    @Test
    public void fullFirstPagesRetryAFailedPageEndOnAnEmptyOneAndStartAgainInANewView() throws Exception {
        // Ten goods and ten articles of the brand: a full first page of each.
        for (String[] table : new String[][]{{"goods", "goods_id", "7"}, {"brand_articles", "article_id", "9"}}) {
            // Each entry is {table, id column, copies}: 7 copies of a brand-2 goods row give 10
            // goods, and 9 copies of an article make ten articles.
            JsonObject row = run.server.store.find(table[0], "brand_id", "2");
            for (int i = 0; i < Integer.parseInt(table[2]); i++) {
                JsonObject copy = row.deepCopy();
                // Each copy gets its own id, from 100 upward, so the copies count as separate
                // rows.
                copy.addProperty(table[1], 100 + i);
                run.server.store.table(table[0]).add(copy);
            }
        }
        // Records the page numbers asked for brand 2; the first request for a further page fails
        // once.
        List<String> goodsPages = Ui.pagesFailingOnce(run, "getProductList", "2");
        List<String> articlePages = Ui.pagesFailingOnce(run, "getBrandComment", "2");
        Intent intent = brandTwo();
        final BrandListActivity brand = AppRun.launch(BrandListActivity.class, intent);
        ProductFragment goods = Ui.fragment(brand, ProductFragment.class, null);
        for (Fragment page : new Fragment[]{goods, Ui.fragment(brand, CommentFragment.class, null)}) {
            // Same steps on both tabs: tap the failure row to retry, then wait for the end row.
            loadRow(page, "加载失败，点击重试").performClick();
            loadRow(page, "没有更多了");
        }
        // Page 1, the failed page 2, then page 2 again; it comes back empty, so no page 3 is asked
        // for.
        assertEquals("[1, 2, 2]", goodsPages.toString());
        assertEquals("[1, 2, 2]", articlePages.toString());

        // A new view of the goods page lists the goods from the first page again.
        brand.getSupportFragmentManager().beginTransaction().detach(goods).commitNow();
        brand.getSupportFragmentManager().beginTransaction().attach(goods).commitNow();
        loadRow(goods, "没有更多了");
        RecyclerView list = goods.getView().findViewById(R.id.goods_list);
        // Ten items means the new view shows only the first page again, with no duplicates from
        // the earlier pages.
        assertEquals(10, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
    }

    @Test
    public void leavingBeforeTheBrandArrivesIsQuiet() throws Exception {
        Intent intent = brandTwo();
        // The brand's answer held back until the page is gone.
        final String answer = Ui.post(run, 1, "getBrandInfo", "brand_id", "2");
        final CountDownLatch left = new CountDownLatch(1);
        // The handler blocks until the latch is released, or for at most 10 seconds.
        run.server.on("getBrandInfo", r -> {
            try {
                left.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return answer;
        });
        // The whole lifecycle runs through to destroy before the brand reply is sent.
        Robolectric.buildActivity(BrandListActivity.class, intent).setup().pause().stop().destroy();
        left.countDown();
        // The reply is then delivered to the destroyed screen; the test passes as long as handling
        // it throws nothing.
        AppRun.answered();
    }
}
