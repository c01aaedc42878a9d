/*
 * Robolectric tests of the profile screen and its editors: family role, child, interests and area.
 * They run as user 2, who has none of these filled in, or as user 1, who has a saved child and
 * interests. Editors are reached by clicking a row on PersonalActivity and launching the intent it
 * started, taken with open(), so each editor gets the extras the profile gave it. The child editor
 * is two screens: a sex picker (ChildActivity) that finishes into Child2Activity, which
 * childEditor() walks through. Saved values are read back by user id from the store's profiles and
 * children rows.
 */
package com.belroria.app.me;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.Child2Activity;
import com.belroria.app.activity.ChildActivity;
import com.belroria.app.activity.FamilyActivity;
import com.belroria.app.activity.HabitActivity;
import com.belroria.app.activity.PersonalActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    private JsonObject profile(int userId) {
        // Looked up again on each call so waits see the server's latest write.
        return run.server.store.find("profiles", "user_id", String.valueOf(userId));
    }

    private JsonObject child(int userId) {
        return run.server.store.find("children", "user_id", String.valueOf(userId));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the row and answers the editor it starts. */
    private static Intent open(Activity from, int row) {
        from.findViewById(row).performClick();
        // getNextStartedActivity removes and returns the earliest intent not yet taken, so one
        // left by an earlier click would come back here instead.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Child2Activity childEditor(Activity personal) throws Exception {
        final ChildActivity sex = AppRun.launch(ChildActivity.class, open(personal, R.id.rl_child));
        // iv_nv picks the girl, saved later as sex 2; iv_bt confirms, and the picker must finish
        // at once.
        sex.findViewById(R.id.iv_nv).performClick();
        sex.findViewById(R.id.iv_bt).performClick();
        assertTrue(sex.isFinishing());
        return (Child2Activity) AppRun.next();
    }

    private static void pickBirthday(Child2Activity editor, int year, int month, int day) {
        editor.findViewById(R.id.tv_birthady).performClick();
        // The birthday row opens a date picker, taken as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 9 is passed as 8.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirm click posted, so the chosen date is shown and the save
        // button enabled before the caller clicks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileEditorsSaveFamilyChildInterestsAndArea() throws Exception {
        run.signIn(2);
        final PersonalActivity personal = AppRun.launch(PersonalActivity.class);
        // Until saved, each profile row shows the not-done label 去完善.
        assertTrue(AppRun.waitFor(() -> "去完善".equals(text(personal, R.id.tv_jzsf))));
        assertEquals("去完善", text(personal, R.id.tv_hzda));
        assertEquals("去完善", text(personal, R.id.tv_xqgl));
        assertEquals("去完善", text(personal, R.id.tv_address));

        // Family: mother.
        Intent familyIntent = open(personal, R.id.rl_family);
        final FamilyActivity family = AppRun.launch(FamilyActivity.class, familyIntent);
        family.findViewById(R.id.iv_ma).performClick();
        family.findViewById(R.id.iv_bt).performClick();
        assertTrue(AppRun.waitFor(family::isFinishing));
        // The mother choice is saved as parental_status 2.
        assertEquals(2, profile(2).get("parental_status").getAsInt());

        // Child: a girl, with her birthday picked.
        final Child2Activity editor = childEditor(personal);
        ((EditText) editor.findViewById(R.id.et_name)).setText("朵朵");
        ((EditText) editor.findViewById(R.id.et_level)).setText("小班");
        ((EditText) editor.findViewById(R.id.et_grade)).setText("良好");
        // No birthday chosen yet: nothing to save.
        assertFalse(editor.findViewById(R.id.iv_bt).isEnabled());
        // Only after a birthday is chosen does the save button work.
        pickBirthday(editor, 2021, 9, 9);
        editor.findViewById(R.id.iv_bt).performClick();
        assertTrue(AppRun.waitFor(editor::isFinishing));
        assertEquals("朵朵", child(2).get("username").getAsString());
        assertEquals(2, child(2).get("sex").getAsInt());
        // The birthday is stored as epoch seconds of local midnight on the chosen day, computed
        // here the same way for comparison.
        assertEquals(LocalDate.of(2021, 9, 9).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
                child(2).get("birthday").getAsLong());

        // Interests: the first and the third.
        final HabitActivity habits = AppRun.launch(HabitActivity.class, open(personal, R.id.rl_habit));
        final RecyclerView list = habits.findViewById(R.id.rv);
        assertTrue(AppRun.waitFor(() -> list.getChildCount() > 2));
        // Positions 0 and 2 are saved as "1,3": the ids these rows carry are their position plus
        // one.
        list.getChildAt(0).findViewById(R.id.tv_habit).performClick();
        list.getChildAt(2).findViewById(R.id.tv_habit).performClick();
        habits.findViewById(R.id.iv_bt).performClick();
        assertTrue(AppRun.waitFor(habits::isFinishing));
        assertEquals("1,3", profile(2).get("interests").getAsString());

        // Back on the profile, the editors' rows read as done.
        shadowOf(personal).receiveResult(familyIntent, Activity.RESULT_CANCELED, null);
        assertTrue(AppRun.waitFor(() -> "已完善".equals(text(personal, R.id.tv_jzsf))));
        assertEquals("已完善", text(personal, R.id.tv_hzda));
        assertEquals("已完善", text(personal, R.id.tv_xqgl));

        // Area: 广东省 广州市 天河区 from the picker.
        personal.findViewById(R.id.rl_address).performClick();
        // The area row opens a popup picker, not an activity.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView regions = picker.getContentView().findViewById(R.id.tnx_picker_list);
        // The first level of regions is loaded when the picker opens: three entries.
        assertTrue(AppRun.waitFor(() -> regions.getAdapter().getCount() == 3));
        for (String name : new String[]{"广东省", "广州市", "天河区"}) {
            int position = 0;
            // The search has no bound: a name that is absent runs past the adapter's end and fails
            // the test with an exception.
            while (!name.equals(((com.telnonix.utils.address.AddrssBean) regions.getAdapter().getItem(position)).getName())) {
                position++;
            }
            // Each click moves the list to the next level, so the next name is searched among the
            // new items.
            regions.performItemClick(null, position, position);
        }
        picker.getContentView().findViewById(R.id.tnx_picker_confirm).performClick();
        // Province, city and district are saved as the numeric codes the picked items carry, and
        // the row shows their names joined.
        assertTrue(AppRun.waitFor(() -> profile(2).get("district").getAsInt() == 440106));
        assertEquals(440000, profile(2).get("province").getAsInt());
        assertEquals(440100, profile(2).get("city").getAsInt());
        assertEquals("广东省广州市天河区", text(personal, R.id.tv_address));
    }

    @Test
    public void savedChildIsShownForEditingAndAFutureBirthdayIsNotSaved() throws Exception {
        // User 1 already has a saved child, a girl, so the editors open filled in.
        run.signIn(1);
        final PersonalActivity personal = AppRun.launch(PersonalActivity.class);
        final ChildActivity sex = AppRun.launch(ChildActivity.class, open(personal, R.id.rl_child));
        // The girl button becomes selected once the saved child has loaded.
        assertTrue(AppRun.waitFor(() -> sex.findViewById(R.id.iv_nv).isSelected()));
        assertFalse(sex.findViewById(R.id.iv_nan).isSelected());
        sex.findViewById(R.id.iv_bt).performClick();
        final Child2Activity editor = (Child2Activity) AppRun.next();
        assertEquals("小贝", text(editor, R.id.et_name));
        assertEquals("2019-06-01", text(editor, R.id.tv_birthady));
        assertEquals("幼儿园大班", text(editor, R.id.et_level));
        assertEquals("优秀", text(editor, R.id.et_grade));

        // Picking the first day of next year gives a future birthday.
        pickBirthday(editor, LocalDate.now().getYear() + 1, 1, 1);
        editor.findViewById(R.id.iv_bt).performClick();
        assertTrue(AppRun.waitFor(editor::isFinishing));
        // Saving with a future date leaves the stored birthday at its seeded value.
        assertEquals("1559390400", child(1).get("birthday").getAsString());
    }

    @Test
    public void savedInterestsArePreselectedAndKeptWithNewPicks() throws Exception {
        run.signIn(1);
        // The interests screen is launched directly, without an intent from the profile.
        final HabitActivity habits = AppRun.launch(HabitActivity.class);
        final RecyclerView list = habits.findViewById(R.id.rv);
        // User 1's saved interests 1 and 3 show as the first and third rows selected, and the
        // second not.
        assertTrue(AppRun.waitFor(() -> list.getChildCount() > 3
                && list.getChildAt(2).findViewById(R.id.tv_habit).isSelected()));
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_habit).isSelected());
        assertFalse(list.getChildAt(1).findViewById(R.id.tv_habit).isSelected());
        // With saved picks present, the save button is enabled before any click.
        assertTrue(habits.findViewById(R.id.iv_bt).isEnabled());

        // Unpick 1, pick 4: 3 stays.
        list.getChildAt(0).findViewById(R.id.tv_habit).performClick();
        list.getChildAt(3).findViewById(R.id.tv_habit).performClick();
        habits.findViewById(R.id.iv_bt).performClick();
        assertTrue(AppRun.waitFor(habits::isFinishing));
        // The saved list is the new selection in ascending order: 3 kept, 4 added, 1 dropped.
        assertEquals("3,4", profile(1).get("interests").getAsString());
    }
}
