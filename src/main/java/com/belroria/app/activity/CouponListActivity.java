/*
 * Lists the user's coupons by state, with three tabs mapped to the type codes "0", "1" and "2" and
 * a pull list that refreshes or loads the next page. Every path (onResume, tab change,
 * pull-to-refresh and load-more) sets page and calls getData, which posts type and page and
 * applies only answers whose status field is 1. Page 1 replaces listData, later pages append to
 * it, and the adapter gets the list together with the current type. Tapping a coupon's transfer
 * action opens CouponTransferActivity with that coupon's fields.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.MyCouponListAdapter;
import com.belroria.app.bean.CouponListBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠劵列表
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, PullListView.OnRefreshListener, MyCouponListAdapter.CouponCilckCallBack {
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private PullListView coupon_list;
    private TabLayout tablayout;
    private TextView nodata;

    private String type = "0";  //优惠券类型  0 未使用  1已经使用  2 已过期

    /**
     * 1-based; reset to 1 by onResume, a tab change and refresh, and increased by load-more.
     */
    private int page = 1;
    private MyCouponListAdapter adapter;
    private List<CouponListBean.DataBean> listData = new ArrayList<>();

    public static void tome(Context context){
        Intent i = new Intent(context,CouponListActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        coupon_list = findViewById(R.id.coupon_list);
        tablayout = findViewById(R.id.tablayout);
        nodata = findViewById(R.id.nodata);

        nav_title.setText("我的优惠劵");

        tablayout.addTab(tablayout.newTab().setText("未使用"));
        tablayout.addTab(tablayout.newTab().setText("已使用"));
        tablayout.addTab(tablayout.newTab().setText("已过期"));

        adapter = new MyCouponListAdapter(this, this);
        // The list reports pull-to-refresh and load-more to onRefresh and onLoadMore below.
        coupon_list.setonRefreshListener(this);
        coupon_list.setAdapter(adapter);

        btn_left.setOnClickListener(this);
        tablayout.addOnTabSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is also the first load; every return to this screen starts over from page 1 of the
        // current tab.
        page = 1;
        getData();
    }

    private void getData() {
        String url = UrlManager.getInstance().getCouponList();
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("page", page + "");
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // The pull indicator is ended on failure as well as on success, before any
                // parsing.
                coupon_list.onRefreshComplete();
                L.e("优惠劵列表fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                coupon_list.onRefreshComplete();
                try {
                    JSONObject obj = new JSONObject(response);
                    // An answer with any other status, or one that is not valid JSON, changes
                    // nothing on screen.
                    if (obj.getInt("status") == 1) {
                        CouponListBean b = new Gson().fromJson(response, CouponListBean.class);
                        // page is read when the answer arrives, not when it was asked. Page 1
                        // takes the response's list as listData; with page 2, a 10-row answer
                        // after 20 rows gives 30.
                        if (page == 1) {
                            listData = b.getData();
                        } else {
                            listData.addAll(b.getData());
                        }

                        // The empty view follows the total list size, so an empty later page keeps
                        // it hidden.
                        if (listData.size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                        } else {
                            nodata.setVisibility(View.GONE);
                        }

                        adapter.setData(listData, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab order matches type: 0 unused, 1 used, 2 expired. Any other position keeps the
        // current type.
        switch (tab.getPosition()) {
            case 0:
                type = "0";
                break;
            case 1:
                type = "1";
                break;
            case 2:
                type = "2";
                break;
        }
        page = 1;
        getData();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onRefresh() {
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        page++;
        getData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left) {
            finish();
        }
    }

    @Override
    public void transferCouponClick(String user_coupon_id,String price,String title,String end_time) {
        CouponTransferActivity.tome(this,user_coupon_id,price,title,end_time);
    }
}
