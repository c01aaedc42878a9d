/*
 * Takes an order id and amount from the intent, shows the amount, and lets the user pay with
 * WeChat Pay, Alipay or UnionPay. Tapping a row sets payType and posts to the pay endpoint. A
 * successful answer stores that method's parameters in orderinfo or info, and toPay hands them to
 * the matching SDK. Alipay runs on a worker thread and reports through mHandler, UnionPay reports
 * through onActivityResult, and for WeChat this class only stores state in MyApplication statics
 * before sending. On payment success or a confirmed back, toOrderDetail opens the list and detail
 * screens only for INTENTBACK, and then the screen finishes.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.PayResult;
import com.belroria.app.bean.WxPayInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity {

    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;

    /**
     * Order id from the intent; it is sent as item_id and passed to the detail screen.
     */
    private String id;
    /**
     * Only displayed in the money view; it is not part of the pay request.
     */
    private String price;
    /**
     * Item kind from the "type" extra, such as ORDER from the order list, sent as item.
     */
    private String pay_type;

    private LinearLayout wx;

    private LinearLayout ali;

    private LinearLayout unionpay;

    private TextView money;
    /**
     * Set by the tapped payment row just before Pay. An answer that arrives after another row was
     * tapped is dropped, so the callback only reads it for the method it was asked for.
     */
    private String payType = "";
    private String orderinfo;/** 调起支付宝支付的订单参数 */
    private WxPayInfo info;  /** 调起微信支付的订单信息 */
    private String backtype;/** 返回方式 */
    /**
     * Values for backtype that decide whether toOrderDetail opens screens and which wxPayIntent
     * value is stored.
     */
    public static String INTENTBACK = "intentback";
    public static String FINISHBACK = "finishback";
    public static final String ORDER = "order";
    public static final String RECHARGE = "recharge";
    /**
     * Group-order id from the intent. Where a value ends in "0", toPay and the success broadcast
     * use id instead: "0" and "20" select id, while "15" selects pin_id.
     */
    private String pin_id;//拼团订单id

    /**
     * Sent as pay_type and matched by the switch in toPay.
     */
    private final String WX = "wechatpay";
    private final String ALI = "alipay";
    private final String UN = "unionpay";

    /**
     * Always passes pin_id "0", so every order-id choice below falls back to id.
     */
    public static void tome(Context context, String id, String money, String ordertype, String backtype) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", ordertype);
        intent.putExtra("price", money);
        intent.putExtra("pin_id", "0");
        intent.putExtra("backtype", backtype);
        context.startActivity(intent);
    }

    public static void tome(Context context, String id, String pin_id, String money, String ordertype, String backtype) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", ordertype);
        intent.putExtra("price", money);
        intent.putExtra("pin_id", pin_id);
        intent.putExtra("backtype", backtype);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        pay_type = intent.getStringExtra("type");
        price = intent.getStringExtra("price");
        backtype = intent.getStringExtra("backtype");
        pin_id = intent.getStringExtra("pin_id");

        initView();
    }

    private void initView() {
        topbar = (LinearLayout) findViewById(R.id.topbar);
        // The top padding adds the status bar height plus 5 px so the bar clears the system status
        // bar.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);

        nav_title = (TextView) findViewById(R.id.nav_title);
        btn_left = (TextView) findViewById(R.id.btn_left);
        money = (TextView) findViewById(R.id.money);
        wx = (LinearLayout) findViewById(R.id.wx);
        ali = (LinearLayout) findViewById(R.id.ali);
        unionpay = (LinearLayout) findViewById(R.id.unionpay);

        nav_title.setText("支付");
        money.setText("￥" + price);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = ALI;
                Pay(id);
            }
        });

        wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = WX;
                //为了微信支付后的返回准备
                MyApplication.clearActivity();
                MyApplication.setActivity(PayActivity.this);
                // INTENTBACK stores 1 and FINISHBACK stores 0; any other backtype leaves
                // wxPayIntent as it was.
                if (backtype.equals(INTENTBACK)) {
                    L.e("微信支付跳转到列表设置1");
                    MyApplication.wxPayIntent = 1;
                } else if (backtype.equals(FINISHBACK)) {
                    L.e("微信支付跳转到列表设置0");
                    MyApplication.wxPayIntent = 0;
                }

                Pay(id);
            }
        });

        unionpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = UN;
                Pay(id);
            }
        });
    }


    /**
     * 支付请求
     */
    private void Pay(String pay_id) {
        String url = UrlManager.getInstance().payOrder();
        Map<String, String> map = new HashMap<String, String>();
        // The request pairs the chosen method with the item kind and id from the intent.
        map.put("pay_type", payType);
        map.put("item", pay_type);
        map.put("item_id", pay_id);
        final String askedType = payType;
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onResponse(String msg) {
                if (!askedType.equals(payType)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.getInt("status") == 1) {
                        // Alipay and UnionPay both take the "data" string as their order
                        // parameters, while WeChat parses the whole body into WxPayInfo.
                        if (payType.equals(ALI)) {
                            //alipay=阿里支付方式
                            orderinfo = jsonObject.getString("data");
                        }
                        if (payType.equals(WX)) {
                            info = new Gson().fromJson(msg, WxPayInfo.class);
                        }
                        if(payType.equals(UN)){
                            orderinfo = jsonObject.getString("data");
                        }
                        // toPay reads payType and the field just filled, so it has to run after
                        // these assignments.
                        toPay();
                    } else {
                        // A status other than 1 shows the server's msg and starts no payment.
                        TShow.makeText(PayActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void toPay() {
        switch (payType) {
            case WX:
                // Copies the prepay fields from the parsed answer into the WeChat request; the
                // timestamp is turned into a string with + "".
                PayReq req = new PayReq();
                req.appId = info.getData().getAppid();
                req.partnerId = info.getData().getPartnerid();
                req.prepayId = info.getData().getPrepayid();
                req.packageValue = info.getData().getPackageX();
                req.nonceStr = info.getData().getNoncestr();
                req.timeStamp = info.getData().getTimestamp() + "";
                req.sign = info.getData().getSign();
                // Stored globally with the same id-or-pin_id choice used by the Alipay success
                // broadcast.
                MyApplication.CURRENT_ORDER_ID = pin_id.endsWith("0") ? id : pin_id;
                MyApplication.api.sendReq(req);
                break;
            case ALI:
                // Copied to a final local so the runnable uses the parameters from the moment of
                // this call.
                final String orderInfo_str = orderinfo;   // 订单信息
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 blocks until Alipay finishes, so it runs on its own thread and
                        // posts the result map to mHandler.
                        PayTask alipay = new PayTask(PayActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo_str, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
                break;
            case UN:
                //	银联支付方式
                UPPayAssistEx.startPay(this, null, null, orderinfo, "00");

                break;
        }

    }

    /**
     * Tags Alipay result messages so handleMessage can recognise them.
     */
    private final int SDK_PAY_FLAG = 1;

    /**
     * Created during activity construction, so it uses the main thread's looper and can show
     * toasts and start screens.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // A local broadcast with action_pay_success carries the paid order id to
                        // registered receivers before the screen closes.
                        Intent intent = new Intent();
                        intent.setAction("action_pay_success");
                        intent.putExtra("order_id", pin_id.endsWith("0") ? id : pin_id);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        toOrderDetail();
                        finish();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理银联支付返回结果
        if(data == null){return;}

        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                data.getExtras().getString("result_data");
                msg = " 支付成功！ ";
                Toast.makeText(PayActivity.this,msg,Toast.LENGTH_SHORT).show();
                toOrderDetail();
                finish();
            }
        } else if (str.equalsIgnoreCase("fail")) {
            msg = " 支付失败！ ";
            Toast.makeText(PayActivity.this,msg,Toast.LENGTH_SHORT).show();
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = " 你已取消了本次订单的支付！ ";
            Toast.makeText(PayActivity.this,msg,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumed here, so only the confirm dialog decides whether the screen closes.
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // Confirming runs toOrderDetail and finishes; cancelling keeps the user on the pay screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
        builder.setMessage("确定放弃支付吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toOrderDetail();
                finish();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();

    }

    /**
     * 进入orderDetail
     */
    private void toOrderDetail() {
        // For INTENTBACK, the list and then the detail screen start together, so detail is on top
        // and back from it leads to the list. For FINISHBACK, nothing starts, and finishing
        // returns to the caller.
        if (backtype.equals(INTENTBACK)) {
            Intent intent1 = new Intent(this, OrderDetailActivity.class);
            intent1.putExtra("id", id);
            Intent intent = new Intent(this, OrderListActivity.class);
            intent.putExtra("order_type", OrderListActivity.ORDER_ALL);
            startActivities(new Intent[]{intent, intent1});
        }
    }
}
