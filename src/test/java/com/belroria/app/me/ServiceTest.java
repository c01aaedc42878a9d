/*
 * Robolectric tests of the customer-service contact list and the help center, each with user 1
 * signed in on a fresh AppRun. The contact test waits for four RecyclerView rows and checks the
 * name and desk of the first and last rows. The help-center test waits for a hot question's text
 * to reach the screen, checks the categories and questions shown, then follows one hot question
 * into ArticleDetailActivity. It fetches the URL that screen's web view loaded to check the answer
 * text, and finally checks that the kefu button opens KefuActivity.
 */
package com.belroria.app.me;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.ArticleDetailActivity;
import com.belroria.app.activity.KefuActivity;
import com.belroria.app.activity.QuestionActivity;
import com.belroria.app.community.Ui;
import com.hjhrq1991.library.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    @Test
    public void customerServiceListsTheContactsByDesk() throws Exception {
        run.signIn(1);
        KefuActivity page = AppRun.launch(KefuActivity.class);
        final RecyclerView list = page.findViewById(R.id.rv);
        // Rows arrive with the server's answer, so the check waits until exactly four children
        // exist before reading the first and the last.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() == 4));
        View first = list.getChildAt(0);
        assertEquals("小美老师", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("售前咨询", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        View last = list.getChildAt(3);
        assertEquals("会员专员小林", ((TextView) last.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("会员咨询", ((TextView) last.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void helpCenterListsCategoriesAndHotQuestions() throws Exception {
        run.signIn(1);
        final QuestionActivity page = AppRun.launch(QuestionActivity.class);
        // The screen counts as loaded once a hot question's text is visible; the full text list is
        // read only after that.
        assertTrue(AppRun.waitFor(() -> AppRun.textsOnScreen(page).contains("收到的商品有破损怎么办？")));
        List<String> texts = AppRun.textsOnScreen(page);
        assertTrue(texts.containsAll(java.util.Arrays.asList("账户与安全", "订单与配送", "售后服务", "会员与积分",
                "如何修改绑定的手机号？", "下单后多久发货？")));
        // Only the hot ones are listed as hot questions.
        assertEquals(3, ((ListView) page.findViewById(R.id.hot_list)).getAdapter().getCount());
        // A question that is not hot must not be among the texts on screen.
        assertTrue(!texts.contains("积分有什么用？"));

        ListView hot = page.findViewById(R.id.hot_list);
        // Row 1 of the hot list is built directly through the adapter; clicking its row layout
        // starts ArticleDetailActivity with the id "102".
        hot.getAdapter().getView(1, null, hot).findViewById(R.id.aircle_hot_ll).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("id"));
        // The question opens its answer.
        final BridgeWebView answer = AppRun.launch(ArticleDetailActivity.class, next).findViewById(R.id.webview);
        // The web view loads asynchronously, so the test waits for a last loaded URL before
        // Ui.fetch reads the page behind it.
        assertTrue(AppRun.waitFor(() -> shadowOf(answer).getLastLoadedUrl() != null));
        assertTrue(Ui.fetch(shadowOf(answer).getLastLoadedUrl()).contains("订单付款后，仓库一般在48小时内发货"));

        // The kefu button on the help center opens the contact list checked in the first test.
        page.findViewById(R.id.kefu).performClick();
        assertEquals(KefuActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
