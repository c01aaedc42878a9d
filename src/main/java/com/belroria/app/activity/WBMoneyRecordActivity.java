/*
 * Shows a paged account-detail list from getWabiDetailList together with a balance from
 * getUserInfo. onResume sets page to 1 and starts both requests, which run independently. The list
 * requests replace the list on page 1 and append on later pages, as driven by onRefresh and
 * onLoadMore. getUserData also stores user_money in money_str, which the w_CZ_ll row passes to
 * Money2WabiActivity, so that row sends an empty string until the user answer has arrived.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.TransferWaMoneyActivity;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.CoinListAdapter;
import com.belroria.app.bean.PointListBean;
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
 * @Description: 账户明细
 */
public class WBMoneyRecordActivity extends BaseActivity implements PullListView.OnRefreshListener {
    private LinearLayout topbar;
    private PullListView money_list;
    private TextView nodata;
    /**
     * Receives the whole merged listData after each list response that carries data.
     */
    CoinListAdapter adapter;
    private List<PointListBean.DataBean> listData = new ArrayList<>();
    private TextView btn_left;
    /**
     * Page for the next list request; it is 1 after onResume or onRefresh and goes up by one in
     * each onLoadMore.
     */
    private int page = 1;
    private TextView money;
    /**
     * Holds user_money from the last user answer with status 1. It stays empty until such an
     * answer arrives.
     */
    private String money_str = "";
    private LinearLayout zz_ll, w_CZ_ll;


    public static void tome(Context context) {
        Intent intent = new Intent(context, WBMoneyRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wbmoney_record);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding is the status bar height plus 5 pixels so the bar's content clears the
        // status bar.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        btn_left = findViewById(R.id.btn_left);
        money_list = findViewById(R.id.money_list);
        nodata = findViewById(R.id.nodata);
        money = findViewById(R.id.money);
        zz_ll = findViewById(R.id.zz_ll);
        w_CZ_ll = findViewById(R.id.w_CZ_ll);


        // Routes the list's refresh and load-more gestures to onRefresh and onLoadMore below.
        money_list.setonRefreshListener(this);
        adapter = new CoinListAdapter(this);
        money_list.setAdapter(adapter);


        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        zz_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferWaMoneyActivity.tome(WBMoneyRecordActivity.this);
            }
        });
        w_CZ_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes money_str as it stands at the moment of the click, so a tap before
                // getUserData answers sends an empty string.
                Money2WabiActivity.tome(WBMoneyRecordActivity.this, money_str);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        // The list and balance requests start together and can finish in either order, and each
        // one updates only its own views.
        getData();
        getUserData();
    }

    /**
     * Posts the page number and parses the answer straight into PointListBean, with no status
     * check. Only whether a data list is present decides if the answer is used.
     */
    private void getData() {
        String url = UrlManager.getInstance().getWabiDetailList();
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        OkHttpUtils.getInstance().post(url, map,
                new BaseListener() {
                    @Override
                    public void onFailure(String errorMsg) {
                        money_list.onRefreshComplete();
                        L.e("账户明细fail:" + errorMsg);

                    }

                    @Override
                    public void onResponse(String response) {
                        // The indicator stops before parsing, so it also ends when the answer
                        // carries no list.
                        money_list.onRefreshComplete();
                        PointListBean manBean = new Gson().fromJson(response, PointListBean.class);
                        // An answer without a list, such as a failure, leaves the list as it was.
                        if (manBean.getData() == null) {
                            return;
                        }
                        // Page 1 replaces listData, while later pages append; for example, 20 rows
                        // plus a page of 5 gives 25.
                        if (page == 1) {
                            listData = manBean.getData();
                        } else {
                            listData.addAll(manBean.getData());
                        }
                        // The empty view follows the merged list, so an empty later page keeps the
                        // earlier rows visible.
                        if (listData.size() == 0) {
                            nodata.setVisibility(View.VISIBLE);
                        } else {
                            nodata.setVisibility(View.GONE);
                        }

                        adapter.setData(listData);

                    }

                });
    }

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
                        // Only a status of 1 changes anything. A missing data, user_money or coin
                        // key throws a JSONException and leaves money_str and the shown balance
                        // unchanged.
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("status") == 1) {
                                JSONObject object = json.getJSONObject("data");
                                // The amount passed on comes from user_money, while the figure
                                // shown comes from coin, so the two can differ.
                                money_str = object.getString("user_money");
                                money.setText(object.getString("coin"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }


    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the next answer replace listData.
        page = 1;
        getData();
    }


    @Override
    public void onLoadMore() {
        // Raises the page first so the answer is appended; after page 2, the next load asks for
        // page 3.
        page = page + 1;
        getData();
    }
}
