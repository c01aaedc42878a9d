/*
 * Shows a brand's comments as a paged list that grows as the user scrolls and opens an article
 * when a row is tapped. newInstance stores the brand id and other values in the arguments,
 * onCreate reads them back, onCreateView builds the list and its adapter, and onViewCreated sends
 * the first request. Each request posts the shared page counter with the page size, and the reply
 * either replaces the adapter's data on page 1 or is appended on later pages. The load-more
 * listener and onFailure move page forward and back, so it always names the page being fetched.
 */
package com.belroria.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.ArticleDetailActivity;
import com.belroria.app.adapter.ProductCommentAdapter;
import com.belroria.app.bean.CommentBean;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品牌评论
 **/
public class CommentFragment extends Fragment {
    /**
     * Bound in onCreateView, so they are null until the view exists.
     */
    RecyclerView goods_list;
    TextView nodata;
    /**
     * Page size sent as "per"; a reply holding a multiple of it counts as full, so another page
     * may follow.
     */
    private int per = 10;
    /**
     * 1-based index of the page being fetched.
     */
    private int page = 1;
    private String id;
    private String list_type;
    private String title;
    private String is_offline = "";
    /**
     * Holds only the latest reply's items, replaced on each response; the adapter keeps the
     * accumulated list.
     */
    private List<CommentBean.DataBean> listData = new ArrayList<>();
    ProductCommentAdapter adapter;

    /**
     * onCreate reads these four keys back, so the fragment must be made here; without arguments
     * getArguments() returns null.
     */
    public static CommentFragment newInstance(String id, String list_type, String title, String is_offline) {
        CommentFragment fragment = new CommentFragment();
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

        Bundle argument = getArguments();
        id = argument.getString("id");
        list_type = argument.getString("list_type");
        title = argument.getString("title");
        is_offline = argument.getString("is_offline");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_comment, container, false);
        nodata = view.findViewById(R.id.nodata);
        goods_list = view.findViewById(R.id.goods_list);

        goods_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; the first page arrives through setNewData.
        adapter = new ProductCommentAdapter(null);
        goods_list.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes all rows loaded so far, which is why the item comes from the
                // adapter and not listData.
                CommentBean.DataBean itemData = (CommentBean.DataBean) adapter.getData().get(position);
                ArticleDetailActivity.tome(getActivity(), itemData.getArticle_id(), itemData.getTitle());
            }
        });
        // The RecyclerView is passed so the adapter can request more when the end of this list is
        // reached.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advanced before the request so getData sends the next page number.
                page++;
                getData();
            }
        }, goods_list);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first request waits until the views exist, because onResponse updates nodata and
        // adapter. A new view has an empty adapter, so the list starts again from page 1.
        page = 1;
        getData();
    }

    private void getData() {
        String url = UrlManager.getInstance().getBrandComment();
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("per", "" + per);
        map.put("brand_id", id);
        // The client is a shared instance, so its context is set again before every post.
        OkHttpUtils.getInstance().setContext(getActivity());
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onResponse(String result) {
                LogUtils.e(result);
                CommentBean bean = new Gson().fromJson(result, CommentBean.class);
                listData = bean.getData();
                // The nodata view is shown only when the first page comes back empty. An empty
                // later page ends paging.
                if (page == 1 && listData.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                    adapter.loadMoreEnd();
                } else if (page == 1 && listData.size() % per != 0) {
                    adapter.setNewData(listData);
                    adapter.loadMoreEnd();
                } else if (page == 1 && listData.size() % per == 0) {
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

            @Override
            public void onFailure(String errorMsg) {
                LogUtils.e("商品列表fail:" + errorMsg);
                // A failed further page is asked for again when the load-more row is tapped.
                if (page > 1) {
                    page--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

}
