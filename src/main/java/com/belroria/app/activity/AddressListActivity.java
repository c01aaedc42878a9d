/*
 * Lists the user's addresses. When started with "getaddress" true, it acts as a picker that
 * returns the chosen address to its caller with result code 321. The list is fetched in onResume,
 * so it reloads each time the screen returns from AddAddressActivity; each load replaces listdata
 * and hands it to the adapter. Adapter callbacks send item taps back as the result in pick mode
 * and send edit taps to AddAddressActivity. Leaving through the back button or key runs back(),
 * which tells the caller when its chosen address no longer exists.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.AddressListAdapter;
import com.belroria.app.bean.AddressListBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址列表
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener, AddressListAdapter.AddressCliclCallback {
    private LinearLayout topbar;
    private RecyclerView address_list;
    private TextView btn_left, nav_title, nodata;
    private Button btn_right;
    private TextView add_address;
    private AddressListAdapter addressListAdapter;
    private AddressListBean addressListBean;
    /**
     * Paging counters; the scroll listener increments page.
     */
    private int per = 30, page = 1;
    /**
     * Shared by getData, which refills it, and back(), which searches it for address_id.
     */
    private List<AddressListBean.DataBean> listdata = new ArrayList<>();
    /**
     * The pick-mode flag and the chosen id are read from the intent only when "getaddress" is
     * present.
     */
    private boolean isgetAddress = false;
    private String address_id = "";

    public static void tome(Context context) {
        context.startActivity(new Intent(context, AddressListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        // The plain tome launcher adds no extras, so a screen opened through it stays in browse
        // mode.
        if (getIntent().hasExtra("getaddress")) {
            isgetAddress = getIntent().getBooleanExtra("getaddress", false);
            address_id = getIntent().getStringExtra("address_id");
        }
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        address_list = findViewById(R.id.address_list);
        nav_title = findViewById(R.id.nav_title);
        btn_right = findViewById(R.id.btn_right);
        btn_left = findViewById(R.id.btn_left);
        nodata = findViewById(R.id.nodata);
        add_address = findViewById(R.id.add_address);
        nav_title.setText("我的地址");
        btn_right.setText("添加");
        address_list.setLayoutManager(new LinearLayoutManager(this));
        address_list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // This activity serves as both the context and the AddressCliclCallback that receives item
        // and edit taps.
        addressListAdapter = new AddressListAdapter(this, this);
        address_list.setAdapter(addressListAdapter);
        //滑动
        address_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A NullPointerException from a missing layout manager or last child is caught and
                // logged instead of crashing the scroll.
                try {
                    //获取View
                    View lastChildView = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                    //获取最后一个ItemView的底部距离parent顶部的距离
                    int lastChildBottom = lastChildView.getBottom();
                    //获取RecyclerView底部距离顶部的距离
                    int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    //获取最后一个ItemView的Position
                    int lastPosition = recyclerView.getLayoutManager().getPosition(lastChildView);
                    //通过判断最后一个View的底部位置和RecyclerView的底部位置关系，来判断是否滑动到尾部
                    //如果相等就说明滑动到尾部了
                    if (lastChildBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // Each time the bottom condition holds, page grows by one and getData runs
                        // again.
                        page++;
                        getData();
                    }
                } catch (NullPointerException e) {
                    L.e("地址列表onScrolled:" + e.getMessage());
                }
            }
        });
        btn_right.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        add_address.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list after returning from the add or
        // edit form.
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                // In pick mode this screen registers itself with MyApplication and opens the form
                // in save-and-use mode, where commitResult calls finishAllActivity and broadcasts
                // "address_use".
                if (isgetAddress) {
                    MyApplication.clearActivity();
                    MyApplication.setActivity(this);
                    AddAddressActivity.tome(this, null, true);
                } else {
                    AddAddressActivity.tome(this, null, false);
                }
                break;
            case R.id.add_address:
                if (isgetAddress) {
                    MyApplication.clearActivity();
                    MyApplication.setActivity(this);
                    AddAddressActivity.tome(this, null, true);
                } else {
                    AddAddressActivity.tome(this, null, false);
                }
                break;
            case R.id.btn_left:
                back();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After back() runs, the key still falls through to super, so its default handling
        // follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * In pick mode, result 321 with "null" true tells the caller its chosen address is gone:
     * either none was chosen or its id is missing from a loaded list. When the id is still
     * present, or no list has loaded yet, no result is set, which leaves RESULT_CANCELED. The
     * screen always finishes.
     */
    private void back() {
        if (isgetAddress) {
            boolean addressGone = false;
            // Trace: with address_id "12", list ids 10 and 12 find a match and set no result,
            // while a list holding only 10 returns 321 with "null" true.
            if (address_id == null || address_id.equals("")) {
                addressGone = true;
            } else {
                boolean isnull = true;
                for (int i = 0; i < listdata.size(); i++) {
                    // Appending "" turns the bean's id into a string, so it can be compared with
                    // the string extra.
                    if (address_id.equals(listdata.get(i).getAddress_id() + "")) {
                        isnull = false;
                        break;
                    }
                }
                // addressListBean is set only by a successful load.
                if (isnull && addressListBean != null) {
                    addressGone = true;
                }
            }
            if (addressGone) {
                Intent in = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("null", true);
                in.putExtra("address", bundle);
                setResult(321, in);
            }
        }
        finish();
    }

    @Override
    public void addressItemClick(Bundle bundle) {
        // Outside pick mode item taps do nothing. In pick mode the adapter's bundle is returned
        // unchanged under "address".
        if (isgetAddress) {
            Intent in = new Intent();
            in.putExtra("address", bundle);
            setResult(321, in);
            finish();
        }
    }

    @Override
    public void addressEditClick(Bundle bundle) {
        // Edit taps open the form prefilled from the adapter's bundle. In pick mode this screen
        // first registers itself, as it does for the add buttons.
        if (isgetAddress) {
            MyApplication.clearActivity();
            MyApplication.setActivity(this);
            AddAddressActivity.tome(this, bundle, true);
        } else {
            AddAddressActivity.tome(this, bundle, false);
        }
    }

    private void getData() {
        String url = UrlManager.getInstance().getAddressList();
        HashMap<String, String> map = new HashMap<>();
        // The shared OkHttpUtils instance is given this activity as its context before each list
        // request.
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("addressList_fail:" + msg);
            }

            @Override
            public void onResponse(String msg) {
                L.e("addressList:" + msg);
                try {
                    JSONObject jsonObj = new JSONObject(msg);
                    // Only status 1 updates the data, and it sets addressListBean, which back()
                    // uses to know that a list has loaded. A null or empty "data" clears listdata
                    // but still calls setData, so the adapter shows no rows.
                    if (jsonObj.getInt("status") == 1) {
                        addressListBean = new Gson().fromJson(msg, AddressListBean.class);
                        listdata.clear();
                        if (addressListBean.getData() != null && addressListBean.getData().size() > 0) {
                            listdata.addAll(addressListBean.getData());
                        }
                        addressListAdapter.setData(listdata);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
