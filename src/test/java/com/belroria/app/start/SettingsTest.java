/*
 * Drives the settings screens of signed-in user 1 against the local server: setting a pay
 * password, moving the bound phone to a new number, and the update and sign-out rows. SMS codes
 * are read back as the store's last code for a number, so each step sends its code, waits until
 * the store has it and types it in. Results are checked as store changes or by the next started
 * screen.
 */
package com.belroria.app.start;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.BindPhoneActivity;
import com.belroria.app.activity.LoginActivity;
import com.belroria.app.activity.SetActivity;
import com.belroria.app.activity.SetPasswordActivity;
import com.telnonix.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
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
     * Sets the text of the EditText with the given id on the given screen.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void setsThePayPasswordWithAnSmsCode() throws Exception {
        SetPasswordActivity screen = AppRun.launch(SetPasswordActivity.class);
        screen.findViewById(R.id.getsms).performClick();
        // lastSms is null until the request reaches the server, so the code is awaited before it
        // is typed.
        assertTrue(AppRun.waitFor(() -> run.server.store.lastSms("13800000001") != null));
        type(screen, R.id.password, "246810");
        type(screen, R.id.re_password, "246810");
        type(screen, R.id.code_edit, run.server.store.lastSms("13800000001"));
        screen.findViewById(R.id.commit).performClick();
        // Success is judged by the stored user row gaining pay_password.
        assertTrue(AppRun.waitFor(() -> run.server.store.find("users", "user_id", "1").has("pay_password")));
    }

    @Test
    public void bindsANewPhoneOnlyAfterTheOldOneIsChecked() throws Exception {
        final BindPhoneActivity screen = AppRun.launch(BindPhoneActivity.class);
        type(screen, R.id.phone, "13800000001");
        screen.findViewById(R.id.getsms).performClick();
        assertTrue(AppRun.waitFor(() -> run.server.store.lastSms("13800000001") != null));
        // Picks whichever of the two codes differs from the one sent, so the check is certain to
        // fail.
        type(screen, R.id.code, "111111".equals(run.server.store.lastSms("13800000001")) ? "222222" : "111111");
        screen.findViewById(R.id.checkPhone).performClick();
        assertTrue(AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));

        type(screen, R.id.code, run.server.store.lastSms("13800000001"));
        screen.findViewById(R.id.checkPhone).performClick();
        // The section for the new number shows only after the old phone passes the check.
        assertTrue(AppRun.waitFor(() -> screen.findViewById(R.id.bindP_ll).getVisibility() == View.VISIBLE));

        type(screen, R.id.phone2, "13700000009");
        screen.findViewById(R.id.getsms2).performClick();
        assertTrue(AppRun.waitFor(() -> run.server.store.lastSms("13700000009") != null));
        type(screen, R.id.code2, run.server.store.lastSms("13700000009"));
        screen.findViewById(R.id.bindPhone).performClick();
        // The screen finishes once binding succeeds, and the store then holds the new number.
        assertTrue(AppRun.waitFor(screen::isFinishing));
        assertEquals("13700000009", run.server.store.find("users", "user_id", "1").get("mobile").getAsString());
    }

    @Test
    public void settingsShowTheUpdateAndSignOut() throws Exception {
        // A newer release added after the one the app has: that one is offered.
        com.google.gson.JsonObject newer = run.server.store.table("apk").get(0).getAsJsonObject().deepCopy();
        newer.addProperty("version_code", 99);
        newer.addProperty("description", "新版本说明");
        run.server.store.table("apk").add(newer);
        final SetActivity screen = AppRun.launch(SetActivity.class);
        // The new_apk marker shows when the server's list holds a version newer than the app.
        assertTrue(AppRun.waitFor(() -> screen.findViewById(R.id.new_apk).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.apkinfo_ll).performClick();
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The info row passes the update state and description in a bundle extra named apkinfo.
        assertTrue(info.getBundleExtra("apkinfo").getBoolean("isHadNewApk"));
        assertEquals("新版本说明", info.getBundleExtra("apkinfo").getString("description"));

        screen.findViewById(R.id.finish_ll).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirm handler, which clears the stored token and starts the login
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", SpUtils.getInstance(screen).getToken());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
