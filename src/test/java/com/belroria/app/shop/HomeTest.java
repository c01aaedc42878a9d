/*
 * Robolectric tests of the home screen and of the view holders and adapters that draw its blocks.
 * The first two tests go through the running app. One opens the home screen, closes any alert
 * dialog it shows, and checks taps on menu cells, the lottery entry and a product card by the
 * intents they start. The other checks a share from the lottery page by the draw count the server
 * stores. The remaining tests build holders on a bare FrameLayout, bind them from JSON written
 * with single quotes and lay them out by hand. They check that binding a row a second time clears
 * what the first item left, and that a tapped time slot is scrolled to the centre.
 */
package com.belroria.app.shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import com.belroria.app.adapter.home.GroupProductAdapter;
import com.belroria.app.adapter.home.ZeroProductAdapter;
import com.belroria.app.bean.ContentBean;
import com.belroria.app.bean.HomeBeanNew;
import com.belroria.app.viewholder.home.ItemProductViewHolder;
import com.belroria.app.viewholder.newhome.BigPicViewHolder;
import com.belroria.app.viewholder.newhome.NewUserViewHolder;
import com.belroria.app.viewholder.newhome.PicBlockViewHolder;
import com.belroria.app.viewholder.newhome.PromGoodsViewHolder;
import com.belroria.app.viewholder.newhome.TimeGroupViewHolder;
import com.belroria.app.viewholder.newhome.TimeProductViewHolder;
import com.belroria.app.wxapi.WXEntryActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

    /**
     * Launches the main screen and waits until either the home tab has a click listener or an
     * alert dialog is showing; whichever comes first ends the wait.
     */
    private static MainActivity home() throws Exception {
        final MainActivity main = AppRun.launch(MainActivity.class);
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.home_rbtn).hasOnClickListeners()
                || ShadowAlertDialog.getLatestAlertDialog() != null));
        // When a dialog is showing, it is closed through its negative button before the home
        // blocks are looked for.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Either text being present ends the wait; the test itself then checks the full set of
        // labels.
        assertTrue(AppRun.waitFor(() -> ShopViews.find(main.getWindow().getDecorView(), "猜你喜欢") != null
                || AppRun.textsOnScreen(main).contains("幸运抽奖")));
        return main;
    }

    /** Taps the home menu cell with the name. */
    private static void tapMenu(MainActivity main, String name) {
        // Only cells the grid has laid out are its children, hence the 6000dp-tall screen set in
        // startServer. The index i serves as both position and row id for performItemClick.
        GridView menu = main.findViewById(R.id.gridView);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (name.equals(((TextView) menu.getChildAt(i).findViewById(R.id.menu_name)).getText().toString())) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        // Reaching this point means no laid-out cell bore the name, so the test fails and names
        // that cell.
        throw new AssertionError("no menu cell " + name);
    }

    @Test
    public void showsTheBlocksAndEachTapOpensItsScreen() throws Exception {
        MainActivity main = home();
        // The texts are gathered once, after home() returned, so every label in the loop must
        // already be bound; the assertion message lists all the texts when one is missing.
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

        // The shop pick-up cell opens a list of the goods-list type, marked by an is_offline extra
        // of "1".
        tapMenu(main, "门店自提");
        Intent offline = ShopViews.started();
        assertEquals(CategoryClick.GOODS_LISTS, offline.getStringExtra("list_type"));
        assertEquals("1", offline.getStringExtra("is_offline"));

        // The lottery asks the server for its page and opens it.
        tapMenu(main, "幸运抽奖");
        // Because the lottery first asks the server, the intent is peeked for until it appears
        // rather than read at once.
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent page = ShopViews.started();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The expected URL is the test server's base URL plus the luckdraw path, with a token
        // query of token-1.
        assertEquals(run.server.baseUrl() + "luckdraw?token=token-1", page.getStringExtra("weburl"));
        WebActivity web = AppRun.launch(WebActivity.class, page);
        // Launching WebActivity with that intent checks that the screen loads exactly its weburl
        // extra into the WebView.
        assertEquals(page.getStringExtra("weburl"), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // A product card (the recommended ones, priced "￥ 129.00") opens the product.
        View card = ShopViews.find(main.getWindow().getDecorView(), "￥ 129.00");
        assertNotNull(card);
        // Climbs from the price text to the enclosing view whose id is item_ll, and the tap is
        // made on that view.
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
        // The object registered on the WebView under the name app is what the page's app.share()
        // reaches. Its share method is found and called by reflection, and setAccessible lets the
        // call go through even when that class is not public.
        Object page = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("app");
        java.lang.reflect.Method share = page.getClass().getMethod("share");
        share.setAccessible(true);
        share.invoke(page);

        // WeChat's answer: shared.
        final WXEntryActivity entry = AppRun.launch(WXEntryActivity.class);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(shared);
        // Only after the entry screen is finishing does the test read the server's count, which
        // must then be 1 for user 1.
        assertTrue(AppRun.waitFor(entry::isFinishing));
        assertEquals(1, run.server.store.find("users", "user_id", "1").get("luckdraw_times").getAsInt());
    }

    /**
     * Swaps every single quote for a double quote so that JSON can be written in Java strings
     * without escapes. As a result, no value in these literals can hold an apostrophe.
     */
    private static <T> T bean(String json, java.lang.reflect.Type type) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Measures the view at exactly width by 400 pixels and lays it out at the origin, so its
     * children get real positions without an activity window.
     */
    private static void lay(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 400);
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewItem() throws Exception {
        android.widget.FrameLayout parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        // A promotion row whose item has no goods lays out empty.
        PromGoodsViewHolder prom = new PromGoodsViewHolder(parent);
        // The layout that follows has no assertion: the step passes as long as measuring and
        // laying out this goods-less row throws nothing.
        prom.setData(bean("{}", HomeBeanNew.DataBean.PromGoods.class));
        lay(prom.itemView, 400);

        ItemProductViewHolder card = new ItemProductViewHolder(parent);
        // The second bind has no goods object, so the price left by the first item must be cleared
        // to an empty string.
        card.setData(bean("{'ad_name':'奶瓶','goods':{'shop_price':'89.00'}}", HomeBeanNew.DataBean.BigPic.class));
        card.setData(bean("{'ad_name':'门店'}", HomeBeanNew.DataBean.BigPic.class));
        assertEquals("", text(card.itemView, R.id.price));

        TimeProductViewHolder sale = new TimeProductViewHolder(parent);
        // First an empty goods_price, then 59.00; whatever the first bind did to the line view, it
        // must be visible after the second.
        sale.setData(bean("{'percent':'45%','goods_price':''}", ContentBean.class));
        sale.setData(bean("{'percent':'45%','goods_price':'59.00'}", ContentBean.class));
        assertEquals(View.VISIBLE, sale.itemView.findViewById(R.id.line).getVisibility());

        NewUserViewHolder vip = new NewUserViewHolder(parent);
        // Three products, then one: the second and third price fields filled by the first bind
        // must both be empty, so their joined text is "".
        vip.setData(bean("{'product':[{'shop_price':'1'},{'shop_price':'2'},{'shop_price':'3'}]}", HomeBeanNew.DataBean.VipProductBean.class));
        vip.setData(bean("{'product':[{'shop_price':'1'}]}", HomeBeanNew.DataBean.VipProductBean.class));
        assertEquals("", text(vip.itemView, R.id.price2) + text(vip.itemView, R.id.price3));

        // A picture block with one picture after three: the other cells open nothing.
        java.lang.reflect.Type pics = new TypeToken<List<HomeBeanNew.DataBean.BigPic>>() {}.getType();
        PicBlockViewHolder block = new PicBlockViewHolder(parent);
        // performClick returns false when no click listener runs, so the two asserts show that the
        // right-hand cells lost the listeners set for items 2 and 3.
        block.setData(bean("[{'type':'goods_show','item_id':1},{'type':'goods_show','item_id':2},{'type':'goods_show','item_id':3}]", pics));
        block.setData(bean("[{'type':'goods_show','item_id':1}]", pics));
        assertFalse(block.itemView.findViewById(R.id.pic_right_top).performClick());
        assertFalse(block.itemView.findViewById(R.id.pic_right_bottom).performClick());
    }

    @Test
    public void aRowBoundAgainDropsThePictureOfItsLastItem() throws Exception {
        final String picture = run.server.baseUrl() + "placeholder.png";
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.widget.FrameLayout parent = new android.widget.FrameLayout(app);
        // Each row is bound to an item with a picture and, before that arrives, to one without.
        BigPicViewHolder banner = new BigPicViewHolder(parent);
        banner.setData(bean("{'thumb':'" + picture + "'}", HomeBeanNew.DataBean.BigPic.class));
        banner.setData(bean("{}", HomeBeanNew.DataBean.BigPic.class));
        List<ContentBean> items = bean("[{'thumb':'" + picture + "'},{}]", new TypeToken<List<ContentBean>>() {}.getType());
        ZeroProductAdapter zero = new ZeroProductAdapter(app);
        zero.setData(items);
        // One row is created and bound to positions 0 and 1 in turn. The image's layout params are
        // saved before binding so the later checks can tell whether anything replaced them.
        RecyclerView.ViewHolder zeroRow = zero.onCreateViewHolder(parent, 0);
        ViewGroup.LayoutParams zeroSize = zeroRow.itemView.findViewById(R.id.product_img).getLayoutParams();
        zero.onBindViewHolder(zeroRow, 0);
        zero.onBindViewHolder(zeroRow, 1);
        GroupProductAdapter group = new GroupProductAdapter(app);
        group.setData(items);
        RecyclerView.ViewHolder groupRow = group.onCreateViewHolder(parent, 0);
        ViewGroup.LayoutParams groupSize = groupRow.itemView.findViewById(R.id.product_img).getLayoutParams();
        group.onBindViewHolder(groupRow, 0);
        group.onBindViewHolder(groupRow, 1);

        // Once the picture has been fetched, no row shows it or takes its size.
        final boolean[] fetched = {false};
        // Loading the same URL through Glide and waiting for it gives the earlier loads time to
        // complete before the asserts below run.
        Glide.with(app).asBitmap().load(picture).into(new SimpleTarget<android.graphics.Bitmap>() {
            @Override
            public void onResourceReady(android.graphics.Bitmap bitmap, Transition<? super android.graphics.Bitmap> transition) {
                fetched[0] = true;
            }
        });
        assertTrue(AppRun.waitFor(() -> fetched[0]));
        AppRun.answered();
        assertNull(((android.widget.ImageView) banner.itemView.findViewById(R.id.iv_iamge)).getDrawable());
        // assertSame checks identity: each image must still hold the very params object it had
        // before binding.
        assertSame(zeroSize, zeroRow.itemView.findViewById(R.id.product_img).getLayoutParams());
        assertSame(groupSize, groupRow.itemView.findViewById(R.id.product_img).getLayoutParams());
    }

    @Test
    public void aTappedTimeSlotIsScrolledToTheMiddle() throws Exception {
        final int[] scrolled = {0};
        // The callback keeps only the x offset the holder asks the list to scroll by; getAllX
        // always answers 0 here.
        TimeGroupViewHolder strip = new TimeGroupViewHolder(new android.widget.FrameLayout(RuntimeEnvironment.getApplication()),
                new TimeGroupViewHolder.TimeCallBack() {
                    public void clickTime(int position) {}
                    public void timeListscroll(int x, int y) { scrolled[0] = x; }
                    public int getAllX() { return 0; }
                    public void adapterPosition(int position) {}
                });
        strip.setData(bean("[{'time':'08:00'},{'time':'10:00'},{'time':'12:00'},{'time':'14:00'},{'time':'16:00'},"
                + "{'time':'18:00'},{'time':'20:00'},{'time':'22:00'}]", new TypeToken<List<HomeBeanNew.DataBean.Group>>() {}.getType()));
        lay(strip.itemView, 400);
        RecyclerView slots = strip.itemView.findViewById(R.id.time_list);
        // Scrolling 130 pixels and laying out again moves slot 3 away from where it began, so the
        // expected offset depends on the current scroll.
        slots.scrollBy(130, 0);
        lay(strip.itemView, 400);
        View slot = slots.getLayoutManager().findViewByPosition(3);
        // This is the distance that centres the slot: its midpoint minus half the list width. For
        // example, a slot from 300 to 400 in the 400-wide list gives (300 + 400 - 400) / 2 = 150,
        // and scrolling by 150 puts it at 150 to 250, centred on 200.
        int middle = (slot.getLeft() + slot.getRight() - slots.getWidth()) / 2;
        strip.scrollToMiddle(3);
        // The holder must pass exactly that x to timeListscroll.
        assertEquals(middle, scrolled[0]);
    }
}
