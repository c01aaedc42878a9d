/*
 * Shows a paged, pull-to-refresh list of account balance records that can be filtered by a record
 * type picked from a drop-down. getData posts the current page and, when one is set, the type.
 * Page 1 replaces the list and later pages append to it. The drop-down is built from a server
 * request on the first tap of the type bar, and every choice sets the type and reloads from page
 * 1. Each onResume reloads page 1 and keeps the chosen type.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.PointListAdapter;
import com.belroria.app.bean.PointListBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额明细
 */
public class MoneyRecordActivity extends BaseActivity implements PullListView.OnRefreshListener {

    private PullListView money_list;
    private Button btn_right;
    private LinearLayout topbar, type_ll;
    private TextView nav_title, btn_left, nodata, type_state;
    /**
     * Stays null until the first type request succeeds. After that, taps on the type bar only show
     * or hide it, and no new request is made.
     */
    PopupWindow popupWindow;
    /**
     * keyList and strList are parallel lists: the same index gives the key sent to the server and
     * the label shown. Index 0 is always "" with "全部", meaning no filter.
     */
    private List<String> keyList = new ArrayList<>();
    private List<String> strList = new ArrayList<>();

    public static void tome(Context context) {
        Intent intent = new Intent(context, MoneyRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_record);

        initView();

    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        money_list = findViewById(R.id.money_list);
        nodata = findViewById(R.id.nodata);
        btn_right = findViewById(R.id.btn_right);
        type_ll = findViewById(R.id.type_ll);
        type_state = findViewById(R.id.type_state);
        nav_title.setText("账户明细");
        btn_right.setText("转账");
        // The transfer button gets a handler below but is hidden. Its handler opens
        // TransferMoneyActivity only if the button is made visible.
        btn_right.setVisibility(View.GONE);
        // Pull-down calls onRefresh and reaching the end calls onLoadMore, both declared below.
        money_list.setonRefreshListener(this);
        adapter = new PointListAdapter(this);
        money_list.setAdapter(adapter);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferMoneyActivity.tome(MoneyRecordActivity.this);
            }
        });
        type_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the first type request is still pending, popupWindow is still null, so
                // another tap sends another request. Once the window exists, taps toggle it and
                // the type list is never fetched again for this screen.
                if (popupWindow != null) {
                    popupWindow.setFocusable(true);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAsDropDown(type_ll);
                    }
                } else {
                    showWindow();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        // This is the only initial load, because initView does not fetch data. Returning from
        // another screen also reloads from page 1 with the current filter.
        super.onResume();
        page = 1;
        getData();
    }

    /**
     * The page to request next. onRefresh and a filter change set it to 1, and onLoadMore raises
     * it before requesting.
     */
    int page = 1;
    PointListAdapter adapter;
    private List<PointListBean.DataBean> listData = new ArrayList<>();

    /**
     * Fetches the type names and builds the drop-down around them. The current page number is
     * posted with the request.
     */
    private void showWindow() {
        String url = UrlManager.getInstance().getMoneyType();
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String s) {
                L.e("账户明细类型fail:" + s);
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject o = new JSONObject(s);
                    int status = o.getInt("status");
                    if (status == 1) {
                        // "data" is an object whose keys are type codes and whose values are
                        // display names, for example a key k gives keyList[i] = k and strList[i] =
                        // data[k].
                        JSONObject data = o.getJSONObject("data");
                        Iterator<String> it = data.keys();
                        // Both lists are cleared and reseeded with the "all" entry so their
                        // indexes stay aligned with the rows of the list view.
                        keyList.clear();
                        strList.clear();
                        keyList.add("");
                        strList.add("全部");
                        while (it.hasNext()) {
                            String k = it.next();
                            L.e("类型key:" + k);
                            String typeName = data.getString(k);
                            keyList.add(k);
                            strList.add(typeName);
                        }
                        // Reuses an existing window, for example one created by an earlier
                        // overlapping request, and replaces its content with a new list view.
                        if (popupWindow == null) {
                            popupWindow = new PopupWindow();
                        }
                        popupWindow.setOutsideTouchable(true);
                        ListView listView = new ListView(MoneyRecordActivity.this);
                        listView.setBackgroundColor(getResources().getColor(R.color.grey_bg));
                        popupWindow.setContentView(listView);
                        // The size is fixed in pixels, 450 wide and 600 high, whatever the screen
                        // density.
                        popupWindow.setWidth(450);
                        popupWindow.setHeight(600);
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(MoneyRecordActivity.this,
                                android.R.layout.simple_list_item_1, strList);
                        listView.setAdapter(arrayAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Position 0 clears the filter (type becomes "") and sets the
                                // label back to "金额". Any other position shows that type's name
                                // and filters by its key, for example position 2 sends
                                // keyList.get(2). Resetting to page 1 makes the result replace the
                                // list.
                                popupWindow.dismiss();
                                //查询
                                if (position == 0) {
                                    type_state.setText("金额");
                                } else {
                                    type_state.setText(strList.get(position));
                                }
                                type = keyList.get(position);
                                page = 1;
                                getData();
                            }
                        });
                        popupWindow.showAsDropDown(type_ll);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * "" means no filter, and getData then leaves out the "type" parameter.
     */
    private String type = "";

    private void getData() {
        String url = UrlManager.getInstance().getMoneylists();
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        if (!type.equals("")) {
            L.e("金额type:" + type);
            map.put("type", type);
        }
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String s) {
                // onRefreshComplete runs on both failure and response, so the pull indicator stops
                // either way.
                money_list.onRefreshComplete();
                L.e("账户明细fail:" + s);
            }

            @Override
            public void onResponse(String s) {
                money_list.onRefreshComplete();
                PointListBean bean = new Gson().fromJson(s, PointListBean.class);
                // An answer without a list, such as a failure, leaves the list as it was.
                if (bean.getData() == null) {
                    return;
                }
                // Page 1 takes the parsed list itself, and later pages are added onto it. For
                // example, 10 rows from page 1 followed by 10 from page 2 show 20 rows.
                if (page == 1) {
                    listData = bean.getData();
                } else {
                    listData.addAll(bean.getData());
                }
                // The empty view depends on the combined list, so it can appear only when page 1
                // returns nothing.
                if (listData.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
                adapter.setData(listData);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-down starts over from page 1 and keeps the current type filter.
        page = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, so the response is added after the rows
        // already shown.
        page++;
        getData();
    }
}
