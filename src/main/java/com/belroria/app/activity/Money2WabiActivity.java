/*
 * Lets the user move an available balance into another currency after confirming with an SMS code.
 * tome passes the balance under the "allmoney" extra, which onCreate reads back and initView shows
 * as the amount field's hint. A tap on the code button sends the SMS request and locks the button
 * for a 60-second countdown. Commit checks that both fields are filled, then posts the amount and
 * the code; a success status shows a toast and closes the screen.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.MD5Utils;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额转Wabi
 */
public class Money2WabiActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout topbar;
    private TextView nav_title, btn_left, code, commit, getsms;
    private TextView money;
    private String all_money_str, code_str, money_str;

    /**
     * The balance is used only as text inside the hint, so any string is accepted; by Java string
     * concatenation a null value appears as the word "null" in the hint.
     */
    public static void tome(Context context, String all_money) {
        Intent intent = new Intent(context, Money2WabiActivity.class);
        intent.putExtra("allmoney", all_money);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money2_wabi);
        all_money_str = getIntent().getStringExtra("allmoney");

        initView();

    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Moves the bar's content down by the status bar height that CommonMethod reports, plus 5
        // px, with no side padding.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        money = findViewById(R.id.money);
        code = findViewById(R.id.code);
        commit = findViewById(R.id.commit);
        getsms = findViewById(R.id.getsms);

        nav_title.setText("余额转学习币");

        money.setHint("可用金额：" + all_money_str + "元");


        btn_left.setOnClickListener(this);
        commit.setOnClickListener(this);
        getsms.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered in initView. Clicks on getsms reach here only outside
        // a countdown, because sendmsg detaches the listener until the timer finishes.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.commit:

                checkData();
                break;
            case R.id.getsms:
                sendmsg();
                break;
        }


    }

    /**
     * Checks only that the fields are not empty; the amount is not parsed, so its number format
     * and range are left to the server. The amount is checked first, so with both fields blank
     * only the amount message shows, and no request is sent after a failed check.
     */
    private void checkData() {
        //1.验证提现金额
        money_str = money.getText().toString();
        if (money_str.equals("")) {
            TShow.makeText(Money2WabiActivity.this, "请输入提现金额");
            return;
        }
        //2.验证验证码
        code_str = code.getText().toString();
        if (code_str.equals("")) {
            TShow.makeText(Money2WabiActivity.this, "请输入验证码");
            return;
        }
        //3.提交数据验证数据
        commitData();
    }

    private void commitData() {
        // Sends the amount as "coin" and the SMS code as "mobile_code". The shared OkHttpUtils
        // instance is given this screen as its context before posting.
        String url = UrlManager.getInstance().money_to_Wabi();
        Map<String, String> map = new HashMap<>();
        map.put("coin", money_str);
        map.put("mobile_code", code_str);
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String s) {
                // A network failure is only logged, so the user gets no message and stays on the
                // screen.
                L.e("余额转学习币fail:" + s);
            }

            @Override
            public void onResponse(String s) {

                try {
                    JSONObject o = new JSONObject(s);
                    int status = o.getInt("status");
                    // Status 1 is success: a toast, then the screen closes. Any other status shows
                    // the server's "msg" text. A body that is not JSON, or lacks these fields, is
                    // only printed.
                    if (status == 1) {

                        TShow.makeText(Money2WabiActivity.this, "转换成功");
                        finish();

                    } else {
                        TShow.makeText(Money2WabiActivity.this, o.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The SMS request goes out first, and then the button locks at once. The lock does not wait
     * for the response and does not depend on its outcome.
     */
    private void sendmsg() {
        sendSms();

        // Both the clickable flag and the listener are removed, and onFinish restores both along
        // with the text and background.
        getsms.setClickable(false);
        getsms.setOnClickListener(null);
        getsms.setBackgroundResource(R.drawable.btn_grey);
        // Runs for 60000 ms with a tick every 1000 ms. Each tick shows whole seconds by integer
        // division, for example 42700 ms left shows "42".
        CountDownTimer downTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getsms.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                getsms.setText("获取验证码");
                getsms.setBackgroundResource(R.drawable.borde_grey);
                getsms.setClickable(true);
                getsms.setOnClickListener(Money2WabiActivity.this);
            }
        };
        downTimer.start();
    }

    /**
     * Requests a "user_auth" code. The current epoch time in milliseconds is sent as "time" and is
     * also hashed, after a fixed prefix, into "sign", so the two values sent always belong
     * together.
     */
    private void sendSms() {
        String url = UrlManager.getInstance().sendSms();
        Map<String, String> map = new HashMap<>();
        map.put("type", "user_auth");
        String time = String.valueOf(System.currentTimeMillis());
        String sign = MD5Utils.getMD5("YOUR_SIGN_SALT" + time);
        // Keeps the 16 characters at indexes 8 to 23 of the hash string. This needs a string of at
        // least 24 characters; a shorter one would throw StringIndexOutOfBoundsException.
        sign = sign.substring(8, 24);
        map.put("sign", sign);
        map.put("time", time);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String s) {
                L.e("sendSms_fail" + s);
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    if (status == 1) {
                        // Success uses the platform Toast directly, while a server error shows its
                        // "msg" through TShow.
                        Toast.makeText(Money2WabiActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    } else {
                        TShow.makeText(Money2WabiActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
