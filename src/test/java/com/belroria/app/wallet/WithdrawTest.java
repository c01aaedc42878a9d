/*
 * Robolectric tests of withdrawing money to a saved bank card or to an Alipay account, confirmed
 * by SMS code, and of the withdrawal record. withdrawPage opens the form from the balance page and
 * waits until the saved account fills it in. Tests then edit the fields and submit. They check
 * toasts, the wallets, tx_accounts and withdrawals tables, and the rows of the record.
 */
package com.belroria.app.wallet;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.RemainderActivity;
import com.belroria.app.activity.TXActivity;
import com.belroria.app.activity.TxRecordActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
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
     * Re-reads the wallet on each call, so asserts see the stored values after each request.
     */
    private JsonObject wallet() {
        return run.server.store.find("wallets", "user_id", "1");
    }

    private static String text(TXActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void set(TXActivity page, int id, String value) {
        ((TextView) page.findViewById(id)).setText(value);
    }

    /** The withdraw page from the balance page, once the saved account has filled it. */
    private static TXActivity withdrawPage() throws Exception {
        final RemainderActivity balance = AppRun.launch(RemainderActivity.class);
        // Waiting for 268.50 on the balance page makes sure the wallet has loaded before tx_ll is
        // tapped.
        assertTrue(AppRun.waitFor(() -> "268.50".equals(((TextView) balance.findViewById(R.id.money)).getText().toString())));
        balance.findViewById(R.id.tx_ll).performClick();
        final TXActivity page = (TXActivity) AppRun.next();
        // The saved card number arrives from the server after the page opens, so the helper waits
        // for it before returning.
        assertTrue(AppRun.waitFor(() -> "6214830012345678".equals(text(page, R.id.card_num))));
        return page;
    }

    private String smsCode(TXActivity page) throws Exception {
        // Tapping getsms has the server store a code for the user's phone, which is then read from
        // the store.
        page.findViewById(R.id.getsms).performClick();
        assertTrue(AppRun.waitFor(() -> run.server.store.lastSms("13800000001") != null));
        return run.server.store.lastSms("13800000001");
    }

    @Test
    public void withdrawalWithTheSavedCardAndSmsCodeShowsInTheRecord() throws Exception {
        run.signIn(1);
        TXActivity page = withdrawPage();
        assertEquals("李小贝", text(page, R.id.name));
        assertEquals("招商银行", text(page, R.id.bank_name));
        // The hint shows the withdrawable amount, the whole 268.50 balance.
        assertEquals("可提现金额：268.50元", ((TextView) page.findViewById(R.id.money)).getHint().toString());
        set(page, R.id.money, "100");
        set(page, R.id.code, smsCode(page));
        page.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(page.isFinishing());
        assertEquals("168.50", wallet().get("money").getAsString());
        // The 100 moves from money to frozen: 268.50 − 100 = 168.50 money and 100.00 frozen.
        assertEquals("100.00", wallet().get("frozen").getAsString());

        final TxRecordActivity record = AppRun.launch(TxRecordActivity.class);
        final ListView list = record.findViewById(R.id.sq_list);
        // Rows are counted in the wrapped adapter, since a ListView with headers or footers wraps
        // its adapter in a HeaderViewListAdapter. The two rows are the new withdrawal and the one
        // already stored.
        assertTrue(AppRun.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2));
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Calling getView with no recycled view builds row 0, the newest, so its text can be read
        // without laying out the list.
        View newest = rows.getView(0, null, list);
        assertEquals("招商银行", ((TextView) newest.findViewById(R.id.bank)).getText().toString());
        assertEquals("￥100.00", ((TextView) newest.findViewById(R.id.money)).getText().toString());
        assertEquals("审核中", ((TextView) newest.findViewById(R.id.state)).getText().toString());
        // The older stored withdrawal shows as paid out, listed after the new one that is under
        // review.
        assertEquals("已到账", ((TextView) rows.getView(1, null, list).findViewById(R.id.state)).getText().toString());
    }

    @Test
    public void withdrawalChecksTheAccountTheAmountAndTheCode() throws Exception {
        run.signIn(1);
        TXActivity page = withdrawPage();
        // One code, fetched once, serves every submit in this test. The refusals below do not use
        // it up.
        String code = smsCode(page);
        set(page, R.id.code, code);

        set(page, R.id.card_num, "6214");
        set(page, R.id.money, "50");
        // A four-digit card number is refused for its format, whatever the amount or code.
        page.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> "银行卡号格式不正确".equals(ShadowToast.getTextOfLatestToast())));

        // Alipay: the form is cleared for the account and real name.
        page.findViewById(R.id.ali).performClick();
        // Choosing Alipay empties the card field that the saved bank card had filled.
        assertEquals("", text(page, R.id.card_num));
        set(page, R.id.card_num, "beibei@example.com");
        set(page, R.id.name, "李小贝");
        set(page, R.id.money, "268.51");
        // 268.51 is one cent over the 268.50 withdrawable balance.
        page.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast())));
        set(page, R.id.money, "50");
        set(page, R.id.code, "000000");
        page.findViewById(R.id.commit).performClick();
        // The account and the amount are valid here, so the wrong code alone causes the refusal.
        assertTrue(AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("268.50", wallet().get("money").getAsString());
        // After the three refusals, the balance is unchanged and the withdrawals table still holds
        // only the one stored row.
        assertEquals(1, run.server.store.table("withdrawals").size());

        set(page, R.id.code, code);
        page.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        // The successful Alipay withdrawal takes 50 from the balance: 268.50 − 50 = 218.50.
        assertEquals("218.50", wallet().get("money").getAsString());
        JsonObject account = run.server.store.find("tx_accounts", "user_id", "1");
        // A successful withdrawal replaces the saved account with the Alipay type and the account
        // entered on the form.
        assertEquals("alipay", account.get("account_type").getAsString());
        assertEquals("beibei@example.com", account.get("account_bank").getAsString());
        JsonArray all = run.server.store.table("withdrawals");
        // The newest withdrawal, the last element of the table, gives Alipay as its bank name.
        assertEquals("支付宝", all.get(all.size() - 1).getAsJsonObject().get("bank_name").getAsString());
    }

    @Test
    public void comingBackAfterTheSecondPageShowsTheFirstOnce() throws Exception {
        run.signIn(1);
        run.copies("withdrawals", "id", "1", 10);
        // The checks for this case are made inside AppRun.backOnTheFirstPage. This test only seeds
        // the record with copies of withdrawal 1 for it.
        AppRun.backOnTheFirstPage(TxRecordActivity.class, R.id.sq_list);
    }
}
