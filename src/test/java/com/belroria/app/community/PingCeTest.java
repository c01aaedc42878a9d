/*
 * Exercises the PingCe tab of the main screen and the PingCe fragment on its own host. The first
 * test opens the tab and checks the section, article and more rows of the recommended list. It
 * then loads a second page into a section, moves to the square page and opens a hot topic. The
 * second test detaches and reattaches the fragment and expects the loaded rows in the new view.
 * Each test starts a fresh AppRun and signs in on its own.
 */
package com.belroria.app.community;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belroria.app.AppRun;
import com.belroria.app.MainActivity;
import com.belroria.app.R;
import com.belroria.app.activity.HotTopicInfoActivity;
import com.belroria.app.bean.AircleListBean;
import com.belroria.app.fragment.PCSquareFragment;
import com.belroria.app.fragment.PingCeFragment;
import com.belroria.app.fragment.RecommendFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PingCeTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /** The fragment's list, once it holds rows. */
    private static RecyclerView list(Fragment fragment, int id) throws Exception {
        final RecyclerView rv = fragment.getView().findViewById(id);
        // Waits for at least two items, not just one, before handing the list back.
        assertTrue(AppRun.waitFor(() -> rv.getAdapter().getItemCount() > 1));
        return rv;
    }

    /** The titles of the article rows, and of the section and "more" rows, in list order. */
    private static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        // Each item is cast to AtrileBean, so an item of another type would throw
        // ClassCastException.
        for (Object o : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            AircleListBean.DataBean.AtrileBean row = (AircleListBean.DataBean.AtrileBean) o;
            // Picks one text per row. An article title gets a # prefix, which is how section
            // headers appear; otherwise the more text is used when set, and otherwise the plain
            // title.
            rows.add(row.getArticleTitle() != null ? "#" + row.getArticleTitle() : row.getGetMore() != null ? row.getGetMore() : row.getTitle());
        }
        return rows;
    }

    @Test
    public void pingCeTabShowsSectionsLoadsMoreAndOpensATopic() throws Exception {
        run.signIn(1);
        final MainActivity main = Ui.mainScreen();
        main.findViewById(R.id.shopcar_rbtn).performClick();
        final RecyclerView rv = list(Ui.fragment(main, RecommendFragment.class, "1"), R.id.rv);
        // Two sections, each with a header, three articles and its own more row, make nine items.
        assertEquals("[#奶瓶评测, 五款宽口径玻璃奶瓶横评, PPSU奶瓶值不值得买, 奶嘴流速怎么选, 查看更多, "
                + "#玩具评测, 大颗粒积木安全测评, 磁力片玩具选购要点, 查看更多]", rows(rv).toString());

        // "More" under the first section brings its second page in above the link, then nothing.
        Ui.row(rv, 4).findViewById(R.id.item_more).performClick();
        // Ten items means one article came in. It sits at index 4 and pushes the more row to index
        // 5.
        assertTrue(AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 10));
        assertEquals("奶瓶消毒器实测", rows(rv).get(4));
        assertEquals("查看更多", rows(rv).get(5));
        // A second click on the same more row loads nothing: the toast appears and the count stays
        // at 10.
        Ui.row(rv, 5).findViewById(R.id.item_more).performClick();
        assertTrue(AppRun.waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(10, rv.getAdapter().getItemCount());

        // The square lists the hot topics, latest first, and a topic opens its page.
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView topics = list(Ui.fragment(main, PCSquareFragment.class, null), R.id.rv_square);
        assertTrue(AppRun.waitFor(() -> AppRun.textsOnScreen(main).contains("你家宝宝几个月开始添加辅食？")));
        // Row 0 is the header; row 1 the latest topic.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        View first = Ui.row(topics, 1);
        first.performClick();
        HotTopicInfoActivity topic = (HotTopicInfoActivity) AppRun.next();
        // The topic's id 1 travels in the ID extra.
        assertEquals(1L, topic.getIntent().getLongExtra(HotTopicInfoActivity.ID, 0));
    }

    @Test
    public void pingCePagesShowAgainInANewView() throws Exception {
        run.signIn(1);
        // A bare FragmentActivity hosts PingCeFragment so the test can detach and attach it
        // directly.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PingCeFragment pingCe = PingCeFragment.newInstance("", "");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pingCe).commitNow();
        list(Ui.fragment(host, RecommendFragment.class, "1"), R.id.rv);
        // Detaching destroys the fragment's view and attaching builds a new one. commitNow applies
        // each transaction at once, so the rows must show again in the rebuilt view.
        host.getSupportFragmentManager().beginTransaction().detach(pingCe).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(pingCe).commitNow();
        assertTrue(Ui.waitFrames(() -> AppRun.textsOnScreen(host).contains("五款宽口径玻璃奶瓶横评")));
    }
}
