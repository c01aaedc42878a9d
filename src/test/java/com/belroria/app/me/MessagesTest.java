/*
 * Robolectric tests of the message list and detail screens, signed in as user 1, checked both on
 * screen and in the server store's messages table. status() reads a row's status there: 0 before a
 * message is opened and 1 after. titles() reads the adapter's whole data, while row() only finds
 * children that are laid out, so row() gives null for a message scrolled out of view. One test
 * makes the next-page request fail through a replaced getMsgList handler and checks that a retry
 * asks for the same page.
 */
package com.belroria.app.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.MessageDetailActivity;
import com.belroria.app.activity.MessageListActivity;
import com.belroria.app.adapter.MessageAdapter;
import com.belroria.app.bean.MessageBean;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /**
     * Looks the row up again on each call so waits see the server's writes; after a delete find
     * gives null (as the delete test asserts), so a deleted id must not be passed here.
     */
    private int status(int recId) {
        return run.server.store.find("messages", "rec_id", String.valueOf(recId)).get("status").getAsInt();
    }

    /** The titles the list holds, in order. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Each adapter item is cast to MessageBean.DataBean, so a different item type would fail
        // here with a ClassCastException.
        for (Object message : ((MessageAdapter) list.getAdapter()).getData()) {
            titles.add(((MessageBean.DataBean) message).getTitle());
        }
        return titles;
    }

    /** The laid-out row showing the title. */
    private static View row(RecyclerView list, String title) {
        // Only attached children are searched; a matching message that is not laid out gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.title);
            if (shown != null && title.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void messagesAreListedReadAndDeleted() throws Exception {
        run.signIn(1);
        MessageListActivity page = AppRun.launch(MessageListActivity.class);
        final RecyclerView list = page.findViewById(R.id.message_recylist);
        // User 1 has four messages in the seed.
        assertTrue(AppRun.waitFor(() -> titles(list).size() == 4));
        assertEquals("[订单已发货, 寒假亲子阅读计划, 优惠券到账, 签到提醒]", titles(list).toString());
        assertEquals("您购买的儿童绘本套装已发货，请注意查收。",
                ((TextView) row(list, "订单已发货").findViewById(R.id.describe)).getText().toString());

        // Opening one marks it read.
        row(list, "订单已发货").performClick();
        // The clicked row is message 1, and opening it writes status 1 for it alone; message 2
        // stays 0.
        assertTrue(AppRun.waitFor(() -> status(1) == 1));
        assertEquals(0, status(2));

        // Long press asks, then deletes.
        row(list, "寒假亲子阅读计划").performLongClick();
        // The confirm dialog is read straight after the long press with no wait, so it must be
        // shown synchronously.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && titles(list).size() == 3));
        // The deleted title was message 2, and its row is gone from the store, not just from the
        // list.
        assertNull(run.server.store.find("messages", "rec_id", "2"));
        assertEquals("[订单已发货, 优惠券到账, 签到提醒]", titles(list).toString());

        // Deleting the rest leaves no row above the no-data picture.
        for (String title : new String[]{"订单已发货", "优惠券到账", "签到提醒"}) {
            // Each pass waits for its title to leave the list before the next long press, so the
            // dialog confirmed next belongs to the new row.
            row(list, title).performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppRun.waitFor(() -> !titles(list).contains(title)));
        }
        // With no rows left, the no-data view must be visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void aNextPageThatFailsIsOfferedAgain() throws Exception {
        run.signIn(1);
        // Six copies of message 4, given ids 11 to 16, raise user 1's count from four to ten. That
        // is a full first page, so scrolling to its end asks for page 2.
        for (int i = 11; i <= 16; i++) {
            JsonObject message = run.server.store.find("messages", "rec_id", "4").deepCopy();
            message.addProperty("rec_id", i);
            // Each copy gets its own send_time, lower as the id rises.
            message.addProperty("send_time", 1790000000L - i);
            run.server.store.table("messages").add(message);
        }
        MessageListActivity page = AppRun.launch(MessageListActivity.class);
        final RecyclerView list = page.findViewById(R.id.message_recylist);
        assertTrue(AppRun.waitFor(() -> titles(list).size() == 10));
        final List<String> asked = new ArrayList<>();
        // The handler is replaced only after page 1 has loaded. From here every getMsgList request
        // is recorded and answered with text that is not a normal reply, so page 2 fails.
        run.server.on("getMsgList", r -> {
            asked.add(r.param("page"));
            return "busy";
        });
        // Position 10 is the footer past the ten rows, which starts the next-page request.
        list.scrollToPosition(10);
        assertTrue(AppRun.waitFor(() -> AppRun.textsOnScreen(page).contains("加载失败，点击重试")));
        // The footer is the last child and now shows the retry text; clicking it asks again.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertTrue(AppRun.waitFor(() -> asked.size() == 2));
        // Both the failed ask and the retry were for page 2: the failure did not move the page
        // counter on.
        assertEquals("[2, 2]", asked.toString());
    }

    @Test
    public void readAllAndTheDetailPageMarkOnlyTheUsersMessages() throws Exception {
        run.signIn(1);
        // The detail screen is opened directly, with the extras it reads under "bundle", for
        // message 2, still unread.
        Bundle bundle = new Bundle();
        bundle.putString("rec_id", "2");
        bundle.putString("send_time", "2026-12-03 19:45:00");
        bundle.putString("message", "陪孩子读完20本好书，赢取阅读勋章。");
        bundle.putString("status", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class).putExtra("bundle", bundle);
        MessageDetailActivity detail = AppRun.launch(MessageDetailActivity.class, intent);
        assertEquals("陪孩子读完20本好书，赢取阅读勋章。", ((TextView) detail.findViewById(R.id.message_content)).getText().toString());
        // Opening the detail marks message 2 read and leaves message 1 alone.
        assertTrue(AppRun.waitFor(() -> status(2) == 1));
        assertEquals(0, status(1));

        final MessageListActivity page = AppRun.launch(MessageListActivity.class);
        final RecyclerView list = page.findViewById(R.id.message_recylist);
        assertTrue(AppRun.waitFor(() -> titles(list).size() == 4));
        // The read-all button marks user 1's messages read.
        page.findViewById(R.id.btn_right).performClick();
        assertTrue(AppRun.waitFor(() -> status(1) == 1));
        // Message 5 is not among the four user 1 sees and must keep status 0.
        assertEquals(0, status(5));
    }
}
