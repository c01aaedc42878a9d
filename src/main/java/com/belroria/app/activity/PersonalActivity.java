/*
 * Shows a profile screen with four rows: three rows whose labels reflect completion flags fetched
 * from the server, and an address row. onCreate binds the views, shows any address saved locally
 * under the "address" key, then calls getData, which reads the flags from the UpdateArea endpoint.
 * The three rows open other screens with a shared request code, and onActivityResult calls getData
 * again when any of them returns. The address row opens a picker. Its confirmed choice is posted
 * to the same endpoint and, once the server answers, saved locally so later visits show it.
 */
package com.belroria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.PersonalBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.PickerViewUtils;
import com.telnonix.utils.address.AddressData;
import com.telnonix.utils.address.OnAddressClickListener;

import java.util.HashMap;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by all three launched screens, so onActivityResult cannot tell which one returned; it
     * simply refetches.
     */
    private final int REQCODE = 23;
    private TextView tv_address;
    private TextView tv_jzsf;
    private TextView tv_hzda;
    private TextView tv_xqgl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        RelativeLayout rl_family = findViewById(R.id.rl_family);
        RelativeLayout rl_address = findViewById(R.id.rl_address);
        RelativeLayout rl_child = findViewById(R.id.rl_child);
        RelativeLayout rl_habit = findViewById(R.id.rl_habit);
        ImageView iv_back = findViewById(R.id.iv_back);
        tv_address = findViewById(R.id.tv_address);
        tv_jzsf = findViewById(R.id.tv_jzsf);
        tv_hzda = findViewById(R.id.tv_hzda);
        tv_xqgl = findViewById(R.id.tv_xqgl);
        rl_family.setOnClickListener(this);
        rl_address.setOnClickListener(this);
        rl_child.setOnClickListener(this);
        rl_habit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // A stored address wins over the server flag: when present its text is shown here, and
        // getData then leaves the address row alone.
        if (SPUtils.getInstance().getString("address").length() > 0) {
            tv_address.setText(SPUtils.getInstance().getString("address"));
        }
        getData();
    }

    private void getData() {
        String url = UrlManager.getInstance().UpdateArea();
        // Empty map: this call only reads the current flags back, unlike the picker's call to the
        // same URL, which sends ids.
        HashMap params = new HashMap();
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                LogUtils.e(error);
            }

            @Override
            public void onResponse(String result) {
                LogUtils.e(result);
                PersonalBean personalBean = new Gson().fromJson(result, PersonalBean.class);
                // Each flag maps 1 to the first label and any other value, e.g. 0 or 2, to the
                // second.
                tv_jzsf.setText(personalBean.getData().getParental_status() == 1 ? "已完善" : "去完善");
                tv_hzda.setText(personalBean.getData().getChilden_status() == 1 ? "已完善" : "去完善");
                tv_xqgl.setText(personalBean.getData().getInterest_status() == 1 ? "已完善" : "去完善");
                // Only when nothing is stored locally does the address row fall back to the
                // server's province id: 0 gives the second label, any other id gives the first.
                if (SPUtils.getInstance().getString("address").length() == 0) {
                    tv_address.setText(personalBean.getData().getProvince() == 0 ? "去完善" : "已完善");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so coming back with the back key also refreshes the
        // flags.
        if (requestCode == REQCODE) {
            LogUtils.e("onActivityResult");
            getData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_family:
                startActivityForResult(new Intent(this, FamilyActivity.class), REQCODE);
                break;
            case R.id.rl_address:
                initPicker();
                break;
            case R.id.rl_child:
                startActivityForResult(new Intent(this, ChildActivity.class), REQCODE);
                break;
            case R.id.rl_habit:
                startActivityForResult(new Intent(this, HabitActivity.class), REQCODE);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void initPicker() {
        new PickerViewUtils(this, tv_address, new OnAddressClickListener() {
            @Override
            public void OnPickerConfirmClick(final AddressData addressData) {
                LogUtils.e(addressData.toString());
                // An empty selection does nothing, neither changing the label nor sending a
                // request.
                if (addressData.getSelectText().length() > 0) {
                    // The label changes before the request. If the request fails, the screen shows
                    // the new text while the stored value stays old, so a later visit shows the
                    // previous address.
                    tv_address.setText(addressData.getSelectText());
                    String url = UrlManager.getInstance().UpdateArea();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("province", addressData.getFirstId());
                    params.put("city", addressData.getSecondId());
                    params.put("district", addressData.getThirdId());
                    OkHttpUtils.getInstance().post(url, params, new BaseListener() {
                        @Override
                        public void onFailure(String error) {
                            LogUtils.e(error);
                        }

                        @Override
                        public void onResponse(String result) {
                            LogUtils.e(result);
                            // Saved only on a server response, keeping the stored address in step
                            // with what was posted.
                            SPUtils.getInstance().put("address", addressData.getSelectText());
                        }
                    });
                }
            }

            // Only confirm matters; intermediate picks are ignored.
            @Override
            public void OnPickerClick(AddressData addressData) {

            }
        }, UrlManager.getInstance().getCityAll());
    }
}
