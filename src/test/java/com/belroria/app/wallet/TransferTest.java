/*
 * Robolectric tests of sending money and wa coins from the signed-in user to another user, chosen
 * by mobile number. A first page takes the receiver's mobile, and next_step opens a confirm page
 * showing that user. There, commit sends the amount together with the SMS code the server stored
 * for the sender's phone. Results are read from the server's wallets table and from the latest
 * toast.
 */
package com.belroria.app.wallet;

import android.app.Activity;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.TransferWaMoneyActivity;
import com.belroria.app.activity.TransWABiCommitActivity;
import com.belroria.app.activity.TransferMoneyActivity;
import com.belroria.app.activity.TransferMoneyCommitActivity;
import com.belroria.app.activity.WBMoneyRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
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
     * Looks the wallet up in the store on each call, so every assert reads the balance as it
     * stands after the last request.
     */
    private String wallet(int userId, String field) {
        return run.server.store.find("wallets", "user_id", String.valueOf(userId)).get(field).getAsString();
    }

    private static void set(Activity page, int id, String value) {
        ((TextView) page.findViewById(id)).setText(value);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Enters the receiver's mobile on the first page and answers the confirm page it opens. */
    private static Activity confirmPage(Activity first, String mobile) throws Exception {
        set(first, R.id.transfer_mobile, mobile);
        first.findViewById(R.id.next_step).performClick();
        // A one-slot array is used because the lambda can only assign into an effectively final
        // local. It holds the activity that the click opened.
        final Activity[] next = new Activity[1];
        assertTrue(AppRun.waitFor(() -> (next[0] = AppRun.next()) != null));
        return next[0];
    }

    /** Sends the amount with a fresh SMS code from the confirm page. */
    private void commit(Activity confirm, String amount) throws Exception {
        confirm.findViewById(R.id.getsms).performClick();
        // The code is read from the store rather than the screen, so the test waits until one
        // exists for the sender's phone.
        assertTrue(AppRun.waitFor(() -> run.server.store.lastSms("13800000001") != null));
        set(confirm, R.id.money_edit, amount);
        set(confirm, R.id.code_edit, run.server.store.lastSms("13800000001"));
        // The amount and the code must already be in their fields, because the click submits what
        // they hold.
        confirm.findViewById(R.id.commit).performClick();
    }

    @Test
    public void moneyAndWaCoinsGoToAnotherUserThroughTheConfirmPages() throws Exception {
        run.signIn(1);
        Activity confirm = confirmPage(AppRun.launch(TransferMoneyActivity.class), "13800000002");
        assertTrue(confirm instanceof TransferMoneyCommitActivity);
        assertEquals("乐乐爸爸", text(confirm, R.id.name));
        assertEquals("13800000002", text(confirm, R.id.phone));
        commit(confirm, "18.5");
        assertTrue(AppRun.waitFor(() -> "转账成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful transfer closes the confirm page.
        assertTrue(confirm.isFinishing());
        // 268.50 less 18.50 leaves 250.00 for user 1, and 35.00 plus 18.50 gives 53.50 for user 2.
        assertEquals("250.00", wallet(1, "money"));
        assertEquals("53.50", wallet(2, "money"));

        final WBMoneyRecordActivity coins = AppRun.launch(WBMoneyRecordActivity.class);
        // The coin record page's zz_ll opens the coin transfer's first page, which takes a mobile
        // and opens a confirm page in the same way.
        coins.findViewById(R.id.zz_ll).performClick();
        TransferWaMoneyActivity first = (TransferWaMoneyActivity) AppRun.next();
        Activity coinConfirm = confirmPage(first, "13800000002");
        assertTrue(coinConfirm instanceof TransWABiCommitActivity);
        assertEquals("乐乐爸爸", text(coinConfirm, R.id.name));
        commit(coinConfirm, "20");
        assertTrue(AppRun.waitFor(() -> "100.00".equals(wallet(1, "wabi"))));
        assertEquals("20.00", wallet(2, "wabi"));
        // Sending 20 wa coins changes only the wabi fields. The 250.00 money balance left by the
        // first transfer stays as it was.
        assertEquals("250.00", wallet(1, "money"));
    }

    @Test
    public void transferIsRefusedForAnUnknownOrOwnAccountAndBeyondTheBalance() throws Exception {
        run.signIn(1);
        TransferMoneyActivity first = AppRun.launch(TransferMoneyActivity.class);
        set(first, R.id.transfer_mobile, "13900000000");
        // An unknown mobile is refused on the first page, before any confirm page opens.
        first.findViewById(R.id.next_step).performClick();
        assertTrue(AppRun.waitFor(() -> "对方账号不存在".equals(ShadowToast.getTextOfLatestToast())));
        set(first, R.id.transfer_mobile, "13800000001");
        // This is the sender's own mobile, the one the SMS codes go to, so the transfer is refused
        // as a transfer to self.
        first.findViewById(R.id.next_step).performClick();
        assertTrue(AppRun.waitFor(() -> "不能转账给自己".equals(ShadowToast.getTextOfLatestToast())));

        Activity confirm = confirmPage(first, "13800000002");
        // 268.51 is one cent over the 268.50 balance.
        commit(confirm, "268.51");
        assertTrue(AppRun.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
        set(confirm, R.id.code_edit, "000000");
        set(confirm, R.id.money_edit, "10");
        // Here the amount is within the balance, so only the wrong code causes the refusal.
        confirm.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // After the three refusals, neither wallet has changed.
        assertEquals("268.50", wallet(1, "money"));
        assertEquals("35.00", wallet(2, "money"));
    }
}
