/*
 * Shows the products the user has collected as a paged, pull-to-refresh list. The first page loads
 * once from initView. Pull-down reloads page 1 and reaching the end loads the next page; page 1
 * replaces the list and later pages append to it. A tap on a product reaches itemClick through the
 * adapter's callback and opens that product's detail screen.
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
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.ProductListAdapter;
import com.belroria.app.bean.ProductListBean;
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

/**我的收藏
 *
 */
public class MyCollectProductActivity extends BaseActivity implements ProductListAdapter.ProductClickCallBack, PullListView.OnRefreshListener {

    private PullListView goods_list;
    private LinearLayout topbar;
    private TextView nav_title, btn_left, nodata;

    public static void tome(Context context) {
        Intent intent = new Intent(context, MyCollectProductActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect_product);

        initView();

    }

    private int per = 20;
    private int page = 1;
    private ProductListAdapter adapter;
    private List<ProductListBean.DataBean> listData = new ArrayList<>();

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        nodata = findViewById(R.id.nodata);
        goods_list = findViewById(R.id.goods_list);
        nav_title.setText("我的收藏");
        goods_list.setonRefreshListener(this);
        // The second argument makes this activity the adapter's ProductClickCallBack, so item taps
        // arrive in itemClick.
        adapter = new ProductListAdapter(this, this);
        goods_list.setAdapter(adapter);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Data loads here only once, not in onResume, so returning to this screen shows the list
        // as it was until the user pulls to refresh.
        getData();
    }

    /**
     * Posts only the page number; the request carries no filter.
     */
    private void getData() {
        String url = UrlManager.getInstance().myCollectProductList();
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                goods_list.onRefreshComplete();
                L.e("收藏列表fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                // Stops the pull indicator before the result is handled; the failure branch does
                // the same.
                goods_list.onRefreshComplete();
                ProductListBean bean = new Gson().fromJson(response, ProductListBean.class);
                // Page 1 takes the parsed list, and later pages append to it. The empty view shows
                // only when the combined list is empty.
                if (page == 1) {
                    listData = bean.getData();
                } else {
                    listData.addAll(bean.getData());
                }
                if (listData.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
                adapter.setData(listData);
            }
        });
    }

    @Override
    public void itemClick(String goods_id) {
        // Opens the detail screen for the goods_id the adapter passes in.
        ProductDetailActivity.tome(this, goods_id);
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
}
