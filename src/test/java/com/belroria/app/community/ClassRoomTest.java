/*
 * Robolectric tests of the class list, the class chat room and the comment list, run against
 * AppRun's server with user 1 signed in. chatRoom goes from the list to a room and waits until the
 * room's history has loaded, and it keeps the room so that stopServer can leave it. pullDown,
 * failFirstPage, record and comments change or read the server's store and the room without a real
 * gesture. The tests cover live messages, gifts and comments, the actions of each message type,
 * paging older messages and comments after a failed page, closing by the system, and the class
 * list after a return.
 */
package com.belroria.app.community;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.chatclass.activity.ChatClassActivity;
import com.belroria.app.activity.chatclass.activity.ClassListActivity;
import com.belroria.app.activity.chatclass.activity.CommentListActivity;
import com.belroria.app.activity.chatclass.activity.FullScreenVideoPlayActivity;
import com.belroria.app.activity.chatclass.util.PreViewImgActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.lemon.view.RefreshRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassRoomTest {
    private AppRun run;
    /**
     * Set only by chatRoom; a room opened any other way is left to its own test to close.
     */
    private ChatClassActivity room;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
        run.signIn(1);
    }

    @After
    public void stopServer() {
        // Leaving the room hangs its socket up, so it doesn't call on later tests' servers.
        if (room != null) {
            room.findViewById(R.id.btn_left).performClick();
        }
        run.stop();
    }

    /** The class list, then the row of the class tapped: its chat room once the history is in. */
    private ChatClassActivity chatRoom(String name, final int history) throws Exception {
        // The three classes of user 1 must be listed before any row is read.
        final ClassListActivity classes = AppRun.launch(ClassListActivity.class);
        final RecyclerView list = classes.findViewById(R.id.class_list);
        assertTrue(Ui.waitFrames(() -> list.getAdapter().getItemCount() == 3));
        // The user's classes, the one still to come first, each with its state.
        String[] states = {"未开始", "进行中", "已结束"};
        View tapped = null;
        for (int i = 0; i < 3; i++) {
            View row = Ui.row(list, i);
            assertEquals(states[i], ((TextView) row.findViewById(R.id.class_item_state)).getText().toString());
            if (name.equals(((TextView) row.findViewById(R.id.class_item_title)).getText().toString())) {
                tapped = row;
                break;
            }
        }
        // Clears earlier starts, so that next() returns the room this tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapped.findViewById(R.id.classitem_ll).performClick();
        final ChatClassActivity opened = (ChatClassActivity) AppRun.next();
        room = opened;
        assertTrue(Ui.waitFrames(() -> messages(opened).getAdapter().getItemCount() == history));
        return opened;
    }

    private static RecyclerView messages(ChatClassActivity room) {
        return ((RefreshRecyclerView) room.findViewById(R.id.refresh_my_follow)).getRecyclerView();
    }

    /** The room's list pulled down, as a finger does. */
    private static void pullDown(ChatClassActivity room) throws Exception {
        // Reads SwipeRefreshLayout's private mListener and calls onRefresh on it directly, so the
        // room refreshes as a pull would, with no gesture and no spinner.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(room.findViewById(R.id.refresh_my_follow))).onRefresh();
    }

    /** Puts the endpoint's requested pages in pages; the first request fails, later ones get an empty page. */
    private void failFirstPage(String endpoint, final List<String> pages) {
        run.server.on(endpoint, r -> {
            // The page is recorded before the failure, so the failed request is counted too; pages
            // is shared with the test, which waits on its size.
            pages.add(r.param("page"));
            if (pages.size() == 1) {
                throw new IllegalStateException("down");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.add("data", new JsonArray());
            return answer;
        });
    }

    private static JsonObject record(Object... fields) {
        JsonObject row = new JsonObject();
        // Takes fields as key and value pairs; Gson turns each value into JSON, so ints stay
        // numbers and strings stay strings.
        for (int i = 0; i < fields.length; i += 2) {
            row.add((String) fields[i], new com.google.gson.Gson().toJsonTree(fields[i + 1]));
        }
        return row;
    }

    private List<JsonObject> comments(int classId) {
        List<JsonObject> list = new java.util.ArrayList<>();
        // Keeps the store's order, so get(1) is the first comment added after the seeded one for
        // the class.
        for (JsonElement c : run.server.store.table("class_comments")) {
            if (c.getAsJsonObject().get("course_id").getAsInt() == classId) {
                list.add(c.getAsJsonObject());
            }
        }
        return list;
    }

    @Test
    public void liveClassShowsItsHistoryAndTheTeachersNewWordsAndTheRoomsGifts() throws Exception {
        // The seeded history of class 1 has five messages: text first and last, with a voice item,
        // a picture and a video between them.
        final ChatClassActivity room = chatRoom("0-3岁宝宝辅食添加全攻略", 5);
        final RecyclerView rv = messages(room);
        assertEquals("各位家长晚上好，今天我们聊聊辅食添加。",
                ((TextView) Ui.row(rv, 0).findViewById(R.id.text_item_my_news)).getText().toString());
        assertEquals("第一口辅食建议选择高铁米粉。",
                ((TextView) Ui.row(rv, 4).findViewById(R.id.text_item_my_news)).getText().toString());

        // The teacher's words reach the open room live and stay in the class's history.
        assertTrue(Ui.waitFrames(() -> run.server.store.find("class_online", "course_id", "1") != null));
        assertEquals("1", run.server.store.find("class_online", "course_id", "1").get("user_id").getAsString());
        assertTrue(Ui.post(run, 2, "sendClassComment", "course_id", "1", "content", "先从一勺开始，观察三天").contains("发送成功"));
        // The count going from 5 to 6 and the new last row show that the words arrived live,
        // without a reload.
        assertTrue(Ui.waitFrames(() -> rv.getAdapter().getItemCount() == 6));
        assertEquals("先从一勺开始，观察三天", ((TextView) Ui.row(rv, 5).findViewById(R.id.text_item_my_news)).getText().toString());
        assertNotNull(run.server.store.find("class_messages", "content", "先从一勺开始，观察三天"));

        // Only faces sent from the panel are a gift, shown to the room; typed words are a comment.
        room.findViewById(R.id.face).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) room.findViewById(R.id.container)).getChildAt(0);
        ((GridView) panel.getChildAt(0)).performItemClick(null, 11, 11);
        assertEquals("[鼓掌]", ((EditText) room.findViewById(R.id.input_my_follow)).getText().toString());
        room.findViewById(R.id.send_my_follow).performClick();
        final RecyclerView gifts = room.findViewById(R.id.float_list);
        assertTrue(Ui.waitFrames(() -> gifts.getAdapter().getItemCount() == 1));
        assertEquals(View.VISIBLE, room.findViewById(R.id.txt_rl).getVisibility());
        ((EditText) room.findViewById(R.id.input_my_follow)).setText("老师讲得真好");
        room.findViewById(R.id.send_my_follow).performClick();
        assertTrue(AppRun.waitFor(() -> comments(1).size() == 3));
        assertEquals("gift", comments(1).get(1).get("type").getAsString());
        assertEquals("[鼓掌]", comments(1).get(1).get("content").getAsString());
        assertEquals("text", comments(1).get(2).get("type").getAsString());
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals(1, gifts.getAdapter().getItemCount());
    }

    @Test
    public void voicePictureVideoAndCommentItemsDoTheirPart() throws Exception {
        final ChatClassActivity room = chatRoom("0-3岁宝宝辅食添加全攻略", 5);
        final RecyclerView rv = messages(room);

        // Playing a voice item marks it read for this user.
        assertEquals(View.VISIBLE, Ui.row(rv, 1).findViewById(R.id.read_state).getVisibility());
        Ui.row(rv, 1).findViewById(R.id.paly_voice).performClick();
        assertTrue(AppRun.waitFor(() -> run.server.store.find("class_reads", "content_id", "2") != null));
        assertEquals(1, run.server.store.find("class_reads", "content_id", "2").get("user_id").getAsInt());

        // Clearing the started activities first lets each next() return the screen that the
        // picture or the video tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Ui.row(rv, 2).findViewById(R.id.img_item_my_news).performClick();
        assertEquals(PreViewImgActivity.class.getName(), AppRun.next().getClass().getName());
        Ui.row(rv, 3).findViewById(R.id.start_img).performClick();
        assertEquals(FullScreenVideoPlayActivity.class.getName(), AppRun.next().getClass().getName());

        // The comments open from the room; a new one comes first.
        room.findViewById(R.id.open_p).performClick();
        final CommentListActivity list = (CommentListActivity) AppRun.next();
        assertTrue(Ui.waitFrames(() -> AppRun.textsOnScreen(list).contains("老师，宝宝对鸡蛋过敏怎么办？")));
        ((EditText) list.findViewById(R.id.input_my_follow)).setText("辅食要加盐吗？");
        list.findViewById(R.id.send_my_follow).performClick();
        final RecyclerView shown = list.findViewById(R.id.comment_recyclerv);
        assertTrue(Ui.waitFrames(() -> shown.getAdapter().getItemCount() == 2
                && AppRun.textsOnScreen(list).indexOf("辅食要加盐吗？") >= 0
                && AppRun.textsOnScreen(list).indexOf("辅食要加盐吗？") < AppRun.textsOnScreen(list).indexOf("老师，宝宝对鸡蛋过敏怎么办？")));
        assertTrue(AppRun.textsOnScreen(list).contains("小贝妈妈"));
    }

    @Test
    public void pullingDownAfterALiveMessageBringsOlderMessagesOnTopAndAFailedPageIsAskedAgain() throws Exception {
        // Twelve more of the teacher's words: the room opens on the newest 15 of 17.
        for (int i = 1; i <= 12; i++) {
            // Ids 101 to 112 have addtimes that rise one second each, which makes them the newest
            // messages; the room's first page holds 15 of the 17.
            run.server.store.table("class_messages").add(record("id", 100 + i, "course_id", 1,
                    "type", "text", "content", "第" + i + "条", "addtime", 1733832300 + i));
        }
        final ChatClassActivity room = chatRoom("0-3岁宝宝辅食添加全攻略", 15);
        final RecyclerView rv = messages(room);
        assertTrue(Ui.waitFrames(() -> run.server.store.find("class_online", "course_id", "1") != null));
        // The live message brings the list to 16. A pull must then put the oldest seeded message
        // at the top while the live one stays last.
        Ui.post(run, 2, "sendClassComment", "course_id", "1", "content", "大家有问题可以留言");
        assertTrue(Ui.waitFrames(() -> rv.getAdapter().getItemCount() == 16));
        pullDown(room);
        assertTrue(Ui.waitFrames(() -> rv.getAdapter().getItemCount() > 16));
        final int last = rv.getAdapter().getItemCount() - 1;
        assertEquals("各位家长晚上好，今天我们聊聊辅食添加。", ((TextView) Ui.row(rv, 0).findViewById(R.id.text_item_my_news)).getText().toString());
        assertEquals("大家有问题可以留言", ((TextView) Ui.row(rv, last).findViewById(R.id.text_item_my_news)).getText().toString());

        // Both requests carry page 3: the pull after the failed one asks for the same page again,
        // because the failed page is not counted as loaded.
        final List<String> pages = new ArrayList<>();
        failFirstPage("getClassDetail", pages);
        pullDown(room);
        assertTrue(AppRun.waitFor(() -> pages.size() == 1));
        AppRun.answered();
        pullDown(room);
        assertTrue(AppRun.waitFor(() -> pages.size() == 2));
        assertEquals("[3, 3]", pages.toString());
    }

    @Test
    public void aGiftGoesAsAGiftFirstOffAndTheRoomHangsUpWhenTheSystemClosesIt() throws Exception {
        // The room is opened from an intent instead of through chatRoom, so the room field stays
        // null and stopServer does not try to leave it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatClassActivity.class)
                .putExtra("id", "1").putExtra("state", "1").putExtra("name", "0-3岁宝宝辅食添加全攻略");
        ActivityController<ChatClassActivity> controller = Robolectric.buildActivity(ChatClassActivity.class, intent).setup();
        final ChatClassActivity opened = controller.get();
        assertTrue(Ui.waitFrames(() -> messages(opened).getAdapter().getItemCount() == 5));
        assertTrue(Ui.waitFrames(() -> run.server.store.find("class_online", "course_id", "1") != null));
        opened.findViewById(R.id.face).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) opened.findViewById(R.id.container)).getChildAt(0);
        ((GridView) panel.getChildAt(2)).performItemClick(null, 0, 0);
        assertTrue(AppRun.waitFor(() -> comments(1).size() == 2));
        assertEquals("gift", comments(1).get(1).get("type").getAsString());

        // Once the system destroys the room, the class_online row for course 1 must go.
        controller.pause().stop().destroy();
        assertTrue(AppRun.waitFor(() -> run.server.store.find("class_online", "course_id", "1") == null));
    }

    @Test
    public void comingBackToTheClassListShowsEachClassOnce() throws Exception {
        // Ten older classes user 1 teaches: 13 in all, on two pages of 10.
        for (int i = 1; i <= 10; i++) {
            // The ten extra classes are taught by user 1 and ended, so there are 13 classes in
            // all. Scrolling to row 9 loads the second page, and after the restart the list must
            // hold the first 10 again, neither 13 nor 23.
            run.server.store.table("classes").add(record("id", 100 + i, "name", "往期课程" + i, "state", "2",
                    "start_date", "2023-01-" + (10 + i) + " 20:00", "picture", "placeholder.png", "teacher_id", 1));
        }
        ActivityController<ClassListActivity> controller = Robolectric.buildActivity(ClassListActivity.class).setup();
        final RecyclerView list = controller.get().findViewById(R.id.class_list);
        assertTrue(Ui.waitFrames(() -> list.getAdapter().getItemCount() == 10));
        list.smoothScrollToPosition(9);
        assertTrue(Ui.waitFrames(() -> list.getAdapter().getItemCount() == 13));
        controller.pause().stop().restart().resume();
        AppRun.answered();
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedCommentPageHidesItsSpinnerAndIsAskedForAgain() throws Exception {
        // Class 1 has one comment. A small scroll then asks for page 2, and failFirstPage makes
        // that request fail.
        final CommentListActivity list = AppRun.launch(CommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("id", "1"));
        final RecyclerView shown = list.findViewById(R.id.comment_recyclerv);
        assertTrue(Ui.waitFrames(() -> shown.getAdapter().getItemCount() == 1));
        final List<String> pages = new ArrayList<>();
        failFirstPage("getClassComment", pages);
        shown.smoothScrollBy(0, 10);
        assertTrue(AppRun.waitFor(() -> !pages.isEmpty()));
        AppRun.answered();
        // The scroll settles and its requests are answered before the load spinner is checked.
        assertTrue(Ui.waitFrames(() -> shown.getScrollState() == RecyclerView.SCROLL_STATE_IDLE));
        AppRun.answered();
        assertEquals(View.GONE, list.findViewById(R.id.load).getVisibility());
        // The scroll's end, or the next scroll, asks for page 2 again.
        shown.smoothScrollBy(0, 10);
        assertTrue(AppRun.waitFor(() -> pages.size() >= 2));
        // Both the end of the scroll and the next scroll may ask for a page, so the set of
        // requested pages, not their count, is checked: it holds page 2 alone.
        assertEquals("[2]", new java.util.TreeSet<>(pages).toString());
    }
}
