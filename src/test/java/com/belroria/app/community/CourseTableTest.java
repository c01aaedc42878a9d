/*
 * Drives the course list screen in its three types against the server that AppRun starts, signed
 * in as user 1. It checks both the rows on screen and the course_table records the server stores.
 * startServer gives each test a fresh AppRun and stopServer stops it, so stored records do not
 * carry over between tests. The single test takes one course (goods 7) from the to-study list,
 * punches it in and out on the table, and then finds it on the studied list.
 */
package com.belroria.app.community;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.CourseListActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CourseTableTest {
    /**
     * Made fresh for each test; course() reads back from its server's store.
     */
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
        // User 1 is the same id that course() filters on.
        run.signIn(1);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /** The course list of the type ("1" to study, "2" studied, "3" the table) once it has its rows. */
    private static CourseListActivity courses(String type, final int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class);
        intent.putExtra(CourseListActivity.TYPE, type);
        final CourseListActivity list = AppRun.launch(CourseListActivity.class, intent);
        final RecyclerView rv = list.findViewById(R.id.public_rv);
        // Waits until the adapter count equals the expected rows and at least one child view
        // exists, so callers can read rows at once. If that never happens, the assertion fails the
        // test.
        assertTrue(Ui.waitFrames(() -> rv.getAdapter().getItemCount() == rows && rv.getChildCount() > 0));
        return list;
    }

    private JsonObject course(int goodsId) {
        // Scans every stored course_table row and returns the first whose user_id is 1 and whose
        // goods_id matches. It returns null when none does, and a caller's get() on that null
        // would throw.
        for (com.google.gson.JsonElement c : run.server.store.table("course_table")) {
            if (c.getAsJsonObject().get("user_id").getAsInt() == 1 && c.getAsJsonObject().get("goods_id").getAsInt() == goodsId) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void punchingInAndOutMovesACourseFromToStudyToStudied() throws Exception {
        CourseListActivity toStudy = courses("1", 1);
        // (The empty view is a row too, until the answer comes.)
        assertTrue(Ui.waitFrames(() -> AppRun.textsOnScreen(toStudy).contains("小树苗亲子阅读体验课（门店自提）")));
        // The second stored title is not on the to-study list.
        assertFalse(AppRun.textsOnScreen(toStudy).contains("小树苗0-3岁启蒙绘本 10册"));

        // The table expects two rows. Row 0 can be punched in; row 1 has its punch-in disabled.
        CourseListActivity table = courses("3", 2);
        final RecyclerView rv = table.findViewById(R.id.public_rv);
        final View reading = Ui.row(rv, 0);
        final View in = reading.findViewById(R.id.tv_item_course_table_yyk);
        final View out = reading.findViewById(R.id.tv_item_course_table_yxw);
        assertTrue(in.isEnabled());
        assertFalse(Ui.row(rv, 1).findViewById(R.id.tv_item_course_table_yyk).isEnabled());

        // Punching out before punching in is refused; in, then out, is taken.
        out.performClick();
        // A refused punch-out changes nothing the test could wait on, so it lets more than a
        // second of frames pass before checking that nothing moved.
        final long sent = System.currentTimeMillis();
        assertTrue(Ui.waitFrames(() -> System.currentTimeMillis() - sent > 1000));
        assertTrue(out.isEnabled());
        // The stored record for goods 7 still has finish 0.
        assertEquals(0, course(7).get("finish").getAsInt());
        in.performClick();
        // After punching in, the punch-in button is disabled and punch-out is enabled. The store
        // has about_class 1 while finish stays 0.
        assertTrue(Ui.waitFrames(() -> !Ui.row(rv, 0).findViewById(R.id.tv_item_course_table_yyk).isEnabled()));
        assertTrue(Ui.row(rv, 0).findViewById(R.id.tv_item_course_table_yxw).isEnabled());
        assertEquals(1, course(7).get("about_class").getAsInt());
        assertEquals(0, course(7).get("finish").getAsInt());
        Ui.row(rv, 0).findViewById(R.id.tv_item_course_table_yxw).performClick();
        assertTrue(Ui.waitFrames(() -> !Ui.row(rv, 0).findViewById(R.id.tv_item_course_table_yxw).isEnabled()));
        // Punching out disables that button too and sets the stored finish to 1.
        assertEquals(1, course(7).get("finish").getAsInt());

        // The studied list now holds two rows, with the course title and both status texts.
        CourseListActivity studied = courses("2", 2);
        List<String> texts = AppRun.textsOnScreen(studied);
        assertTrue(texts.contains("小树苗亲子阅读体验课（门店自提）"));
        assertTrue(texts.contains("已学完"));
        assertTrue(texts.contains("已学习"));
    }
}
