/*
 * Shows a paged list of point records with pull-to-refresh and load-more. Loading starts in
 * onResume rather than onCreate. The list therefore reloads from page 1 each time the screen comes
 * to the front, such as after returning from the top-up screen opened by the right button. getData
 * posts the current page to the point list endpoint and either replaces or extends listData before
 * handing it to the adapter.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.PointListAdapter;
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

/**
 * 积分明细
 */
public class PointListActivity extends BaseActivity implements PullListView.OnRefreshListener {
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private Button btn_right;
    private PullListView point_list;
    /**
     * 1-based page index. Resume and refresh reset it to 1, and load-more increments it before the request.
     */
    private int page = 1;
    private PointListAdapter adapter;
    private TextView nodata;
    private List<PointListBean.DataBean> listData = new ArrayList<>();

    /**
     * Starts this screen from any context with no extras.
     */
    public static void tome(Context context) {
        Intent it = new Intent(context, PointListActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_list);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding adds the status bar height to a 5 px margin so the bar content sits below
        // it.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        btn_right = findViewById(R.id.btn_right);
        point_list = findViewById(R.id.point_list);
        nodata = findViewById(R.id.nodata);

        nav_title.setText("积分明细");
        btn_right.setText("充值");
        point_list.setonRefreshListener(this);
        adapter = new PointListAdapter(this);
        point_list.setAdapter(adapter);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CZActivity.tome(PointListActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        getData();
    }

    private void getData() {
        String url = UrlManager.getInstance().getPointlists();
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // Both paths end the pull indicator, so a failed request does not leave the list
                // spinning.
                point_list.onRefreshComplete();
                L.e("积分明细fail:" + error);
            }

            @Override
            public void onResponse(String result) {
                point_list.onRefreshComplete();
                PointListBean pointListBean = new Gson().fromJson(result, PointListBean.class);
                // An answer without a list, such as a failure, leaves the list as it was.
                if (pointListBean.getData() == null) {
                    return;
                }
                // Page 1 replaces the list with the response's own list; later pages append, e.g.
                // 10 records on page 1 and 10 on page 2 give 20.
                if (page == 1) {
                    listData = pointListBean.getData();
                } else {
                    listData.addAll(pointListBean.getData());
                }
                // Checks the whole combined list, so the empty view shows only when no page so far
                // has returned any record.
                if (listData.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
                // The adapter is handed the full list each time, not just the new page.
                adapter.setData(listData);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh starts over at page 1, so the next response replaces rather than appends.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request, so its response is treated as an append.
        page++;
        getData();
    }
}
