/*
 * Robolectric tests of the shopping cart screen for signed-in user 1, checking each tap against
 * both the total on screen and the rows in the test server's cart table. openCart adds an unticked
 * second line before launching, so the first two tests start from two rows: the seeded ticked line
 * at position 0 and the added one at position 1. The tests cover changing counts, ticking, totals,
 * checkout, deleting in edit mode, refusing a count below one or an empty checkout, and recreating
 * the screen.
 */
package com.belroria.app.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.ComfirmOrderActivity;
import com.belroria.app.activity.ShopCarActivity;
import com.belroria.app.fragment.ShopCarFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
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

    private JsonObject line(int id) {
        // Returns null once the line has been deleted, which the delete check relies on.
        return run.server.store.find("cart", "id", String.valueOf(id));
    }

    /** The seeded cart (绘本 ×1, ticked) plus the jigsaw ×1, unticked, as the detail screen adds it. */
    private ShopCarActivity openCart() throws Exception {
        JsonObject jigsaw = new JsonObject();
        jigsaw.addProperty("id", 2);
        jigsaw.addProperty("user_id", 1);
        jigsaw.addProperty("goods_id", 8);
        jigsaw.addProperty("goods_num", 1);
        // Ticks are stored as 1 or 0; this line starts unticked, so it adds nothing to the first
        // total.
        jigsaw.addProperty("selected", 0);
        run.server.store.table("cart").add(jigsaw);
        final ShopCarActivity cart = AppRun.launch(ShopCarActivity.class);
        final RecyclerView list = cart.findViewById(R.id.shopcar_list);
        // Waits for both rows to be laid out, so positions 0 and 1 can be read as children.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() == 2));
        return cart;
    }

    private static String total(ShopCarActivity cart) {
        return ((TextView) cart.findViewById(R.id.totle_price)).getText().toString();
    }

    private static View row(ShopCarActivity cart, int position) {
        // Child index matches adapter position only while every row is on screen and the list has
        // not scrolled.
        return ((RecyclerView) cart.findViewById(R.id.shopcar_list)).getChildAt(position);
    }

    @Test
    public void countsTicksTotalsDeletesAndChecksOut() throws Exception {
        final ShopCarActivity cart = openCart();
        assertEquals("小树苗0-3岁启蒙绘本 10册", ((TextView) row(cart, 0).findViewById(R.id.product_title)).getText().toString());
        // Only the ticked line counts: 98.00 for one book set.
        assertEquals("￥98.00", total(cart));

        // Raising the count to 2 doubles the total to 196.00, and the server row must follow.
        row(cart, 0).findViewById(R.id.product_p).performClick();
        assertTrue(AppRun.waitFor(() -> "￥196.00".equals(total(cart))));
        assertEquals(2, line(1).get("goods_num").getAsInt());
        assertEquals("2", ((TextView) row(cart, 0).findViewById(R.id.product_num)).getText().toString());

        row(cart, 1).findViewById(R.id.product_check).performClick();
        // Ticking the second line adds its 35.00: 196 + 35 = 231.
        assertTrue(AppRun.waitFor(() -> "￥231.00".equals(total(cart))));
        assertEquals(1, line(2).get("selected").getAsInt());

        row(cart, 0).findViewById(R.id.product_check).performClick();
        // Unticking the first line leaves only the second line's 35.00.
        assertTrue(AppRun.waitFor(() -> "￥35.00".equals(total(cart))));
        assertEquals(0, line(1).get("selected").getAsInt());

        // Checkout goes on to the confirm screen when something is ticked.
        cart.findViewById(R.id.order_count_money).performClick();
        // peek waits without taking the intent off the queue; get then takes it.
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ComfirmOrderActivity.class.getName(), next.getComponent().getClassName());

        // Edit mode deletes the ticked line.
        cart.findViewById(R.id.btn_right).performClick();
        cart.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(line(2));
        final RecyclerView list = cart.findViewById(R.id.shopcar_list);
        // The one row left, the first line, is unticked, so the total drops to 0.00.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() == 1 && "￥0.00".equals(total(cart))));
    }

    @Test
    public void refusesACountBelowOneAndACheckoutWithNothingTicked() throws Exception {
        final ShopCarActivity cart = openCart();
        // The second line already has count 1; lowering it shows a toast and leaves the server
        // count at 1.
        row(cart, 1).findViewById(R.id.product_r).performClick();
        assertTrue(AppRun.waitFor(() -> "已经是最后一件".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, line(2).get("goods_num").getAsInt());

        // Unticking the only ticked line leaves nothing selected.
        row(cart, 0).findViewById(R.id.product_check).performClick();
        assertTrue(AppRun.waitFor(() -> "￥0.00".equals(total(cart))));
        cart.findViewById(R.id.order_count_money).performClick();
        assertTrue(AppRun.waitFor(() -> "请选择要购买的商品".equals(ShadowToast.getTextOfLatestToast())));
        // A null next intent means checkout started no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aTurnedScreenKeepsOneCart() throws Exception {
        ActivityController<ShopCarActivity> screen = Robolectric.buildActivity(ShopCarActivity.class).setup();
        // Lets pending server replies be handled before and after the recreate, so the fragment
        // count is taken on a settled screen.
        AppRun.answered();
        screen.recreate();
        AppRun.answered();
        int carts = 0;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            // A restored fragment plus a newly added one would make this count 2.
            carts += fragment instanceof ShopCarFragment ? 1 : 0;
        }
        assertEquals(1, carts);
    }
}
