package com.belroria.app.shop;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.BrandListActivity;
import com.belroria.app.util.CategoryClick;
import com.belroria.app.view.dialog.BrandShareDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrandTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        RuntimeEnvironment.setQualifiers("+h2000dp");
        run = new AppRun();
        run.signIn(1);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    @Test
    public void showsTheBrandItsGoodsAndArticlesAndSharesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandListActivity.class);
        intent.putExtra("list_type", CategoryClick.BRAND);
        intent.putExtra("id", "2");
        intent.putExtra("title", "");
        org.robolectric.android.controller.ActivityController<BrandListActivity> screen =
                org.robolectric.Robolectric.buildActivity(BrandListActivity.class, intent).setup();
        final BrandListActivity brand = screen.get();
        assertTrue(AppRun.waitFor(() -> "童趣坊".equals(((TextView) brand.findViewById(R.id.tv_name)).getText().toString())));
        assertEquals("益智玩具品牌，陪伴孩子动手动脑快乐成长。", ((TextView) brand.findViewById(R.id.tv_desc)).getText().toString());

        // The brand's three products, then the end of the list.
        assertTrue(AppRun.waitFor(() -> ShopViews.find(brand.getWindow().getDecorView(), "童趣坊森林动物拼图 24片") != null));
        List<String> texts = AppRun.textsOnScreen(brand);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("童趣坊大颗粒积木 100粒", "童趣坊彩窗磁力片 60片", "已出售95件")));
        assertTrue(texts.indexOf("没有更多了") > texts.indexOf("童趣坊森林动物拼图 24片"));

        ((TabLayout) brand.findViewById(R.id.tablayout)).getTabAt(1).select();
        assertTrue(AppRun.waitFor(() -> ShopViews.find(brand.getWindow().getDecorView(), "积木游戏锻炼孩子的空间想象") != null));

        // The brand's picture arrives from the server, then the share sheet can open.
        assertTrue(AppRun.waitFor(() -> ((android.widget.ImageView) brand.findViewById(R.id.iv_bg)).getDrawable() != null));
        brand.findViewById(R.id.iv_share).performClick();
        brand.getSupportFragmentManager().executePendingTransactions();
        BrandShareDialog share = (BrandShareDialog) brand.getSupportFragmentManager()
                .findFragmentByTag(BrandShareDialog.class.getSimpleName());
        assertTrue(share.getDialog().isShowing());
        assertTrue(((android.widget.ImageView) share.getView().findViewById(R.id.iv_dialog_image_share)).getDrawable() != null);

        // Turned, the screen is made again; the share sheet, whose picture is not kept, closes.
        screen.recreate();
        screen.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag(BrandShareDialog.class.getSimpleName()) == null);
    }
}
