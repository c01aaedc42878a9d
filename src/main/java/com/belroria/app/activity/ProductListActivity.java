/*
 * Shows a paged product list. Its filter comes from the list type, id and optional online/offline
 * flag passed in through tome, or from a keyword typed into the search field. onCreate reads these
 * extras, and initView wires the views and makes the first getData call. getData builds the
 * request from page, per, the keyword and the list type, or skips the request when neither a type
 * nor a keyword is set. Refresh, load-more and search all set page and call getData again, and a
 * tapped product opens its detail screen.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.ProductListAdapter;
import com.belroria.app.bean.ProductListBean;
import com.belroria.app.util.CategoryClick;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.PullListView;
import com.telnonix.utils.TShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表
 */
public class ProductListActivity extends BaseActivity implements ProductListAdapter.ProductClickCallBack, PullListView.OnRefreshListener {
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private PullListView goods_list;
    private ProductListAdapter adapter;
    private ImageView iv_search;
    private EditText et_search;
    /**
     * Page size sent as per; page is 1-based.
     */
    private int per = 20;
    private int page = 1;
    private String id;
    private String list_type;
    private String title = "";
    private List<ProductListBean.DataBean> listData = new ArrayList<>();
    private ImageView nodata;
    private String keyword_str = "";
    //列表类型 线上线下
    private String is_offline = "";

    /**
     * Without an is_offline extra the field stays empty, so no offline filter is sent and the
     * detail screen opens through the shorter overload.
     */
    public static void tome(Context context, String list_type, String id, String title) {
        Intent it = new Intent(context, ProductListActivity.class);
        it.putExtra("list_type", list_type);
        it.putExtra("id", id);
        it.putExtra("title", title);
        context.startActivity(it);
    }

    //线上线下
    public static void tome(Context context, String list_type, String id, String title, String is_offline) {
        Intent it = new Intent(context, ProductListActivity.class);
        it.putExtra("list_type", list_type);
        it.putExtra("id", id);
        it.putExtra("title", title);
        it.putExtra("is_offline", is_offline);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        Intent it = getIntent();
        id = it.getStringExtra("id");
        list_type = it.getStringExtra("list_type");
        // title and is_offline keep their empty defaults when the extra is absent; id and
        // list_type get no default.
        if (it.hasExtra("title")) {
            title = it.getStringExtra("title");
        }
        if (it.hasExtra("is_offline")) {
            is_offline = it.getStringExtra("is_offline");
        }
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        nodata = findViewById(R.id.nodata);
        goods_list = findViewById(R.id.goods_list);
        iv_search = findViewById(R.id.iv_search);
        et_search = findViewById(R.id.et_search);
        // The id "search" marks an entry meant for typing, so the field gets focus at once.
        if (id.equals("search")) {
            et_search.setFocusable(true);
            et_search.setFocusableInTouchMode(true);
            et_search.requestFocus();
        }
        // An empty title falls back to the generic heading.
        if (title.equals("")) {
            nav_title.setText("商品列表");
        } else {
            nav_title.setText(title);
        }
        goods_list.setonRefreshListener(this);
        adapter = new ProductListAdapter(this, this);
        goods_list.setAdapter(adapter);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 0 is IME_NULL, as from a hardware Enter key. 3 is IME_ACTION_SEARCH,
                // as from the soft keyboard's search key, which comes with no key event.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // toSearch returns true, so the key is consumed even when the field is empty.
                    return toSearch();
                }
                return false;
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSearch();
            }
        });
        getData();
    }

    //搜索
    private boolean toSearch() {
        keyword_str = et_search.getText().toString().trim();
        // A blank or whitespace-only entry shows a prompt and sends no request, though keyword_str
        // is now empty.
        if (keyword_str.equals("")) {
            TShow.makeText(ProductListActivity.this, "请输入搜索内容");
        } else {
            CommonMethod.closeInput(ProductListActivity.this);
            // a new search starts from the first page
            page = 1;
            getData();
        }
        return true;
    }

    private void getData() {
        String url = UrlManager.getInstance().getProductList();
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("per", per + "");
        // With no type and no keyword there is nothing to filter by, so no request goes out; e.g.
        // opening with list_type "" shows an empty list until a search.
        if (list_type.equals("") && keyword_str.equals("")) {
            et_search.setFocusable(true);
            return;
        }
        if (!keyword_str.equals("")) {
            // A keyword clears list_type for good, so later refreshes and load-more stay keyword
            // searches and the category or brand filter is dropped.
            list_type = "";
            params.put("keywords", keyword_str);
        }
        // A match adds that type's filter: category_id with id and is_offline if set, brand_id
        // with id, fixed flags for new, hot and point, or prom_goods with id. A type matching none
        // of the constants sends only page, per and any keyword.
        if (list_type.equals(CategoryClick.GOODS_LISTS)) {
            params.put("category_id", id);
            //线上线下
            if (!is_offline.equals("")) {
                params.put("is_offline", is_offline);
            }
        }
        if (list_type.equals(CategoryClick.BRAND)) {
            params.put("brand_id", id);
        }
        if (list_type.equals(CategoryClick.NEW)) {
            params.put("is_new", "1");
        }
        if (list_type.equals(CategoryClick.HOT)) {
            params.put("is_hot", "1");
        }
        if (list_type.equals(CategoryClick.POINT)) {
            params.put("is_point", "1");
        }
        if (list_type.equals(CategoryClick.PROM)) {
            params.put("prom_goods", id);
        }
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                goods_list.onRefreshComplete();
                L.e("商品列表fail:" + error);
            }

            @Override
            public void onResponse(String result) {
                goods_list.onRefreshComplete();
                ProductListBean productListBean = new Gson().fromJson(result, ProductListBean.class);
                // Page 1 replaces the list and later pages append, e.g. two full pages with per 20
                // give 40 products.
                if (page == 1) {
                    listData = productListBean.getData();
                } else {
                    listData.addAll(productListBean.getData());
                }
                // The empty view appears only while the combined list has no items.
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
        MyApplication.clearActivity();
        MyApplication.setActivity(this);
        // An empty is_offline picks the two-argument overload, which passes no flag; otherwise the
        // flag is passed on.
        if (is_offline.equals("")) {
            ProductDetailActivity.tome(this, goods_id);
        } else {
            //线上线下
            ProductDetailActivity.tome(this, goods_id, is_offline);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh resets to page 1 while keeping keyword_str and list_type, so it repeats the
        // current search or filter.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page rises before the request so its response appends.
        page++;
        getData();
    }
}
