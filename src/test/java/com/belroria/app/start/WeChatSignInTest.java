/*
 * Tests WeChat sign-in against a test server that is created before each test and stopped after
 * it. It first presses the sign-in button with no WeChat client present. It then hands
 * WXEntryActivity four built answers in turn: an unknown user, a known user, a server reply
 * without a token, and a refused authorisation. Each case launches its own WXEntryActivity and
 * calls onResp directly. It then reads which activity was started next and what SpUtils holds as
 * token and user id.
 */
package com.belroria.app.start;

import android.content.Intent;

import com.belroria.app.AppRun;
import com.belroria.app.MainActivity;
import com.belroria.app.R;
import com.belroria.app.activity.LoginActivity;
import com.belroria.app.activity.RegisterActivity;
import com.belroria.app.wxapi.WXEntryActivity;
import com.telnonix.utils.SpUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {
    /**
     * Created in startServer and stopped in stopServer, so each test gets its own server.
     */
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
     * A successful SendAuth.Resp that carries only a code; the server's answer depends on that
     * code, so "wx-openid-1" signs in user 1 and "wx-openid-new" is unknown to it.
     */
    private static SendAuth.Resp answer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        return resp;
    }

    /**
     * getNextStartedActivity removes the intent it returns from the application shadow's queue, so
     * each call reads a later start.
     */
    private static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void weChatAnswerSignsInAKnownUserAndSendsANewOneToRegister() throws Exception {
        // No WeChat app runs here: the sign-in screen says so instead of sending the request.
        LoginActivity login = AppRun.launch(LoginActivity.class);
        // There is no WeChat client under Robolectric, so the click only shows a toast and starts
        // nothing.
        login.findViewById(R.id.wx_login).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat's answer for a user the server doesn't know leads to registration with its data.
        final WXEntryActivity newcomer = AppRun.launch(WXEntryActivity.class);
        newcomer.onResp(answer("wx-openid-new"));
        // The next screen is read only once the activity is finishing, so the RegisterActivity
        // start has already been queued by then.
        assertTrue(AppRun.waitFor(newcomer::isFinishing));
        Intent register = nextScreen();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getStringExtra("info").contains("wx-openid-new"));
        // No token is stored, because an unknown user is sent to registration rather than signed
        // in.
        assertEquals("", SpUtils.getInstance(newcomer).getToken());

        final WXEntryActivity known = AppRun.launch(WXEntryActivity.class);
        known.onResp(answer("wx-openid-1"));
        // The token is set only after the server answers, so the test waits on it before checking
        // the user id and the MainActivity start.
        assertTrue(AppRun.waitFor(() -> !SpUtils.getInstance(known).getToken().isEmpty()));
        assertEquals("1", SpUtils.getInstance(known).getUserid());
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());

        // A sign-in answer that lacks the token sends the user back to the sign-in screen.
        run.server.on("login", r -> {
            // The login handler now answers status 1 with data that holds only a nickname and no
            // token. It stays in place for the rest of this test.
            com.google.gson.JsonObject data = new com.google.gson.JsonObject();
            data.addProperty("nickname", "小贝妈妈");
            com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
            answer.addProperty("status", 1);
            answer.add("data", data);
            return answer;
        });
        final WXEntryActivity broken = AppRun.launch(WXEntryActivity.class);
        broken.onResp(answer("wx-openid-1"));
        assertTrue(AppRun.waitFor(broken::isFinishing));
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());

        // A refused authorisation goes back to the sign-in screen.
        WXEntryActivity refused = AppRun.launch(WXEntryActivity.class);
        // A refusal carries ERR_AUTH_DENIED and no code, so the server is never asked.
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        refused.onResp(denied);
        // This is asserted straight after onResp with no wait, so the LoginActivity start must
        // already be queued when onResp returns.
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }
}
