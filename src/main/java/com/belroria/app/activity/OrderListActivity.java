/*
 * Shows the user's orders under a status filter, pages them in from the order-list endpoint, and
 * hands each row's buttons to cancel, confirm receipt, delete, pay, track or open an order. The
 * status comes first from the launching intent and then from tab selection. The fields page, per
 * and status are shared state: getData reads them, while tab changes, scrolling to the bottom,
 * onResume and finished order actions reset or advance them before calling it. A page-1 answer
 * replaces listData and later pages append to it. Answers for a status that is no longer current
 * are dropped. The back key and the back button both send a broadcast and finish.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.OrderListAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, OrderListAdapter.OrderBtnCallBack {

    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private TabLayout tablayout;
    private RecyclerView order_recylist;//订单列表
    private OrderListAdapter adapter;

    /**
     * Holds the most recently parsed list response; getData overwrites it on every accepted
     * answer.
     */
    private OrderListBean orderListBean;

    /**
     * One-based page number sent as "page". The scroll listener advances it, and a tab change, a
     * resume after paging, or a finished order action sets it back to 1.
     */
    private int page = 1;
    /**
     * Page size sent as "per". A tab change resets it to 20, and after an order action or a return
     * to the paged list it is widened so that one page-1 request covers every row already loaded.
     */
    private int per = 20;

    /**
     * Status for tab 0; it is the value getData sends as type when the first tab is chosen.
     */
    public static  final String ORDER_ALL="";
    public static  final String ORDER_WPAY="WAITPAY";//待支付
    public static  final String ORDER_WSEND="WAITSEND";//待发货
    public static  final String ORDER_WGET="WAITRECEIVE";//待收货
    public static  final String ORDER_WEVALUATE="WAITCCOMMENT";//待评价

    /**
     * 跳到当前页面
     */
    public static void tome(Context context, String ordertype) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra("order_type", ordertype);
        context.startActivity(intent);
    }

    /**
     * Stays null only when the activity is started without an order_type extra; getData then sends
     * nothing.
     */
    private String status = null;//当前订单状态筛选
    /**
     * Tab titles in position order; onTabSelected maps position 1 to ORDER_WSEND, 2 to ORDER_WPAY
     * and 0 to ORDER_ALL.
     */
    private String[] top_str = {"全部", "已付款", "待付款"};
    /**
     * The reference is replaced on every page-1 answer by the parsed response's own list, so any
     * code keeping the old list object sees it emptied.
     */
    private List<OrderListBean.DataBean> listData = new ArrayList<>();
    private LinearLayout nodata_ll;//暂无订单的布局


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        status = getIntent().getStringExtra("order_type");
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Adds the status bar height plus 5 px of top padding so the title bar content sits below
        // the system status bar.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        tablayout = findViewById(R.id.tablayout);
        order_recylist = findViewById(R.id.order_recylist);
        nodata_ll = findViewById(R.id.nodata_ll);
        nav_title.setText("我的订单");
        for (int i = 0; i < top_str.length; i++) {
            tablayout.addTab(tablayout.newTab().setText(top_str[i]));
        }

        // These selections happen before the listener is added, so they do not trigger getData.
        // The first load comes from onResume. For any other status, and for ORDER_WGET while there
        // is no fourth tab, the first tab stays selected.
        if (status.equals(ORDER_WPAY)){
            tablayout.getTabAt(2).select();
        }else if(status.equals(ORDER_WSEND)){
            tablayout.getTabAt(1).select();
        }else if(status.equals(ORDER_WGET) && tablayout.getTabCount() > 3){
            tablayout.getTabAt(3).select();
        }
        tablayout.addOnTabSelectedListener(this);
        order_recylist.setLayoutManager(new LinearLayoutManager(this));
        order_recylist.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        /**上拉监听**/
        adapter = new OrderListAdapter(this, this);
        order_recylist.setAdapter(adapter);
        // Loads the next page when the last laid-out child's bottom edge meets the list's bottom
        // minus its padding and that child is the adapter's last item. For example, with 20 rows,
        // last position 19 equals itemCount - 1, so page becomes 2.
        order_recylist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    //是否滑动到最后一个item
                    View view = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                    int lastBottom = view.getBottom();//获取最后一个item的底部距离顶端的距离
                    int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();//获取屏幕最底部距离顶端的距离
                    int lastPosition = recyclerView.getLayoutManager().getPosition(view);//获取最后一个可执行的item
                    if (lastBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {//true，可执行滑动到底部
                        page = page + 1;
                        getData();
                    }
                } catch (NullPointerException e) {
                    L.e("地址列表onScrolled:" + e.getMessage());
                }
            }
        });

        btn_left.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the foreground, for example from payment or
        // order detail. After paging, every row shown is refetched as one page 1, as after an
        // order action, so the current page is not appended twice.
        if (page > 1) {
            // Worked number: after three pages of 20, listData holds 60 rows, so the reload asks
            // for page 1 with per 60.
            per = listData.size();
            page = 1;
        }
        getData();
    }

    /**
     * 获取订单数据
     */
    private void getData() {
        // Without a status filter no request is sent, and the list keeps whatever it already
        // shows.
        if (status==null){
            return;
        }
        String url = UrlManager.getInstance().getMyOrderList();
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("per", per + "");
        map.put("type", status);
        // Page and status are captured now because a tab change or another scroll can alter the
        // fields before the asynchronous answer arrives.
        final int askedPage = page;
        final String askedStatus = status;
        // The shared OkHttpUtils instance gets this activity as its context before every list
        // request.
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onResponse(String msg) {
                // An answer for a tab left since it was asked is dropped.
                if (!askedStatus.equals(status)) {
                    return;
                }
                orderListBean = new Gson().fromJson(msg, OrderListBean.class);
                // On page 1, as asked, listData is replaced by the response's own list, and that
                // new list is handed to the adapter. Later pages add to that same list and then
                // notify the adapter.
                if (askedPage == 1) {
                    // The clear empties the list object the adapter was given earlier before the
                    // reference moves to the new list.
                    listData.clear();
                    listData = orderListBean.getData();
                    adapter.setData(listData);
                    // The empty-state layout is toggled only on page 1; an empty later page shows
                    // a toast and leaves the rows already shown.
                    if (listData.size() == 0) {
                        nodata_ll.setVisibility(View.VISIBLE);
                    } else {
                        nodata_ll.setVisibility(View.GONE);
                    }
                } else {
                    if (orderListBean.getData().size() > 0) {
                        listData.addAll(orderListBean.getData());
                        adapter.notifyDataSetChanged();
                    } else if (orderListBean.getData().size() == 0) {
                        TShow.makeText(OrderListActivity.this, "没有更多数据了");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request is only logged, and the list and paging fields stay as they
                // were.
                L.e("orderLisr_fail:" + error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            back();
        }
    }



    @Override
    public void cancelOrderClick(final String id) {
        //点击取消订单事件
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderListActivity.this);
        builder.setMessage("确定取消此订单");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CancelOrderMethod(id);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void receiveOrderClick(final String id) {
        //点击确认收货按钮
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderListActivity.this);
        builder.setMessage("确定已收到此商品");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReceiveOrderMethod(id);
            }
        });
        builder.setNegativeButton("还没有", null);
        builder.create().show();
    }

    @Override
    public void returnOrderClick(String id) {
        //点击申请售后单
        ShouHouCommitActivity.tome(OrderListActivity.this, id);
    }

    @Override
    public void payOrderClick(String id, String money) {
        //点击去付款
        PayActivity.tome(OrderListActivity.this, id, money, PayActivity.ORDER, PayActivity.FINISHBACK);
    }

    @Override
    public void shipOrderClick(String id) {
        //点击查看物流
        TranportListActivity.tome(OrderListActivity.this, id);
    }

    @Override
    public void commentOrderClick(String id) {
        // 点击去评价
    }

    @Override
    public void deleteOrderClick(final String id) {
        //点击删除订单事件
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderListActivity.this);
        builder.setMessage("确定删除此订单");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteOrderMethod(id);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @Override
    public void orderItemDetail(String orderId) {
        //点击订单详情
        OrderDetailActivity.tome(this,orderId);
    }

    @Override
    public void orderItemPick(String orderId) {
        //点击去自提
    }

    /**
     * 选择tab
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Each handled position sets one status constant; a position with no case keeps the
        // previous status.
        switch (tab.getPosition()) {
            case 1:
                status = ORDER_WSEND;
                break;
            case 2:
                status = ORDER_WPAY;
                break;
            case 3:
                status = ORDER_WGET;
                break;
            case 0:
                status = ORDER_ALL;
                break;
            case 4:
                status = ORDER_WEVALUATE;
                break;
        }
        // A new filter starts again at page 1 with 20 rows. Any answer still pending for the old
        // status is discarded by getData's status check.
        page = 1;
        per = 20;
        getData();
    }




    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * 确认收货请求
     */
    private void ReceiveOrderMethod(String id) {
        // Posts the order id and, on any parsed answer, shows either the confirmation text or the
        // server's msg, then reloads every loaded row as one page 1.
        String url = UrlManager.getInstance().receiverOrder();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onResponse(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getInt("status") == 1) {
                        TShow.makeText(OrderListActivity.this, "确认收货");
                    } else {
                        TShow.makeText(OrderListActivity.this, jsonObject.getString("msg"));
                    }
                    // Reloads even when status is not 1, so the row reflects the server's current
                    // state either way.
                    per = listData.size();
                    page = 1;
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                L.e("确认收货fail:" + error);
            }
        });
    }

    /**
     * 取消订单请求
     */
    private void CancelOrderMethod(String id) {
        // Same request-then-reload sequence as ReceiveOrderMethod, against the cancel endpoint.
        String url = UrlManager.getInstance().cancelOrder();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onResponse(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getInt("status") == 1) {
                        TShow.makeText(OrderListActivity.this, "订单已取消");
                    } else {
                        TShow.makeText(OrderListActivity.this, jsonObject.getString("msg"));
                    }
                    per = listData.size();
                    page = 1;
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                L.e("取消订单fail:" + error);
            }
        });
    }


    /**
     * 删除订单请求
     */
    private void DeleteOrderMethod(String id) {
        // Same request-then-reload sequence as ReceiveOrderMethod, against the delete endpoint.
        String url = UrlManager.getInstance().deleteOrder();
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onResponse(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getInt("status") == 1) {
                        TShow.makeText(OrderListActivity.this, "订单已删除");
                    } else {
                        TShow.makeText(OrderListActivity.this, jsonObject.getString("msg"));
                    }
                    // A deleted order drops out of the reloaded page, and per keeps the earlier
                    // row count, so the request can cover every remaining row.
                    per = listData.size();
                    page = 1;
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                L.e("删除订单fail:" + error);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same broadcast-and-finish path as the title bar button before the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // Broadcasts the "to_userinfo" action to the app's receivers before this screen closes.
        Intent intent = new Intent("to_userinfo");
        sendBroadcast(intent);
        finish();
    }

}
