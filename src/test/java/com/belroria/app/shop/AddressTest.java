/*
 * Robolectric tests of the address list and the address editor, with user 1 signed in on a fresh
 * AppRun before each test. list opens AddressListActivity and waits for its rows. next launches
 * AddAddressActivity from the intent the last click started, and pickArea drives the area popup
 * level by level by name. address reads a row of the server's addresses table by address_id. The
 * main test adds, edits and deletes one address while the default flag moves between it and
 * address 1; the other opens the list as a picker with the server stopped and checks that going
 * back cancels.
 */
package com.belroria.app.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.AddAddressActivity;
import com.belroria.app.activity.AddressListActivity;
import com.google.gson.JsonObject;
import com.telnonix.utils.address.AddrssBean;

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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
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

    private static AddressListActivity list() throws Exception {
        final AddressListActivity list = AppRun.launch(AddressListActivity.class);
        final RecyclerView rows = list.findViewById(R.id.address_list);
        // The rows come from the server asynchronously; the tests treat two or more rows as
        // loaded.
        assertTrue(AppRun.waitFor(() -> rows.getChildCount() >= 2));
        return list;
    }

    private static AddAddressActivity next() {
        // It takes whatever intent was started last, so it must be called right after the click
        // that opens the editor.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return AppRun.launch(AddAddressActivity.class, intent);
    }

    /** Picks province, city and district in the area picker the address row opens. */
    private static void pickArea(Activity editor, String... names) throws Exception {
        editor.findViewById(R.id.address).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final ListView areas = picker.getContentView().findViewById(R.id.tnx_picker_list);
        // The popup is ready once its list holds three entries at the first level.
        assertTrue(AppRun.waitFor(() -> areas.getAdapter().getCount() == 3));
        for (String name : names) {
            // Each name is found by a linear search of the current level. Clicking the match makes
            // the list show the next level, so the names must be given in order: province, city,
            // district. The loop stops only on a match.
            int position = 0;
            while (!name.equals(((AddrssBean) areas.getAdapter().getItem(position)).getName())) {
                position++;
            }
            areas.performItemClick(null, position, position);
        }
        // Confirming writes the chosen names, joined, into the address row, for example 浙江省杭州市西湖区.
        picker.getContentView().findViewById(R.id.tnx_picker_confirm).performClick();
    }

    private JsonObject address(String id) {
        return run.server.store.find("addresses", "address_id", id);
    }

    @Test
    public void addsEditsAndDeletesAnAddress() throws Exception {
        AddressListActivity list = list();
        RecyclerView rows = list.findViewById(R.id.address_list);
        assertEquals("王丽 13800000001", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());

        list.findViewById(R.id.add_address).performClick();
        final AddAddressActivity editor = next();
        ((EditText) editor.findViewById(R.id.name)).setText("张晓");
        ((EditText) editor.findViewById(R.id.phone)).setText("1371234567");
        pickArea(editor, "浙江省", "杭州市", "西湖区");
        assertEquals("浙江省杭州市西湖区", ((TextView) editor.findViewById(R.id.address)).getText().toString());
        ((EditText) editor.findViewById(R.id.address_detail)).setText("文三路90号");
        ((Switch) editor.findViewById(R.id.self_switch)).setChecked(true);

        // A ten-digit number is refused by the server.
        editor.findViewById(R.id.add_address).performClick();
        assertTrue(AppRun.waitFor(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast())));
        // The refused save created no row with id 3.
        assertNull(address("3"));

        ((EditText) editor.findViewById(R.id.phone)).setText("13712345678");
        editor.findViewById(R.id.add_address).performClick();
        // A successful save finishes the editor; the new address is stored with id 3.
        assertTrue(AppRun.waitFor(editor::isFinishing));
        JsonObject added = address("3");
        // 西湖区 is stored as district 330106. The checked switch made the new address the default,
        // and address 1 lost its default flag (0).
        assertEquals(330106, added.get("district").getAsInt());
        assertEquals(1, added.get("is_default").getAsInt());
        assertEquals(0, address("1").get("is_default").getAsInt());

        // The new default comes first; editing it moves it to another district.
        list = list();
        rows = list.findViewById(R.id.address_list);
        assertEquals("张晓 13712345678", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.edit).performClick();
        final AddAddressActivity edit = next();
        assertEquals("文三路90号", ((EditText) edit.findViewById(R.id.address_detail)).getText().toString());
        pickArea(edit, "浙江省", "杭州市", "滨江区");
        ((EditText) edit.findViewById(R.id.address_detail)).setText("江南大道1号");
        edit.findViewById(R.id.add_address).performClick();
        assertTrue(AppRun.waitFor(edit::isFinishing));
        // Picking 滨江区 changes the district to 330108 on the same id 3, so editing updates the row
        // rather than adding one.
        assertEquals(330108, address("3").get("district").getAsInt());
        assertEquals("江南大道1号", address("3").get("address").getAsString());

        list = list();
        rows = list.findViewById(R.id.address_list);
        rows.getChildAt(0).findViewById(R.id.edit).performClick();
        final AddAddressActivity delete = next();
        delete.findViewById(R.id.delete_ll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(delete::isFinishing));
        assertNull(address("3"));
        // After the default address is deleted, address 1 is the default again.
        assertEquals(1, address("1").get("is_default").getAsInt());
    }

    @Test
    public void leavingThePickerBeforeItsListLoadsKeepsTheChosenAddress() throws Exception {
        // With the server stopped, the list never loads.
        run.server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class);
        intent.putExtra("getaddress", true);
        // getaddress makes the list a picker, with address 1 passed as the current choice.
        intent.putExtra("address_id", "1");
        AddressListActivity picker = AppRun.launch(AddressListActivity.class, intent);
        AppRun.answered();
        picker.findViewById(R.id.btn_left).performClick();
        assertTrue(picker.isFinishing());
        // RESULT_CANCELED tells the caller that nothing new was chosen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
