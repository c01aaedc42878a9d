/*
 * Shows the user's offline orders in four status tabs, loading them page by page from the
 * order-list endpoint and letting each row run an order action. The status field picks which
 * orders are asked for: tabs set it, and getData sends it with page and per, then either replaces
 * or extends listData, which the adapter shows. Scrolling to the last row raises page and fetches
 * more, while onResume and each finished action reload every shown row as one page 1 by setting
 * per to the row count. The first load comes from onResume, since onCreate only builds views.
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
 * Acts as its own tab listener, click listener and row-button callback for the adapter, so each
 * user action on this screen comes back to a method below.
 */
public class OfflineOrderListActivity extends BaseActivity implements TabLayout.OnTabSelectedListener,
        View.OnClickListener, OrderListAdapter.OrderBtnCallBack{
    /**
     * Values sent as offline_status: ORDER_ALL goes with tab 0, the next two with tabs 1 and 2,
     * and ORDER_WEVALUATE with tab 3.
     */
    public static final String ORDER_ALL = "";
    public static final String ORDER_WPAY = "WAITPAY";//待支付
    public static final String ORDER_WGET = "WAITRECEIVE";//待收货
    public static final String ORDER_WEVALUATE = "WAITCCOMMENT";//待评价
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private TabLayout tablayout;
    private RecyclerView order_recylist;
    /**
     * One-based page number for the next request; tab changes, onResume after paging, and each
     * order action set it back to 1.
     */
    private int page = 1;
    /**
     * Rows per request. It is 20 for normal paging but is widened to the current row count when
     * the shown rows are reloaded, e.g. 60 after three pages, and goes back to 20 only on a tab
     * change.
     */
    private int per = 20;
    /**
     * Null until an order_type extra or a tab sets it; while it is null, getData sends nothing.
     */
    private String status = null;
    private String[] top_str = {"全部","待付款","待提货","已提货"};
    /**
     * Rows the adapter shows. A page-1 answer replaces this reference with the parsed list, and
     * later pages are appended to that list.
     */
    private List<OrderListBean.DataBean> listData = new ArrayList<>();
    private OrderListAdapter adapter;
    private OrderListBean orderListBean;
    private LinearLayout nodata_ll;

    /**
     * Starts this screen with the status to open on, passed as the order_type extra.
     */
    public static void tome(Context c,String order_type){
        Intent intent = new Intent(c,OfflineOrderListActivity.class);
        intent.putExtra("order_type",order_type);
        c.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_order_list);
        // A launch without the extra leaves status null, so nothing loads until the user picks a
        // tab.
        status = getIntent().getStringExtra("order_type");
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Pads the top bar down by the status bar height plus 5 pixels so the title sits below the
        // status bar.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        tablayout = findViewById(R.id.tablayout);
        order_recylist = findViewById(R.id.order_recylist);
        nodata_ll = findViewById(R.id.nodata_ll);

        nav_title.setText("线下订单");
        for (int i=0;i<top_str.length;i++){
            tablayout.addTab(tablayout.newTab().setText(top_str[i]));
        }
        // Tabs 1 and 2 are preselected for their statuses; any other value, ORDER_WEVALUATE
        // included, leaves TabLayout's default first tab selected while status keeps the passed
        // value.
        if (ORDER_WPAY.equals(status)){
            tablayout.getTabAt(1).select();
        }else if (ORDER_WGET.equals(status)){
            tablayout.getTabAt(2).select();
        }
        // Added after preselection, so the select call above fires no onTabSelected and no
        // duplicate request; the first load comes from onResume.
        tablayout.addOnTabSelectedListener(this);

        order_recylist.setLayoutManager(new LinearLayoutManager(this));
        order_recylist.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new OrderListAdapter(this,this,true);
        order_recylist.setAdapter(adapter);
        // Loads the next page once the last laid-out row's bottom edge meets the list's inner
        // bottom edge and that row is the adapter's final item.
        order_recylist.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With no children, index -1 yields a null view and getBottom throws; that
                // NullPointerException is caught and only logged.
                try {
                    //控件最底部的item对象
                    View childAt = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                    int bottom = childAt.getBottom();
                    //控件的下边界
                    int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    //指定位置的index值
                    int childAdapterPosition = recyclerView.getLayoutManager().getPosition(childAt);
                    /**
                     * 底部item的底边界值==控件的底边界值 && 最底部的adapter的index值==adapter的索引值的最大值
                     */
                    if (bottom==recyclerBottom && childAdapterPosition==recyclerView.getLayoutManager().getItemCount()-1){
                        // page is raised before the request and getData captures it, so the answer
                        // is appended rather than replacing the list.
                        page ++ ;
                        getData();
                    }
                }catch (NullPointerException e){
                    L.e("地址列表onScrolled:"+e.getMessage());
                }
            }
        });
        btn_left.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen. After paging, it reloads every row shown as one
        // page 1, as the order actions do, so the current page is not appended twice.
        if (page > 1) {
            per = listData.size();
            page = 1;
        }
        // Also makes the first load after onCreate, with page 1 and per 20, and reloads after any
        // screen opened by a row action returns here.
        getData();
    }

    private void getData() {
        // status is null only when no order_type extra came in and no tab has been picked yet.
        if (status==null){
            return;
        }
        String ordetListUrl = UrlManager.getInstance().getMyOrderList();
        Map<String,String> params = new HashMap<>();
        params.put("page",""+page);
        params.put("per",""+per);
        params.put("offline_status",status);
        params.put("order_type","offline");
        // Page and status are captured now because the fields can change before the answer
        // arrives, e.g. through another tab or more scrolling.
        final int askedPage = page;
        final String askedStatus = status;
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(ordetListUrl, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // A failed request only logs; listData and the adapter stay as they were.
                L.e("orderLisr_fail:"+error);
            }

            @Override
            public void onResponse(String response) {
                // An answer for a tab left since it was asked is dropped.
                if (!askedStatus.equals(status)) {
                    return;
                }
                orderListBean = new Gson().fromJson(response,OrderListBean.class);
                // Page 1, as asked, replaces the list with the response's list object. Later
                // pages are appended into that same object.
                if (askedPage==1){//第一页，重置数据
                    listData.clear();
                    listData = orderListBean.getData();
                    adapter.setData(listData);
                    // An empty first page shows the no-data view; any rows hide it again.
                    if (listData.size() == 0){
                        nodata_ll.setVisibility(View.VISIBLE);
                    }else {
                        nodata_ll.setVisibility(View.GONE);
                    }
                }else {
                    if (orderListBean.getData().size() > 0) {//有数据才添加到数据集合,要不就show消息,没有更多数据了
                        listData.addAll(orderListBean.getData());
                        adapter.setData(listData);
                    } else if (orderListBean.getData().size() == 0) {
                        // An empty later page only shows a toast; listData keeps its rows.
                        TShow.makeText(OfflineOrderListActivity.this, "没有更多数据了");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the top-bar back button is handled; it leaves the same way as the back key.
        switch (v.getId()){
            case R.id.btn_left:
                back();
                break;
        }
    }

    @Override
    public void cancelOrderClick(final String id) {//取消订单
        // Only the positive button sends the cancel request; the negative button has a null
        // listener, so it just closes the dialog.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("确定取消此订单");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CancelOrderMethod(id);
            }
        });
        ab.setNegativeButton("取消", null);
        ab.create().show();
    }

    @Override
    public void receiveOrderClick(final String id) {//确认收货
        // Same confirm-then-post pattern as cancel, here for confirming receipt.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("确定已收到此商品");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReceiveOrderMethod(id);
            }
        });
        ab.setNegativeButton("还没有", null);
        ab.create().show();
    }

    @Override
    public void commentOrderClick(String id) {

    }

    @Override
    public void returnOrderClick(String order_id) {//退换
        // Opens the after-sales screen for this order; when it returns, onResume reloads the shown
        // rows.
        ShouHouCommitActivity.tome(this,order_id);
    }

    @Override
    public void payOrderClick(String id, String offline_amount) {//支付订单
        // Hands the order id and its offline amount to the payment screen; coming back triggers
        // the onResume reload.
        PayActivity.tome(this,id,offline_amount,"order",PayActivity.FINISHBACK);
    }

    @Override
    public void shipOrderClick(String order_id) {//查看物流
        TranportListActivity.tome(this,order_id);
    }
    @Override
    public void orderItemDetail(String order_id) {//查看订单详情
        OrderDetailActivity.tome(this,order_id,"offline");
    }

    @Override
    public void deleteOrderClick(final String id) {//删除订单
        // Delete is confirmed first; only the positive button calls DeleteOrderMethod.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("确定删除此订单");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteOrderMethod(id);
            }
        });
        ab.setNegativeButton("取消", null);
        ab.create().show();
    }

    @Override
    public void orderItemPick(final String id) {//提货
        // Pickup is confirmed first; only the positive button calls PickOrderMethod.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("确定提货？");
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PickOrderMethod(id);
            }
        });
        ab.setNegativeButton("取消", null);
        ab.create().show();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Maps tab position to the status sent; positions follow the order of top_str.
        switch (tab.getPosition()){
            case 0:
                status = ORDER_ALL;
                break;
            case 1:
                status = ORDER_WPAY;
                break;
            case 2:
                status = ORDER_WGET;
                break;
            case 3:
                status = ORDER_WEVALUATE;
                break;
        }
        // A new tab starts over at page 1 with the normal page size, undoing any widened per left
        // by a reload.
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
     * Confirms receipt of the order with this id, then reloads every shown row as one page,
     * whether the server answered status 1 or sent a msg.
     */
    private void ReceiveOrderMethod(String id) {//确认收货
        String url = UrlManager.getInstance().receiverOrder();
        Map<String,String> params = new HashMap<>();
        params.put("id",id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("确认收货fail:"+error);
            }

            @Override
            public void onResponse(String response) {
                // If the body is not JSON or lacks the status or msg key, JSONException skips the
                // reload and leaves the rows as they were.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status")==1){
                        TShow.makeText(OfflineOrderListActivity.this,"确认收货");
                    }else {
                        TShow.makeText(OfflineOrderListActivity.this,jsonObject.getString("msg"));
                    }
                    // per takes the current row count so page 1 covers every row shown so far;
                    // e.g. 40 rows gives page 1, per 40.
                    per = listData.size();
                    page = 1;
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the id under order_id rather than id, unlike the other actions; the reply is handled
     * and the rows reloaded as in ReceiveOrderMethod.
     */
    private void PickOrderMethod(String id) {//提货
        String url = UrlManager.getInstance().pickOrder();
        Map<String,String> params = new HashMap<>();
        params.put("order_id",id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("确认提货fail:"+error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status")==1){
                        TShow.makeText(OfflineOrderListActivity.this,"确认提货");
                    }else {
                        TShow.makeText(OfflineOrderListActivity.this,jsonObject.getString("msg"));
                    }
                    per = listData.size();
                    page = 1;
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cancel request with the same reply handling and reload as ReceiveOrderMethod.
     */
    private void CancelOrderMethod(String id) {//取消订单
        String url = UrlManager.getInstance().cancelOrder();
        Map<String,String> params = new HashMap<>();
        params.put("id",id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("取消订单fail:"+error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status")==1){
                        TShow.makeText(OfflineOrderListActivity.this,"订单已取消");
                    }else {
                        TShow.makeText(OfflineOrderListActivity.this,jsonObject.getString("msg"));
                    }
                    per = listData.size();
                    page = 1;
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Delete request with the same reply handling and reload as ReceiveOrderMethod.
     */
    private void DeleteOrderMethod(String id) {//删除订单
        String url = UrlManager.getInstance().deleteOrder();
        Map<String,String> params = new HashMap<>();
        params.put("id",id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("删除订单fail:"+error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status")==1){
                        TShow.makeText(OfflineOrderListActivity.this,"订单已删除");
                    }else {
                        TShow.makeText(OfflineOrderListActivity.this,jsonObject.getString("msg"));
                    }
                    per = listData.size();
                    page = 1;
                    getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also sends the to_userinfo broadcast before the activity finishes; the
        // event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both the top-bar button and the back key leave through here, announcing to_userinfo by
     * broadcast before finishing.
     */
    private void back(){
        sendBroadcast(new Intent("to_userinfo"));
        finish();
    }
}
