/*
 * Robolectric tests of turning the signed-in user's money balance into wa coins (the wabi wallet
 * field) on a change page that needs an SMS code. They also test the coin record list. Tests open
 * the change page from a coin page and read codes from the server's store. They submit through
 * enter, then check toasts, both wallet fields and the record rows.
 */
package com.belroria.app.wallet;

import android.widget.ListView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.Money2WabiActivity;
import com.belroria.app.activity.WBMoneyRecordActivity;
import com.belroria.app.activity.WaMoneyActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaCoinTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /**
     * Looks the wallet up again on each call, so each assert reads the stored values after the
     * last request.
     */
    private JsonObject wallet() {
        return run.server.store.find("wallets", "user_id", "1");
    }

    /** Asks for the SMS code on the page and answers it as the phone would show it. */
    private String smsCode(Money2WabiActivity page) throws Exception {
        page.findViewById(R.id.getsms).performClick();
        // Tapping getsms has the server store a code for the user's phone. The test waits for that
        // code and reads it from the store.
        assertTrue(AppRun.waitFor(() -> run.server.store.lastSms("13800000001") != null));
        return run.server.store.lastSms("13800000001");
    }

    private static void enter(Money2WabiActivity page, String money, String code) {
        ((TextView) page.findViewById(R.id.money)).setText(money);
        ((TextView) page.findViewById(R.id.code)).setText(code);
        // The form is submitted at once, so callers check the outcome through the latest toast.
        page.findViewById(R.id.commit).performClick();
    }

    @Test
    public void balanceBecomesWaCoinsWithTheSmsCode() throws Exception {
        run.signIn(1);
        final WaMoneyActivity coins = AppRun.launch(WaMoneyActivity.class);
        // The coin page shows 120.00, the starting wabi value, once its request has been answered.
        assertTrue(AppRun.waitFor(() -> "120.00".equals(((TextView) coins.findViewById(R.id.money)).getText().toString())));
        coins.findViewById(R.id.w_CZ_ll).performClick();
        final Money2WabiActivity change = (Money2WabiActivity) AppRun.next();
        // The amount field's hint shows the money balance, 268.50, which is the most that can be
        // changed.
        assertEquals("可用金额：268.50元", ((TextView) change.findViewById(R.id.money)).getHint().toString());

        enter(change, "50", smsCode(change));
        assertTrue(AppRun.waitFor(() -> "转换成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(change.isFinishing());
        assertEquals("218.50", wallet().get("money").getAsString());
        // The 50 moves from money to wabi: 268.50 − 50 = 218.50, and 120.00 + 50 = 170.00.
        assertEquals("170.00", wallet().get("wabi").getAsString());

        final WBMoneyRecordActivity record = AppRun.launch(WBMoneyRecordActivity.class);
        final ListView list = record.findViewById(R.id.money_list);
        // The test waits for both the two rows and the 170.00 heading, so the record is read only
        // after it has loaded the changed balance.
        assertTrue(AppRun.waitFor(() -> BalanceTest.count(list) == 2
                && "170.00".equals(((TextView) record.findViewById(R.id.money)).getText().toString())));
        // Rows run newest first: the change just made, then the 120.00 that made up the starting
        // wabi.
        assertEquals("[余额转入 +50.00, 活动赠送学习币 +120.00]", BalanceTest.rows(list).toString());
    }

    @Test
    public void changeIsRefusedOverTheBalanceOrWithAWrongCode() throws Exception {
        run.signIn(1);
        final WBMoneyRecordActivity record = AppRun.launch(WBMoneyRecordActivity.class);
        assertTrue(AppRun.waitFor(() -> "120.00".equals(((TextView) record.findViewById(R.id.money)).getText().toString())));
        record.findViewById(R.id.w_CZ_ll).performClick();
        final Money2WabiActivity change = (Money2WabiActivity) AppRun.next();
        assertEquals("可用金额：268.50元", ((TextView) change.findViewById(R.id.money)).getHint().toString());
        String code = smsCode(change);
        // 268.51 is one cent over the 268.50 balance.
        enter(change, "268.51", code);
        assertTrue(AppRun.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
        // Zero is refused as an invalid amount, not as more than the balance.
        enter(change, "0", code);
        assertTrue(AppRun.waitFor(() -> "请输入正确的金额".equals(ShadowToast.getTextOfLatestToast())));
        // The code fetched once is reused for these refusals. Only this submit, with a wrong code,
        // is refused for its code.
        enter(change, "50", "000000");
        assertTrue(AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("268.50", wallet().get("money").getAsString());
        // Nothing has moved after the three refusals.
        assertEquals("120.00", wallet().get("wabi").getAsString());

        // The whole balance goes.
        enter(change, "268.50", code);
        // The code from smsCode still works after the refusals, and an amount equal to the balance
        // is allowed. Money drops to 0.00 and wabi becomes 120.00 + 268.50 = 388.50.
        assertTrue(AppRun.waitFor(() -> "转换成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0.00", wallet().get("money").getAsString());
        assertEquals("388.50", wallet().get("wabi").getAsString());
    }

    @Test
    public void theRecordComesBackOnItsFirstPageAndKeepsItsRowsOnAFailedAnswer() throws Exception {
        run.signIn(1);
        run.copies("account_log", "log_id", "5", 10);
        // The page returned by AppRun.backOnTheFirstPage is the one the failed refresh below runs
        // against.
        WBMoneyRecordActivity record = AppRun.backOnTheFirstPage(WBMoneyRecordActivity.class, R.id.money_list);
        ListView list = record.findViewById(R.id.money_list);

        // From here on, the server answers the coin list with status 0 and a message, which is a
        // failed answer.
        run.server.on("getWabiDetailList", r -> JsonParser.parseString("{\"status\":0,\"msg\":\"请稍后再试\"}"));
        record.onRefresh();
        AppRun.answered();
        // Rows are counted in the wrapped adapter, because a ListView with headers or footers
        // wraps its adapter in a HeaderViewListAdapter. Ten rows remain after the failed refresh.
        assertEquals(10, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }
}
