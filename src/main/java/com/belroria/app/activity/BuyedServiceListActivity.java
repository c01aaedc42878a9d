/*
 * Shows the user's after-sale requests in a pull-to-refresh list, fetched a page at a time.
 * getData posts the current page and per values, then either replaces listdata on page 1 or
 * appends to it on later pages, toggles the empty label and hands the list to the adapter.
 * onResume and onRefresh reset to page 1, and onLoadMore advances the page. The adapter calls back
 * for the cancel, detail and receive buttons. Cancel and receive ask for confirmation and post the
 * item id, and on status 1 they reload from page 1 with per widened to the number of rows already
 * shown.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.ServiceProductListAdapter;
import com.belroria.app.bean.ServiceProductBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BuyedServiceListActivity extends BaseActivity implements View.OnClickListener, PullListView.OnRefreshListener, ServiceProductListAdapter.ServiceBtnCallBack {
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private PullListView product_list;
    private ServiceProductBean productBean;
    private ServiceProductListAdapter adapter;
    /**
     * One-based page number sent with each request; getData reads it both to build the request
     * and, when the reply arrives, to choose between replacing and appending.
     */
    private int page=1;
    /**
     * Page size sent as per. It starts at 10, but cancelOrder and ReceiveOrder set it to the
     * current row count, and nothing in this class sets it back, so later requests use that size.
     */
    private int per=10;
    /**
     * On page 1 this is replaced by the list object from the parsed response, so later pages
     * append into that object.
     */
    private List<ServiceProductBean.DataBean> listdata=new ArrayList<>();
    private TextView nodata;
    public static void tome(Context context) {
            context.startActivity(new Intent(context, BuyedServiceListActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyed_service);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this)+5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        product_list = findViewById(R.id.product_list);
        nodata=findViewById(R.id.nodata);
        nav_title.setText("售后");
        adapter = new ServiceProductListAdapter(this,this);
        product_list.setAdapter(adapter);
        product_list.setonRefreshListener(this);
        btn_left.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches from page 1 so that changes made elsewhere, such as on the detail screen,
        // show up on return.
        page=1;
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
        }
    }

    private void getData(){
        String url= UrlManager.getInstance().getBuyedServiceList();
        Map<String,String>map=new HashMap<>();
        map.put("page",page+"");
        map.put("per",per+"");
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String e) {
                product_list.onRefreshComplete();
                L.e("servicelist_fail:"+e);
            }

            @Override
            public void onResponse(String response) {
                // Runs first in both callbacks so the pull or load-more indicator stops whether or
                // not the request succeeds.
                product_list.onRefreshComplete();
                productBean=new Gson().fromJson(response,ServiceProductBean.class);
                // Page 1 replaces the rows and later pages add to them, so with 10 rows shown and
                // 10 more from page 2 the adapter gets 20.
                if(page==1){
                    listdata=productBean.getData();
                }else{
                    listdata.addAll(productBean.getData());
                }
                // The empty label tracks the combined list, so an empty later page leaves it
                // hidden while earlier rows remain.
                if(listdata.size()==0){
                    nodata.setVisibility(View.VISIBLE);
                }else{
                    nodata.setVisibility(View.GONE);
                }
                adapter.setData(listdata);
            }
        });
    }



    /**
     * Called by the adapter with the row's id; the id is final so the dialog's listener can use
     * it, and the null negative listener just closes the dialog.
     */
    @Override
    public void cancelBtnClick(final String id) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("确定取消此次申请");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    cancelOrder(id);
            }
        });
        builder.setNegativeButton("取消",null);
        builder.create().show();
    }

    @Override
    public void DetailBtnClick(final String id) {
       // No reload here, because returning from the detail screen triggers onResume, which
       // refetches page 1.
       BuyedServiceDetailActivity.tome(BuyedServiceListActivity.this,id);
    }

    @Override
    public void ReceiveClick(final String id) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("确定收到货物");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReceiveOrder(id);
            }
        });
        builder.setNegativeButton("取消",null);
        builder.create().show();
    }

    @Override
    public void onRefresh() {
        page=1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Advances the page before fetching, so the response is appended to the rows already
        // shown.
        page++;
        getData();
    }

    /**
     * Posts the request id to the cancel endpoint; failures are only logged, and a status other
     * than 1 shows the server's msg.
     */
    private void cancelOrder(String id){
        String url= UrlManager.getInstance().cancelReturn();
        Map<String,String>map=new HashMap<>();
        map.put("id",id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String e) {
                L.e("取消售后申请_fail"+e);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    if(object.getInt("status")==1){
                        TShow.makeText(BuyedServiceListActivity.this,"取消成功");
                        // Refetches everything shown in one request: with three pages of 10
                        // loaded, page 1 with per 30 returns up to 30 rows that replace the list.
                        page=1;
                        per=listdata.size();
                        getData();
                    }else{
                        TShow.makeText(BuyedServiceListActivity.this,object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that isn't JSON or lacks status or msg only prints the stack trace,
                    // and the list stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Confirms receipt for the given id, with the same reply handling and reload as cancelOrder.
     */
    private void ReceiveOrder(String id){
        String url= UrlManager.getInstance().receiveReturn();
        Map<String,String>map=new HashMap<>();
        map.put("id",id);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String e) {
                L.e("售后申请确认收货_fail"+e);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    if(object.getInt("status")==1){
                        TShow.makeText(BuyedServiceListActivity.this,"确认收货");
                        page=1;
                        per=listdata.size();
                        getData();
                    }else {
                        TShow.makeText(BuyedServiceListActivity.this,object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
