/*
 * Fragment version of the refreshable, pageable list of T rows. onViewCreated wires the refresh
 * gesture, the adapter, the empty-state image and load-more, then loads the first page with
 * getData(true). Unlike the activity version, getData fills the adapter itself when status is 1. A
 * refresh replaces the rows and a load-more appends them, then the spinner or the load-more footer
 * state is settled. Request parameters come from getParams, and subclasses supply the layout, URL,
 * binding, click handling and type token.
 */
package com.belroria.app.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MomoBaseListFragment<T> extends MomoBaseFragment {

    /**
     * Assigned in onViewCreated. endRefresh checks it for null, so a reply that arrives before the
     * view exists does not fail there.
     */
    private SwipeRefreshLayout publicSrl;
    protected MomoBaseAdapter<T> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.view_public_list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each call builds a new adapter and reloads page one, so a recreated view starts from a
        // fresh list.
        super.onViewCreated(view, savedInstanceState);
        publicSrl = view.findViewById(R.id.public_srl);
        publicSrl.setColorSchemeColors(getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green));
        publicSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.public_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // getAdapter must return a non-null adapter, because the empty view and listeners are set
        // on it immediately.
        mAdapter = getAdapter();
        ImageView emptyView = new ImageView(view.getContext());
        emptyView.setImageResource(R.mipmap.nodata_img);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);
        mAdapter.setEmptyView(emptyView);
        // enableLoadMore is read only here, once per created view.
        if (enableLoadMore()) {
            mAdapter.setEnableLoadMore(true);
            mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    getData(false);
                }
            }, recyclerView);
        } else {
            mAdapter.setEnableLoadMore(false);
        }
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The unchecked cast to T means a wrong row type fails only where the subclass
                // uses it as its concrete type.
                onListItemClick((T) adapter.getData().get(position));
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The first load is a refresh, so status 1 replaces whatever rows the new adapter holds.
        getData(true);
    }

    //供子类覆盖
    protected MomoBaseAdapter<T> getAdapter() {
        return new MomoBaseAdapter<T>(getItemLayoutId()) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, T item) {
                onConvert(helper, item);
            }
        };
    }

    //供子类覆盖
    protected void getData(final boolean isRefresh) {
        OkHttpUtils.getInstance().post(getDataUrl(), getParams(), new BaseListener() {
            @Override
            public void onFailure(String errorMsg) {
                if (isRefresh) {
                    endRefresh();
                } else {
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(String response) {
                LogUtils.i(response);
                // getDataTypeToken must describe MomoResponse<List<T>>, or this assignment and the
                // reads of status and data break.
                MomoResponse<List<T>> result = new Gson().fromJson(response, getDataTypeToken());
                List<T> data = result.data;
                // Only status 1 changes the rows. A refresh replaces them all, and load-more
                // appends to the end a page that has data.
                if (result.status == 1) {
                    if (isRefresh) {
                        mAdapter.setNewData(data);
                    } else if (data != null) {
                        mAdapter.addData(data);
                    }
                }
                // Settling runs for every status, so a failed status still stops the spinner or
                // the footer.
                if (isRefresh) {
                    endRefresh();
                } else {
                    // For example, a load-more with status 1 and 10 rows appends 10 and calls
                    // loadMoreComplete. Status 1 with an empty list appends nothing and calls
                    // loadMoreEnd. Status 0 with null data leaves the rows and also ends paging.
                    if (data == null || data.isEmpty()) {
                        mAdapter.loadMoreEnd();
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Returns a new empty map on each call, so a refresh and a load-more send the same body unless
     * an override adds paging keys.
     */
    protected Map<String, String> getParams() {
        return new HashMap<>();
    }

    /**
     * Stops the spinner only while it is showing, so repeated calls are no-ops.
     */
    protected void endRefresh() {
        if (publicSrl != null && publicSrl.isRefreshing()) {
            publicSrl.setRefreshing(false);
        }
    }

    /**
     * 是否启用加载更多
     */
    protected boolean enableLoadMore() {
        return true;
    }

    /**
     * Row layout used by the default adapter from getAdapter.
     */
    protected abstract int getItemLayoutId();

    protected abstract String getDataUrl();

    protected abstract void onConvert(BaseViewHolder helper, T item);

    protected abstract void onListItemClick(T data);

    /**
     * Must be the full envelope type, since Gson reads status, msg and data with it.
     */
    protected abstract Type getDataTypeToken();

}
