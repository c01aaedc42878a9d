/*
 * Shows a paged two-column grid of goods, filtered by the list type and id passed in through
 * newInstance. Each page is requested with page and per, plus one filter parameter chosen by the
 * list type. A new view starts again at page 1. Load-more raises the page, and a failed further
 * page lowers it again. The size of each reply decides whether load-more stays open. A tap opens
 * the product detail, passing is_offline when it is non-empty.
 */
package com.belroria.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.adapter.ProductBrandAdapter;
import com.belroria.app.bean.ProductListBean;
import com.belroria.app.util.CategoryClick;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品所属页面
 */
public class ProductFragment extends Fragment {
    /**
     * Filled from the arguments in onCreate. An empty is_offline means no offline value is sent or
     * passed on.
     */
    private String id, list_type, title, is_offline = "";
    /**
     * per is the page size sent to the server, and it is also the size used to judge whether more
     * pages may follow.
     */
    private int per = 10, page = 1;
    private List<ProductListBean.DataBean> listData = new ArrayList<>();
    ProductBrandAdapter adapter;
    TextView nodata;
    RecyclerView goods_list;

    public ProductFragment() {

    }

    /**
     * Puts all four values in the arguments bundle, which onCreate reads, so the fragment has to
     * be created here for onCreate to find them.
     */
    public static ProductFragment newInstance(String id, String list_type, String title, String is_offline) {
        ProductFragment fragment = new ProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("list_type", list_type);
        bundle.putString("title", title);
        bundle.putString("is_offline", is_offline);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        this.id = arguments.getString("id");
        this.list_type = arguments.getString("list_type");
        this.title = arguments.getString("title");
        this.is_offline = arguments.getString("is_offline");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        nodata = view.findViewById(R.id.nodata);
        goods_list = view.findViewById(R.id.goods_list);
        goods_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter starts with no data. The first reply sets the rows.
        adapter = new ProductBrandAdapter(null);
        goods_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Before the detail page opens, the application's stored activity is cleared and
                // this fragment's activity is registered.
                MyApplication.clearActivity();
                MyApplication.setActivity(getActivity());
                String goods_id = "" + ((ProductListBean.DataBean) adapter.getData().get(position)).getGoods_id();
                // An empty is_offline uses the two-argument launcher. Otherwise the value is
                // passed on.
                if (is_offline.equals("")) {
                    ProductDetailActivity.tome(getActivity(), goods_id);
                } else {
                    ProductDetailActivity.tome(getActivity(), goods_id, is_offline);
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request, and onFailure lowers it again if that
                // page fails.
                page++;
                getData();
            }
        }, goods_list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view has an empty adapter, so the list starts again from page 1.
        page = 1;
        getData();
    }

    private void getData() {
        String url = UrlManager.getInstance().getProductList();
        Map map = new HashMap<String, String>();
        map.put("page", "" + page);
        map.put("per", "" + per);
        // The list type decides which filter is sent: a category id, a brand id, a new, hot or
        // point flag, or a promotion id. For category lists, is_offline is added only when it is
        // non-empty.
        if (list_type.equals(CategoryClick.GOODS_LISTS)) {
            map.put("category_id", id);
            if (!is_offline.equals("")) {
                map.put("is_offline", is_offline);
            }
        }
        if (list_type.equals(CategoryClick.BRAND)) {
            map.put("brand_id", id);
        }
        if (list_type.equals(CategoryClick.NEW)) {
            map.put("is_new", "1");
        }
        if (list_type.equals(CategoryClick.HOT)) {
            map.put("is_hot", "1");
        }
        if (list_type.equals(CategoryClick.POINT)) {
            map.put("is_point", "1");
        }
        if (list_type.equals(CategoryClick.PROM)) {
            map.put("prom_goods", id);
        }
        // The activity is set on the shared HTTP client before each request.
        OkHttpUtils.getInstance().setContext(getActivity());
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                LogUtils.e("商品列表fail:" + msg);
                // A failed further page is asked for again when the load-more row is tapped.
                if (page > 1) {
                    page--;
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(String result) {
                ProductListBean bean = new Gson().fromJson(result, ProductListBean.class);
                // listData is replaced by this page alone. The rows already shown are kept in the
                // adapter.
                listData = bean.getData();
                // With per = 10, an empty first page shows the no-data text. A page of 7 items, or
                // an empty later page, is taken as the last page. A page of 10 (or 20) may have
                // more after it, so load-more stays open.
                if (page == 1 && listData.size() == 0) {
                    // An empty first page shows the no-data text and closes load-more, leaving the
                    // grid empty.
                    nodata.setVisibility(View.VISIBLE);
                    adapter.loadMoreEnd();
                } else if (page == 1 && listData.size() % per != 0) {//次数第一页不足数量
                    adapter.setNewData(listData);
                    adapter.loadMoreEnd();
                } else if (page == 1 && listData.size() % per == 0) {//次数第一页足数量
                    adapter.setNewData(listData);
                    adapter.loadMoreComplete();
                } else if (listData.size() != 0 && listData.size() % per == 0) {
                    adapter.addData(listData);
                    adapter.loadMoreComplete();
                } else {
                    adapter.addData(listData);
                    adapter.loadMoreEnd();
                }

            }
        });
    }
}
