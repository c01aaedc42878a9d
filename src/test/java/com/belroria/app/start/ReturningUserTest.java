/*
 * Starts the app as a returning user and follows the main screen's startup order: the update check
 * runs first, and the tab fragments and the new-user gift come only after the check finds no
 * offer, its offer is answered or put away, or it fails. The tests change the server's apk and
 * users tables to steer that check and look for the tab fragments by tag.
 */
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
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.activity.XrlbActivity;
import com.belroria.app.fragment.MeFragment;
import com.belroria.app.fragment.NewHomeFragment;
import com.belroria.app.fragment.PingCeFragment;
import com.belroria.app.fragment.VIPWebviewFragment;
import com.belroria.app.fragment.classfragment.NewClassifyFragment;
import com.belroria.app.view.dialog.XrlbDialog;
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
        // Clearing the first-start flag makes the splash skip the guide pages.
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).setFirstStart_F();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    @Test
    public void splashLeadsToTheTabsAndANewUserGetsTheGiftOnce() throws Exception {
        run.signIn(2);
        // AppRun.settle follows the splash's hand-offs to the screen it ends on, which must be the
        // tabs.
        Activity screen = AppRun.settle(AppRun.launch(GuidePageActivity.class));
        assertEquals(MainActivity.class, screen.getClass());
        final MainActivity main = (MainActivity) screen;
        // No update is offered, so the tabs are built and the new-user gift is shown.
        assertTrue(AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("XrlbDialog") != null));
        // Once the gift is shown, user 2's is_new reads 0 in the store, so the gift is not offered
        // again.
        assertEquals(0, run.server.store.find("users", "user_id", "2").get("is_new").getAsInt());

        // The gift's picture opens the gift page, which lists the gift goods.
        android.support.v4.app.DialogFragment gift =
                (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("XrlbDialog");
        // The dialog base also shows a dialog while allowing state loss.
        XrlbDialog again = new XrlbDialog();
        // showAllowingStateLoss commits the fragment; executing pending transactions creates its
        // dialog before it is checked.
        again.showAllowingStateLoss(main.getSupportFragmentManager(), "again");
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(again.getDialog().isShowing());
        again.dismiss();
        // The picture in the gift dialog shown first leads on, and AppRun.next returns the screen
        // it started.
        gift.getDialog().findViewById(R.id.iv_xrlb).performClick();
        final Activity gifts = AppRun.next();
        assertEquals(XrlbActivity.class, gifts.getClass());
        // The gift goods appear after the screen opens, so the listed name and quantity are
        // awaited.
        assertTrue(AppRun.waitFor(() -> AppRun.textsOnScreen(gifts).contains("贝乐安婴儿辅食研磨碗套装")
                && AppRun.textsOnScreen(gifts).contains("x2")));

        // Each tab shows its own fragment and hides the other four.
        int[] tabs = {R.id.classifi_rbtn, R.id.vip_rbtn, R.id.shopcar_rbtn, R.id.me_rbtn, R.id.home_rbtn};
        Class<?>[] shown = {NewClassifyFragment.class, VIPWebviewFragment.class, PingCeFragment.class,
                MeFragment.class, NewHomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idling lets the tab switch's fragment transaction run before visibility is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                // Fragments that are not tabs, such as the gift dialog, are skipped.
                if (java.util.Arrays.asList(shown).contains(tab.getClass())) {
                    assertEquals(tab.getClass() == shown[i], tab.isVisible());
                }
            }
        }

        // A view link opens what it names once the tabs are built.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("belroria://goods_show?item_id=5"));
        link.setClass(main, MainActivity.class);
        // The link goes to MainActivity, and item_id 5 in its query becomes the id extra of the
        // product screen it starts.
        AppRun.launch(MainActivity.class, link);
        final Intent[] started = new Intent[1];
        // The one-element array carries the polled Intent out of the lambda; the wait ends at the
        // first start, which must be the product screen.
        assertTrue(AppRun.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        Intent product = started[0];
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("5", product.getStringExtra("id"));
    }

    @Test
    public void anUpdateIsOfferedFirstAndCanBeDownloaded() throws Exception {
        run.signIn(1);
        // version_code 99 on the server's apk row is newer than the app, so an update is offered.
        run.server.store.table("apk").get(0).getAsJsonObject().addProperty("version_code", 99);
        final MainActivity main = AppRun.launch(MainActivity.class);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog offer = ShadowDialog.getLatestDialog();
        // The tabs wait until the offer is answered.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("homefragment"));

        ((android.app.AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's handler, which starts the download screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApkDownLoadActivity.class.getName(), download.getComponent().getClassName());
        // The link is the server's apk path under its base URL.
        assertEquals(run.server.baseUrl() + "apk/app.apk", download.getStringExtra("link"));

        final ApkDownLoadActivity downloading = AppRun.launch(ApkDownLoadActivity.class, download);
        // The install button becomes visible only when the download screen has finished its work.
        assertTrue(AppRun.waitFor(() -> downloading.findViewById(R.id.install_btn).getVisibility() == android.view.View.VISIBLE));
    }

    @Test
    public void theTabsAreBuiltWhenTheUpdateCheckFailsOrItsOfferIsPutAwayWithBack() throws Exception {
        run.signIn(1);
        run.server.store.table("apk").get(0).getAsJsonObject().addProperty("version_code", 99);
        final MainActivity offered = AppRun.launch(MainActivity.class);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        // cancel acts as Back on the dialog, which must still let the tabs be built.
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(AppRun.waitFor(() -> offered.getSupportFragmentManager().findFragmentByTag("homefragment") != null));

        // A reply of busy is no usable update answer, so the check fails and the tabs are built
        // anyway.
        run.server.on("updateApk", r -> "busy");
        final MainActivity garbled = AppRun.launch(MainActivity.class);
        assertTrue(AppRun.waitFor(() -> garbled.getSupportFragmentManager().findFragmentByTag("homefragment") != null));

        // With the server stopped the check cannot connect, and the tabs must still appear.
        run.server.stop();
        final MainActivity offline = AppRun.launch(MainActivity.class);
        assertTrue(AppRun.waitFor(() -> offline.getSupportFragmentManager().findFragmentByTag("homefragment") != null));
    }
}
