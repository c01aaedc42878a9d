/*
 * Robolectric tests of the order confirmation screen for user 1, driven by the seeded cart and
 * checked against the test server's tables. pick performs a for-result round trip by hand: it
 * launches the screen the confirm screen asked for, taps that screen's last row and feeds the
 * result back. The first test changes address and coupon, spends points, goes through the
 * pay-password steps and then checks the stored order, the wallet, the coupon, the stock, the cart
 * and the pay screen that opens. The second test checks that unreadable or excessive point entries
 * are refused.
 */
package com.belroria.app.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.AddressListActivity;
import com.belroria.app.activity.ComfirmOrderActivity;
import com.belroria.app.activity.PayActivity;
import com.belroria.app.activity.SetPasswordActivity;
import com.belroria.app.activity.TakeCouponActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {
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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen the click starts for a result, taps its last row's item, and hands its result back. */
    private static void pick(ComfirmOrderActivity confirm, int row, Class<? extends Activity> type, int list, int item) throws Exception {
        confirm.findViewById(row).performClick();
        // Robolectric only records the start request; its intent is used both to launch the picker
        // and as the key for the returned result.
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        final Activity picker = AppRun.launch(type, request.intent);
        final RecyclerView rows = picker.findViewById(list);
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() > 0));
        // The last row is tapped, so the result differs from the screen's defaults.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(item).performClick();
        // Tapping a row must finish the picker, which means its result code and intent are set.
        assertTrue(picker.isFinishing());
        shadowOf(confirm).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Each call takes one queued intent and returns null once the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Only the screens started after this pick are looked at later.
        }
    }

    @Test
    public void confirmsWithAnotherAddressACouponAndPointsThenCommits() throws Exception {
        final ComfirmOrderActivity confirm = AppRun.launch(ComfirmOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ComfirmOrderActivity.class));
        // 98 yuan of goods and 10 for delivery; only the coupon without a minimum fits.
        assertTrue(AppRun.waitFor(() -> "￥108.00".equals(text(confirm, R.id.totle_price))
                && "含运费：￥10.00".equals(text(confirm, R.id.transport_price))));
        assertEquals("王丽", text(confirm, R.id.name));
        assertEquals("1张可用", text(confirm, R.id.take_coupon));
        // 350 points are on hand; the second test relies on the same figure.
        assertEquals("积分 350.0", text(confirm, R.id.allpay_point));

        pick(confirm, R.id.address_ll, AddressListActivity.class, R.id.address_list, R.id.address_item_ll);
        assertEquals("李强", text(confirm, R.id.name));
        pick(confirm, R.id.take_coupon, TakeCouponActivity.class, R.id.recy_list, R.id.coupon_item_ll);
        // The coupon takes 5 off: 108 − 5 = 103.
        assertEquals("-5.00", text(confirm, R.id.take_coupon));
        assertTrue(AppRun.waitFor(() -> "￥103.00".equals(text(confirm, R.id.totle_price))));

        confirm.findViewById(R.id.payPoint).performClick();
        AlertDialog points = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) points.findViewById(R.id.use_edit)).setText("300");
        points.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> "￥100.00".equals(text(confirm, R.id.totle_price))));
        assertEquals("300.0", text(confirm, R.id.payPoint));

        // Points need a pay password: none set yet sends the buyer to set one.
        confirm.findViewById(R.id.order_commit).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Gives user 1 a stored pay password so the next commit asks for it instead of sending the
        // buyer to set one.
        run.server.store.find("users", "user_id", "1").addProperty("pay_password", "e14fcd72fc01736928c70c08a0328de5");

        confirm.findViewById(R.id.order_commit).performClick();
        // Waits for a new dialog, not the points dialog, to be showing.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != points && ShadowDialog.getLatestDialog().isShowing()));
        EditText password = ShadowDialog.getLatestDialog().findViewById(R.id.pay_password);
        // No button is pressed: typing the six digits alone sets off the check.
        password.setText("111111");
        assertTrue(AppRun.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong password creates no order.
        assertNull(run.server.store.find("orders", "order_id", "9"));
        password.setText("123456");
        assertTrue(AppRun.waitFor(() -> run.server.store.find("orders", "order_id", "9") != null));

        JsonObject order = run.server.store.find("orders", "order_id", "9");
        assertEquals("李强", order.get("consignee").getAsString());
        // The stored order keeps the chosen consignee, coupon, points and the 100.00 total.
        assertEquals("5.00", order.get("coupon_price").getAsString());
        assertEquals(300, order.get("integral").getAsInt());
        assertEquals("100.00", order.get("order_amount").getAsString());
        // 350 − 300 = 50 points left; the used coupon's status becomes 1 and the cart is emptied.
        assertEquals("50", run.server.store.find("wallets", "user_id", "1").get("points").getAsString());
        assertEquals(1, run.server.store.find("coupons", "coupon_id", "2").get("status").getAsInt());
        assertEquals(39, run.server.store.find("goods", "goods_id", "6").get("store_count").getAsInt());
        assertEquals(0, run.server.store.table("cart").size());

        assertTrue(AppRun.waitFor(confirm::isFinishing));
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("order_sn").getAsString(), pay.getStringExtra("id"));
        // The pay screen gets the order's sn and the price as "100.0", not the stored "100.00".
        assertEquals("100.0", pay.getStringExtra("price"));
    }

    @Test
    public void refusesPointsBeyondWhatTheBuyerHas() throws Exception {
        final ComfirmOrderActivity confirm = AppRun.launch(ComfirmOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ComfirmOrderActivity.class));
        assertTrue(AppRun.waitFor(() -> "￥108.00".equals(text(confirm, R.id.totle_price))
                && "含运费：￥10.00".equals(text(confirm, R.id.transport_price))));
        confirm.findViewById(R.id.payPoint).performClick();
        AlertDialog points = (AlertDialog) ShadowDialog.getLatestDialog();
        // A lone point is not a number: the dialog stays for one.
        ((EditText) points.findViewById(R.id.use_edit)).setText(".");
        points.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast asks for an amount, and the total stays unchanged.
        assertEquals("请输入使用数量", ShadowToast.getTextOfLatestToast());
        assertTrue(points.isShowing());
        ((EditText) points.findViewById(R.id.use_edit)).setText("1000");
        points.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1000 is more than the 350 points on hand, so the use is refused.
        assertTrue(AppRun.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("￥108.00", text(confirm, R.id.totle_price));
        // Neither the total nor the wallet changes after the refusal.
        assertEquals("350", run.server.store.find("wallets", "user_id", "1").get("points").getAsString());
    }
}
