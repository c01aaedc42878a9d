/*
 * Drives the product share flows end to end under Robolectric against the local server that AppRun
 * starts, with user 1 signed in before each test. The first test follows a product detail screen
 * through its share sheet, the web page's bridge calls, the material check screen and the material
 * share screen, launching each screen with the Intent the step before it started. The second
 * builds the image and goods share dialogs directly on a login screen. The third checks that a
 * failing share call shows the server's message as a toast. All three share the setup and rely on
 * AppRun.stop in the teardown.
 */
package com.belroria.app.shop;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.MaterialShareActivity;
import com.belroria.app.activity.MaterialShareCheckActivity;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.bean.GoodsShareInfo;
import com.belroria.app.community.Ui;
import com.belroria.app.view.dialog.MomoGoodsShareDialog;
import com.belroria.app.view.dialog.MomoImageShareDialog;
import com.belroria.app.view.dialog.MomoShareDialog;
import com.google.gson.JsonObject;
import com.hjhrq1991.library.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Picture bodies the server returns for the two material images; their contents differ so the
     * saved gallery file can be matched byte for byte to the one ticked picture.
     */
    private static final byte[] FRONT = {1, 2, 3};
    private static final byte[] SIDE = {4, 5, 6};

    /**
     * A new AppRun is made before each test and stopped after it; the tests reach the server and
     * its store through it.
     */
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
     * True when the most recent dialog is still showing and contains the given view id, which is
     * how the tests tell the different share sheets apart; false when no dialog has been shown
     * yet.
     */
    private static boolean sheetWith(int id) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && latest.findViewById(id) != null;
    }

    /** What the product's description page does when its button is tapped. */
    private static void pageCalls(ProductDetailActivity detail, String handler, String data) {
        // The bridge registers a JavaScript interface named BridgeNative on the web view, and its
        // send takes a handler name and JSON data, so the native handler runs without the page
        // being loaded or any script executed.
        BridgeWebView page = detail.findViewById(R.id.mWebview);
        ((BridgeWebView.NativeSide) shadowOf(page).getJavascriptInterface("BridgeNative")).send(handler, data, "");
    }

    @Test
    public void sharesTheProductItsSellingTextAndItsMaterial() throws Exception {
        // The share sheet is awaited with AppRun.waitFor rather than checked at once, and is
        // recognised by its share-code row.
        final ProductDetailActivity detail = ProductDetailTest.open("1");
        detail.findViewById(R.id.share_buy).performClick();
        assertTrue(AppRun.waitFor(() -> sheetWith(R.id.wx_sharecode_ll)));
        // Kept so a later step can tell this first sheet from the one the selling handler opens.
        final Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.wx_chat_ll));
        // The share code opens the picture with its own WeChat and save buttons.
        sheet.findViewById(R.id.wx_sharecode_ll).performClick();
        // Tapping the share-code row must close the first sheet, and the picture dialog, found by
        // its save row, becomes the latest dialog.
        assertTrue(!sheet.isShowing());
        assertTrue(sheetWith(R.id.img_save_ll));

        // The page's "我要卖" asks for the selling text and offers the same sheet.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_cancel).performClick();
        // The handler name and JSON body are what the native side receives; goods_id 1 matches the
        // product opened above.
        pageCalls(detail, "sellGoods", "{\"goods_id\":1}");
        // The second condition makes sure a new sheet opened, so the wait cannot succeed on the
        // old one.
        assertTrue(AppRun.waitFor(() -> sheetWith(R.id.wx_friend_ll) && ShadowDialog.getLatestDialog() != sheet));

        // The page's material buttons: share opens the material screen, download saves its pictures.
        ShopViews.clearStarted();
        pageCalls(detail, "shareMaterial", "{\"id\":1}");
        // peekNextStartedActivity only looks at the queue, so ShopViews.started below still takes
        // the same Intent.
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent material = ShopViews.started();
        assertEquals(MaterialShareCheckActivity.class.getName(), material.getComponent().getClassName());
        // The material id from the JSON body travels as a string extra named id, and the check
        // screen is launched with this same Intent below.
        assertEquals("1", material.getStringExtra("id"));
        pageCalls(detail, "downloadMaterial", "{\"id\":1}");
        // Downloading has no screen to inspect, so its end is judged only by the toast.
        assertTrue(AppRun.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast())));

        // The material's two pictures, served by the stand-in. On the material screen, whose text
        // is copied, the user unticks the first picture; the ticked one is saved for sharing.
        run.server.on("bottle-front.png", r -> FRONT);
        run.server.on("bottle-side.png", r -> SIDE);
        com.google.gson.JsonArray pictures = new com.google.gson.JsonArray();
        pictures.add("bottle-front.png");
        pictures.add("bottle-side.png");
        // The material row is edited in the store before the check screen launches, so the screen
        // gets both pictures when it loads material 1.
        JsonObject bottle = run.server.store.find("materials", "id", "1");
        bottle.add("pictures", pictures);
        final MaterialShareCheckActivity check = AppRun.launch(MaterialShareCheckActivity.class, material);
        final GridView grid = check.findViewById(R.id.pics_grid);
        // Waits on frames until the grid has an adapter and has laid out both picture cells,
        // because the clicks below go to child views.
        assertTrue(Ui.waitFrames(() -> grid.getAdapter() != null && grid.getChildCount() == 2));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Opening the check screen copies the material's text to the clipboard.
        assertEquals(bottle.get("text").getAsString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Both pictures start ticked, so clicking the first cell's box leaves only the second
        // ticked.
        grid.getChildAt(0).findViewById(R.id.iv_item_check).performClick();
        ArrayList<String> ticked = new ArrayList<>();
        // Reads the tick state of each visible cell and maps it to the adapter item at the same
        // position, giving the full URLs of the pictures the user kept.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((CheckBox) grid.getChildAt(i).findViewById(R.id.iv_item_check)).isChecked()) {
                ticked.add((String) grid.getAdapter().getItem(i));
            }
        }
        ShopViews.clearStarted();
        check.findViewById(R.id.share).performClick();
        // The share button starts the next screen with the ticked URLs in a string array list
        // extra named list.
        Intent sharing = ShopViews.started();
        // Only the side picture stays ticked, as a full URL built from the server base URL.
        assertEquals(Arrays.asList(run.server.baseUrl() + "bottle-side.png"), ticked);
        assertEquals(ticked, sharing.getStringArrayListExtra("list"));
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The gallery is listed before the share screen runs, so only files it saves are counted
        // below.
        List<File> before = Arrays.asList(gallery.listFiles());
        final MaterialShareActivity share = AppRun.launch(MaterialShareActivity.class, sharing);
        final TextView tip = share.findViewById(R.id.share_tip);
        // The tip text reports that the pictures are saved, so the gallery is read only after it
        // changes.
        assertTrue(AppRun.waitFor(() -> tip.getText().toString().startsWith("图片已保存")));
        List<File> saved = new ArrayList<>(Arrays.asList(gallery.listFiles()));
        // Removing the earlier files leaves just the new ones; a single file holding SIDE's bytes
        // shows that only the ticked picture was saved.
        saved.removeAll(before);
        assertEquals(1, saved.size());
        assertArrayEquals(SIDE, Files.readAllBytes(saved.get(0).toPath()));
    }

    @Test
    public void shareSheetsWithoutTheirPictureOrMadeAgainStillWork() throws Exception {
        // The login screen only serves as a live FragmentActivity whose fragment manager hosts the
        // dialogs.
        org.robolectric.android.controller.ActivityController<com.belroria.app.activity.LoginActivity> screen =
                org.robolectric.Robolectric.buildActivity(com.belroria.app.activity.LoginActivity.class).setup();
        android.support.v4.app.FragmentManager fragments = screen.get().getSupportFragmentManager();
        // A picture that does not load can't be saved: the sheet says to check the network.
        MomoImageShareDialog.show(screen.get(), run.server.baseUrl() + "missing.png");
        // show commits a fragment transaction; executing it now creates the dialog so ShadowDialog
        // can see it.
        fragments.executePendingTransactions();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_share_save).performClick();
        // Saving a picture that never loaded gives the network toast instead of a file.
        assertEquals("请检查网络!", ShadowToast.getTextOfLatestToast());
        ((MomoImageShareDialog) fragments.findFragmentByTag(MomoImageShareDialog.class.getSimpleName())).dismiss();

        // A goods poster made again, as when the screen turns, shows the same goods.
        GoodsShareInfo goods = new GoodsShareInfo();
        goods.title = "贝乐安宽口径玻璃奶瓶 240ml";
        // The goods dialog is looked up below by the MomoShareDialog class name as its tag, not by
        // its own class name.
        MomoGoodsShareDialog.show(fragments, goods);
        fragments.executePendingTransactions();
        // recreate destroys the activity and builds a new one; the fragment manager restores the
        // dialog fragment, and the title check shows the goods came back with it.
        screen.recreate();
        // Uses the new activity's fragment manager, since the one taken before recreate belongs to
        // the destroyed instance.
        android.view.View poster = screen.get().getSupportFragmentManager()
                .findFragmentByTag(MomoShareDialog.class.getSimpleName()).getView();
        assertEquals(goods.title, ((TextView) poster.findViewById(R.id.tv_dialog_share_title)).getText().toString());
    }

    @Test
    public void sharingAMissingProductShowsTheServersMessage() throws Exception {
        final ProductDetailActivity detail = ProductDetailTest.open("1");
        // No product has id 404, so the server answers with an error message and the app shows it
        // as a toast.
        pageCalls(detail, "shareGoods", "{\"goods_id\":404}");
        assertTrue(AppRun.waitFor(() -> "商品不存在或已下架".equals(ShadowToast.getTextOfLatestToast())));
    }
}
