/*
 * Drives the product detail screen against AppRun's local server. It covers loading a product,
 * picking a quantity against stock, adding to the cart, an unknown product id, and joining a
 * running group buy through order confirmation and balance payment. open() launches the screen for
 * a goods id and returns only once the title is filled, and text() reads any TextView by id.
 * Server-side checks go through run.server.store: cartLine() for the cart, find() for orders,
 * users and wallets. The group-buy test ends by reopening the product to see the buyer's own
 * group.
 */
package com.belroria.app.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.ComfirmOrderActivity;
import com.belroria.app.activity.ProductDetailActivity;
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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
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
     * The filled title is the sign that the server's product answer has been shown; reading other
     * views before that would see the screen without its product.
     */
    static ProductDetailActivity open(String goodsId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        intent.putExtra("id", goodsId);
        final ProductDetailActivity detail = AppRun.launch(ProductDetailActivity.class, intent);
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.goods_title).length() > 0));
        return detail;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Scans the cart table for the first line with this goods id and returns null if there is
     * none, so a get() on the result would then throw a NullPointerException.
     */
    private JsonObject cartLine(int goodsId) {
        for (com.google.gson.JsonElement line : run.server.store.table("cart")) {
            if (line.getAsJsonObject().get("goods_id").getAsInt() == goodsId) {
                return line.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void showsTheProductAndAddsAQuantityWithinStockToTheCart() throws Exception {
        ProductDetailActivity detail = open("8");
        assertEquals("童趣坊森林动物拼图 24片", text(detail, R.id.goods_title));
        assertEquals("￥35.00", text(detail, R.id.goods_price));
        assertEquals("剩余库存:2", text(detail, R.id.store_count));

        detail.findViewById(R.id.buy).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.chose_num_rl).getVisibility());
        // Three taps on plus with a stock of 2 leave the count at 2, so the count never goes past
        // store_count.
        for (int i = 0; i < 3; i++) {
            detail.findViewById(R.id.product_p).performClick();
        }
        assertEquals("2", text(detail, R.id.product_num));
        detail.findViewById(R.id.add_shopcar).performClick();
        assertTrue(AppRun.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, cartLine(8).get("goods_num").getAsInt());
        assertEquals(View.GONE, detail.findViewById(R.id.chose_num_rl).getVisibility());

        // The cart already holds the whole stock: one more is refused with the server's message.
        detail.findViewById(R.id.buy).performClick();
        detail.findViewById(R.id.product_r).performClick();
        assertEquals("1", text(detail, R.id.product_num));
        // The refusal comes from the server: after its message the cart line is still 2.
        detail.findViewById(R.id.add_shopcar).performClick();
        assertTrue(AppRun.waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, cartLine(8).get("goods_num").getAsInt());
    }

    @Test
    public void theCountWaitsForTheProduct() throws Exception {
        // Takes the server's real answer for product 8 before the handler below is installed, so
        // the delayed reply carries the same content.
        final String answer = Ui.post(run, 1, "getProductDetail", "id", "8");
        final CountDownLatch tapped = new CountDownLatch(1);
        // Holds back the product answer until the tap below has been made; the 10-second bound
        // keeps the server thread from hanging if the test fails before countDown().
        run.server.on("getProductDetail", r -> {
            try {
                tapped.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return answer;
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        intent.putExtra("id", "8");
        final ProductDetailActivity detail = AppRun.launch(ProductDetailActivity.class, intent);
        detail.findViewById(R.id.buy).performClick();
        // With no product shown yet, one tap on plus leaves the count at 1; only after tapped is
        // counted down does the answer go through and fill the title.
        detail.findViewById(R.id.product_p).performClick();
        assertEquals("1", text(detail, R.id.product_num));
        tapped.countDown();
        assertTrue(AppRun.waitFor(() -> text(detail, R.id.goods_title).length() > 0));
    }

    @Test
    public void aMissingProductShowsTheServersMessageAndCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        // No product has id 404 on the server; the test waits until the screen is finishing and
        // then reads the server's message from the last toast.
        intent.putExtra("id", "404");
        final ProductDetailActivity detail = AppRun.launch(ProductDetailActivity.class, intent);
        assertTrue(AppRun.waitFor(detail::isFinishing));
        assertEquals("商品不存在或已下架", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinsARunningGroupBuyFromTheGroupList() throws Exception {
        // The group ends two and a half hours from now.
        run.server.store.find("pin_orders", "pin_order_id", "1").addProperty("end_time", System.currentTimeMillis() / 1000 + 9030);
        ProductDetailActivity detail = open("5");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pintuan_buy).getVisibility());
        // Before the buyer joins, the count shows 1 person in a group, and its row below says 2
        // more are needed.
        assertEquals("1人正在拼团，快来参与吧", text(detail, R.id.tv_goods_detail_pin_tuan_count));

        detail.findViewById(R.id.tv_goods_detail_pin_tuan).performClick();
        final Dialog groups = ShadowDialog.getLatestDialog();
        final RecyclerView list = groups.findViewById(R.id.rv_pintuan);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1));
        // The dialog's RecyclerView has no child rows until layout() lays it out.
        View row = layout(list).getChildAt(0);
        assertEquals("乐乐爸爸", ((TextView) row.findViewById(R.id.tv_pintuan_name)).getText().toString());
        assertEquals("还差2人拼成", ((TextView) row.findViewById(R.id.tv_pintuan_person_count)).getText().toString());
        String left = ((TextView) row.findViewById(R.id.tv_pintuan_extra_time)).getText().toString();
        assertTrue(left, left.startsWith("剩余02:30:"));
        // Tapping the group row opens the quantity panel with the add-to-cart button hidden,
        // leaving buy_soon as the way on.
        row.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.chose_num_rl).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.add_shopcar).getVisibility());

        detail.findViewById(R.id.buy_soon).performClick();
        // buy_soon starts ComfirmOrderActivity with the goods id and the group id; Robolectric
        // only records the started intent, so the test launches it itself.
        Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ComfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("5", confirm.getStringExtra("goods_id"));
        assertEquals("1", confirm.getStringExtra("pin_group_id"));
        final ComfirmOrderActivity order = AppRun.launch(ComfirmOrderActivity.class, confirm);
        // The group price, with free delivery from 99 yuan, paid from the balance.
        assertTrue(AppRun.waitFor(() -> "￥149.00".equals(text(order, R.id.totle_price))
                && "包邮".equals(text(order, R.id.transport_price))));
        // Gives user 1 a stored pay_password before the order is committed; the password typed
        // into the dialog later is 123456.
        run.server.store.find("users", "user_id", "1").addProperty("pay_password", "e14fcd72fc01736928c70c08a0328de5");
        order.findViewById(R.id.payMoney).performClick();
        AlertDialog money = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) money.findViewById(R.id.use_edit)).setText("149");
        money.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> "￥0.00".equals(text(order, R.id.totle_price))));
        order.findViewById(R.id.order_commit).performClick();
        // The wait passes only when a dialog other than the balance one is showing; that new
        // dialog holds the pay_password field.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != money && ShadowDialog.getLatestDialog().isShowing()));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pay_password)).setText("123456");
        // Only the password text is typed, with no button tapped; the new order 9 appearing in the
        // store is the sign that the purchase went through.
        assertTrue(AppRun.waitFor(() -> run.server.store.find("orders", "order_id", "9") != null));
        JsonObject made = run.server.store.find("orders", "order_id", "9");
        assertEquals(1, made.get("pin_order_id").getAsInt());
        assertEquals(1, made.get("pay_status").getAsInt());
        assertEquals("149.00", made.get("user_money").getAsString());
        // 119.50 is the wallet after the 149.00 balance payment; RechargeTest sees the same wallet
        // at 268.50, and 268.50 - 149.00 = 119.50.
        assertEquals("119.50", run.server.store.find("wallets", "user_id", "1").get("money").getAsString());

        // Back on the product, the buyer's group shows as theirs and tells how many are missing.
        ProductDetailActivity again = open("5");
        // After joining, the count shows 2 people, and the buyer's own row says only 1 more is
        // needed.
        assertEquals("2人正在拼团，快来参与吧", text(again, R.id.tv_goods_detail_pin_tuan_count));
        again.findViewById(R.id.tv_goods_detail_pin_tuan).performClick();
        final Dialog mine = ShadowDialog.getLatestDialog();
        final RecyclerView rows = mine.findViewById(R.id.rv_pintuan);
        assertTrue(AppRun.waitFor(() -> rows.getAdapter().getItemCount() == 1));
        View own = layout(rows).getChildAt(0);
        assertEquals("还差1人拼成", ((TextView) own.findViewById(R.id.tv_pintuan_person_count)).getText().toString());
        // Tapping the buyer's own group opens a dialog asking to invite friends, whose text is
        // filled once its data arrives.
        own.performClick();
        final Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitFor(() -> "还差1人，赶快邀请好友来拼团吧".equals(
                ((TextView) success.findViewById(R.id.tv_pintuan_success_num)).getText().toString())));
    }

    /** Lays the list out on a phone-sized screen so that its rows exist. */
    static RecyclerView layout(RecyclerView list) {
        // Measures at exactly 1080 px wide and at most 1920 px tall, then lays out to the measured
        // height; a RecyclerView creates its child views only during layout, so getChildAt(0)
        // would otherwise return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }
}
