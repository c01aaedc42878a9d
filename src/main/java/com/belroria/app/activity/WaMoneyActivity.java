/*
 * Shows the coin value from getUserInfo and links to Money2WabiActivity and WBMoneyRecordActivity.
 * onResume calls getUserData each time. Its callback writes coin into the money view and keeps
 * total_money in money_str, which onClick later passes to Money2WabiActivity.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 瓦币
 */
public class WaMoneyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topbar;
    private TextView btn_left, nav_title;
    private LinearLayout w_CZ_ll;
    private LinearLayout money_record_ll;
    private TextView money;

    /**
     * Holds total_money from the last answer with status 1, and stays empty until one arrives.
     * WBMoneyRecordActivity passes user_money to the same screen instead.
     */
    private String money_str = "";

    public static void tome(Context context) {
        Intent intent = new Intent(context, WaMoneyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wa_money);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding is the status bar height plus 5 pixels so the bar's content clears the
        // status bar.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        w_CZ_ll = findViewById(R.id.w_CZ_ll);
        money_record_ll = findViewById(R.id.money_record_ll);
        money = findViewById(R.id.money);

        btn_left.setOnClickListener(this);
        w_CZ_ll.setOnClickListener(this);
        money_record_ll.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the fetch runs on every resume, the balance is loaded again after coming back
        // from either linked screen.
        getUserData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.w_CZ_ll:
                // A tap before the first successful answer passes an empty string.
                Money2WabiActivity.tome(this, money_str);
                break;
            case R.id.money_record_ll:
                WBMoneyRecordActivity.tome(this);
                break;
        }
    }


    /**
     * Posts an empty map, and only a status of 1 changes the views. A missing data, total_money or
     * coin key is caught as a JSONException, which leaves the earlier values in place.
     */
    private void getUserData() {
        String url = UrlManager.getInstance().getUserInfo();
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map,
                new BaseListener() {
                    @Override
                    public void onFailure(String errorMsg) {
                        L.e("用户信息_fail:" + errorMsg);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("status") == 1) {
                                JSONObject object = json.getJSONObject("data");
                                money_str = object.getString("total_money");
                                money.setText(object.getString("coin"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }
}
