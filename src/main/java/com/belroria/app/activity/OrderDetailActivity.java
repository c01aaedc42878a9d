/*
 * Loads one order's detail from the server by id, fills the screen's text views from it, and runs
 * the order actions the user confirms. onCreate only reads the intent extras and binds views; the
 * load itself starts in onResume, so it repeats each time the user comes back from any screen this
 * one opens. Each load replaces orderDetailBean and rebuilds the goods adapter, then setData
 * copies the values and button flags into the views and keeps the order amount for the pay screen.
 * The receive, pick, cancel and delete requests each post the same order id and read a numeric
 * status and a msg text from a JSON answer.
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
import com.belroria.app.adapter.OrderListProductAdapter;
import com.belroria.app.bean.OrderDetailBean;
import com.belroria.app.bean.OrderListBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.NoScrollListView;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one order and the actions it allows. The server decides which action buttons appear. Every
 * action that changes the order reloads the detail afterwards; a done delete closes the screen
 * instead. Return and product taps come back from the goods adapter through ReturnProductCallBack.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, OrderListProductAdapter.ReturnProductCallBack {
    private LinearLayout topbar;
    private TextView nav_title, btn_left, name, phone, address_f, address_s, order_code, totle_price, cancel_order, commit_product, comment_order, pay_order, delete_order,
            goods_price, ship_price, coupon_price, integral, user_money, integral_money, order_time, pay_type, user_note, order_state, ship_order, pick_product,copy_order_code;
    private NoScrollListView product_list;
    /**
     * Order id from the "id" extra; it is sent by getData and by all four action requests, and is
     * null if the screen was started without that extra.
     */
    private String id;
    private OrderListProductAdapter adapter;
    /**
     * Order amount text from the last successful load, handed to PayActivity; it stays null until
     * a detail response reaches setData.
     */
    private String totle_price_srt;
    /**
     * Replaced on every detail response and read by setData right after, so it always holds the
     * latest answer, even one that is rejected for lacking order data.
     */
    private OrderDetailBean orderDetailBean;
    private TextView user_wabi;
    private TextView shipping_name;
    /**
     * Empty means no type was given; getData adds the order_type parameter only when this is
     * non-empty.
     */
    private String order_type = "";

    /**
     * Starts the screen with only the order id, so order_type keeps its empty default and the
     * request carries just the id.
     */
    public static void tome(Context context, String order_id) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("id", order_id);
        context.startActivity(intent);
    }

    /**
     * Starts the screen with an order id and an order type; the type is forwarded to the detail
     * request as the order_type parameter.
     */
    public static void tome(Context context, String order_id, String order_type) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("id", order_id);
        intent.putExtra("order_type", order_type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        if (intent.hasExtra("order_type")){
            order_type = intent.getStringExtra("order_type");
        }
        // No data is requested here; onResume runs after onCreate and does the first load.
        initView();

    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Pads the top bar by the status bar height plus 5 px so its content sits below the status
        // bar.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this)+5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address_f = findViewById(R.id.address_f);
        address_s = findViewById(R.id.address_s);
        order_code = findViewById(R.id.order_code);
        totle_price = findViewById(R.id.totle_price);
        cancel_order = findViewById(R.id.cancel_order);
        commit_product = findViewById(R.id.commit_product);
        pay_order = findViewById(R.id.pay_order);
        comment_order = findViewById(R.id.comment_order);
        ship_order = findViewById(R.id.ship_order);
        delete_order = findViewById(R.id.delete_order);
        product_list = findViewById(R.id.product_list);
        goods_price = findViewById(R.id.goods_price);
        ship_price = findViewById(R.id.ship_price);
        coupon_price = findViewById(R.id.coupon_price);
        integral = findViewById(R.id.integral);
        user_money = findViewById(R.id.user_money);
        integral_money = findViewById(R.id.integral_money);
        order_time = findViewById(R.id.order_time);
        pay_type = findViewById(R.id.pay_type);
        shipping_name = findViewById(R.id.shipping_name);
        user_note = findViewById(R.id.user_note);
        user_wabi = findViewById(R.id.user_wabi);
        order_state = findViewById(R.id.order_state);
        copy_order_code = findViewById(R.id.copy_order_code);
        pick_product = findViewById(R.id.pick_product);

        nav_title.setText("订单详情");

        // All action views share this activity as listener, and onClick tells them apart by view
        // id.
        cancel_order.setOnClickListener(this);
        commit_product.setOnClickListener(this);
        comment_order.setOnClickListener(this);
        pay_order.setOnClickListener(this);
        ship_order.setOnClickListener(this);
        delete_order.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        pick_product.setOnClickListener(this);
        copy_order_code.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the status text and button flags after the user
        // returns, for example from paying or from a return request.
        getData();
    }

    @Override
    public void onClick(View v) {
        // One builder is made per click; only the four confirm cases use it, each showing a single
        // dialog.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.cancel_order:
                //取消订单
                b.setMessage("确定取消此订单");
                // The request is sent only from the positive button; a null negative listener just
                // dismisses the dialog and nothing is posted.
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CancelOrderMethod(id);
                    }
                });
                b.setNegativeButton("取消", null);
                b.create().show();
                break;
            case R.id.commit_product:
                //收到商品
                b.setMessage("确定已收到此商品");
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReceiveOrderMethod(id);
                    }
                });
                b.setNegativeButton("还没有", null);
                b.create().show();
                break;
            case R.id.delete_order:
                //删除订单
                b.setMessage("确定删除此订单");
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteOrderMethod(id);
                    }
                });
                b.setNegativeButton("取消", null);
                b.create().show();
                break;
            case R.id.pick_product:
                //提货
                b.setMessage("确定提货？");
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PickOrderMethod();
                    }
                });
                b.setNegativeButton("取消", null);
                b.create().show();
                break;
            case R.id.pay_order:
                //支付订单
                PayActivity.tome(this, id, totle_price_srt, "order", PayActivity.FINISHBACK);
                break;
            case R.id.ship_order:
                //查看物流
                TranportListActivity.tome(this, id);
                break;
            case R.id.copy_order_code:
                // Copies the text currently shown, which is the order_sn set by the last load.
                CommonMethod.copyToClipboard(this,order_code.getText().toString());
                TShow.makeText(this,"订单编号已复制");
                break;
            default:
                break;
        }
    }

    @Override
    public void returnBtnCLick(String rec_id) {
        //申请退货
        ShouHouCommitActivity.tome(this, rec_id);
    }

    @Override
    public void ProductClick(String order_id, String goods_id) {
        ProductDetailActivity.tome(this, goods_id);
    }

    //获取数据
    private void getData() {
        String url = UrlManager.getInstance().getOrderDetail();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        if (!order_type.equals("")){
            params.put("order_type",order_type);
        }
        // Posts the id, and the type if present, to the order detail URL; the answer is parsed
        // with Gson into OrderDetailBean.
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // A failed request is only logged, so the views keep whatever the previous load
                // showed.
                L.e("orderdetail_fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                orderDetailBean = new Gson().fromJson(response, OrderDetailBean.class);
                // An error answer, such as for an unknown order, has no order in its data; the
                // screen stays as it was.
                if (orderDetailBean.getData() == null || orderDetailBean.getData().getOrder_info() == null) {
                    return;
                }
                // Only a return_btn of exactly 1 turns on return buttons, and the flag applies to
                // every goods line in this order.
                boolean needReturn= orderDetailBean.getData().getOrder_info().getReturn_btn()==1;
                // With no goods list the old adapter stays on the list view, so goods from an
                // earlier load remain visible.
                if (orderDetailBean.getData().getOrder_info().getGoods_list() != null) {
                    // A new adapter is built on each load with this activity as its callback for
                    // return and product taps.
                    adapter = new OrderListProductAdapter(OrderDetailActivity.this, orderDetailBean.getData().getOrder_info().getGoods_list(), needReturn, OrderDetailActivity.this);
                    product_list.setAdapter(adapter);
                }
                setData();
            }
        });
    }

    private void setData() {
        OrderListBean.DataBean order_info = orderDetailBean.getData().getOrder_info();
        name.setText(order_info.getConsignee());
        phone.setText(order_info.getMobile());
        // The three parts are joined with no separator, so "A", "B" and "C" show as "ABC".
        String address = order_info.getProvince_desc()+order_info.getCity_desc()+order_info.getDistrict_desc();
        address_f.setText(address);
        address_s.setText(order_info.getAddress());
        order_code.setText(order_info.getOrder_sn());
        order_state.setText(order_info.getOrder_status_desc());
        goods_price.setText("￥" + order_info.getGoods_price());
        totle_price.setText("￥" + order_info.getOrder_amount());
        // Kept as raw text without the currency sign, because it is passed on to the pay screen.
        totle_price_srt = order_info.getOrder_amount();
        ship_price.setText("￥" + order_info.getShipping_price());
        coupon_price.setText("- ￥" + order_info.getCoupon_price());
        // Concatenating with an empty string turns the value into text, so a numeric count is
        // shown as digits and is never passed to setText(int), which expects a resource id.
        integral.setText("" + order_info.getIntegral());
        user_money.setText("￥" + order_info.getUser_money());
        user_wabi.setText(order_info.getCoin());
        integral_money.setText("-￥" + order_info.getIntegral_money());

        // The add time is in seconds and is multiplied by 1000 in long arithmetic to get
        // milliseconds; 2,000,000,000 seconds gives 2,000,000,000,000 ms, which is beyond the int
        // range.
        order_time.setText(CommonMethod.formatDate(order_info.getAdd_time().longValue() * 1000L, "yyyy-MM-dd"));

        pay_type.setText(order_info.getPay_name());
        user_note.setText(order_info.getUser_note());

        // Each action button is shown only when its flag is exactly 1; any other value, including
        // 0, hides it.
        if (order_info.getCancel_btn() == 1) {
            cancel_order.setVisibility(View.VISIBLE);
        } else {
            cancel_order.setVisibility(View.GONE);
        }

        if (order_info.getReceive_btn() == 1) {
            commit_product.setVisibility(View.VISIBLE);
        } else {
            commit_product.setVisibility(View.GONE);
        }

        //评论
        comment_order.setVisibility(View.GONE);

        if (order_info.getPay_btn() == 1) {
            pay_order.setVisibility(View.VISIBLE);
        } else {
            pay_order.setVisibility(View.GONE);
        }

        if (order_info.getShipping_btn() == 1){
            ship_order.setVisibility(View.VISIBLE);
        }else{
            ship_order.setVisibility(View.GONE);
        }

        // Delete is the one action keyed on the order status code rather than on a server button
        // flag; only status 3 shows it.
        if (order_info.getOrder_status() ==3){
            delete_order.setVisibility(View.VISIBLE);
        }else{
            delete_order.setVisibility(View.GONE);
        }
        // The pick button follows the picking flag in the same way as the other flags, visible
        // only on 1.
        if (order_info.getPicking_btn() ==1){
            pick_product.setVisibility(View.VISIBLE);
        }else{
            pick_product.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the order id to the receive URL; on status 1 it shows a fixed message, otherwise the
     * server's msg, and it reloads the detail in both cases.
     */
    private void ReceiveOrderMethod(String id) {

        String url = UrlManager.getInstance().receiverOrder();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("确认收货fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException when status is missing or not a number; the
                    // catch below then logs it and no reload happens.
                    if (jsonObject.getInt("status") == 1) {
                        TShow.makeText(OrderDetailActivity.this, "确认收货");
                    }else {
                        TShow.makeText(OrderDetailActivity.this,jsonObject.getString("msg"));
                    }
                    OrderDetailActivity.this.getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void PickOrderMethod() {
        String url = UrlManager.getInstance().pickOrder();
        Map<String, String> params = new HashMap<>();
        // Unlike the other actions, this request sends the id under the key order_id and reads the
        // field directly instead of taking a parameter.
        params.put("order_id", id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("确认提货fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        TShow.makeText(OrderDetailActivity.this, "确认提货");

                    }else {
                        TShow.makeText(OrderDetailActivity.this,jsonObject.getString("msg"));
                    }
                    // The reload runs whether or not the pick was accepted, so the buttons reflect
                    // the server's current state.
                    OrderDetailActivity.this.getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void CancelOrderMethod(String id) {

        // Same flow as receive: post the id, show a fixed message on status 1 or the server's msg
        // otherwise, then reload.
        String url = UrlManager.getInstance().cancelOrder();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("取消订单fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        TShow.makeText(OrderDetailActivity.this, "订单已取消");

                    }else {
                        TShow.makeText(OrderDetailActivity.this,jsonObject.getString("msg"));
                    }
                    OrderDetailActivity.this.getData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    //删除订单
    private void DeleteOrderMethod(String id) {

        // Posts the order id to the delete URL; unlike the other actions it reloads only when the
        // delete is refused.
        String url = UrlManager.getInstance().deleteOrder();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("删除订单fail:" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        TShow.makeText(OrderDetailActivity.this, "订单已删除");
                        // The order is gone, so the screen closes.
                        finish();
                    }else {
                        TShow.makeText(OrderDetailActivity.this,jsonObject.getString("msg"));
                        // A refused delete reloads with the same id.
                        OrderDetailActivity.this.getData();
                    }
                } catch (JSONException e) {
                    // An answer that is not JSON, or lacks status or msg, is only logged; the
                    // screen neither closes nor reloads.
                    e.printStackTrace();
                }
            }
        });
    }

}
