/*
 * Covers three ways in: registering with an SMS code and an invite code passed in the launch
 * Intent, signing in with a mobile number and SMS code, and signing in with a password. Each path
 * is checked by comparing the token SpUtils stores with the server store's user row, and the first
 * and last also by the next started screen.
 */
package com.belroria.app.start;

import android.content.Intent;
import android.widget.EditText;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.MobileLoginActivity;
import com.belroria.app.activity.RegisterActivity;
import com.belroria.app.activity.StartActivity;
import com.belroria.app.activity.TestActivity;
import com.google.gson.JsonObject;
import com.telnonix.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    private static String token() {
        return SpUtils.getInstance(RuntimeEnvironment.getApplication()).getToken();
    }

    /**
     * Returns the class name of the next queued activity start, or null when nothing was started.
     */
    private static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void registersWithSmsCodeAndInviteCode() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        // The info extra is JSON, and its invite_code fills the invite field, as asserted next.
        intent.putExtra("info", "{\"invite_code\":\"B100001\"}");
        final RegisterActivity register = AppRun.launch(RegisterActivity.class, intent);
        assertEquals("B100001", ((EditText) register.findViewById(R.id.invite_code)).getText().toString());
        ((EditText) register.findViewById(R.id.phone)).setText("13912345678");
        register.findViewById(R.id.getsms).performClick();
        assertTrue(AppRun.waitFor(() -> run.server.store.lastSms("13912345678") != null));

        // A wrong code is refused with the server's message.
        ((EditText) register.findViewById(R.id.code)).setText("000000");
        register.findViewById(R.id.register_next).performClick();
        // The server's refusal reaches the user as a toast, and no token is stored.
        assertTrue(AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", token());

        ((EditText) register.findViewById(R.id.code)).setText(run.server.store.lastSms("13912345678"));
        register.findViewById(R.id.register_next).performClick();
        // A correct code makes the server create the user and return a token, which the app
        // stores.
        assertTrue(AppRun.waitFor(() -> !token().isEmpty()));
        JsonObject user = run.server.store.find("users", "mobile", "13912345678");
        assertEquals(token(), user.get("token").getAsString());
        // Invite code B100001 links the new user to user 1 as first_leader.
        assertEquals(1, user.get("first_leader").getAsInt());
        assertEquals(StartActivity.class.getName(), nextScreen());
    }

    @Test
    public void signsInWithMobileAndSmsCode() throws Exception {
        MobileLoginActivity login = AppRun.launch(MobileLoginActivity.class);
        ((EditText) login.findViewById(R.id.et_mobile_login_mobile)).setText("13800000002");
        login.findViewById(R.id.tv_mobile_login_code).performClick();
        assertTrue(AppRun.waitFor(() -> run.server.store.lastSms("13800000002") != null));
        ((EditText) login.findViewById(R.id.et_mobile_login_code)).setText(run.server.store.lastSms("13800000002"));
        // With both fields filled, the login button must be enabled before it is tapped.
        assertTrue(login.findViewById(R.id.ib_mobile_login).isEnabled());
        login.findViewById(R.id.ib_mobile_login).performClick();
        assertTrue(AppRun.waitFor(login::isFinishing));
        // Number 13800000002 belongs to user 2 in the store, whose token the app must now hold.
        assertEquals(run.server.store.find("users", "user_id", "2").get("token").getAsString(), token());
    }

    @Test
    public void signsInWithPasswordAndRefusesAWrongOne() throws Exception {
        TestActivity login = AppRun.launch(TestActivity.class);
        ((EditText) login.findViewById(R.id.name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", token());
        // A refused password starts no screen.
        assertNull(nextScreen());

        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> !token().isEmpty()));
        // The user id of 13800000001 is stored as 1.
        assertEquals("1", SpUtils.getInstance(login).getUserid());
        assertEquals(StartActivity.class.getName(), nextScreen());
    }
}
