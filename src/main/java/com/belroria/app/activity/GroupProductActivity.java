/*
 * Shows group-buy goods in a pull-to-refresh list with three sort buttons. The page and type
 * fields make up each request. A response for page 1 replaces listData, later pages are appended,
 * and the whole list is handed to the adapter each time. Pull-to-refresh and the sort buttons
 * reset page to 1; load-more increments it before fetching. Tapping an item opens the product
 * detail screen.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.GroupProductListAdapter;
import com.belroria.app.bean.GroupProductListBean;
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
 * 团购
 */

public class GroupProductActivity extends BaseActivity implements View.OnClickListener, PullListView.OnRefreshListener, GroupProductListAdapter.ProductClickCallBack {


    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;

    //筛选
    private RadioButton normal;
    private RadioButton new_;
    private RadioButton comment_num;

    private PullListView group_list;


    //相关参数
    /**
     * "" :综合排序
     * new:  新品排序
     * comment: 评论排序
     */
    private String type = "";
    /**
     * 1-based page number; page 1 means the list is replaced rather than extended.
     */
    private int page = 1;
    /**
     * Owned here and passed in full to adapter.setData after every response.
     */
    private List<GroupProductListBean.DataBean> listData  = new ArrayList<>();
    private GroupProductListAdapter adapter;

    /**
     * 活动启动
     */
    public static void tome(Context con) {
        Intent intent = new Intent(con, GroupProductActivity.class);
        con.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_product);
        initView();
        getData();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Pads the top bar by the status bar height plus 5 so its content sits below the status
        // bar.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);     //设置透明上边距
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);


        normal = findViewById(R.id.normal);
        new_ = findViewById(R.id.new_);
        comment_num = findViewById(R.id.comment_num);

        group_list = findViewById(R.id.group_list);
        nav_title.setText("团购");
        adapter = new GroupProductListAdapter(this, this);
        group_list.setAdapter(adapter);
        group_list.setonRefreshListener(this);
        //监听
        btn_left.setOnClickListener(this);
        normal.setOnClickListener(this);
        new_.setOnClickListener(this);
        comment_num.setOnClickListener(this);

    }

    /**
     * 获取数据
     */
    private void getData() {
        String url = UrlManager.getInstance().getGroupProductList();

        Map<String, String> params =new HashMap<>();
        // Page and sort type are sent as strings, e.g. page "2" with type "new".
        params.put("page",""+page);
        params.put("type",type);

        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String e) {
                // Both callbacks end the pull indicator so the list does not stay in its
                // refreshing state.
                group_list.onRefreshComplete();
                L.e("团购商品列表fail:"+e);
            }

            @Override
            public void onResponse(String body) {
                group_list.onRefreshComplete();
                GroupProductListBean bean = new Gson().fromJson(body, GroupProductListBean.class);
                // An answer without data counts as no rows.
                if (page==1) {
                    listData = bean.getData() != null ? bean.getData() : new ArrayList<GroupProductListBean.DataBean>();
                }else if (bean.getData() != null) {
                    listData.addAll(bean.getData());
                }
                // The adapter always receives the whole accumulated list, not just the new page.
                adapter.setData(listData);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.normal:
                // Each sort button resets to page 1, so the new order replaces the list instead of
                // appending to it.
                page =1;
                type ="";
                getData();
                break;
            case R.id.new_:
                page =1;
                type ="new";
                getData();
                break;
            case R.id.comment_num:
                page =1;
                type="comment";
                getData();
                break;
        }

    }

    @Override
    public void itemClick(String gid) {
        MyApplication.clearActivity();
        MyApplication.setActivity(this);
        ProductDetailActivity.tome(this,gid);
    }

    @Override
    public void onRefresh() {
        page=1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so the response is appended as the next page.
        page++;
        getData();
    }
}
