/*
 * Tests the balance screen RemainderActivity and its money record MoneyRecordActivity against a
 * test server. It checks the balance figure, the record rows, and the type filter chosen from a
 * popup list. It also checks that coming back to the record after reaching its second page shows
 * the first page once. rows and count are package-level helpers that read the ListView's own
 * adapter under its header wrapper.
 */
package com.belroria.app.wallet;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.MoneyRecordActivity;
import com.belroria.app.activity.RemainderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /** The list's rows as "desc amount". */
    static List<String> rows(ListView list) {
        // The list has header or footer views, so its adapter is a HeaderViewListAdapter; rows are
        // built from the wrapped adapter so only data rows count. Each row is made fresh by
        // getView.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.desc)).getText() + " " + ((TextView) row.findViewById(R.id.point)).getText());
        }
        return rows;
    }

    /**
     * Counts data rows only, without headers or footers.
     */
    static int count(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void balanceAndItsRecordByType() throws Exception {
        run.signIn(1);
        final RemainderActivity balance = AppRun.launch(RemainderActivity.class);
        final TextView money = balance.findViewById(R.id.money);
        // 268.50 matches the record: 300.00 + 200.00 − 131.50 − 100.00 = 268.50.
        assertTrue(AppRun.waitFor(() -> "268.50".equals(money.getText().toString())));

        balance.findViewById(R.id.money_record_ll).performClick();
        final MoneyRecordActivity record = (MoneyRecordActivity) AppRun.next();
        final ListView list = record.findViewById(R.id.money_list);
        assertTrue(AppRun.waitFor(() -> count(list) == 4));
        // All four record rows are shown in the adapter's order, with signed amounts.
        assertEquals("[提现申请 -100.00, 订单退款 +200.00, 购买儿童绘本套装 -131.50, 微信充值 +300.00]", rows(list).toString());

        record.findViewById(R.id.type_ll).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) types.getContentView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            names.add(String.valueOf(choices.getAdapter().getItem(i)));
        }
        assertEquals("[全部, 充值, 购物消费, 退款, 提现, 转账, 转学习币]", names.toString());
        // Position 3 in the choices is 退款 (全部 is 0), so the list narrows to the single refund row
        // and type_state shows the choice.
        choices.performItemClick(null, 3, 3);
        assertTrue(AppRun.waitFor(() -> count(list) == 1));
        assertEquals("[订单退款 +200.00]", rows(list).toString());
        assertEquals("退款", ((TextView) record.findViewById(R.id.type_state)).getText().toString());
    }

    @Test
    public void comingBackAfterTheSecondPageShowsTheFirstOnce() throws Exception {
        run.signIn(1);
        // Ten more rows copied from log 1 give the record enough entries for a second page, which
        // backOnTheFirstPage then loads before returning.
        run.copies("account_log", "log_id", "1", 10);
        AppRun.backOnTheFirstPage(MoneyRecordActivity.class, R.id.money_list);
    }
}
