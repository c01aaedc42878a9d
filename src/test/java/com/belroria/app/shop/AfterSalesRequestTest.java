/*
 * Robolectric tests of the after-sales request form ShouHouCommitActivity, with user 1 signed in
 * on a fresh AppRun. request opens the form for an ordered item, waits for the three type buttons,
 * chooses the second type, marks the goods as not received, clicks product_r, types a reason and
 * submits. The first test checks the new returns row, then the server's refusals of a duplicate
 * request and of an unpaid order. The second test checks two checks made on the form itself:
 * received goods need a photo, and the count buttons do nothing while the item's details have not
 * arrived.
 */
package com.belroria.app.shop;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.ShouHouCommitActivity;
import com.google.gson.JsonObject;
import com.telnonix.ui.pickImg.SelectImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AfterSalesRequestTest {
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

    /** Opens the form for the ordered product and asks for a refund with return of one piece, not received. */
    private static ShouHouCommitActivity request(String recId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShouHouCommitActivity.class);
        intent.putExtra("rec_id", recId);
        final ShouHouCommitActivity form = AppRun.launch(ShouHouCommitActivity.class, intent);
        final RadioGroup types = form.findViewById(R.id.type_group);
        // The type buttons arrive with the item's details from the server, so the form is ready
        // once three exist.
        assertTrue(AppRun.waitFor(() -> types.getChildCount() == 3));
        // Child 1 of the type group is stored as type 1 in the new request.
        types.getChildAt(1).performClick();
        form.findViewById(R.id.not_receive_product).performClick();
        form.findViewById(R.id.product_r).performClick();
        ((EditText) form.findViewById(R.id.problem_describe)).setText("瓶盖漏液，包装湿了");
        form.findViewById(R.id.commit).performClick();
        return form;
    }

    @Test
    public void requestsARefundForPartOfAReceivedProduct() throws Exception {
        final ShouHouCommitActivity form = request("4");
        assertEquals("贝乐安婴儿洗发沐浴二合一 300ml", ((TextView) form.findViewById(R.id.product_title)).getText().toString());
        assertEquals("1", ((TextView) form.findViewById(R.id.item_num)).getText().toString());
        // The new request is the third row in returns, id 3, and appears once the server has
        // answered.
        assertTrue(AppRun.waitFor(() -> run.server.store.find("returns", "id", "3") != null));
        JsonObject made = run.server.store.find("returns", "id", "3");
        assertEquals(1, made.get("type").getAsInt());
        assertEquals(1, made.get("goods_num").getAsInt());
        assertEquals(0, made.get("is_receive").getAsInt());
        assertEquals("瓶盖漏液，包装湿了", made.get("reason").getAsString());
        // Status 0 is the waiting state that the list shows as 待审核.
        assertEquals(0, made.get("status").getAsInt());
        // After a successful submission a dialog appears, and its positive button closes the form.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(form::isFinishing));

        // The same product again while the first request is open, and an unpaid order, are refused.
        request("4");
        // Both requests are refused, so no row with id 4 exists.
        assertTrue(AppRun.waitFor(() -> "该商品已申请售后，请勿重复提交".equals(ShadowToast.getTextOfLatestToast())));
        request("1");
        assertTrue(AppRun.waitFor(() -> "该订单不能申请售后".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(run.server.store.find("returns", "id", "4"));
    }

    @Test
    public void receivedGoodsNeedAPhotoStillThereAndTheCountWaitsForTheItem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShouHouCommitActivity.class);
        intent.putExtra("rec_id", "4");
        final ShouHouCommitActivity form = AppRun.launch(ShouHouCommitActivity.class, intent);
        final RadioGroup types = form.findViewById(R.id.type_group);
        assertTrue(AppRun.waitFor(() -> types.getChildCount() == 3));
        types.getChildAt(1).performClick();
        form.findViewById(R.id.had_receive_product).performClick();
        ((EditText) form.findViewById(R.id.problem_describe)).setText("瓶盖漏液，包装湿了");

        // A photo picked as the picker hands it back, then deleted.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The photo file is written with ImageIO into the cache directory.
        ImageIO.write(new BufferedImage(40, 25, BufferedImage.TYPE_INT_RGB), "png", photo);
        form.findViewById(R.id.add_img).performClick();
        // The picker's result is handed back through the static selectListener field, which the
        // add_img click before it provides. Reflection reads that field and calls selectSuccess
        // with the one photo path.
        Field picked = SelectImageActivity.class.getDeclaredField("selectListener");
        picked.setAccessible(true);
        ((SelectImageActivity.SelectImageListener) picked.get(null)).selectSuccess(6, Collections.singletonList(photo.getPath()));
        final GridView grid = form.findViewById(R.id.gv_img_act);
        // After one photo the grid adapter holds two cells.
        assertTrue(AppRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        // Deleting the only photo makes add_img visible again.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_item_del_shaihaowu).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.add_img).getVisibility());
        form.findViewById(R.id.commit).performClick();
        // The missing-photo toast comes from the form at once, without waiting for the server.
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
        // After AppRun.answered has let pending answers through, row 3 is still absent, so nothing
        // was sent.
        AppRun.answered();
        assertNull(run.server.store.find("returns", "id", "3"));

        // With no answer for the item, the count buttons do nothing.
        run.server.stop();
        // With the server stopped, this form never receives the item's details.
        ShouHouCommitActivity unloaded = AppRun.launch(ShouHouCommitActivity.class, intent);
        AppRun.answered();
        unloaded.findViewById(R.id.product_p).performClick();
        unloaded.findViewById(R.id.product_r).performClick();
        // The count stays at "1" after both product_p and product_r.
        assertEquals("1", ((TextView) unloaded.findViewById(R.id.item_num)).getText().toString());
    }
}
