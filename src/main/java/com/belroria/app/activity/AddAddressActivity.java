/*
 * A form that creates or edits an address. A Bundle passed to tome under "editConten" switches it
 * to edit mode: the fields are prefilled, the delete row appears, and saving posts to the edit
 * endpoint with the stored id instead of the add endpoint. Province, city and district ids come
 * from the picker dialog. checkData validates name, phone, region and detail in that order before
 * any request is sent. After a successful save, commitResult either just finishes or, in
 * save-and-use mode, also calls MyApplication.finishAllActivity and broadcasts the saved address
 * as an "address_use" intent.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.PickerViewUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.address.AddressData;
import com.telnonix.utils.address.OnAddressClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topbar;
    private EditText name, phone;
    private TextView btn_left, nav_title, address;
    private Button btn_right;
    private Switch self_switch;
    private EditText address_detail;
    private LinearLayout delete_ll;
    private PickerViewUtils pickerViewUtils;
    /**
     * Id of the address being edited; it stays empty in add mode. EditAddress and delete both send
     * it as "id".
     */
    private String editId = "";
    /**
     * Non-null means edit mode; checkData checks it again to choose between the edit and add
     * requests.
     */
    private Bundle bundle = null;//传进来的bundle
    private TextView add_address;
    /**
     * Read from the launching intent; it changes the button labels and makes commitResult
     * broadcast the saved address.
     */
    private boolean isSaveAndUse = false;

    //省市区id、名字
    private String province_id = "", province = "";
    private String city_id = "", city = "";
    private String county_id = "", county = "";
    /**
     * is_default_str holds "1" or "0" to mirror the switch and is sent as "is_default". The other
     * strings are filled from the inputs by checkData just before a request.
     */
    private String name_str = "", phone_str = "", is_default_str = "0"
            , address_str = "", address_f = "", address_s = "";

    /**
     * bundle is null for a new address. Its keys must match those read in setEditData: "id",
     * "name", "phone", "province_id", "city_id", "country_id", "address0", "address1" and
     * "isself".
     */
    public static void tome(Context context, Bundle bundle, boolean isSaveAndUse) {
        Intent intent = new Intent(context, AddAddressActivity.class);
        intent.putExtra("editConten", bundle);
        intent.putExtra("isSaveAndUse", isSaveAndUse);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        Intent intent = getIntent();
        bundle = intent.getBundleExtra("editConten");
        // Defaults to false when the extra is absent.
        isSaveAndUse = intent.getBooleanExtra("isSaveAndUse", false);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_right = findViewById(R.id.btn_right);
        btn_left = findViewById(R.id.btn_left);
        address = findViewById(R.id.address);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        self_switch = findViewById(R.id.self_switch);
        address_detail = findViewById(R.id.address_detail);
        delete_ll = findViewById(R.id.delete_ll);
        add_address = findViewById(R.id.add_address);
        nav_title.setText("添加地址");
        if (isSaveAndUse) {
            btn_right.setText("保存并使用");
            add_address.setText("保存并使用");
        } else {
            btn_right.setText("保存");
            add_address.setText("保存");
        }
        btn_right.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        address.setOnClickListener(this);
        delete_ll.setOnClickListener(this);
        add_address.setOnClickListener(this);

        // Registered before setEditData runs, so prefilling the switch to checked also sets
        // is_default_str to "1".
        self_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    is_default_str = "1";
                } else {
                    is_default_str = "0";
                }
            }
        });
        // Edit mode: reveal the delete row and copy the passed values into the form.
        if (bundle != null) {
            delete_ll.setVisibility(View.VISIBLE);
            editId = bundle.getString("id");
            //给输入框赋值
            setEditData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The top-right button and the bottom button both save the same way.
            case R.id.add_address:
            case R.id.btn_right:
                checkData();
                break;
            case R.id.btn_left:
                finish();
                break;
            case R.id.address:
                // Hides the keyboard before the picker dialog opens.
                CommonMethod.closeInput(this);
                initPicker();
                break;
            case R.id.delete_ll:
                toDelete();
                break;
        }
    }

    /**
     * Stops at the first empty field with a toast. Values are trimmed, so whitespace-only input
     * counts as empty. In edit mode the region check passes on the prefilled province_id even if
     * the picker was never opened.
     */
    private void checkData() {
        name_str = name.getText().toString().trim();
        if (name_str.equals("")) {
            Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        phone_str = phone.getText().toString().trim();
        if (phone_str.equals("")) {
            Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (province_id.equals("")) {
            Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
            return;
        }
        address_str = address_detail.getText().toString().trim();
        if (address_str.equals("")) {
            Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (bundle != null) {//编辑地址
            EditAddress();
        } else {//添加地址
            AddAddress();
        }
    }

    /**
     * The picker gets the address TextView and the URL for region data. On confirm the callback
     * stores all three ids and names and shows the combined text; OnPickerClick does nothing.
     */
    private void initPicker() {
        //弹出地址选择框
        new PickerViewUtils(AddAddressActivity.this, address, new OnAddressClickListener() {
            @Override
            public void OnPickerConfirmClick(AddressData result) {
                //选中完成后的操作,可根据result获得已选中的省市区,并设置textview的text
                address.setText(result.getSelectText());
                province_id = result.getFirstId();//省
                city_id = result.getSecondId();//市
                county_id = result.getThirdId();//区
                province = result.getFirstText();//省
                city = result.getSecondText();//市
                county = result.getThirdText();//区

                L.e(province_id + "***" + city_id + "***" + county_id);
            }

            @Override
            public void OnPickerClick(AddressData result) {
            }
        }, UrlManager.getInstance().getCityAll());//后面是地址数据来源接口
    }

    private void setEditData() {
        name.setText(bundle.getString("name"));
        phone.setText(bundle.getString("phone"));
        // County id is read from the key "country_id", and commitResult writes it back under the
        // same key.
        province_id = bundle.getString("province_id");
        city_id = bundle.getString("city_id");
        county_id = bundle.getString("country_id");
        address.setText(bundle.getString("address0"));
        // "address0" holds the region text and "address1" the street detail.
        address_f = bundle.getString("address0");
        address_s = bundle.getString("address1");
        address_detail.setText(bundle.getString("address1"));
        if (bundle.getString("isself").equals("1")) {
            self_switch.setChecked(true);
        } else {
            self_switch.setChecked(false);
        }
    }

    /**
     * Sends the same fields as AddAddress plus "id". On status 1 it passes editId on as the result
     * id.
     */
    private void EditAddress() {
        String url = UrlManager.getInstance().EditAddress();
        Map<String, String> map = new HashMap<>();
        map.put("id", editId);
        map.put("consignee", name_str);
        map.put("mobile", phone_str);
        map.put("province", province_id);
        map.put("city", city_id);
        map.put("district", county_id);
        map.put("address", address_str);
        map.put("is_default", is_default_str);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("editaddress_fail:" + msg);
            }

            @Override
            public void onResponse(String msg) {
                L.e("editaddress:" + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // Any status other than 1 shows the server's "msg". A reply that is not JSON
                    // or lacks these keys only reaches printStackTrace, and the form stays open.
                    if (jsonObject.getInt("status") == 1) {
                        Toast.makeText(AddAddressActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        commitResult(editId);
                    } else {
                        Toast.makeText(AddAddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On status 1 the server's "data" string is taken as the new address id and passed to
     * commitResult.
     */
    private void AddAddress() {
        String url = UrlManager.getInstance().addAddress();
        Map<String, String> map = new HashMap<>();
        map.put("consignee", name_str);
        map.put("mobile", phone_str);
        map.put("province", province_id);
        map.put("city", city_id);
        map.put("district", county_id);
        map.put("address", address_str);
        map.put("is_default", is_default_str);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("addaddress_fail:" + msg);
            }

            @Override
            public void onResponse(String msg) {
                L.e("addaddress:" + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getInt("status") == 1) {
                        Toast.makeText(AddAddressActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        String address_id = jsonObject.getString("data");
                        commitResult(address_id);
                    } else {
                        Toast.makeText(AddAddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * In save-and-use mode, which AddressListActivity uses after registering itself through
     * MyApplication.setActivity, finishAllActivity is called and then the broadcast is sent. The
     * broadcast carries the address under the same keys as the edit bundle, plus "null" set to
     * false to mark that an address is present.
     */
    private void commitResult(String id) {
        if (isSaveAndUse) {
            MyApplication.finishAllActivity();
            Intent addIntent = new Intent("address_use");
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("name", name_str);
            bundle.putString("phone", phone_str);
            bundle.putString("province_id", province_id);
            bundle.putString("city_id", city_id);
            bundle.putString("country_id", county_id);
            // The region text is read from the view, which holds either the picker's selection or
            // the prefilled "address0".
            bundle.putString("address0", address.getText().toString());
            bundle.putString("address1", address_str);
            bundle.putString("isself", is_default_str);
            bundle.putBoolean("null", false);
            addIntent.putExtra("address", bundle);
            sendBroadcast(addIntent);
        }
        finish();
    }

    /**
     * Deletion needs confirmation first; the negative button has a null listener, so it only
     * dismisses the dialog.
     */
    private void toDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除此地址");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete();
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reachable only in edit mode, where the delete row is visible. It sends editId and finishes
     * the screen on status 1.
     */
    private void delete() {
        String url = UrlManager.getInstance().DeleteAddress();
        Map<String, String> map = new HashMap<>();
        map.put("id", editId);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("deleteaddress_fail:" + msg);
            }

            @Override
            public void onResponse(String msg) {
                L.e("deleteaddress:" + msg);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getInt("status") == 1) {
                        Toast.makeText(AddAddressActivity.this, "已删除", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(AddAddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
