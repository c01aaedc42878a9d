/*
 * Robolectric tests of category browsing against the test server, with user 1 signed in and a
 * screen 2000dp tall. The first test uses the main screen's category tab: a left menu of first
 * levels and a right list of second levels, each with its brands, and a brand tap that opens the
 * brand page. The second hosts ClassifyFragment alone in a bare FragmentActivity and walks its two
 * rows of tabs. The third seeds a full first page for one category and checks that a failed
 * further page is asked for again.
 */
package com.belroria.app.shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.MainActivity;
import com.belroria.app.R;
import com.belroria.app.activity.BrandListActivity;
import com.belroria.app.community.Ui;
import com.belroria.app.fragment.classfragment.ClassifyFragment;
import com.belroria.app.fragment.classfragment.ClassifyItemFragment;
import com.belroria.app.util.CategoryClick;
import com.google.gson.JsonObject;

import java.util.List;

import cn.lemon.view.RefreshRecyclerView;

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

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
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

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theCategoryTabListsSecondLevelsWithTheirBrands() throws Exception {
        final MainActivity main = AppRun.launch(MainActivity.class);
        // Either the category button gets its listener or an alert dialog comes up first; the test
        // has to handle both orders.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.classifi_rbtn).hasOnClickListeners()
                || ShadowAlertDialog.getLatestAlertDialog() != null));
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            // The dialog is dismissed with its negative button so the main screen can go on.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.classifi_rbtn).hasOnClickListeners()));
        main.findViewById(R.id.classifi_rbtn).performClick();
        final RecyclerView left = main.findViewById(R.id.left_menu);
        final RecyclerView right = main.findViewById(R.id.right_menu);
        // Three first levels on the left and the first level's two second levels on the right.
        assertTrue(AppRun.waitFor(() -> left.getChildCount() == 3 && right.getChildCount() == 2));
        assertEquals("母婴用品", text(left.getChildAt(0), R.id.menu_txt));
        assertEquals("喂养用品", text(right.getChildAt(0), R.id.title));

        // Tapping the second first level reloads the right list with its single second level.
        left.getChildAt(1).findViewById(R.id.left_item_ll).performClick();
        assertTrue(AppRun.waitFor(() -> right.getChildCount() == 1 && "益智玩具".equals(text(right.getChildAt(0), R.id.title))));
        RecyclerView brands = right.getChildAt(0).findViewById(R.id.brand_piclist);
        // The brand list is nested inside that second-level row and is filled separately.
        assertTrue(AppRun.waitFor(() -> brands.getChildCount() == 1));
        assertEquals(View.VISIBLE, brands.getVisibility());
        assertEquals("童趣坊", text(brands.getChildAt(0), R.id.title));

        // Clearing first ensures started() returns the intent from this tap alone.
        ShopViews.clearStarted();
        brands.getChildAt(0).findViewById(R.id.pic).performClick();
        Intent brand = ShopViews.started();
        assertEquals(BrandListActivity.class.getName(), brand.getComponent().getClassName());
        // The extras match what a brand link sends: list type BRAND and id "2" as a string.
        assertEquals(CategoryClick.BRAND, brand.getStringExtra("list_type"));
        assertEquals("2", brand.getStringExtra("id"));
    }

    @Test
    public void theTabbedCategoryPageListsTheGoodsOfEachSecondLevel() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassifyFragment classify = ClassifyFragment.newInstance("", "");
        // commitNow adds the fragment at once, so its views exist for the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, classify).commitNow();
        final TabLayout tops = host.findViewById(R.id.tablayout_first);
        // The three top tabs come from the server, so the test waits for them.
        assertTrue(AppRun.waitFor(() -> tops.getTabCount() == 3));
        assertEquals("玩具", tops.getTabAt(1).getText().toString());

        // Selecting the second top tab fills the lower tab row with its second levels, here just
        // one.
        tops.getTabAt(1).select();
        final TabLayout seconds = host.findViewById(R.id.tablayout);
        assertTrue(AppRun.waitFor(() -> seconds.getTabCount() == 1));
        assertEquals("益智", seconds.getTabAt(0).getText().toString());
        // The page of 益智玩具 lists the goods of its third levels.
        assertTrue(AppRun.waitFor(() -> ShopViews.find(host.getWindow().getDecorView(), "童趣坊彩窗磁力片 60片") != null));
        assertNotNull(ShopViews.find(host.getWindow().getDecorView(), "童趣坊大颗粒积木 100粒"));
        assertNotNull(ShopViews.find(host.getWindow().getDecorView(), "已出售60件"));
    }

    @Test
    public void aFailedFurtherPageOfACategoryIsAskedForAgain() throws Exception {
        // Twenty goods under 益智玩具: a full first page.
        JsonObject row = run.server.store.find("goods", "goods_id", "4");
        for (int i = 0; i < 17; i++) {
            JsonObject copy = row.deepCopy();
            copy.addProperty("goods_id", 100 + i);
            run.server.store.table("goods").add(copy);
        }
        // Records the pages asked for this category; the first request for a further page fails.
        List<String> pages = Ui.pagesFailingOnce(run, "getClassifyList", "2");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassifyItemFragment page = ClassifyItemFragment.newInstance("21", "");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The list sits inside a RefreshRecyclerView wrapper, so the inner RecyclerView is read
        // from it.
        final RecyclerView rv = ((RefreshRecyclerView) page.getView().findViewById(R.id.goods_list)).getRecyclerView();
        // Each page is one row of the list.
        assertTrue(Ui.waitFrames(() -> rv.getAdapter().getItemCount() == 1));
        // Scrolling to the end asks for page 2, which fails; scrolling there again asks for it again.
        for (int i = 0; i < 2; i++) {
            // Scrolling 5000px reaches the end, waiting for idle lets the list notice it, and
            // answered lets the page reply arrive before the next pass.
            rv.smoothScrollBy(0, 5000);
            assertTrue(Ui.waitFrames(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE));
            AppRun.answered();
        }
        // Page 1, the failed page 2, then page 2 again on the second scroll.
        assertEquals("[1, 2, 2]", pages.toString());
    }
}
