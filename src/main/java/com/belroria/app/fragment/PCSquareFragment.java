/*
 * Shows hot topics in a two-column grid with a header label, a no-data image and a custom
 * load-more footer. Pull-to-refresh and the first load ask for page 1 and replace the list. The
 * footer asks for the next page and appends it. The shared page counter goes up before each
 * further request and back down when that request fails. When a later page comes back empty, the
 * footer is hidden, and the next refresh shows it again. Tapping a topic opens its detail page
 * with the topic's id.
 */
package com.belroria.app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.MomoIntent;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.HotTopicInfoActivity;
import com.belroria.app.adapter.classify_adapter.PCSquareAdapter;
import com.belroria.app.base.MomoResponse;
import com.belroria.app.bean.PCSqaure;
import com.belroria.app.view.MomoLoadMoreView;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.List;

public class PCSquareFragment extends Fragment {
    /**
     * The page last asked for. It is 1 after each refresh, raised by one for each load-more, and
     * lowered again when that page fails.
     */
    private int page = 1;
    private PCSquareAdapter mAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View backTop;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pc_quare, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backTop = view.findViewById(R.id.iv_square_back_top);
        // Tapping the back-to-top view jumps the grid to the first position, but only once the
        // grid has been set up.
        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
        refreshLayout = view.findViewById(R.id.srl_square);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue),
                getResources().getColor(R.color.green));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // mAdapter is assigned later in this method, and this listener reads it only when
                // a refresh fires. A footer hidden after the last page is shown again here, so
                // paging works after the refresh.
                LinearLayout footerLayout = mAdapter.getFooterLayout();
                if (footerLayout != null && footerLayout.getVisibility() == View.GONE) {
                    footerLayout.setVisibility(View.VISIBLE);
                }
                loadSquareData(true);
            }
        });
        recyclerView = view.findViewById(R.id.rv_square);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));
        mAdapter = new PCSquareAdapter();
        ImageView imageView = new ImageView(view.getContext());
        imageView.setImageResource(R.mipmap.nodata_img);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // The empty view fills its parent and centres the no-data image, which the adapter shows
        // while the list is empty.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        mAdapter.setEmptyView(imageView);
        TextView textView = new TextView(view.getContext());
        textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.color_666666));
        textView.setText(R.string.hot_topic);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(linearLayoutParams);
        // Left padding is 14.5 dp, top and bottom padding are 10 dp each, and there is no right
        // padding.
        textView.setPadding(SizeUtils.dp2px(14.5f), SizeUtils.dp2px(10), 0, SizeUtils.dp2px(10));
        mAdapter.setHeaderView(textView);
        // The adapter's built-in load-more is switched off, so paging is driven only by the custom
        // footer below.
        mAdapter.setEnableLoadMore(false);
        MomoLoadMoreView momoLoadMoreView = new MomoLoadMoreView(view.getContext());
        momoLoadMoreView.setOnLoadMoreListener(new MomoLoadMoreView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A footer load-more asks for the next page, which is appended to the list.
                loadSquareData(false);
            }
        });
        mAdapter.setFooterView(momoLoadMoreView);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PCSqaure item = (PCSqaure) adapter.getData().get(position);
                // The topic's id is passed under the key "id" to the detail activity.
                new MomoIntent(view.getContext()).putExtra("id", item.id).startActivity(HotTopicInfoActivity.class);
            }
        });
        // The first load starts at page 1 and replaces the list.
        loadSquareData(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * isRefresh picks between two paths. A refresh resets to page 1 and replaces the data.
     * Otherwise the code asks for page+1 and appends it. For example, after a refresh and two
     * load-mores the page is 3, and if page 3 fails it returns to 2, so the next load-more asks
     * for 3 again.
     */
    private void loadSquareData(final boolean isRefresh) {
        if (isRefresh) {
            page = 1;
        } else {
            page++;
        }
        // The page number goes in the query string, as in ?page=3.
        String url = UrlManager.getInstance().hotTopic() + "?page=" + page;
        OkHttpUtils.getInstance().get(url, new BaseListener() {
            @Override
            public void onResponse(String result) {
                Type typeToken = new TypeToken<MomoResponse<List<PCSqaure>>>() {
                }.getType();
                MomoResponse<List<PCSqaure>> response = new Gson().fromJson(result, typeToken);
                // Only a status of 1 counts as success. Any other status takes the failure path
                // below.
                if (response.status == 1) {
                    if (isRefresh) {
                        // The new data replaces all existing rows, and the spinner stops if it was
                        // showing.
                        mAdapter.setNewData(response.data);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    } else {
                        if (response.data != null) {
                            // A null page adds nothing, but a non-null page is appended even when
                            // it is empty.
                            mAdapter.addData(response.data);
                        }
                        if (response.data == null || response.data.isEmpty()) {
                            // An empty or missing later page is taken as the end, so the footer is
                            // hidden until the next refresh.
                            mAdapter.getFooterLayout().setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (isRefresh) {
                        // A failed refresh clears the list, which brings up the no-data image.
                        mAdapter.setNewData(null);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    } else {
                        // The failed page is asked for again on the next load-more.
                        page--;
                        ToastUtils.showShort("查看更多失败");
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failed request stops the refresh spinner and keeps the list. A failed further
                // page is asked for again on the next load-more.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (!isRefresh) {
                    page--;
                }
            }
        });
    }
}
