/*
 * Checks the recharge screen against AppRun's server: the grid of amounts, the recharge record
 * that picking an amount creates, and a failed Alipay payment of it. Picking an amount starts
 * PayActivity with the RECHARGE type, and the failed payment leaves both the record and the wallet
 * unchanged.
 */
package com.belroria.app.shop;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.CZActivity;
import com.belroria.app.activity.PayActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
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

    @Test
    public void aPickedAmountBecomesARechargeToPayWhichStaysUnpaid() throws Exception {
        CZActivity recharge = AppRun.launch(CZActivity.class);
        final GridView amounts = recharge.findViewById(R.id.cz_price_list);
        // The grid shows 4 amounts; the second, at index 1, is 100 yuan with 120 bonus points.
        assertTrue(AppRun.waitFor(() -> amounts.getChildCount() == 4));
        assertEquals("100元", ((TextView) amounts.getChildAt(1).findViewById(R.id.price)).getText().toString());
        assertEquals("送120积分", ((TextView) amounts.getChildAt(1).findViewById(R.id.point)).getText().toString());

        amounts.getChildAt(1).performClick();
        // The next screen is only started after some delay, so the test waits until an activity
        // has been started before taking it.
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PayActivity.RECHARGE, next.getStringExtra("type"));
        assertEquals("100", next.getStringExtra("price"));
        // The intent's id names the new recharge row, which stores 100.00 for user 1, while the
        // intent's price is the plain "100".
        JsonObject made = run.server.store.find("recharges", "id", next.getStringExtra("id"));
        assertEquals("100.00", made.get("amount").getAsString());
        assertEquals(1, made.get("user_id").getAsInt());

        PayActivity pay = AppRun.launch(PayActivity.class, next);
        pay.findViewById(R.id.ali).performClick();
        assertTrue(AppRun.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        // After the failed payment the recharge is still unpaid and the wallet keeps 268.50, the
        // balance that ProductDetailTest lowers by 149.00 to 119.50.
        assertEquals(0, made.get("pay_status").getAsInt());
        assertEquals("268.50", run.server.store.find("wallets", "user_id", "1").get("money").getAsString());
    }
}
