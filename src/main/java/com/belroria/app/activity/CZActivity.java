/*
 * Runs the recharge screen: each onResume fetches the selectable amounts into a grid, and tapping
 * one posts it as the amount of a recharge order. The order flow runs priceClick, then commitData.
 * On status 1 it opens PayActivity with the data string the server returned, that amount, the type
 * "recharge" and PayActivity.FINISHBACK. Any other status shows the server's msg, and network
 * failures are only logged.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.CZPriceAdapter;
import com.belroria.app.bean.CZPriceBean;
import com.belroria.app.bean.WxPayInfo;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.NoScrollGridView;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CZActivity extends BaseActivity implements View.OnClickListener, CZPriceAdapter.PriceCallBack{
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    /**
     * Grid of price options filled by CZPriceAdapter; the adapter reports taps through priceClick.
     */
    private NoScrollGridView cz_price_list;
    private CZPriceAdapter adapter;
    /**
     * The amount last tapped; priceClick sets it just before commitData reads it.
     */
    private String money_str;
    private final String WX = "wechatpay";
    private final String ALI="alipay";
    private final String UN="unionpay";
    private final int SDK_PAY_FLAG = 1;

    private AlertDialog alertDialog;

    private String orderinfo;
    private WxPayInfo info;

    private String pay;

    public static void tome(Context context) {
        Intent intent = new Intent(context, CZActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cz);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this)+5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        cz_price_list = findViewById(R.id.cz_price_list);
        nav_title.setText("充值");
        adapter = new CZPriceAdapter(this, this);
        cz_price_list.setAdapter(adapter);
        btn_left.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the price grid is refetched each time, for
        // example after coming back from PayActivity.
        getpriceData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }

    private void getpriceData() {
        String url = UrlManager.getInstance().getCZPrice();
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String e) {
                L.e("获取充值金额fail:" + e);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The grid is only filled when status is 1 and data is a JSON array; any other
                    // shape leaves the current items in place and is never handed to Gson.
                    if (object.getInt("status") == 1&&(object.opt("data") instanceof JSONArray)) {
                        CZPriceBean bean = new Gson().fromJson(response, CZPriceBean.class);
                        adapter.setData(bean.getData());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void priceClick(String price) {
        // Kept in a field; commitData sends it and passes the amount it sent on to PayActivity.
        money_str = price;
        commitData();
    }

    private void commitData(){
        String url= UrlManager.getInstance().CZ();
        Map<String ,String>map=new HashMap<>();
        // Captured before posting: a second tap can overwrite money_str while this request is in
        // flight, and the callback must still use this request's value.
        final String amount=money_str;
        map.put("amount",amount);
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String e) {
                L.e("充值fail:" + e);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        // A missing data key makes getString throw JSONException, which ends in
                        // the catch below without opening PayActivity.
                        String data=object.getString("data");
                        PayActivity.tome(CZActivity.this,data,amount,"recharge",PayActivity.FINISHBACK);
                    } else {
                        TShow.makeText(CZActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed replies only print a stack trace; no message is shown.
                    e.printStackTrace();
                }
            }
        });
    }
}
