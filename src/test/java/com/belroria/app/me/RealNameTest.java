/*
 * Robolectric tests of the real-name verification screen, each run against a fresh AppRun that is
 * stopped afterwards. Each test signs in a user, launches RenZhengActivity and drives it by
 * clicks. pick feeds a generated PNG to the screen through the chooser dialog and the
 * activity-result path a gallery would use, and fill types the name and ID number. The assertions
 * read both the screen and the server's stored realnames record for that user. The storage and
 * camera permissions are granted before every test, and theCameraWaitsForItsOwnPermission takes
 * CAMERA back.
 */
package com.belroria.app.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.RenZhengActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Native graphics, as the start command runs: the picked pictures are decoded for real.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealNameTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
        // Both permissions are granted up front for the picture-picking tests; the camera test
        // denies CAMERA again after this to check the case without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void stopServer() {
        run.stop();
    }

    /** Taps the side's frame, picks 相册 and hands back a picture file as the gallery would. */
    private static void pick(RenZhengActivity page, int side, String name) throws Exception {
        // Under NATIVE graphics the screen decodes the picked file for real, so it has to be a
        // valid image; a blank 40 by 25 PNG in the cache directory is enough.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        page.findViewById(side).performClick();
        // Item 0 of the chooser is the album entry; theCameraWaitsForItsOwnPermission clicks item
        // 1, the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The gallery intent the screen started is answered with RESULT_OK and the file's Uri as
        // data, the way a gallery app returns its choice.
        ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void fill(RenZhengActivity page, String name, String number) {
        ((EditText) page.findViewById(R.id.realname)).setText(name);
        ((EditText) page.findViewById(R.id.card_num)).setText(number);
    }

    @Test
    public void realNameIsSubmittedWithBothPicturesAndGoesUnderReview() throws Exception {
        run.signIn(1);
        final RenZhengActivity page = AppRun.launch(RenZhengActivity.class);
        pick(page, R.id.zheng_ll, "front.png");
        pick(page, R.id.fan_ll, "back.png");
        fill(page, "李小贝", "11010119900307123x");
        page.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> "提交成功，请等待审核".equals(ShadowToast.getTextOfLatestToast())));
        final TextView title = page.findViewById(R.id.title);
        assertTrue(AppRun.waitFor(() -> "审核中".equals(title.getText().toString())));
        // Once the record is under review, the commit button is GONE.
        assertEquals(View.GONE, page.findViewById(R.id.commit).getVisibility());

        JsonObject record = run.server.store.find("realnames", "user_id", "1");
        assertEquals("李小贝", record.get("name").getAsString());
        // The stored number has its final x in upper case, although the form was filled with a
        // lower-case x.
        assertEquals("11010119900307123X", record.get("id_card_number").getAsString());
        // Status 0 is the under-review state, the same value the refused record for user 2 reaches
        // after a valid resubmission.
        assertEquals(0, record.get("status").getAsInt());
        assertTrue(record.get("id_card_front").getAsString().contains("front"));
        assertTrue(record.get("id_card_back").getAsString().contains("back"));
    }

    @Test
    public void refusedVerificationShowsWhyAndTakesANewValidSubmission() throws Exception {
        run.signIn(2);
        final RenZhengActivity page = AppRun.launch(RenZhengActivity.class);
        final TextView title = page.findViewById(R.id.title);
        // User 2 already has a refused record, and its reason is shown in the title when the
        // screen opens.
        assertTrue(AppRun.waitFor(() -> "拒绝：身份证照片不清晰，请重新上传".equals(title.getText().toString())));

        // The form asks for the pictures first, then the server checks the number.
        fill(page, "王乐", "4401061990");
        page.findViewById(R.id.commit).performClick();
        // The missing-picture check gives its toast at once, so it is read right after the click
        // without waiting.
        assertEquals("请上传身份证正面图片", ShadowToast.getTextOfLatestToast());
        pick(page, R.id.zheng_ll, "front.png");
        pick(page, R.id.fan_ll, "back.png");
        page.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> "身份证号格式不正确".equals(ShadowToast.getTextOfLatestToast())));
        // Still -1: the server refused the short number and left the refused record as it was.
        assertEquals(-1, run.server.store.find("realnames", "user_id", "2").get("status").getAsInt());

        fill(page, "王乐", "440106199001011235");
        page.findViewById(R.id.commit).performClick();
        assertTrue(AppRun.waitFor(() -> "审核中".equals(title.getText().toString())));
        assertEquals(0, run.server.store.find("realnames", "user_id", "2").get("status").getAsInt());
    }

    @Test
    public void theCameraWaitsForItsOwnPermission() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        run.signIn(1);
        RenZhengActivity page = AppRun.launch(RenZhengActivity.class);
        page.findViewById(R.id.zheng_ll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // With CAMERA denied, choosing the camera item starts no activity for result.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }
}
