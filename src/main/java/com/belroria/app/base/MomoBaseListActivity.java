/*
 * Base screen that shows a list of T rows with pull-to-refresh and, optionally, load-more paging.
 * onCreate wires the refresh gesture, the adapter from getAdapter, an empty-state image and the
 * load-more listener, then loads the first page through getData(true). getData posts
 * getRequestParams to getDataUrl and parses the reply with getDataTypeToken. When status is 1 it
 * hands the rows to getExtraData, so rows reach the adapter only through that hook or an
 * overriding getData. Subclasses supply the item layout, URL, row binding, click handling and type
 * token.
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

public abstract class MomoBaseListActivity<T> extends MomoBaseActivity {

    /**
     * Assigned in onCreate. endRefresh checks it for null, so an earlier call does nothing instead
     * of failing.
     */
    private SwipeRefreshLayout publicSrl;
    protected MomoBaseAdapter<T> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.view_public_list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        publicSrl = findViewById(R.id.public_srl);
        publicSrl.setColorSchemeColors(getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green));
        publicSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.public_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // getAdapter must return a non-null adapter, because the empty view and both listeners are
        // set on it straight away.
        mAdapter = getAdapter();
        ImageView emptyView = new ImageView(this);
        emptyView.setImageResource(R.mipmap.nodata_img);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);
        mAdapter.setEmptyView(emptyView);
        // enableLoadMore is read only here, so its answer is fixed for the life of the screen.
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
                // The row is cast to T without a check, so a row of another type fails only when
                // the subclass uses it as its concrete type.
                onListItemClick((T) adapter.getData().get(position));
            }
        });
        recyclerView.setAdapter(mAdapter);
        // The first load counts as a refresh. endRefresh then runs, but unless the user has
        // pulled, no spinner is showing and nothing changes.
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
        OkHttpUtils.getInstance().post(getDataUrl(), getRequestParams(), new BaseListener() {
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
                // getDataTypeToken must describe MomoResponse<List<T>>, for example the TypeToken
                // type of MomoResponse<List<Article>> when T is Article. Another shape breaks this
                // assignment or the reads of status and data.
                MomoResponse<List<T>> result = new Gson().fromJson(response, getDataTypeToken());
                List<T> data = result.data;
                // A status other than 1 skips getExtraData but still finishes the refresh or
                // load-more below.
                if (result.status == 1) {
                    getExtraData(isRefresh, data);
                }
                if (isRefresh) {
                    endRefresh();
                } else {
                    // The load-more state follows the data alone, whatever the status. A null or
                    // empty list ends paging; for example, 10 rows calls loadMoreComplete and
                    // keeps paging open.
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
     * Returns a new empty map on each call, so a refresh and a load-more post the same body unless
     * an override adds paging keys.
     */
    protected Map<String, String> getRequestParams() {
        return new HashMap<>();
    }

    /**
     * Stops the spinner only when it is showing, so calling it after the initial load, or twice,
     * changes nothing.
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
     * 支持再次筛选数据
     */
    protected void getExtraData(boolean isRefresh, List<T> data) {
    }

    /**
     * The row layout that the default adapter from getAdapter is built with.
     */
    protected abstract int getItemLayoutId();

    protected abstract String getDataUrl();

    protected abstract void onConvert(BaseViewHolder helper, T item);

    protected abstract void onListItemClick(T data);

    /**
     * Must be the full envelope type, not just List<T>, since Gson parses the whole reply with it.
     */
    protected abstract Type getDataTypeToken();

}
