/*
 * Robolectric tests of the article screen and the store story list, run against AppRun's
 * in-process server with user 1 signed in. The article test checks the like button against the
 * server's likes table, reads the page the web view loaded, and calls the page's share handler
 * through the JavaScript bridge. The story test opens an article from the first row of the list.
 * It then checks that answers to getAircleList that hold no list add nothing to it.
 */
package com.belroria.app.community;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.ArticleDetailActivity;
import com.belroria.app.activity.StoreStoryActivity;
import com.google.gson.JsonObject;
import com.hjhrq1991.library.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        // A fresh AppRun per test resets the app's singletons and starts a new server; signing in
        // as user 1 matches the user_id that liked() looks for.
        run = new AppRun();
        run.signIn(1);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /**
     * Passes the id and title as extras; the first test checks that the title shows in nav_title.
     */
    private static ArticleDetailActivity article(String id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        return AppRun.launch(ArticleDetailActivity.class, intent);
    }

    /**
     * Looks for a row with type 1, user 1 and the given id. The check runs against the server's
     * store, so it shows what the server kept, not what the screen shows.
     */
    private boolean liked(String articleId) {
        for (com.google.gson.JsonElement like : run.server.store.table("likes")) {
            if (like.getAsJsonObject().get("type").getAsInt() == 1 && like.getAsJsonObject().get("user_id").getAsInt() == 1
                    && like.getAsJsonObject().get("id").getAsString().equals(articleId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void articleShowsItsPageTakesALikeAndShares() throws Exception {
        // In the seeded data article 7 is already liked, so its button comes up selected without
        // any click.
        final ArticleDetailActivity liked = article("7", "宝宝第一口辅食吃什么");
        assertTrue(AppRun.waitFor(() -> liked.findViewById(R.id.iv_like).isSelected()));

        final ArticleDetailActivity article = article("1", "五款宽口径玻璃奶瓶横评");
        final BridgeWebView web = article.findViewById(R.id.webview);
        assertTrue(AppRun.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null));
        String page = Ui.fetch(shadowOf(web).getLastLoadedUrl());
        assertTrue(page.contains("我们买来五款热门宽口径玻璃奶瓶"));
        assertTrue(page.contains("callHandler('article_share')"));
        assertEquals("五款宽口径玻璃奶瓶横评", ((TextView) article.findViewById(R.id.nav_title)).getText().toString());

        // Waits for the screen's opening requests first, so that a late answer does not undo the
        // like toggled below.
        AppRun.answered();
        // The first click adds the like row and the second removes it; each time the store is
        // checked only after the button has changed.
        article.findViewById(R.id.iv_like).performClick();
        assertTrue(AppRun.waitFor(() -> article.findViewById(R.id.iv_like).isSelected()));
        assertTrue(liked("1"));
        article.findViewById(R.id.iv_like).performClick();
        assertTrue(AppRun.waitFor(() -> !article.findViewById(R.id.iv_like).isSelected()));
        assertTrue(!liked("1"));

        // The page's share button reaches the app through the bridge and opens the share choices.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ((BridgeWebView.NativeSide) shadowOf(web).getJavascriptInterface("BridgeNative")).send("article_share", "", "");
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choices.isShowing());
        assertNotNull(choices.findViewById(R.id.wx_chat_ll));
    }

    @Test
    public void storeStoriesListTheCategoryAndOpenAnArticle() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreStoryActivity.class);
        intent.putExtra("cat_id", "4");
        intent.putExtra("title", "门店故事");
        final StoreStoryActivity stories = AppRun.launch(StoreStoryActivity.class, intent);
        final ListView list = stories.findViewById(R.id.aircle_list);
        assertTrue(Ui.waitFrames(() -> AppRun.textsOnScreen(stories).contains("店长小李的育儿心得")));
        assertTrue(AppRun.textsOnScreen(stories).contains("南山店的第一堂亲子阅读课"));

        // Clears earlier starts, so next() returns the activity that this tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The first story sits after the list headers; subtracting the first visible position
        // turns its adapter position into a child index.
        int first = list.getHeaderViewsCount();
        list.getChildAt(first - list.getFirstVisiblePosition()).performClick();
        ArticleDetailActivity opened = (ArticleDetailActivity) AppRun.next();
        assertEquals("9", opened.getIntent().getStringExtra("id"));
        assertTrue(AppRun.waitFor(() -> shadowOf((BridgeWebView) opened.findViewById(R.id.webview)).getLastLoadedUrl() != null));
        assertTrue(Ui.fetch(shadowOf((BridgeWebView) opened.findViewById(R.id.webview)).getLastLoadedUrl()).contains("十二个家庭"));

        // Answers that are not a list add nothing: no data, an empty text for it, a page that is not JSON.
        JsonObject noData = new JsonObject();
        noData.addProperty("status", 0);
        noData.addProperty("msg", "没有更多了");
        JsonObject emptyText = noData.deepCopy();
        emptyText.addProperty("data", "");
        // Each answer is followed by a request for another page, and the test waits for it to be
        // answered; the first story must still be listed afterwards.
        for (Object answer : new Object[] {noData, emptyText, "<html>502</html>"}) {
            run.server.on("getAircleList", r -> answer);
            stories.onLoadMore();
            AppRun.answered();
        }
        assertTrue(AppRun.textsOnScreen(stories).contains("店长小李的育儿心得"));
    }
}
