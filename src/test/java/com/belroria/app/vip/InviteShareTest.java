/*
 * Tests the invite-to-VIP share screen YaoShareActivity against a test server. It asks the server
 * for the invite link, opens the screen with the returned URL and title, and checks the web view
 * loaded that URL. It fetches the page and checks it names user 1 and shows their invite code. It
 * then checks the share dialog's two targets, and that signing up with that code makes user 1 the
 * new user's first_leader.
 */
package com.belroria.app.vip;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.YaoShareActivity;
import com.belroria.app.community.Ui;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteShareTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    @Test
    public void invitePageNamesTheInviterAndItsCodeBringsANewMemberIn() throws Exception {
        run.signIn(1);
        // The invite link the me tab asks for, opened on the invite screen.
        JsonObject link = JsonParser.parseString(Ui.post(run, 1, "getYVip_url")).getAsJsonObject().getAsJsonObject("data");
        // YaoShareActivity reads its page and title from the webview and title extras, filled here
        // from the server's data object.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YaoShareActivity.class);
        intent.putExtra("webview", link.get("webview").getAsString());
        intent.putExtra("title", link.get("title").getAsString());
        YaoShareActivity share = AppRun.launch(YaoShareActivity.class, intent);
        assertEquals("邀请开通VIP", ((TextView) share.findViewById(R.id.nav_title)).getText().toString());
        // The Robolectric WebView shadow records the last URL loaded, which must be the link
        // exactly as the server gave it.
        String url = shadowOf((WebView) share.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(link.get("webview").getAsString(), url);
        // Ui.fetch reads the page itself, since the shadowed web view does not render it.
        String page = Ui.fetch(url);
        assertTrue(page.contains("小贝妈妈邀请你开通VIP"));
        assertTrue(page.contains("B100001"));

        share.findViewById(R.id.btn_right).performClick();
        // btn_right opens an AlertDialog whose list holds the share targets in order: 微信好友 then
        // 朋友圈.
        AlertDialog scenes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信好友", scenes.getListView().getAdapter().getItem(0));
        assertEquals("朋友圈", scenes.getListView().getAdapter().getItem(1));
        // Choosing the first target is expected to dismiss the dialog.
        shadowOf(scenes).clickOnItem(0);
        assertFalse(scenes.isShowing());

        // The code on the page signs a friend up into the inviter's team.
        AchievementTest.joinsWithCode(run, "13912340004", "B100001");
        // The store row for the new mobile names user 1, whose code B100001 was used, as
        // first_leader.
        assertEquals(1, run.server.store.find("users", "mobile", "13912340004").get("first_leader").getAsInt());
    }
}
