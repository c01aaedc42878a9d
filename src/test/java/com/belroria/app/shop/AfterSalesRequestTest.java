package com.belroria.app.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.ShouHouCommitActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        assertTrue(AppRun.waitFor(() -> types.getChildCount() == 3));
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
        assertTrue(AppRun.waitFor(() -> run.server.store.find("returns", "id", "3") != null));
        JsonObject made = run.server.store.find("returns", "id", "3");
        assertEquals(1, made.get("type").getAsInt());
        assertEquals(1, made.get("goods_num").getAsInt());
        assertEquals(0, made.get("is_receive").getAsInt());
        assertEquals("瓶盖漏液，包装湿了", made.get("reason").getAsString());
        assertEquals(0, made.get("status").getAsInt());
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(form::isFinishing));

        // The same product again while the first request is open, and an unpaid order, are refused.
        request("4");
        assertTrue(AppRun.waitFor(() -> "该商品已申请售后，请勿重复提交".equals(ShadowToast.getTextOfLatestToast())));
        request("1");
        assertTrue(AppRun.waitFor(() -> "该订单不能申请售后".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(run.server.store.find("returns", "id", "4"));
    }
}
