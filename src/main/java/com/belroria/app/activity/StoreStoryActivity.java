/*
 * Shows a paged list of articles for one category, taken from the Intent extras cat_id and title.
 * initView connects the pull list to this activity and starts the first getData. onRefresh and
 * onLoadMore change page and then call getData again. Each getData posts cat_id, page and per,
 * parses the answer with Gson, and either replaces (page 1) or extends the shared listdata before
 * handing it to the adapter. The nodata view is shown only when listdata ends up empty.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.StoreStoryAdapter;
import com.belroria.app.bean.AircleListBean;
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
 * 门店故事
 */
public class StoreStoryActivity extends BaseActivity implements PullListView.OnRefreshListener {

    private LinearLayout topbar;
    private TextView nav_title, btn_left;
    private PullListView aircle_list;
    private TextView nodata;
    private String cat_id;
    private String title;
    private StoreStoryAdapter aircleListAdapter;
    /**
     * Page size, sent as the per parameter on every request.
     */
    private int per = 20;
    /**
     * Page number starting at 1. An answer for page 1 replaces listdata, and an answer for a
     * higher page appends to it.
     */
    private int page = 1;
    private AircleListBean aircleListBean;
    /**
     * Collects rows across pages. The same list instance is passed to the adapter after every
     * answer.
     */
    private List<AircleListBean.DataBean> listdata = new ArrayList<>();

    /**
     * Starts this screen. cat_id is posted with every list request, and title becomes the header
     * text.
     */
    public static void tome(Context context, String cat_id, String title) {
        Intent it = new Intent(context, StoreStoryActivity.class);
        it.putExtra("cat_id", cat_id);
        it.putExtra("title", title);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_story);

        Intent it = getIntent();
        cat_id = it.getStringExtra("cat_id");
        title = it.getStringExtra("title");

        initView();

    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        //  设置头部的paddingTop.值为状态栏的高度
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);

        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        aircle_list = findViewById(R.id.aircle_list);
        nodata = findViewById(R.id.nodata);

        nav_title.setText(title);

        aircleListAdapter = new StoreStoryAdapter(this);
        aircle_list.setAdapter(aircleListAdapter);
        aircle_list.setonRefreshListener(this);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getData();
    }

    private void getData() {

        String aircleList = UrlManager.getInstance().getAircleList();
        Map<String, String> map = new HashMap<>();
        map.put("cat_id", cat_id);
        map.put("page", "" + page);
        map.put("per", "" + per);

        OkHttpUtils.getInstance().post(aircleList, map, new BaseListener() {
            @Override
            public void onFailure(String errMsg) {
                aircle_list.onRefreshComplete();
                L.e("文章列表_fail:" + errMsg);
            }

            @Override
            public void onResponse(String response) {
                // Ends the pull indicator before parsing, so it stops even when the answer cannot
                // be parsed.
                aircle_list.onRefreshComplete();
                // An answer that is not the list, or has no data list, adds no rows.
                try {
                    aircleListBean = new Gson().fromJson(response, AircleListBean.class);
                } catch (JsonSyntaxException e) {
                    aircleListBean = null;
                }

                // An answer for page 1 (the first load or a pull to refresh) drops the old rows
                // first, while later pages keep them.
                if (page == 1) {
                    listdata.clear();
                }
                if (aircleListBean != null && aircleListBean.getData() != null) {
                    listdata.addAll(aircleListBean.getData());
                }

                // The empty view follows the whole collected list, not the last page, so an empty
                // page 3 still shows the earlier rows.
                if (listdata.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }

                aircleListAdapter.setData(listdata);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the next answer clear listdata instead of appending to it.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Advances the page before the request, so answers append page 2, 3 and so on. The number
        // stays advanced even if onFailure runs.
        page++;
        getData();
    }
}
