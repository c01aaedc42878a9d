/*
 * Runs the shopping cart screen. Each quantity, selection or select-all change is sent to the cart
 * list endpoint as the whole cart state: a goods_num entry for every item plus cart_select
 * entries. getData then replaces listData from the response and refreshes the adapter, total
 * price, empty view and select-all box. onResume reloads the cart with an empty map. The right
 * title button toggles edit mode, which swaps the normal bar for the edit bar; deleting collects
 * the selected ids into ids, asks for confirmation, posts them and reloads. The order button posts
 * to the confirm-order endpoint and opens the confirm screen when status is 1.
 */
package com.belroria.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.ComfirmOrderActivity;
import com.belroria.app.adapter.ShopCarListAdapter;
import com.belroria.app.bean.ShopCarListBean;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link ShopCarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopCarFragment extends Fragment implements View.OnClickListener, ShopCarListAdapter.ShopCarCallBack {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The host activity, set in onCreateView and used for toasts, dialogs, layout and requests.
     */
    private Context context;

    private LinearLayout topbar;
    private String mParam1;
    private String mParam2;
    private TextView btn_left;
    private Button btn_right;
    private TextView nav_title;
    private LinearLayout normal_ll;
    private LinearLayout edit_ll;
    private RecyclerView shopcar_list;
    private TextView totle_price;
    private TextView delete;
    private CheckBox check_all;
    private TextView check_all_txt;
    private TextView order_count_money;
    /**
     * Cart items from the last successful response; every handler builds its request from this
     * list. It starts empty, so a select-all click before the first response sends an empty map.
     */
    private List<ShopCarListBean.DataBean.CartListBean> listData = new ArrayList<>();
    private ShopCarListAdapter shopCarAdapter;
    private String ids = "";//编辑状态支持数组形式批量删除类似1,2,3,4
    private boolean isEdit = false;//是否处于编辑状态
    private LinearLayout nodata_ll;
    /**
     * Number of selected items, recounted by checkBox and after each response to decide the state
     * of the select-all box.
     */
    private int checkCount = 0;
    private boolean isfirst = true;

    public ShopCarFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ShopCarFragment.
     */
    public static ShopCarFragment newInstance(String param1, String param2) {
        ShopCarFragment fragment = new ShopCarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shop_car, container, false);
        // Must be set before initView, which needs it for the status bar height, the layout
        // manager and the adapter.
        context = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        topbar = view.findViewById(R.id.topbar);
        // Pushes the top bar below the status bar: the top padding is the status bar height plus
        // 5.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(context) + 5, 10, 5);
        btn_left = view.findViewById(R.id.btn_left);
        btn_right = view.findViewById(R.id.btn_right);
        nav_title = view.findViewById(R.id.nav_title);
        normal_ll = view.findViewById(R.id.normal_ll);
        edit_ll = view.findViewById(R.id.edit_ll);
        shopcar_list = view.findViewById(R.id.shopcar_list);
        totle_price = view.findViewById(R.id.totle_price);
        delete = view.findViewById(R.id.delete);
        check_all = view.findViewById(R.id.check_all);
        check_all_txt = view.findViewById(R.id.check_all_txt);
        order_count_money = view.findViewById(R.id.order_count_money);
        nodata_ll = view.findViewById(R.id.nodata_ll);
        nav_title.setText("购物车");
        btn_right.setText("编辑");
        shopcar_list.setLayoutManager(new LinearLayoutManager(context));
        shopcar_list.addItemDecoration(new DividerItemDecoration(context, LinearLayout.VERTICAL));
        // Passing this as the ShopCarCallBack makes clickReduce, clickplus and checkBox the
        // adapter's callbacks.
        shopCarAdapter = new ShopCarListAdapter(context, this);
        shopcar_list.setAdapter(shopCarAdapter);
        btn_right.setOnClickListener(this);
        delete.setOnClickListener(this);
        check_all.setOnClickListener(this);
        check_all_txt.setOnClickListener(this);
        order_count_money.setOnClickListener(this);
        btn_left.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty map sends no quantity or selection entries; the response redraws the cart each
        // time the screen resumes.
        Map<String, String> map = new HashMap<>();
        getData(map);
    }

    //减
    @Override
    public void clickReduce(int position) {
        // Blocks at a count of 1, so the request never asks for fewer than one.
        if (listData.get(position).getGoods_num() <= 1) {
            TShow.makeText(context, "已经是最后一件");
            return;
        }
        // Sends every item's quantity, with only the tapped item lowered by one, plus
        // cart_select=1 for each selected item so the selection is carried along. Example: with
        // items id 5 (qty 3, selected) and id 8 (qty 1), tapping position 0 sends goods_num[5]=2,
        // cart_select[5]=1 and goods_num[8]=1.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < listData.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            int num = listData.get(i).getGoods_num();
            //需要修改哪个商品，对应id，值减一个数量，其它则原样：如下：
            //goods_num[id]:1
            if (i == position) {
                num = listData.get(i).getGoods_num() - 1;//减少一个
            }
            map.put("goods_num[" + listData.get(i).getId() + "]", num + "");
            if (listData.get(i).getSelected() == 1) {
                map.put("cart_select[" + listData.get(i).getId() + "]", "1");
            }
        }
        getData(map); //这里没有判断全选了，但不用管，请求后共用一个
    }

    @Override
    public void clickplus(int position) {
        // Stops at the stock count: with store_count 4 and goods_num 4, a tap only shows a toast.
        if (listData.get(position).getGoods_num() >= listData.get(position).getStore_count()) {
            TShow.makeText(context, "已是最大库存");
            return;
        }
        // Same request shape as clickReduce, with the tapped item raised by one.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < listData.size(); i++) {
            int num = listData.get(i).getGoods_num();
            //需要修改哪个商品，对应id，值加一个数量，其它则原样：如下：
            //goods_num[id]:1
            if (i == position) {
                num = listData.get(i).getGoods_num() + 1;//加一个
            }
            map.put("goods_num[" + listData.get(i).getId() + "]", num + "");
            if (listData.get(i).getSelected() == 1) {
                map.put("cart_select[" + listData.get(i).getId() + "]", "1");
            }
        }
        getData(map); //这里没有判断全选了，但不用管，请求后共用一个
    }

    @Override
    public void checkBox(int position) {
        // Recounted from scratch so it reflects the selection this request will send.
        checkCount = 0;
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < listData.size(); i++) {
            L.e("选中：" + listData.get(i).getSelected());
            // 点击的一项切换选中状态，其它项保持原状
            if (i == position && listData.get(i).getSelected() == 0) {//选中，加自己,这里是没选的
                map.put("cart_select[" + listData.get(i).getId() + "]", "1");
                checkCount++;
            } else if (i != position && listData.get(i).getSelected() == 1) {//其它已选中的项
                map.put("cart_select[" + listData.get(i).getId() + "]", "1");
                checkCount++;
            }
            // Quantities are sent unchanged for every item.
            map.put("goods_num[" + listData.get(i).getId() + "]", listData.get(i).getGoods_num() + "");
        }
        // Updates the select-all box before the response arrives; getData sets it again from the
        // response.
        if (checkCount == listData.size()) {//都选中
            check_all.setChecked(true);
        } else {
            check_all.setChecked(false);
        }
        getData(map);
    }

    private void getData(final Map<String, String> map) {
        L.e("修改商品：" + map.toString());
        String url = UrlManager.getInstance().getShopCarList();
        // Hands the context to the shared OkHttpUtils instance before posting.
        OkHttpUtils.getInstance().setContext(context);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("shopcar_fail:" + error);
            }

            @Override
            public void onResponse(String result) {
                L.e("shopcar" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Only status 1 updates the screen; any other status shows the server's msg
                    // text and leaves listData as it was.
                    if (status == 1) {
                        Gson gson = new Gson();
                        ShopCarListBean shopCarbean = gson.fromJson(result, ShopCarListBean.class);
                        // Replaces listData with the server's list, so the next click builds its
                        // request from this state.
                        listData = shopCarbean.getData().getCartList();
                        shopCarAdapter.setData(shopCarbean.getData().getCartList());
                        // Shows total_fee from the response, prefixed with a currency sign.
                        totle_price.setText("￥" + shopCarbean.getData().getTotal_price().getTotal_fee());
                        // An empty cart hides the list and shows the no-data layout; otherwise the
                        // reverse.
                        if (listData.size() == 0) {
                            nodata_ll.setVisibility(View.VISIBLE);
                            shopcar_list.setVisibility(View.GONE);
                        } else {
                            nodata_ll.setVisibility(View.GONE);
                            shopcar_list.setVisibility(View.VISIBLE);
                        }
                        checkCount = 0;
                        for (int i = 0; i < listData.size(); i++) {
                            if (listData.get(i).getSelected() == 1) {
                                checkCount++;
                            }
                        }
                        // The box is checked only when every item is selected; an empty cart
                        // counts 0 of 0 and is also checked.
                        if (checkCount == listData.size()) {
                            check_all.setChecked(true);
                        } else {
                            check_all.setChecked(false);
                        }
                    } else {
                        TShow.makeText(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void deleteProdeuct() {
        Map<String, String> map = new HashMap<>();
        L.e("选中ids:" + ids);
        // ids was filled by deleteNotice just before the dialog opened, as a comma-separated list
        // of selected cart ids.
        map.put("ids", ids);
        String url = UrlManager.getInstance().deleteCarProduct();
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("delete_shopcar_fail:" + error);
            }

            @Override
            public void onResponse(String result) {
                L.e("delete_shopcar" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        TShow.makeText(context, "删除成功");
                        // Flips isEdit through changeEditStytle before reloading the cart with an
                        // empty map.
                        changeEditStytle();
                        Map<String, String> map = new HashMap<>();
                        getData(map);
                    } else {
                        TShow.makeText(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                getActivity().finish();
                break;
            case R.id.btn_right:
                changeEditStytle();
                break;
            // A CheckBox toggles its own checked state before onClick runs, so checkAll reads the
            // new state.
            case R.id.check_all:
                checkAll();
                break;
            case R.id.check_all_txt:
                // The text beside the box is not a CheckBox, so it toggles the box by hand and
                // then takes the same path.
                check_all.setChecked(!check_all.isChecked());
                checkAll();
                break;
            case R.id.delete:
                deleteNotice();
                break;
            case R.id.order_count_money:
                Settlement();
                break;
        }
    }

    /**
     * 删除提醒
     */
    private void deleteNotice() {
        // Rebuilds ids from the current selection. Example: selected items 4 and 9 give "4,9", and
        // a single selected item 4 gives "4".
        ids = "";
        for (int i = 0; i < listData.size(); i++) {
            String cart_id = listData.get(i).getId() + "";
            if (listData.get(i).getSelected() == 1) {
                if (ids.equals("")) {
                    ids = cart_id;
                } else {
                    ids = ids + "," + cart_id;
                }
            }
        }
        // With nothing selected, no dialog opens and no request is sent.
        if (ids.equals("")) {
            TShow.makeText(context, "请勾选商品");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定删除选中商品");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete request is sent only after confirmation; cancel just closes the
                // dialog.
                deleteProdeuct();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 修改状态
     */
    private void changeEditStytle() {
        isEdit = !isEdit;
        if (isEdit) {//编辑
            // Entering edit mode clears ids, so no earlier list is carried over; deleteNotice
            // rebuilds it before any delete.
            ids = "";
            btn_right.setText("完成");
            edit_ll.setVisibility(View.VISIBLE);
            normal_ll.setVisibility(View.GONE);
        } else {
            btn_right.setText("编辑");
            edit_ll.setVisibility(View.GONE);
            normal_ll.setVisibility(View.VISIBLE);
        }
    }

    private void checkAll() {
        // Sends every item's quantity unchanged and an explicit cart_select of 1 or 0 for every
        // item, unlike checkBox, which leaves out unselected items.
        boolean ischeck = check_all.isChecked();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < listData.size(); i++) {
            int num = listData.get(i).getGoods_num();
            map.put("goods_num[" + listData.get(i).getId() + "]", num + "");
            if (ischeck) {
                map.put("cart_select[" + listData.get(i).getId() + "]", "1");
            } else {
                map.put("cart_select[" + listData.get(i).getId() + "]", "0");
            }
        }
        getData(map);
    }

    private void Settlement() {
        String url = UrlManager.getInstance().ComfirmOrder();
        // The request body is empty; status 1 opens the confirm screen, and any other status shows
        // its msg.
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().setContext(context);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("ComfirmOrder_fail:" + error);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        ComfirmOrderActivity.tome(context);
                    } else {
                        TShow.makeText(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
