package com.belroria.app.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.belroria.app.AppRun;
import com.belroria.app.MainActivity;
import com.belroria.app.R;
import com.belroria.app.activity.ApkDownLoadActivity;
import com.belroria.app.activity.GuidePageActivity;
import com.telnonix.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).setFirstStart_F();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    @Test
    public void splashLeadsToTheTabsAndANewUserGetsTheGiftOnce() throws Exception {
        run.signIn(2);
        Activity screen = AppRun.settle(AppRun.launch(GuidePageActivity.class));
        assertEquals(MainActivity.class, screen.getClass());
        final MainActivity main = (MainActivity) screen;
        // No update is offered, so the tabs are built and the new-user gift is shown.
        assertTrue(AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("XrlbDialog") != null));
        assertEquals(0, run.server.store.find("users", "user_id", "2").get("is_new").getAsInt());

        Fragment home = main.getSupportFragmentManager().findFragmentByTag("homefragment");
        Fragment classify = main.getSupportFragmentManager().findFragmentByTag("classifyfragment");
        assertTrue(home.isVisible());
        main.findViewById(R.id.classifi_rbtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(classify.isVisible());
        assertFalse(home.isVisible());
    }

    @Test
    public void anUpdateIsOfferedFirstAndCanBeDownloaded() throws Exception {
        run.signIn(1);
        run.server.store.table("apk").get(0).getAsJsonObject().addProperty("version_code", 99);
        final MainActivity main = AppRun.launch(MainActivity.class);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog offer = ShadowDialog.getLatestDialog();
        // The tabs wait until the offer is answered.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("homefragment"));

        ((android.app.AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApkDownLoadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(run.server.baseUrl() + "apk/app.apk", download.getStringExtra("link"));
    }
}
