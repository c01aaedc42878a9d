/*
 * Shows shipping tracking for one order. tome passes the order id as an extra, onCreate reads it
 * into id and builds the views, and getData posts that id and fills the carrier name, tracking
 * number and step list from the answer. getData runs on every onResume, which includes the first
 * display after onCreate, and on each pull-to-refresh; its callbacks are where the refresh spinner
 * is stopped.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.TransportListAdapter;
import com.belroria.app.bean.TransportBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranportListActivity extends BaseActivity {

    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private RecyclerView recy_list;
    private SwipeRefreshLayout refresh_layout;
    private TransportListAdapter adapter;
    /**
     * Read once from the launching intent and sent with every request; it is null if the screen
     * was started without the extra.
     */
    private String id;
    private TextView ship_name;
    private TextView ship_num;
    private TextView copy_ship_num;

    public static void tome(Context context,String order_id) {
        Intent intent=new Intent(context,TranportListActivity.class);
        intent.putExtra("order_id",order_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tranport_list);
        id=getIntent().getStringExtra("order_id");
        initView();

    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Pushes the top bar's content down by the status bar height plus 5 pixels.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        recy_list = findViewById(R.id.recy_list);
        refresh_layout = findViewById(R.id.refresh_layout);
        ship_name = findViewById(R.id.ship_name);
        ship_num = findViewById(R.id.ship_num);
        copy_ship_num = findViewById(R.id.copy_ship_num);
        nav_title.setText("物流信息");
        adapter = new TransportListAdapter(this);
        recy_list.setLayoutManager(new LinearLayoutManager(this));
        recy_list.setAdapter(adapter);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only sets the spinner colours and the refresh action; the spinner is turned off inside
        // getData's callbacks, not here.
        refresh_layout.setColorSchemeColors(getResources().getColor(R.color.blue), getResources().getColor(R.color.green));
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        copy_ship_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Copies whatever number text is currently shown, which is set only by a
                // successful response.
                CommonMethod.copyToClipboard(TranportListActivity.this, ship_num.getText().toString());
                TShow.makeText(TranportListActivity.this, "物流单号已复制");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means returning from another screen also refreshes the tracking data, not
        // just the first start.
        getData();
    }

    private void getData() {
        String url= UrlManager.getInstance().getOrderTransport();
        Map<String,String> map=new HashMap<>();
        map.put("order_id",id);
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                // Both callbacks stop the spinner before doing anything else, so a pull-to-refresh
                // always ends even when the answer has no data or the request fails.
                if (refresh_layout.isRefreshing())
                    refresh_layout.setRefreshing(false);
                L.e("ordertrandport_fail:" + msg);
            }

            @Override
            public void onResponse(String response) {
                if (refresh_layout.isRefreshing())
                    refresh_layout.setRefreshing(false);
                // A body that is not valid JSON for this shape throws here, after the spinner has
                // already been stopped.
                TransportBean listBean=new Gson().fromJson(response,TransportBean.class);
                // An error answer has no data; the screen stays as it was.
                if (listBean.getData() == null) {
                    return;
                }
                ship_name.setText(listBean.getData().getShipping_name());
                ship_num.setText(listBean.getData().getShipping_number());
                // The copy button is only ever made visible here, never hidden again. Its initial
                // state comes from the layout; a missing or empty number leaves it.
                if (!TextUtils.isEmpty(listBean.getData().getShipping_number())) {
                    copy_ship_num.setVisibility(View.VISIBLE);
                }
                List<TransportBean.DataBean.InfoBean> info = listBean.getData().getInfo();
                // Tracking steps are replaced wholesale by the latest response that has them.
                if (info != null) {
                    adapter.setData(info);
                }
            }
        });
    }
}
