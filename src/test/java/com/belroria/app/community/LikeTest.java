/*
 * Checks that a course and articles the signed-in user liked show up in the two tabs of the liked
 * screen and open their detail pages. The test first likes article 4 on its detail page. It then
 * opens LikeActivity, reads the course tab, switches the pager to the article tab and expects the
 * new like first.
 */
package com.belroria.app.community;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.ArticleDetailActivity;
import com.belroria.app.activity.LikeActivity;
import com.belroria.app.fragment.LikeArticleFragment;
import com.belroria.app.fragment.LikeCourseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LikeTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
        run.signIn(1);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /**
     * Clears the record of started activities before clicking, so the next started intent is the
     * one this click fires. It returns the short class name and the given string extra joined by a
     * colon, for example a string ending in ProductDetailActivity:7.
     */
    private static String opened(RecyclerView list, int position, String extra) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Ui.row(list, position).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If the click starts no activity, next is null and this line throws, which fails the
        // test.
        return next.getComponent().getShortClassName() + ":" + next.getStringExtra(extra);
    }

    @Test
    public void likedCoursesAndArticlesAreListedNewestFirst() throws Exception {
        // An article liked on its page joins the liked articles.
        Intent read = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
        read.putExtra("id", "4");
        read.putExtra("title", "奶瓶消毒器实测");
        final ArticleDetailActivity article = AppRun.launch(ArticleDetailActivity.class, read);
        AppRun.answered();
        article.findViewById(R.id.iv_like).performClick();
        // The like state shows as the icon's selected flag.
        assertTrue(AppRun.waitFor(() -> article.findViewById(R.id.iv_like).isSelected()));

        final LikeActivity likes = AppRun.launch(LikeActivity.class);
        final RecyclerView courses = Ui.fragment(likes, LikeCourseFragment.class, null).getView().findViewById(R.id.public_rv);
        assertTrue(Ui.waitFrames(() -> courses.getAdapter().getItemCount() == 1
                && AppRun.textsOnScreen(likes).contains("小树苗亲子阅读体验课（门店自提）")));
        List<String> texts = AppRun.textsOnScreen(likes);
        assertTrue(texts.contains("/到店核销 周末可约"));
        assertTrue(texts.contains("￥39.00"));
        // The single liked course opens the product page with id 7.
        assertTrue(opened(courses, 0, "id").endsWith("ProductDetailActivity:7"));

        ((ViewPager) likes.findViewById(R.id.vp_activity_like)).setCurrentItem(1);
        final RecyclerView articles = Ui.fragment(likes, LikeArticleFragment.class, null).getView().findViewById(R.id.public_rv);
        assertTrue(Ui.waitFrames(() -> articles.getAdapter().getItemCount() == 2
                && AppRun.textsOnScreen(likes).contains("奶瓶消毒器实测")));
        assertTrue(AppRun.textsOnScreen(likes).contains("宝宝第一口辅食吃什么"));
        // Article 4, liked just now, is row 0 and the earlier liked article 7 is row 1, which
        // shows the newest-first order.
        assertTrue(opened(articles, 0, "id").endsWith("ArticleDetailActivity:4"));
        assertTrue(opened(articles, 1, "id").endsWith("ArticleDetailActivity:7"));
    }
}
