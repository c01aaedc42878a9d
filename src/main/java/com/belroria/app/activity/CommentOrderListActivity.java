/*
 * Shows the user's orders for commenting as a paged list, filtered by three tabs that each map to
 * a status code sent to the comment-order endpoint. getData is the one fetch path: onResume, tab
 * selection and reaching the bottom of the list each change page, per or status and then call it.
 * An answer for page 1 replaces listData and the adapter's data, while later pages append to it.
 * Row clicks come back through the adapter callback and open the comment or order-detail screen.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.CommentOrderListAdapter;
import com.belroria.app.bean.CommentListBean;
import com.belroria.app.bean.OrderListBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论订单列表
 */
public class CommentOrderListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener ,CommentOrderListAdapter.CommentOrderBtnCallBack{
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private RecyclerView order_recylist;
    private TabLayout tablayout;
    private LinearLayout nodata_ll;
    private CommentListBean orderListBean;
    private CommentOrderListAdapter adapter;
    /**
     * Status values sent to the server; onTabSelected maps tabs 0, 1 and 2 to ORDER_ALL, ORDER_WC
     * and ORDER_HC in that order.
     */
    public static final String ORDER_ALL = "-1";
    public static final String ORDER_WC="0";
    public static final String ORDER_HC="1";
    /**
     * 1-based page number, raised by the scroll listener and reset to 1 by onResume (after paging)
     * and by onTabSelected.
     */
    private int page = 1;
    /**
     * Page size, 20 by default; onResume raises it to the count of shown rows, and a tab change
     * sets it back to 20.
     */
    private int per = 20;
    private String status = ORDER_ALL;
    /**
     * Tab labels, in the same order as the status mapping in onTabSelected.
     */
    private String[] top_str = {"全部","待评价", "已评价"};

    /**
     * Rows shown by the adapter; replaced on page 1 and appended to on later pages.
     */
    private List<OrderListBean.DataBean.GoodsListBean> listData = new ArrayList<>();

    public static void tome(Context context) {
        Intent i = new Intent(context, CommentOrderListActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_order_list);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        tablayout = findViewById(R.id.tablayout);
        order_recylist = findViewById(R.id.order_recylist);
        nodata_ll = findViewById(R.id.nodata_ll);

        nav_title.setText("评价");

        // Tabs are added before the listener is registered at the end of initView, so adding them
        // fires no fetch; the first load comes from onResume.
        for (int i = 0; i < top_str.length; i++) {
            tablayout.addTab(tablayout.newTab().setText(top_str[i]));
        }
        order_recylist.setLayoutManager(new LinearLayoutManager(this));
        order_recylist.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new CommentOrderListAdapter(this, this);
        order_recylist.setAdapter(adapter);
        order_recylist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    //利用最后可见item是否为最后一个的来判断是否滑动到底部
                    View lastVisibleView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                    int lastViewBottom = lastVisibleView.getBottom();
                    int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    int lastPosition = recyclerView.getLayoutManager().getPosition(lastVisibleView);
                    // Both tests must hold: the last child's bottom sits exactly at the list's
                    // inner bottom (bottom minus bottom padding), and its position is the last
                    // item. For example, with 20 rows, position 19 flush with the edge moves page
                    // from 1 to 2.
                    if (lastViewBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        page++;
                        getData();
                    }
                } catch (NullPointerException e) {
                    // A null view or layout manager, as when no rows are laid out, ends here and
                    // is only logged.
                    L.e("评论列表onScrolled:" + e.getMessage());
                }
            }
        });
        tablayout.addOnTabSelectedListener(this);

        btn_left.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return to this screen, for example after
        // CommentActivity. After paging, every row shown is refetched as one page 1, so the
        // current page is not appended twice.
        if (page > 1) {
            // Example: after pages 1 and 2 of 20 rows, per becomes 40 and page becomes 1. per
            // keeps that value until a tab change sets it back to 20.
            per = listData.size();
            page = 1;
        }
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        String url = UrlManager.getInstance().getCommentOrderList();
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("per", per + "");
        map.put("status", status);
        // Page and status are captured at request time, so the answer is judged by what was asked
        // rather than by values changed since.
        final int askedPage = page;
        final String askedStatus = status;
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("commentOrderLisr_fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                // An answer for a tab left since it was asked is dropped.
                if (!askedStatus.equals(status)) {
                    return;
                }
                orderListBean = new Gson().fromJson(response,CommentListBean.class);

                // Page 1, as asked, swaps in the response's own list and toggles the empty view.
                // Later pages append, or show "no more data" when the page comes back empty.
                if(askedPage==1){
                    // clear() empties the list the adapter held before that list is swapped for
                    // the response's own list.
                    listData.clear();
                    listData = orderListBean.getData();
                    adapter.setData(listData);
                    if (listData.size() == 0) {
                        nodata_ll.setVisibility(View.VISIBLE);
                    } else {
                        nodata_ll.setVisibility(View.GONE);
                    }
                }else{
                    // An empty later page leaves the rows as they are and only shows a toast; page
                    // keeps its raised value.
                    if (orderListBean.getData().size() > 0) {
                        listData.addAll(orderListBean.getData());
                        adapter.setData(listData);
                    } else {
                        if (orderListBean.getData().size() == 0) {
                            TShow.makeText(CommentOrderListActivity.this, "没有更多数据了");
                        }
                    }
                }


            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left) {
            finish();
        }
    }

    @Override
    public void CommentOrderClick(Bundle b) {
        // Passes the adapter's Bundle unchanged to CommentActivity; returning from it triggers the
        // refetch in onResume.
        CommentActivity.tome(this,b);
    }

    @Override
    public void DetailOrderClick(String order_id) {
        OrderDetailActivity.tome(this,order_id);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Positions other than 0 to 2 leave status unchanged. Page and per are reset either way,
        // so the chosen tab starts from its first 20 rows.
        switch (tab.getPosition()) {
            case 0:
                status = ORDER_ALL;
                break;
            case 1:
                status = ORDER_WC;
                break;
            case 2:
                status = ORDER_HC;
                break;
        }
        page = 1;
        per = 20;
        getData();
    }

    /**
     * Unselect and reselect do nothing, so tapping the current tab does not reload.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
