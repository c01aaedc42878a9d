/*
 * Shows two paged lists under tabs, members and sales results, each with its own PullListView,
 * adapter, data list and page counter. The type field records the visible tab and decides which
 * request onRefresh and onLoadMore run, because both lists report to this activity as the same
 * listener. getData and getMoneyData post the current page number, then replace the list on page 1
 * or append on later pages and hand it to the adapter. On failure a loaded-more page is rolled
 * back so the next attempt retries the same page. Both lists share the single nodata view.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.MemberListAdapter;
import com.belroria.app.adapter.MemberMoneyAdapter;
import com.belroria.app.bean.MemberListDean;
import com.belroria.app.bean.MemberMoneyBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberListActivity extends BaseActivity implements PullListView.OnRefreshListener, TabLayout.OnTabSelectedListener {
    private LinearLayout topbar;
    private TextView nav_title,btn_left,nodata;
    private TabLayout tablayout;

    /**
     * Only one of the two is visible at a time; onTabSelected switches them.
     */
    private PullListView member_list,money_list;

    private MemberListAdapter adapter;
    private List<MemberListDean.DataBean> listData = new ArrayList<>();

    private MemberMoneyAdapter moneyAdapter;
    private List<MemberMoneyBean.DataBean> listMoney = new ArrayList<>();

    /**
     * page counts member pages and page1 counts result pages, each starting at 1.
     */
    private int page=1;
    private int page1=1;

    /**
     * Set only in onTabSelected; read by onRefresh and onLoadMore.
     */
    private int type=0;//0-会员列表。1-销售业绩

    public static void tome(Context context){
        Intent intent=new Intent(context,MemberListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        initView();
    }

    private void initView(){
        topbar=findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this)+5,10,5);
        nav_title=findViewById(R.id.nav_title);
        btn_left=findViewById(R.id.btn_left);
        nodata=findViewById(R.id.nodata);
        tablayout=findViewById(R.id.tablayout);
        member_list=findViewById(R.id.member_list);
        money_list=findViewById(R.id.money_list);

        nav_title.setText("销售佣金");

        tablayout.addTab(tablayout.newTab().setText("会员"));
        tablayout.addTab(tablayout.newTab().setText("业绩"));

        tablayout.addOnTabSelectedListener(this);

        member_list.setonRefreshListener(this);
        adapter=new MemberListAdapter(this);
        member_list.setAdapter(adapter);

        money_list.setonRefreshListener(this);
        moneyAdapter=new MemberMoneyAdapter(this);
        money_list.setAdapter(moneyAdapter);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The member data is loaded here directly; the results list is first requested when its
        // tab is selected.
        getData();
    }

    private void getData(){
        String url= UrlManager.getInstance().getMemberList();

        Map<String,String> params=new HashMap<>();
        params.put("page", page+"");

        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // Stops the pull indicator whatever the outcome, then undoes the increment made by
                // onLoadMore: a failed load of page 3 sets page back to 2, while a failed page 1
                // stays at 1.
                member_list.onRefreshComplete();
                if(page>1){
                    page--;
                }
                L.e("销售佣金fail:"+error);
            }

            @Override
            public void onResponse(String response) {
                // The indicator is stopped before parsing, so a malformed reply still ends the
                // refresh.
                member_list.onRefreshComplete();
                try {
                    JSONObject json=new JSONObject(response);

                    if(json.getInt("status")==1){
                        // 判断是否没有数据
                        if(json.getJSONArray("data").length()==0&&page==1){
                            // The empty view appears only when the first page is empty; an empty
                            // later page just means no more rows and keeps the current ones shown.
                            nodata.setVisibility(View.VISIBLE);
                        }else{
                            nodata.setVisibility(View.GONE);
                        }

                        // A data field that is missing or not an array throws in getJSONArray
                        // above, and the catch logs it without touching the list.
                        MemberListDean maindata=new Gson().fromJson(response,MemberListDean.class);
                        // Page 1 replaces the list and later pages append to it.
                        if(page==1){
                            listData=maindata.getData();
                        }else {
                            listData.addAll(maindata.getData());
                        }
                        // The adapter gets the whole accumulated list after every page.
                        adapter.setData(listData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counterpart of getData for the results tab, using page1, money_list and MemberMoneyBean; the
     * same replace-or-append and rollback rules apply.
     */
    private void getMoneyData(){
        String url= UrlManager.getInstance().getMemberMoneyList();

        Map<String,String> params=new HashMap<>();
        params.put("page", page1+"");

        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                money_list.onRefreshComplete();
                // Rolls back the page1 increment from onLoadMore; page1 never drops below 1 here.
                if(page1>1){
                    page1--;
                }
                L.e("销售佣金业绩数据fail:"+error);
            }

            @Override
            public void onResponse(String response) {
                money_list.onRefreshComplete();
                try {
                    JSONObject json=new JSONObject(response);

                    if(json.getInt("status")==1){
                        // 判断是否没有数据
                        if(json.getJSONArray("data").length()==0&&page1==1){
                            // The nodata view is shared with the member tab, so whichever request
                            // finishes last sets it.
                            nodata.setVisibility(View.VISIBLE);
                        }else{
                            nodata.setVisibility(View.GONE);
                        }

                        MemberMoneyBean maindata=new Gson().fromJson(response,MemberMoneyBean.class);
                        // Page 1 replaces listMoney and later pages append to it.
                        if(page1==1){
                            listMoney=maindata.getData();
                        }else {
                            listMoney.addAll(maindata.getData());
                        }
                        moneyAdapter.setData(listMoney);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-down resets the counter of the visible tab and reloads its first page, replacing
        // what was loaded.
        if(type==0){
            page=1;
            getData();
        }else {
            page1=1;
            getMoneyData();
        }

    }

    @Override
    public void onLoadMore() {
        // Increments before the request; the failure handler decrements again, so a failed load of
        // page 2 leaves page at 1.
        if(type==0){
            page++;
            getData();
        }else {
            page1++;
            getMoneyData();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Each selection resets that tab's page to 1 and reloads it, so switching tabs always
        // starts the list from its first page.
        switch (tab.getPosition()){
            case 0://会员
                type=0;
                member_list.setVisibility(View.VISIBLE);
                money_list.setVisibility(View.GONE);

                page=1;
                getData();
                break;
            case 1:
                type=1;
                member_list.setVisibility(View.GONE);
                money_list.setVisibility(View.VISIBLE);

                page1=1;
                getMoneyData();
                break;
        }
    }

    /**
     * Nothing to do when a tab is left; the next selection sets visibility.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Tapping the current tab again does not reload it.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
