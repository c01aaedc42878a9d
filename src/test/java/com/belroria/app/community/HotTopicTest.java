/*
 * Opens the page of hot topic 1 against a server started fresh for each test and signed in as user
 * 1. The tests check comments, likes, new comments, replies, the length limit and the retry of a
 * failed page. topic() launches the page and waits for its comments. send() opens the comment
 * dialog, either from the edit icon or from a comment row, then types and sends. storedComment()
 * reads back what the server saved, so assertions compare the adapter's data with the
 * topic_comments and task_logs tables.
 */
package com.belroria.app.community;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.HotTopicInfoActivity;
import com.belroria.app.adapter.TopicDetailAdapter;
import com.belroria.app.bean.TopicComment;
import com.belroria.app.view.dialog.CommentDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HotTopicTest {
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

    /** The topic's page once its comments and their like marks are in. */
    private static HotTopicInfoActivity topic(long id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotTopicInfoActivity.class);
        intent.putExtra(HotTopicInfoActivity.ID, id);
        final HotTopicInfoActivity topic = AppRun.launch(HotTopicInfoActivity.class, intent);
        final RecyclerView rv = topic.findViewById(R.id.rv_activity_topic);
        // Waits on the adapter's data, not on laid-out children, so rows may still need frames
        // before they are on screen. That is why the tests wait again before reading row views.
        assertTrue(AppRun.waitFor(() -> ((TopicDetailAdapter) rv.getAdapter()).getData().size() > 0));
        return topic;
    }

    private static TopicDetailAdapter comments(HotTopicInfoActivity topic) {
        return (TopicDetailAdapter) ((RecyclerView) topic.findViewById(R.id.rv_activity_topic)).getAdapter();
    }

    /** Opens the comment box (on a comment to reply to it), types the text and sends it. */
    private static CommentDialog send(final HotTopicInfoActivity topic, int replyTo, String text) throws Exception {
        // A negative replyTo means a top-level comment opened from the edit icon. Otherwise the
        // row at that adapter position is clicked, which opens the dialog as a reply to that
        // comment.
        if (replyTo < 0) {
            topic.findViewById(R.id.iv_activity_topic_edit).performClick();
        } else {
            Ui.row((RecyclerView) topic.findViewById(R.id.rv_activity_topic), replyTo).performClick();
        }
        // The dialog is found by its simple class name used as the fragment tag. The test waits
        // until both the fragment and its view exist, because getView() is null until the dialog
        // has been created.
        final String tag = CommentDialog.class.getSimpleName();
        assertTrue(Ui.waitFrames(() -> topic.getSupportFragmentManager().findFragmentByTag(tag) != null
                && topic.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        CommentDialog dialog = (CommentDialog) topic.getSupportFragmentManager().findFragmentByTag(tag);
        ((EditText) dialog.getView().findViewById(R.id.et_comment)).setText(text);
        dialog.getView().findViewById(R.id.iv_comment_fs).performClick();
        // Returned so callers can check afterwards whether sending dismissed the dialog.
        return dialog;
    }

    private JsonObject storedComment(String content) {
        // Matches exact content and returns the first hit, or null when nothing was stored. The
        // length-limit test relies on that null.
        for (JsonElement c : run.server.store.table("topic_comments")) {
            if (c.getAsJsonObject().get("content").getAsString().equals(content)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void topicShowsCommentsTakesLikesAndNewComments() throws Exception {
        final HotTopicInfoActivity topic = topic(1);
        assertEquals("你家宝宝几个月开始添加辅食？", ((TextView) topic.findViewById(R.id.tv_topic_header)).getText().toString());
        final RecyclerView rv = topic.findViewById(R.id.rv_activity_topic);
        // Newest first; the user already liked comment 1.
        assertEquals(2, comments(topic).getData().size());
        assertEquals("我们五个半月就加了，宝宝很爱吃。", comments(topic).getData().get(0).content);
        assertEquals("米粉选哪个牌子的呀？", comments(topic).getData().get(1).childrenList.get(0).content);
        // The like mark is the selected flag on the count view. Row 1 is comment 1, which user 1
        // already liked, so only it starts selected.
        assertTrue(Ui.waitFrames(() -> Ui.row(rv, 1).findViewById(R.id.tv_topic_detail).isSelected()));
        assertFalse(Ui.row(rv, 0).findViewById(R.id.tv_topic_detail).isSelected());

        // A like counts up and marks the comment; taking a like back counts down.
        Ui.row(rv, 0).findViewById(R.id.tv_topic_detail).performClick();
        assertTrue(Ui.waitFrames(() -> "2".equals(((TextView) Ui.row(rv, 0).findViewById(R.id.tv_topic_detail)).getText().toString())));
        assertTrue(Ui.row(rv, 0).findViewById(R.id.tv_topic_detail).isSelected());
        assertEquals(2, run.server.store.find("topic_comments", "comment_id", "2").get("zan_num").getAsInt());
        Ui.row(rv, 1).findViewById(R.id.tv_topic_detail).performClick();
        assertTrue(Ui.waitFrames(() -> "2".equals(((TextView) Ui.row(rv, 1).findViewById(R.id.tv_topic_detail)).getText().toString())));
        assertFalse(Ui.row(rv, 1).findViewById(R.id.tv_topic_detail).isSelected());
        assertEquals(2, run.server.store.find("topic_comments", "comment_id", "1").get("zan_num").getAsInt());

        // A new comment goes on top and earns the square task; a reply goes under its comment.
        final CommentDialog dialog = send(topic, -1, "我家七个月，先吃的南瓜泥");
        assertTrue(AppRun.waitFor(() -> comments(topic).getData().size() == 3
                && "我家七个月，先吃的南瓜泥".equals(comments(topic).getData().get(0).content)));
        assertTrue(AppRun.waitFor(() -> !dialog.isAdded()));
        assertNotNull(run.server.store.find("task_logs", "type", "6"));
        // After the insert, row 2 is the comment that already had a reply. Replying there keeps
        // three top-level entries, appends a second child, and stores the reply with that
        // comment's id as its parent_id.
        send(topic, 2, "推荐高铁米粉");
        assertTrue(AppRun.waitFor(() -> comments(topic).getData().size() == 3
                && comments(topic).getData().get(2).childrenList.size() == 2));
        TopicComment replied = comments(topic).getData().get(2);
        assertEquals("推荐高铁米粉", replied.childrenList.get(1).content);
        assertEquals(replied.comment_id, storedComment("推荐高铁米粉").get("parent_id").getAsLong());
    }

    @Test
    public void aCommentOverAHundredCharactersIsRefused() throws Exception {
        HotTopicInfoActivity topic = topic(1);
        // 101 characters is one more than the limit the toast names.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 101; i++) {
            longText.append('好');
        }
        DialogFragment dialog = send(topic, -1, longText.toString());
        assertTrue(AppRun.waitFor(() -> "评论不能超过100字".equals(ShadowToast.getTextOfLatestToast())));
        // A refused comment leaves the dialog open, stores nothing and adds no entry to the list.
        assertTrue(dialog.isAdded());
        assertNull(storedComment(longText.toString()));
        assertEquals(2, comments(topic).getData().size());
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() throws Exception {
        HotTopicInfoActivity topic = topic(1);
        // The page load runs twice with false, waiting for each answer. The test expects two
        // recorded requests that are equal, so a page whose answer failed is asked for again
        // instead of being skipped.
        List<String> asked = Ui.pagesFailingOnce(run, "commentList", null);
        topic.getSqaureCommentList(false);
        AppRun.answered();
        topic.getSqaureCommentList(false);
        AppRun.answered();
        assertEquals(2, asked.size());
        assertEquals(asked.get(0), asked.get(1));
    }
}
