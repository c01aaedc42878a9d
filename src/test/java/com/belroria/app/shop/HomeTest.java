package com.belroria.app.shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.MainActivity;
import com.belroria.app.R;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.activity.ProductListActivity;
import com.belroria.app.activity.WebActivity;
import com.belroria.app.community.Ui;
import com.belroria.app.util.CategoryClick;
import com.belroria.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        // A tall phone, so that the whole home list is laid out.
        RuntimeEnvironment.setQualifiers("+h6000dp");
        run = new AppRun();
        run.signIn(1);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    private static MainActivity home() throws Exception {
        final MainActivity main = AppRun.launch(MainActivity.class);
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.home_rbtn).hasOnClickListeners()
                || ShadowAlertDialog.getLatestAlertDialog() != null));
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        assertTrue(AppRun.waitFor(() -> ShopViews.find(main.getWindow().getDecorView(), "猜你喜欢") != null
                || AppRun.textsOnScreen(main).contains("幸运抽奖")));
        return main;
    }

    /** Taps the home menu cell with the name. */
    private static void tapMenu(MainActivity main, String name) {
        GridView menu = main.findViewById(R.id.gridView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (name.equals(((TextView) menu.getChildAt(i).findViewById(R.id.menu_name)).getText().toString())) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no menu cell " + name);
    }

    @Test
    public void showsTheBlocksAndEachTapOpensItsScreen() throws Exception {
        MainActivity main = home();
        List<String> texts = AppRun.textsOnScreen(main);
        for (String shown : new String[]{"新品推荐", "拼团", "积分兑换", "幸运抽奖", "售价 ￥89.00", "08:00", "20:00",
                "贝乐安婴儿洗发沐浴二合一 300ml"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }

        ShopViews.clearStarted();
        tapMenu(main, "新品推荐");
        Intent list = ShopViews.started();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(CategoryClick.NEW, list.getStringExtra("list_type"));
        assertEquals("新品推荐", list.getStringExtra("title"));

        tapMenu(main, "门店自提");
        Intent offline = ShopViews.started();
        assertEquals(CategoryClick.GOODS_LISTS, offline.getStringExtra("list_type"));
        assertEquals("1", offline.getStringExtra("is_offline"));

        // The lottery asks the server for its page and opens it.
        tapMenu(main, "幸运抽奖");
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent page = ShopViews.started();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(run.server.baseUrl() + "luckdraw?token=token-1", page.getStringExtra("weburl"));
        WebActivity web = AppRun.launch(WebActivity.class, page);
        assertEquals(page.getStringExtra("weburl"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // A product card (the recommended ones, priced "￥ 129.00") opens the product.
        View card = ShopViews.find(main.getWindow().getDecorView(), "￥ 129.00");
        assertNotNull(card);
        while (card.getId() != R.id.item_ll) {
            card = (View) card.getParent();
        }
        card.performClick();
        Intent detail = ShopViews.started();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("id"));
    }

    @Test
    public void aShareFromTheLotteryPageAddsADraw() throws Exception {
        String lottery = run.server.baseUrl() + "luckdraw?token=token-1";
        WebActivity web = AppRun.launch(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("weburl", lottery));
        // The page's button asks the screen to share it to WeChat.
        assertTrue(Ui.fetch(lottery).contains("app.share()"));
        Object page = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("app");
        java.lang.reflect.Method share = page.getClass().getMethod("share");
        share.setAccessible(true);
        share.invoke(page);

        // WeChat's answer: shared.
        final WXEntryActivity entry = AppRun.launch(WXEntryActivity.class);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(shared);
        assertTrue(AppRun.waitFor(entry::isFinishing));
        assertEquals(1, run.server.store.find("users", "user_id", "1").get("luckdraw_times").getAsInt());
    }
}
