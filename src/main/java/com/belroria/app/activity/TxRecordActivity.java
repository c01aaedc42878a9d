/*
 * Shows a paged list of records fetched from the TX_record endpoint. onResume and onRefresh set
 * page to 1 and onLoadMore raises it, and each then calls getData. getData posts the page number.
 * On a status of 1 it either replaces listData (page 1) or appends to it, then hands the whole
 * list to the adapter. The response handler reads page only when the answer arrives, so page is
 * state shared between the list callbacks and that handler.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.TXRecordAdapter;
import com.belroria.app.bean.TXRecordBean;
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

/**
 * @Description: 提现申请记录
 */
public class TxRecordActivity extends BaseActivity implements View.OnClickListener, PullListView.OnRefreshListener {
    private LinearLayout topbar;
    private TextView btn_left, nav_title;
    private PullListView sq_list;
    private TextView nodata;


    /**
     * Page number of the next request. It starts at 1, onResume and onRefresh reset it to 1, and onLoadMore
     * adds one before each fetch.
     */
    private int page = 1;
    private List<TXRecordBean.DataBean> listData = new ArrayList<>();
    private TXRecordAdapter adapter;

    /**
     * Passes no extras, because the screen loads everything itself in onResume.
     */
    public static void tome(Context context) {
        Intent intent = new Intent(context, TxRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_record);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding is the status bar height plus 5 pixels so the bar's content clears the
        // status bar; for example, a 24-pixel status bar gives 29.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        nodata = findViewById(R.id.nodata);
        sq_list = findViewById(R.id.sq_list);

        nav_title.setText("提现申请记录");
        // Routes the list's pull-to-refresh and load-more gestures to onRefresh and onLoadMore
        // below.
        sq_list.setonRefreshListener(this);
        // The adapter starts empty and gets rows only once the first successful answer arrives.
        adapter = new TXRecordAdapter(this);
        sq_list.setAdapter(adapter);


        btn_left.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again from page 1 on every resume, so returning to the screen reloads the list.
        page = 1;
        getData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }

    /**
     * Posts the current page number and merges the returned records into listData. Because page is
     * read again when the answer arrives, a refresh or load-more started in between decides
     * whether the result replaces or extends the list.
     */
    private void getData() {
        String url = UrlManager.getInstance().TX_record();
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        OkHttpUtils.getInstance().post(url, map,
                new BaseListener() {
                    @Override
                    public void onFailure(String errorMsg) {
                        // Stops the list's refresh or load-more indicator even when the request
                        // fails.
                        sq_list.onRefreshComplete();
                        L.e("提现记录fail：" + errorMsg);

                    }

                    @Override
                    public void onResponse(String response) {
                        sq_list.onRefreshComplete();
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only a status of 1 is turned into records. Any other status shows
                            // the server's msg text through TShow and leaves the list as it is.
                            if (json.getInt("status") == 1) {
                                TXRecordBean bean = new Gson().fromJson(response, TXRecordBean.class);
                                // Page 1 replaces the list, while later pages append; for example,
                                // 10 records followed by a page of 10 gives 20.
                                if (page == 1) {
                                    listData = bean.getData();
                                } else {
                                    listData.addAll(bean.getData());
                                }
                                // The empty view depends on the merged list, so an empty later
                                // page still keeps the earlier rows on screen.
                                if (listData.size() == 0) {
                                    nodata.setVisibility(View.VISIBLE);
                                } else {
                                    nodata.setVisibility(View.GONE);
                                }
                                // The adapter always gets the whole merged list, not just the
                                // newest page.
                                adapter.setData(listData);
                            } else {
                                TShow.makeText(TxRecordActivity.this, json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks the status or msg key, ends
                            // here after the indicator has already stopped.
                            e.printStackTrace();
                        }
                    }

                });
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the next answer replace listData rather than extend it.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Raises the page before fetching so the answer is appended; after pages 1 and 2, the next
        // load asks for page 3.
        page = page + 1;
        getData();
    }
}
