/*
 * Drives the payment screen and the WeChat result screen under Robolectric against the local
 * server that AppRun starts, signed in as user 1 before each test and stopped after it. Each
 * payment test opens PayActivity through pay() with an order id and a price, taps a payment
 * service, and checks two things: the toast or static MyApplication field it leaves, and the
 * order's pay_status in the server's store. The WeChat result screen gets no server call here:
 * PayResp objects are handed straight to its onResp.
 */
package com.belroria.app.shop;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.activity.OrderListActivity;
import com.belroria.app.activity.PayActivity;
import com.belroria.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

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
public class PayTest {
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
     * Every order payment gets the same intent: the ORDER type, pin_id "0" and FINISHBACK as the
     * back behaviour, with only id and price varying.
     */
    private static PayActivity pay(String id, String price) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", PayActivity.ORDER);
        intent.putExtra("price", price);
        intent.putExtra("pin_id", "0");
        intent.putExtra("backtype", PayActivity.FINISHBACK);
        return AppRun.launch(PayActivity.class, intent);
    }

    /**
     * Reads pay_status straight from the server's orders table, so a test sees what the server
     * recorded and not what the screen shows; 0 is the unpaid value these tests expect.
     */
    private int payStatus(String orderId) {
        return run.server.store.find("orders", "order_id", orderId).get("pay_status").getAsInt();
    }

    @Test
    public void theOutsidePayServicesLeaveTheOrderUnpaid() throws Exception {
        PayActivity pay = pay("1", "69.00");
        assertEquals("￥69.00", ((TextView) pay.findViewById(R.id.money)).getText().toString());

        pay.findViewById(R.id.ali).performClick();
        assertTrue(AppRun.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, payStatus("1"));

        pay.findViewById(R.id.unionpay).performClick();
        assertTrue(AppRun.waitFor(() -> " 你已取消了本次订单的支付！ ".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, payStatus("1"));

        pay.findViewById(R.id.wx).performClick();
        // The WeChat path is seen only through MyApplication.CURRENT_ORDER_ID taking the order's
        // id, while wxPayIntent stays 0 and the screen stays open.
        assertTrue(AppRun.waitFor(() -> "1".equals(MyApplication.CURRENT_ORDER_ID)));
        assertEquals(0, MyApplication.wxPayIntent);
        assertEquals(0, payStatus("1"));
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void theBackKeyAsksFirstAndTheLastTappedServiceIsTheOneUsed() throws Exception {
        PayActivity pay = pay("1", "69.00");
        // Both the down and the up event are sent, making one back press; it brings up a dialog
        // and does not close the screen.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!pay.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // Alipay, then WeChat before Alipay's answer: WeChat is started.
        MyApplication.CURRENT_ORDER_ID = null;
        // CURRENT_ORDER_ID is cleared first so the wait below can pass only once the WeChat tap
        // sets it again.
        pay.findViewById(R.id.ali).performClick();
        pay.findViewById(R.id.wx).performClick();
        assertTrue(AppRun.waitFor(() -> "1".equals(MyApplication.CURRENT_ORDER_ID)));
        AppRun.answered();
    }

    @Test
    public void aPaidOrderIsNotPaidAgain() throws Exception {
        // Order 2 is already paid on the server, so the Alipay tap ends in the repeat-payment
        // toast.
        PayActivity pay = pay("2", "178.00");
        pay.findViewById(R.id.ali).performClick();
        assertTrue(AppRun.waitFor(() -> "订单已支付，请勿重复支付".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theWeChatOutcomeIsShownAndASuccessOpensTheOrders() throws Exception {
        WXPayEntryActivity entry = AppRun.launch(WXPayEntryActivity.class);
        PayResp cancelled = new PayResp();
        // errCode -2 is the cancelled outcome: its toast is shown and the entry screen finishes.
        cancelled.errCode = -2;
        entry.onResp(cancelled);
        assertEquals("您已取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // The second response arrives with wxPayIntent set to 1; its success toast is followed by
        // a started OrderListActivity whose order_type extra is WAITSEND.
        MyApplication.wxPayIntent = 1;
        WXPayEntryActivity again = AppRun.launch(WXPayEntryActivity.class);
        PayResp paid = new PayResp();
        paid.errCode = 0;
        again.onResp(paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Intent orders = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("WAITSEND", orders.getStringExtra("order_type"));
    }
}
