package com.belroria.app.community;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.MaterialActivity;
import com.belroria.app.activity.MaterialShareActivity;
import com.belroria.app.activity.MaterialShareCheckActivity;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialTest {
    private static final byte[] FRONT = {1, 2, 3};
    private static final byte[] SIDE = {4, 5, 6};

    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
        run.signIn(1);
        // The bottle material's two pictures, served by the stand-in.
        run.server.on("bottle-front.png", r -> FRONT);
        run.server.on("bottle-side.png", r -> SIDE);
        JsonArray pictures = new JsonArray();
        pictures.add(run.server.baseUrl() + "bottle-front.png");
        pictures.add(run.server.baseUrl() + "bottle-side.png");
        run.server.store.find("materials", "id", "1").add("pictures", pictures);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    @Test
    public void picturesChosenFromAMaterialAreSavedForSharingWithItsText() throws Exception {
        final MaterialActivity materials = AppRun.launch(MaterialActivity.class);
        final RecyclerView list = materials.findViewById(R.id.material_list);
        assertTrue(Ui.waitFrames(() -> list.getAdapter().getItemCount() == 2));
        String text = run.server.store.find("materials", "id", "1").get("text").getAsString();
        View bottle = null;
        for (int i = 0; i < 2; i++) {
            View row = Ui.row(list, i);
            if (text.equals(((TextView) row.findViewById(R.id.content)).getText().toString())) {
                bottle = row;
            }
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        bottle.findViewById(R.id.sharepic).performClick();
        final MaterialShareCheckActivity check = (MaterialShareCheckActivity) AppRun.next();
        final GridView grid = check.findViewById(R.id.pics_grid);
        assertTrue(Ui.waitFrames(() -> grid.getAdapter() != null && grid.getChildCount() == 2));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With every picture unticked there is nothing to share.
        grid.getChildAt(0).findViewById(R.id.iv_item_check).performClick();
        grid.getChildAt(1).findViewById(R.id.iv_item_check).performClick();
        check.findViewById(R.id.share).performClick();
        assertEquals("请选择需要分享的图片", ShadowToast.getTextOfLatestToast());

        grid.getChildAt(1).findViewById(R.id.iv_item_check).performClick();
        check.findViewById(R.id.share).performClick();
        final MaterialShareActivity share = (MaterialShareActivity) AppRun.next();
        assertEquals(new ArrayList<>(Arrays.asList(run.server.baseUrl() + "bottle-side.png")),
                share.getIntent().getStringArrayListExtra("list"));
        final TextView tip = share.findViewById(R.id.share_tip);
        assertTrue(AppRun.waitFor(() -> tip.getText().toString().startsWith("图片已保存")));
        File[] saved = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(SIDE, Files.readAllBytes(saved[0].toPath()));
    }
}
