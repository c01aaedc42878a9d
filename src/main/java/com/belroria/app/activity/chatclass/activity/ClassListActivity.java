/*
 * Shows a paged list of the user's courses in a RecyclerView by POSTing a "page" number to the
 * class-list URL and parsing the reply with Gson. Each resume and each pull-to-refresh fetch page
 * 1, which replaces the held list. Scrolling that comes to rest on the last item fetches the next
 * page, which is appended. onScrolled records the last visible position and onScrollStateChanged
 * reads it, so both listeners share lastVisibleItem, while page and result are shared between the
 * triggers and the network callbacks.
 */
package com.belroria.app.activity.chatclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.chatclass.adapter.ClassListAdapter;
import com.belroria.app.activity.chatclass.bean.ClassListBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassListActivity extends BaseActivity {
    /**
     * Starts this screen with no extras, because the list depends only on the page number.
     */
    public static void tome(Context context){
        Intent intent = new Intent(context, ClassListActivity.class);
        context.startActivity(intent);
    }
    /**
     * Sent as the "page" parameter. Pull-to-refresh and returning to the screen reset it to 1,
     * stopping at the last item raises it by one, and a failed later page lowers it again.
     */
    private int page = 1;
    private LinearLayout topbar;
    private TextView nav_title;
    private Button btn_left;
    private RecyclerView class_list;
    private ClassListAdapter adapter;
    private SwipeRefreshLayout refresh_layout;
    /**
     * Accumulated course items: a page-1 response replaces it with the parsed list, later pages
     * are appended to it, and this same list object is handed to the adapter each time.
     */
    private List<ClassListBean.DataBean> result;
    private TextView nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding is the status-bar height plus 5 px, so the title bar sits below the status
        // bar.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this)+5, 0, 10);
        nodata = findViewById(R.id.nodata);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        class_list = findViewById(R.id.class_list);
        refresh_layout = findViewById(R.id.refresh_layout);

        class_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClassListAdapter(this);
        class_list.setAdapter(adapter);


        nav_title.setText("我的课程");
        btn_left.setBackgroundResource(R.mipmap.back_img);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        class_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once scrolling stops at the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount()) {
                    // Example: with 10 items, a stop at last visible index 9 gives 9 + 1 == 10, so
                    // page goes to 2 and that page is requested.
                    page++;
                    getdata();
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Cached here because onScrollStateChanged gets no position; the cast relies on
                // the LinearLayoutManager set during setup.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }

        });

        refresh_layout.setColorSchemeColors(getResources().getColor(R.color.blue), getResources().getColor(R.color.green));
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the response replace the list rather than append to it.
                page=1;
                getdata();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first display, since onResume follows onCreate. That is why initView does
        // not fetch. It starts again from page 1, so the response replaces the list.
        page = 1;
        getdata();
    }
    /**
     * Stays 0 until the first onScrolled call updates it.
     */
    private int lastVisibleItem;
    /**
     * Sends only the current page value; the callbacks below decide from that same field whether
     * to replace or append, so page must not change between request and response.
     */
    private void getdata() {
        Map<String,String> map=new HashMap<>();
        map.put("page",""+page);
        String url = UrlManager.getInstance().getClassList();
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String errorMsg) {
                L.e("课程列表fail:"+errorMsg);
                // The failed page is asked for again at the next stop at the last item.
                if (page > 1) page--;
                // Stops the refresh spinner on failure as well, or it would keep spinning after a
                // failed pull-to-refresh.
                if (refresh_layout.isRefreshing()) {
                    refresh_layout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(final String response) {
                if (refresh_layout.isRefreshing()) {
                    refresh_layout.setRefreshing(false);
                }
                try {
                    // An empty or non-JSON body, or one without "msg", throws JSONException here
                    // and ends in the catch, leaving the list and adapter unchanged.
                    JSONObject object=new JSONObject(response);
                    String msg = object.getString("msg");
                    if (response.equals("") || response == null) {
                        return;
                    }else {
                        // Page 1 takes the parsed data as the new list; any later page adds its
                        // items to the end.
                        if (page == 1) {
                            Gson gson=new Gson();
                            ClassListBean classListBean = gson.fromJson(response, ClassListBean.class);
                            result = classListBean.getData();
                        } else {
                            Gson gson=new Gson();
                            ClassListBean classListBean = gson.fromJson(response, ClassListBean.class);
                            result.addAll(classListBean.getData());
                        }
                        // The empty-state label reflects the whole accumulated list, not just the
                        // latest page.
                        if (result.size()==0){
                            nodata.setVisibility(View.VISIBLE);
                        }else {
                            nodata.setVisibility(View.GONE);
                        }
                        adapter.setdata(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
