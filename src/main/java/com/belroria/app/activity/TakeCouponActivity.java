/*
 * Lists the user's coupons in two tabs and returns the one the user picks to the calling screen.
 * The selected tab sets type (empty for the first tab, 1 for the second), and each selection
 * reloads the list through getData. getData parses the answer with Gson and hands its data list to
 * the adapter. When the adapter reports a tap through couponclick, the coupon id and price go back
 * in a bundle under result code 331.
 */
package com.belroria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.CouponListAdapter;
import com.belroria.app.bean.CouponListBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.util.HashMap;
import java.util.Map;

/**
 * 优惠劵
 */
public class TakeCouponActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, CouponListAdapter.CouponClickCallBack {

    private LinearLayout topbar;
    private TextView nav_title, btn_left;
    private RecyclerView recy_list;
    private CouponListAdapter adapter;
    private TabLayout tablayout;
    /**
     * Filter posted with every list request. It starts empty, matching the first tab.
     */
    private String type = "";
    private CouponListBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_coupon);

        initView();

    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        //  设置头部的paddingTop.值为状态栏的高度
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);

        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        recy_list = findViewById(R.id.recy_list);
        tablayout = findViewById(R.id.tablayout);

        nav_title.setText("我的优惠劵");
        tablayout.addTab(tablayout.newTab().setText("可用"));
        tablayout.addTab(tablayout.newTab().setText("不可用"));
        recy_list.setLayoutManager(new LinearLayoutManager(this));
        // The second argument registers this activity as the CouponClickCallBack that receives
        // coupon taps.
        adapter = new CouponListAdapter(this, this);
        recy_list.setAdapter(adapter);
        btn_left.setOnClickListener(this);
        tablayout.addOnTabSelectedListener(this);
        // Loads the first tab directly, because the tabs were added before the listener, so no
        // selection event arrives for the tab that is selected first.
        getData();
    }

    private void getData() {

        String url = UrlManager.getInstance().geShopcartCouponList();
        Map<String, String> map = new HashMap<>();
        map.put("type", type);

        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String errMsg) {
                L.e("优惠劵列表fail:" + errMsg);
            }

            @Override
            public void onResponse(String response) {
                // Each answer replaces the whole list shown by the adapter, with no paging kept
                // between requests.
                bean = new Gson().fromJson(response, CouponListBean.class);
                adapter.setData(bean.getData());
            }
        });

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {//可用(全部) 优惠劵
            // Tab positions follow the order of addTab in initView: position 0 sends an empty type
            // and position 1 sends 1.
            case 0:
                type = "";
                break;
            case 1:
                type = "1";
                break;
        }
        getData();
    }

    @Override
    public void couponclick(String couponId, String price) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("coupon_id", couponId);
        bundle.putString("price", price);
        intent.putExtra("coupon", bundle);
        // The result uses code 331 and puts the id and price in a nested Bundle under coupon, so
        // the receiver reads them with getBundleExtra rather than as plain string extras.
        setResult(331, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting the current tab does nothing, so the list reloads only when the tab actually
     * changes.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
