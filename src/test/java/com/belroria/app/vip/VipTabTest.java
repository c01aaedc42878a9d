/*
 * Tests the two VIP screens against a test server. VIPWebviewFragment, opened from the main
 * screen, loads a page whose buttons call the native shareGoods and goToGoods handlers through the
 * JavaScript bridge; the test calls those handlers by hand. VIPFragment, hosted alone in a plain
 * FragmentActivity, shows privileges, products and the user's VIP tag from the server's vip reply.
 * An error reply must leave that screen empty.
 */
package com.belroria.app.vip;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.MainActivity;
import com.belroria.app.R;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.bean.VipBean;
import com.belroria.app.community.Ui;
import com.belroria.app.fragment.VIPFragment;
import com.belroria.app.fragment.VIPWebviewFragment;
import com.google.gson.JsonObject;
import com.hjhrq1991.library.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipTabTest {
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
    public void vipTabPageReachesTheAppsShareAndGoodsHandlers() throws Exception {
        run.signIn(1);
        // vip_rbtn switches the main screen to the VIP tab, which adds VIPWebviewFragment.
        MainActivity main = Ui.mainScreen();
        main.findViewById(R.id.vip_rbtn).performClick();
        VIPWebviewFragment tab = Ui.fragment(main, VIPWebviewFragment.class, null);
        final BridgeWebView web = tab.getView().findViewById(R.id.web_vip);
        // The page URL is loaded only after the server answers, so the test waits for the shadow
        // to record one.
        assertTrue(AppRun.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        String page = Ui.fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.contains("<title>VIP</title>"));
        assertTrue(page.contains("童趣坊大颗粒积木 100粒 ￥129.00"));
        assertTrue(page.contains("WebViewJavascriptBridge.callHandler('shareGoods',{goods_id:4})"));
        assertTrue(page.contains("WebViewJavascriptBridge.callHandler('goToGoods',{goods_id:4})"));

        // What the page's buttons send through the bridge (the bridge turns the object into JSON).
        BridgeWebView.NativeSide bridge = (BridgeWebView.NativeSide) shadowOf(web).getJavascriptInterface("BridgeNative");
        // The bridge object registered as BridgeNative is called as the page's callHandler would
        // call it. The handler name comes first and the data second, already turned into JSON.
        bridge.send("shareGoods", "{\"goods_id\":4}", "");
        // The share dialog appears only after the goods data comes back, hence the wait.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        assertNotNull(share.findViewById(R.id.wx_sharecode_ll));
        share.findViewById(R.id.cancel).performClick();

        // Earlier starts are cleared so that the peek below can only see the start caused by
        // goToGoods.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        bridge.send("goToGoods", "{\"goods_id\":4}", "");
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
        // goods_id 4 from the bridge data reaches ProductDetailActivity as the string extra id.
        assertEquals("4", opened.getStringExtra("id"));

        // A share whose data arrives after the page is left shows nothing.
        bridge.send("shareGoods", "{\"goods_id\":4}", "");
        // The tab is removed with commitNow before AppRun.answered, so the share reply arrives
        // after the fragment has gone.
        main.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        AppRun.answered();
        // The latest dialog is still the one cancelled earlier, so the late reply showed no new
        // dialog.
        assertEquals(share, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The VIP data screen in a plain host, once the privileges and products are in. */
    private static FragmentActivity dataScreen() throws Exception {
        // VIPFragment is added to a bare FragmentActivity at android.R.id.content, without the
        // main screen. The wait ends once vip_list has three products, so callers read a filled
        // screen.
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, VIPFragment.newInstance("", "")).commitNow();
        assertTrue(AppRun.waitFor(() -> ((ListView) host.findViewById(R.id.vip_list)).getAdapter().getCount() == 3));
        return host;
    }

    @Test
    public void vipDataShowsPrivilegesProductsAndWhetherTheUserIsVip() throws Exception {
        run.signIn(1);
        FragmentActivity host = dataScreen();
        ListAdapter privileges = ((android.widget.GridView) host.findViewById(R.id.vip_grid)).getAdapter();
        // Four privileges are shown, and the one at position 1 is 分享赚钱.
        assertEquals(4, privileges.getCount());
        assertEquals("分享赚钱", ((VipBean.DataBean.PrivilegeBean) privileges.getItem(1)).getTitle());
        ListView products = host.findViewById(R.id.vip_list);
        // getView with no recycled view builds the row for the second product, which shows its
        // price as ￥129.00.
        TextView price = products.getAdapter().getView(1, null, products).findViewById(R.id.price);
        assertEquals("￥129.00", price.getText().toString());
        // The copy view's tag marks the user's level: VIP for user 1.
        assertEquals("VIP", host.findViewById(R.id.copy).getTag());

        // After signing in as user 2 a fresh screen is built, and its tag reads 普通.
        run.signIn(2);
        assertEquals("普通", dataScreen().findViewById(R.id.copy).getTag());
    }

    @Test
    public void anErrorReplyLeavesTheVipDataScreenAsItIs() throws Exception {
        // The vip request now answers status 0 with a message; no user is signed in for this test.
        JsonObject error = new JsonObject();
        error.addProperty("status", 0);
        error.addProperty("msg", "服务繁忙");
        run.server.on("vip", r -> error);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, VIPFragment.newInstance("", "")).commitNow();
        AppRun.answered();
        // After the error reply the product list stays empty and the copy view has no tag.
        assertEquals(0, ((ListView) host.findViewById(R.id.vip_list)).getAdapter().getCount());
        assertEquals(null, host.findViewById(R.id.copy).getTag());
    }
}
