/*
 * Drives the list of orders awaiting comment and the comment screen against AppRun's server.
 * rows() waits until the list shows one row. write() launches CommentActivity with a given intent,
 * fills in the text, three ratings and the anonymous box, then submits. The first test checks the
 * stored comment, the order status, the tabs afterwards and a refused second comment. The second
 * checks that paged rows appear once and that a late answer for a tab already left is not shown
 * under the tab picked since.
 */
package com.belroria.app.shop;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.CommentActivity;
import com.belroria.app.activity.CommentOrderListActivity;
import com.belroria.app.community.Ui;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.belroria.app.shop.OrderListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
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

    private static RecyclerView rows(CommentOrderListActivity list) throws Exception {
        final RecyclerView rows = list.findViewById(R.id.order_recylist);
        // Exactly one child is expected: the one received product line these tests start with.
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() == 1));
        return rows;
    }

    private static CommentActivity write(Intent intent, String content) {
        CommentActivity comment = AppRun.launch(CommentActivity.class, intent);
        ((EditText) comment.findViewById(R.id.cotent)).setText(content);
        ((RatingBar) comment.findViewById(R.id.start1)).setRating(5);
        ((RatingBar) comment.findViewById(R.id.start2)).setRating(4);
        ((RatingBar) comment.findViewById(R.id.start3)).setRating(5);
        ((CheckBox) comment.findViewById(R.id.isshowName)).setChecked(true);
        comment.findViewById(R.id.btn_right).performClick();
        return comment;
    }

    @Test
    public void reviewsAReceivedProductAnonymouslyOnce() throws Exception {
        CommentOrderListActivity list = AppRun.launch(CommentOrderListActivity.class);
        RecyclerView rows = rows(list);
        assertEquals("贝乐安婴儿洗发沐浴二合一 300ml", text(rows.getChildAt(0), R.id.product_title));
        assertEquals("x2", text(rows.getChildAt(0), R.id.product_count));
        rows.getChildAt(0).findViewById(R.id.commentorder).performClick();
        // The comment screen is opened with the intent the list started, and the same intent is
        // used again for the refused second comment.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        final CommentActivity comment = write(intent, "很温和，宝宝洗澡不哭了");
        assertTrue(AppRun.waitFor(comment::isFinishing));
        JsonObject review = run.server.store.find("goods_comments", "order_id", "4");
        assertEquals("匿名用户", review.get("nickname").getAsString());
        assertEquals(4, review.get("service_rank").getAsInt());
        assertEquals("很温和，宝宝洗澡不哭了", review.get("content").getAsString());
        // Its only product reviewed, the order is done.
        assertEquals(4, run.server.store.find("orders", "order_id", "4").get("order_status").getAsInt());

        final CommentOrderListActivity after = AppRun.launch(CommentOrderListActivity.class);
        ((TabLayout) after.findViewById(R.id.tablayout)).getTabAt(1).select();
        final RecyclerView waiting = after.findViewById(R.id.order_recylist);
        // Tab 1 then shows nodata, and tab 2 shows the commented order with its orderdetail button
        // visible.
        assertTrue(AppRun.waitFor(() -> after.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE));
        ((TabLayout) after.findViewById(R.id.tablayout)).getTabAt(2).select();
        assertTrue(AppRun.waitFor(() -> waiting.getChildCount() == 1
                && waiting.getChildAt(0).findViewById(R.id.orderdetail).getVisibility() == View.VISIBLE));

        // A second review of the same product is refused.
        final CommentActivity again = write(intent, "再评一次");
        assertTrue(AppRun.waitFor(() -> "该商品已评价".equals(ShadowToast.getTextOfLatestToast())));
        // The refused comment leaves the screen open.
        assertTrue(!again.isFinishing());
    }

    @Test
    public void pagedRowsAreNotAddedTwiceNorTakenFromALeftTab() throws Exception {
        // 26 received products: a first page of 20, then the rest; back from a review, no row twice.
        run.copies("orders", "order_id", "4", 25);
        Ui.allOrderRowsOnceAfterReturn(CommentOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentOrderListActivity.class), 26);

        // 已评价 picked while the list of all is on its way: that list is not shown under it.
        final String all = Ui.post(run, 1, "getCommentOrderList", "status", "-1", "page", "1", "per", "20");
        // Both answers are taken before the handler below is installed, so it can hand back the
        // server's own content for each status.
        final String reviewed = Ui.post(run, 1, "getCommentOrderList", "status", "1", "page", "1", "per", "20");
        final CountDownLatch picked = new CountDownLatch(1);
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch looked = new CountDownLatch(1);
        // A request for status -1 waits on picked; any other status first counts down reached and
        // then waits on looked. Each wait is bounded at 10 seconds.
        run.server.on("getCommentOrderList", r -> {
            boolean ofAll = "-1".equals(r.param("status"));
            if (!ofAll) {
                reached.countDown();
            }
            try {
                (ofAll ? picked : looked).await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return ofAll ? all : reviewed;
        });
        final CommentOrderListActivity tabs = AppRun.launch(CommentOrderListActivity.class);
        ((TabLayout) tabs.findViewById(R.id.tablayout)).getTabAt(2).select();
        // The list of all is let through only after tab 2 was picked, so its answer arrives late.
        picked.countDown();
        assertTrue(reached.await(10, TimeUnit.SECONDS));
        // Once the tab-2 request has reached the server, running the main looper delivers the late
        // answer for all; the list must still have no items.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) tabs.findViewById(R.id.order_recylist)).getAdapter().getItemCount());
        // The tab-2 answer, let through here, has no rows in this test, so the nodata view ends up
        // showing.
        looked.countDown();
        assertTrue(AppRun.waitFor(() -> tabs.findViewById(R.id.nodata_ll).getVisibility() == View.VISIBLE));
    }
}
