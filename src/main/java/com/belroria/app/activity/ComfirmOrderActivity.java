/*
 * Shows an order for confirmation, recalculates it as the buyer changes options, and submits it.
 * onCreate registers a receiver for "address_use" broadcasts, reads the optional single-goods
 * extras, binds the views and calls getData, which fills the cart lines, prices, balances and
 * default address. Address, coupon, spend-amount and password changes each end in CommitOrder,
 * which posts the shared fields to one endpoint. Without "act"=submit_order the server returns
 * recalculated amounts that overwrite the display and the use_* fields. With it, a string data
 * result leads to the order list or PayActivity. isCommitOrder selects the mode, so each trigger
 * sets it before the request goes out.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.ConfirmOrderProListAdapter;
import com.belroria.app.bean.ShopCarListBean;
import com.belroria.app.util.PwdEditText;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.NoScrollListView;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    //订单确认界面流程  1展示 2获取地址 3改变选项  4确认订单 5选择优惠券 如果有购物券事先调用订单确认接口  6拉起密码框 输入密码后  再调用订单确认   接口返回应支付信息  7调用支付订单
    private LinearLayout topbar;
    private TextView btn_left;
    private TextView nav_title;
    private NoScrollListView product_list;
    private LinearLayout address_ll;
    private TextView name;
    private TextView phone;
    private TextView address_f;
    private TextView address_s;
    private TextView goods_price;
    private TextView transport_price_top;
    private TextView totle_price;
    private TextView transport_price;
    private CheckBox is_fapiao;
    private RadioGroup fapiao_type;
    private LinearLayout fapiao_head;
    private LinearLayout fapiao_code;
    private RadioButton self;
    private RadioButton company;
    private EditText fapiao_h;
    private EditText fapiao_c;
    private EditText user_note;
    private TextView order_commit;
    private TextView take_coupon;
    private TextView allpay_point;
    private TextView allpay_money;
    private TextView payPoint;
    private TextView payMoney;
    private ScrollView scroll_view;
    /**
     * Filled by checkData from the invoice inputs and sent with every CommitOrder request.
     */
    private String invoice_title = "";
    private String invoice_number = "";
    /**
     * isHadfapiao mirrors the invoice checkbox; fapiao_style stays -1 until self or company is
     * tapped, and checkData refuses to submit while it is -1.
     */
    private boolean isHadfapiao = false;
    private int fapiao_style = -1;//0个人发票  1企业发票

    private ConfirmOrderProListAdapter productadapter;
    private List<ShopCarListBean.DataBean.CartListBean> productlist = new ArrayList<>();
    private AddressUserReceive receive;
    /**
     * Empty means no address; set from getData's address object or by setAddress, and sent with
     * every CommitOrder.
     */
    private String address_id = "";
    /**
     * Stays empty until TakeCouponActivity returns a coupon.
     */
    private String coupon_id = "";

    /**
     * Stays empty until the password dialog completes input; status -8 clears it again.
     */
    private String paypwd = "";

    /**
     * Amounts the buyer asks to spend, sent as pay_points, user_money and coin. They are Doubles,
     * so concatenation sends "12.0" rather than "12". getData seeds them and each recalculation
     * response replaces them.
     */
    private Double use_point = 0d;
    private Double use_money = 0d;
    /**
     * Payable total, first from total_fee and then from each recalculated payables; PayOrder
     * passes it to PayActivity as text.
     */
    private Double all_price;
    /**
     * Top-level data values that seed use_money and use_wabi on the first load.
     */
    private Double user_money;
    private Double user_wabi;
    private TextView allpay_wabi;
    private TextView wabi;
    private Double use_wabi = 0d;

    /**
     * Balances from the response's user object; showAlert shows them as the amount available.
     */
    String usersMoney;
    String userscoin;
    double usersPoint;


    /**
     * Integer pay_points from data, used to seed use_point and payPoint.
     */
    private int user_pay_point;

    /**
     * Password dialog, recreated by each showPasswordDialog call and closed when a request
     * succeeds, fails or gets an unhandled status.
     */
    AlertDialog alertDialog;
    /**
     * Assigned only inside showPasswordDialog; the -8 branch clears its text.
     */
    PwdEditText pay_password;

    /**
     * True only after the submit button is tapped; address, coupon and amount actions reset it so
     * their requests just recalculate.
     */
    private boolean isCommitOrder = false;

    /**
     * Cart checkout: no goods extras are set, so getData and CommitOrder send no goods_id,
     * spec_key or promotion fields.
     */
    public static void tome(Context context) {
        Intent intent = new Intent(context, ComfirmOrderActivity.class);
        intent.putExtra("is_pin_group", false);
        context.startActivity(intent);
    }

    private boolean is_pin_group;

    /**
     * Single-goods checkout flagged is_pin_group; getData and CommitOrder re-send these extras
     * with every request.
     */
    public static void tome(Context context, String goods_id, String goods_num, String is_offline,
                            String spec_key, String pin_group_id) {
        Intent intent = new Intent(context, ComfirmOrderActivity.class);
        intent.putExtra("is_pin_group", true);
        intent.putExtra("goods_id", goods_id);
        intent.putExtra("goods_num", goods_num);
        intent.putExtra("is_offline", is_offline);
        intent.putExtra("spec_key", spec_key);
        intent.putExtra("pin_group_id", pin_group_id);
        context.startActivity(intent);
    }

    private String goods_id = "";
    private String goods_num = "";
    private String is_offline = "";
    private String spec_key = "";
    /**
     * Null in the cart flow; in the pin flow an empty id becomes "0", sent as pin_order_id and
     * passed to PayActivity.
     */
    private String pin_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comfirm_order);
        receive = new AddressUserReceive();
        IntentFilter intentFilter = new IntentFilter();//创建IntentFilter对象
        intentFilter.addAction("address_use");
        // Paired with unregisterReceiver in onDestroy; address broadcasts reach setAddress while
        // this screen exists.
        registerReceiver(receive, intentFilter);

        // Extras are read before initView because initView checks is_offline and getData sends the
        // goods fields.
        Intent intent = getIntent();
        is_pin_group = intent.getBooleanExtra("is_pin_group", false);
        if (is_pin_group) {
            goods_id = intent.getStringExtra("goods_id");
            goods_num = intent.getStringExtra("goods_num");
            is_offline = intent.getStringExtra("is_offline");
            spec_key = intent.getStringExtra("spec_key");
            pin_group_id = intent.getStringExtra("pin_group_id");
            if (TextUtils.isEmpty(pin_group_id)) {
                pin_group_id = "0";
            }
        }
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding is the status bar height plus 5, so the bar's content sits below the status
        // bar.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        btn_left = findViewById(R.id.btn_left);
        nav_title = findViewById(R.id.nav_title);
        product_list = findViewById(R.id.product_list);
        address_ll = findViewById(R.id.address_ll);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address_f = findViewById(R.id.address_f);
        address_s = findViewById(R.id.address_s);
        totle_price = findViewById(R.id.totle_price);
        transport_price = findViewById(R.id.transport_price);
        user_note = findViewById(R.id.user_note);
        order_commit = findViewById(R.id.order_commit);
        take_coupon = findViewById(R.id.take_coupon);
        payPoint = findViewById(R.id.payPoint);
        allpay_point = findViewById(R.id.allpay_point);
        allpay_money = findViewById(R.id.allpay_money);
        payMoney = findViewById(R.id.payMoney);
        goods_price = findViewById(R.id.goods_price);
        transport_price_top = findViewById(R.id.transport_price_top);
        is_fapiao = findViewById(R.id.is_fapiao);
        fapiao_type = findViewById(R.id.fapiao_type);
        fapiao_head = findViewById(R.id.fapiao_head);
        fapiao_code = findViewById(R.id.fapiao_code);
        self = findViewById(R.id.self);
        company = findViewById(R.id.company);
        fapiao_h = findViewById(R.id.fapiao_h);
        fapiao_c = findViewById(R.id.fapiao_c);
        scroll_view = findViewById(R.id.scroll_view);
        allpay_wabi = findViewById(R.id.allpay_wabi);
        wabi = findViewById(R.id.wabi);

        nav_title.setText("确认订单");
        btn_left.setOnClickListener(this);
        // The address row is clickable only when is_offline is not "1"; getData removes the
        // listener if the server reports 1.
        if (!is_offline.equals("1")) {
            address_ll.setOnClickListener(this);
        }
        order_commit.setOnClickListener(this);
        take_coupon.setOnClickListener(this);
        is_fapiao.setOnClickListener(this);
        self.setOnClickListener(this);
        company.setOnClickListener(this);

        productadapter = new ConfirmOrderProListAdapter(this);
        product_list.setAdapter(productadapter);

        payPoint.setOnClickListener(this);
        payMoney.setOnClickListener(this);
        wabi.setOnClickListener(this);

        // The first load starts only after all views and the adapter exist, because its response
        // writes into them.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.address_ll:
                // A picked address only recalculates; the order is submitted by its own button.
                isCommitOrder = false;
                Intent intent = new Intent(this, AddressListActivity.class);
                intent.putExtra("getaddress", true);
                intent.putExtra("address_id", address_id);
                // Request 320; onActivityResult acts only when the picker answers with result 321
                // and an "address" bundle.
                startActivityForResult(intent, 320);
                break;
            // Each tap on the checkbox clears the type choice and resets fapiao_style to -1, so a
            // type must be picked again before submitting.
            case R.id.is_fapiao:
                fapiao_type.clearCheck();
                fapiao_style = -1;
                if (is_fapiao.isChecked()) {
                    isHadfapiao = true;
                    fapiao_type.setVisibility(View.VISIBLE);
                } else {
                    isHadfapiao = false;
                    fapiao_type.setVisibility(View.GONE);
                    fapiao_head.setVisibility(View.GONE);
                    fapiao_code.setVisibility(View.GONE);
                }
                // Brings the fields that were just shown or hidden into view at the bottom of the
                // scroll view.
                ScrollFullDown();
                break;
            case R.id.self:
                // A personal invoice needs only a title; a company invoice also shows the tax
                // number field.
                fapiao_style = 0;
                fapiao_head.setVisibility(View.VISIBLE);
                fapiao_code.setVisibility(View.GONE);
                ScrollFullDown();
                break;
            case R.id.company:
                fapiao_style = 1;
                fapiao_head.setVisibility(View.VISIBLE);
                fapiao_code.setVisibility(View.VISIBLE);
                ScrollFullDown();
                break;
            case R.id.order_commit:
                // Only this path submits: checkData validates the invoice first and then calls
                // CommitOrder with act=submit_order.
                isCommitOrder = true;
                checkData();
                break;

            case R.id.take_coupon:
                isCommitOrder = false;
                Intent tointent = new Intent(this, TakeCouponActivity.class);
                // Request 330; a result of 331 carries a "coupon" bundle.
                startActivityForResult(tointent, 330);
                break;
            case R.id.payPoint:
                // changetype tells showAlert which balance to show and which use_* field receives
                // the entry.
                changetype = USEPOINT;
                showAlert();
                break;

            case R.id.payMoney:
                changetype = USEMONEY;
                showAlert();
                break;

            case R.id.wabi:
                changetype = USECOIN;
                showAlert();
                break;

        }
    }

    private int changetype;
    private static final int USEPOINT = 1;
    private static final int USEMONEY = 2;
    private static final int USECOIN = 3;
    /**
     * Amount dialog; it is kept in a field so CommitOrder's callbacks can close it once the server
     * answers.
     */
    private AlertDialog alertlog;

    /**
     * Builds a numeric entry dialog labelled with the balance for changetype. Touching outside
     * does not close it. Cancel closes it and leaves the use_* fields unchanged.
     */
    private void showAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View layout = layoutInflater.inflate(R.layout.change_num_layout, null);
        TextView can_use = layout.findViewById(R.id.can_use);
        final EditText use_edit = layout.findViewById(R.id.use_edit);
        String text = "";
        if (changetype == USEPOINT) {
            // Concatenating the double shows a decimal, so 120 points appear as "积分 120.0".
            text = "积分 " + usersPoint;
        } else if (changetype == USEMONEY) {
            text = "金额 " + usersMoney;
        } else if (changetype == USECOIN) {
            text = "学习币 " + userscoin;
        }
        can_use.setText(text);
        builder.setView(layout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertlog.dismiss();
            }
        });
        alertlog = builder.create();
        alertlog.setCanceledOnTouchOutside(false);
        alertlog.show();

        // The positive button is rebound here so the dialog stays open until the order is recalculated
        alertlog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isCommitOrder = false;
                Double value = null;
                // An empty field counts as 0. For example, clearing it and confirming under
                // USEMONEY sets use_money to 0.0 and spends no balance.
                if (!use_edit.getText().toString().equals("")) {
                    try {
                        value = Double.valueOf(use_edit.getText().toString());
                    } catch (NumberFormatException e) {
                        // Such as a lone "."; the dialog stays open for a number.
                        TShow.makeText(ComfirmOrderActivity.this, "请输入使用数量");
                        return;
                    }
                } else {
                    value = 0d;
                }
                if (changetype == USEPOINT) {
                    use_point = value;
                } else if (changetype == USEMONEY) {
                    use_money = value;
                } else if (changetype == USECOIN) {
                    use_wabi = value;
                }
                // The recalculation runs through the handler. The dialog closes on onFailure or on
                // a status 1 reply with object data, and stays open for other replies.
                handler.sendEmptyMessage(1);
            }
        });


    }

    /**
     * Created with the activity on the main thread, so its messages and posted runnables run on
     * the UI thread; only what == 1 triggers CommitOrder.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                CommitOrder();
            }
            return false;
        }
    });

    /**
     * Posting defers the scroll until the current click has finished, so it runs after the
     * visibility changes made in that click.
     */
    private void ScrollFullDown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Checks the invoice type, then the title, then the company tax number, stopping with a toast
     * at the first gap. For example, a company invoice with a title but no number shows
     * "请输入纳税人识别号" and sends nothing. Without an invoice the stored values are left as they are.
     */
    private void checkData() {
        if (isHadfapiao && fapiao_style == -1) {
            TShow.makeText(this, "请选择发票类型");
            return;
        }
        if (isHadfapiao && fapiao_style == 0) {
            invoice_title = fapiao_h.getText().toString().trim();
            if (invoice_title.equals("")) {
                TShow.makeText(this, "请输入发票抬头");
                return;
            }
            // A personal invoice clears the number, so a tax number typed earlier under company is
            // not sent.
            invoice_number = "";
        } else if (isHadfapiao && fapiao_style == 1) {
            invoice_title = fapiao_h.getText().toString().trim();
            if (invoice_title.equals("")) {
                TShow.makeText(this, "请输入发票抬头");
                return;
            }
            invoice_number = fapiao_c.getText().toString().trim();
            if (invoice_number.equals("")) {
                TShow.makeText(this, "请输入纳税人识别号");
                return;
            }
        }

        CommitOrder();
    }

    /**
     * Used after the first load; it skips invoice validation and recalculates, since isCommitOrder
     * is still false then.
     */
    private void cal_money_checkData() {
        CommitOrder();
    }

    /**
     * One endpoint serves both modes. Every request carries the current address, coupon, amounts,
     * note, password and invoice fields, plus the goods fields in the pin flow.
     */
    private void CommitOrder() {
        String url = UrlManager.getInstance().CommitOrder();
        Map<String, String> map = new HashMap<>();
        if (isCommitOrder) {
            map.put("act", "submit_order");
        }
        map.put("address_id", address_id);
        map.put("coupon_id", coupon_id);
        map.put("pay_points", use_point + "");
        map.put("user_money", use_money + "");
        map.put("coin", use_wabi + "");
        map.put("user_note", user_note.getText().toString().trim());
        map.put("paypwd", paypwd);
        map.put("invoice_title", invoice_title);
        map.put("invoice_number", invoice_number);
        if (is_pin_group) {
            map.put("goods_id", goods_id);
            map.put("goods_num", goods_num);
            map.put("is_offline", is_offline);
            // An empty spec_key is sent as "0", the same as in getData.
            map.put("spec_key", TextUtils.isEmpty(spec_key) ? "0" : spec_key);
            map.put("promotion_type", "pin");
            map.put("pin_order_id", pin_group_id);
        }
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String errorMsg) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                if (alertlog != null && alertlog.isShowing()) {
                    alertlog.dismiss();
                }
                L.e("CommitOrder_fail:" + errorMsg);
            }

            @Override
            public void onResponse(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int status = jsonObject.getInt("status");
                    // Status 1 comes in two shapes, told apart by the type of data: an object for
                    // a recalculation and a string for a placed order.
                    if (status == 1) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        if (jsonObject.opt("data") instanceof JSONObject) {
                            if (alertlog != null && alertlog.isShowing()) {
                                alertlog.dismiss();
                            }
                            JSONObject data = jsonObject.getJSONObject("data");
                            all_price = Double.valueOf(data.getString("payables"));
                            totle_price.setText("￥" + data.getString("payables"));
                            goods_price.setText("￥" + data.getString("goodsFee"));
                            String postFee = data.getString("postFee");
                            transport_price_top.setText("￥" + postFee);
                            // Only the exact string "0.00" shows the free-shipping text; any other
                            // value, e.g. "8.00", is shown as included freight.
                            if (postFee.equals("0.00")) {
                                transport_price.setText("包邮");
                            } else {
                                transport_price.setText("含运费：￥" + postFee);
                            }
                            // The amounts the server settled on replace what the buyer typed, and
                            // the three buttons show them as Doubles, e.g. "30.0".
                            use_point = Double.valueOf(data.getString("pointsFee"));
                            use_money = Double.valueOf(data.getString("balance"));
                            use_wabi = Double.valueOf(data.getString("coin"));
                            payPoint.setText(use_point + "");
                            payMoney.setText(use_money + "");
                            wabi.setText(use_wabi + "");
                        } else if (jsonObject.opt("data") instanceof String) {
                            if (is_pin_group) {
                                MyApplication.finishAllActivity();
                            }
                            // The data string is the order number passed to PayOrder; a msg of
                            // "paid" skips payment and opens the order list instead.
                            String result = jsonObject.getString("data");
                            String type = jsonObject.getString("msg");
                            //弹出支付框
                            if (type != null && type.equals("paid")) {  //全部抵用
                                Intent intent = new Intent(ComfirmOrderActivity.this, OrderListActivity.class);
                                intent.putExtra("order_type", "");
                                startActivity(intent);
                                finish();
                            } else {
                                PayOrder(result);
                            }
                        }
                    } else if (status == -6) {
                        SetPasswordActivity.tome(ComfirmOrderActivity.this);
                    } else if (status == -7) {
                        showPasswordDialog();
                    } else if (status == -8) {
                        // A rejected password is cleared from both the field and the dialog input
                        // so it can be typed again; the password dialog stays open.
                        TShow.makeText(ComfirmOrderActivity.this, jsonObject.getString("msg"));
                        paypwd = "";
                        pay_password.setText("");
                    } else {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        TShow.makeText(ComfirmOrderActivity.this, jsonObject.getString("msg"));

                        if (!payPoint.getText().toString().contains("填写")) {
                            use_point = Double.valueOf(payPoint.getText().toString());
                        }

                        if (!payMoney.getText().toString().contains("填写")) {
                            use_money = Double.valueOf(payMoney.getText().toString());
                        }

                        if (!wabi.getText().toString().contains("填写")) {
                            use_wabi = Double.valueOf(wabi.getText().toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call builds a new dialog and replaces pay_password and alertDialog. When the
     * PwdEditText reports complete input, the password is stored and CommitOrder runs again with
     * isCommitOrder unchanged, so a submit repeats as a submit.
     */
    private void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.pay_layout, null);
        pay_password = layout.findViewById(R.id.pay_password);
        TextView findpassword = layout.findViewById(R.id.findpassword);
        pay_password.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {
            @Override
            public void onInputFinish(String paypassword) {    //获取dialog中输入的文字
                paypwd = paypassword;
                CommitOrder();
            }
        });
        findpassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SetPasswordActivity.tome(ComfirmOrderActivity.this);
            }
        });

        builder.setView(layout);
        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Hands the order number, group id and payable total to PayActivity, then closes this screen
     * so back does not return to an order that was already placed.
     */
    private void PayOrder(String order_sn) {
        PayActivity.tome(this, order_sn, pin_group_id, "" + all_price, "order", PayActivity.FINISHBACK);
        finish();
    }

    /**
     * Loads the confirmation data. In the pin flow it sends the goods fields but no pin_order_id,
     * and the reply seeds every field that CommitOrder later sends.
     */
    private void getData() {
        String url = UrlManager.getInstance().ComfirmOrder();
        Map<String, String> map = new HashMap<>();
        if (is_pin_group) {
            map.put("goods_id", goods_id);
            map.put("goods_num", goods_num);
            map.put("is_offline", is_offline);
            map.put("spec_key", TextUtils.isEmpty(spec_key) ? "0" : spec_key);
            map.put("promotion_type", "pin");
        }
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String errorMsg) {
                L.e("ComfirmOrder_fail:" + errorMsg);
            }

            @Override
            public void onResponse(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getInt("status") == 1) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        // is_offline is overwritten only when the server sends an integer; a value
                        // of 1 makes the address row stop responding.
                        if (data.opt("is_offline") instanceof Integer) {
                            is_offline = "" + data.getInt("is_offline");
                            if (is_offline.equals("1")) {
                                address_ll.setOnClickListener(null);
                            }
                        }


                        // Without a couponList array the coupon label keeps its layout text.
                        if (data.opt("couponList") instanceof JSONArray) {
                            JSONArray couponList = data.getJSONArray("couponList");
                            take_coupon.setText(couponList.length() + "张可用");
                        }

                        JSONObject total_price = data.getJSONObject("total_price");
                        all_price = Double.valueOf(total_price.getString("total_fee"));
                        totle_price.setText("￥" + total_price.getString("total_fee"));

                        // Two sources: top-level pay_points, user_money and coin seed the amounts
                        // to spend, while the user object's values are shown as the balances.
                        JSONObject user = data.getJSONObject("user");
                        user_pay_point = data.getInt("pay_points");
                        usersPoint = user.getDouble("pay_points");
                        allpay_point.setText("积分 " + usersPoint);

                        user_money = Double.valueOf(data.getString("user_money"));
                        usersMoney = user.getString("user_money");
                        allpay_money.setText("余额 ￥" + usersMoney);

                        user_wabi = Double.valueOf(data.getString("coin"));
                        userscoin = user.getString("coin");
                        allpay_wabi.setText("学习币 " + userscoin);


                        JSONArray cartList = data.getJSONArray("cartList");
                        // Cleared first so the list holds only this response's cart lines; the
                        // adapter then gets the rebuilt list.
                        productlist.clear();
                        for (int i = 0; i < cartList.length(); i++) {
                            JSONObject object = cartList.getJSONObject(i);
                            ShopCarListBean.DataBean.CartListBean bean = new ShopCarListBean.DataBean.CartListBean();
                            bean.setGoods_id(object.getInt("goods_id"));
                            bean.setGoods_name(object.getString("goods_name"));
                            bean.setGoods_price(object.getString("goods_price"));
                            bean.setMember_goods_price(object.getString("member_goods_price"));
                            bean.setGoods_num(object.getInt("goods_num"));
                            bean.setGoods_img(object.getString("goods_img"));
                            productlist.add(bean);
                        }
                        productadapter.setData(productlist);
                        //地址区
                        if (data.opt("address") instanceof JSONObject) {
                            JSONObject address = data.getJSONObject("address");
                            if (address.has("address_id"))
                                address_id = address.getString("address_id");
                            name.setText(address.getString("consignee"));
                            phone.setText(address.getString("mobile"));
                            address_f.setText(address.getString("province_desc") + address.getString("city_desc") + address.getString("district_desc") + address.getString("address"));
                        }

                        // The seeded amounts are sent for recalculation straight away, so the
                        // buttons end up showing the server's figures.
                        payMoney.setText(user_money + "");
                        use_money = user_money;

                        payPoint.setText(user_pay_point + "");
                        use_point = Double.valueOf(user_pay_point);

                        wabi.setText(user_wabi + "");
                        use_wabi = user_wabi;

                        cal_money_checkData();

                    } else {
                        TShow.makeText(ComfirmOrderActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The two request codes are checked separately. Each expects its matching custom result code
     * and a non-null Intent carrying the named bundle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 320 && resultCode == 321) {
            Bundle bundle = data.getBundleExtra("address");
            setAddress(bundle);
        }
        if (requestCode == 330 && resultCode == 331) {
            Bundle bundle = data.getBundleExtra("coupon");
            // The coupon price is shown with a minus sign, e.g. "5" becomes "-5", and the order is
            // recalculated with the new coupon_id.
            coupon_id = bundle.getString("coupon_id");
            take_coupon.setText("-" + bundle.getString("price"));
            CommitOrder();
        }
    }

    /**
     * Shared by the picker result and the broadcast receiver. A bundle whose boolean "null" is
     * true clears the address; otherwise "id", "name", "phone" and "address0" plus "address1" fill
     * it. Either way the order is sent again with the mode that isCommitOrder currently holds.
     */
    private void setAddress(Bundle address) {
        if (address.getBoolean("null")) {
            address_id = "";
            name.setText("");
            phone.setText("");
            address_f.setText("");
        } else {
            address_id = address.getString("id");
            name.setText(address.getString("name"));
            phone.setText(address.getString("phone"));
            address_f.setText(address.getString("address0") + address.getString("address1"));
        }
        CommitOrder();
    }

    /**
     * Registered in onCreate for the "address_use" action; it reads the same "address" bundle key
     * that the picker result uses.
     */
    public class AddressUserReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("address");
            setAddress(bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver no longer reaches this activity
        // after it is destroyed.
        unregisterReceiver(receive);
    }
}
