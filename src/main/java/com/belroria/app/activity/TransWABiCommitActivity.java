/*
 * Two-step screen that sends a 娃币 transfer to the recipient whose mobile, nickname and avatar
 * arrive in the "userinfo" bundle. The recipient is shown at the top, and the user enters an
 * amount and an SMS code. Tapping getsms posts a code request through sendSms and locks the button
 * for a 60-second countdown. Tapping commit checks that both fields are filled and posts mobile,
 * mobile_code and coin to the TransWabi endpoint. On status 1 it shows the server's data text,
 * calls MyApplication.finishAllActivity and finishes; any other status shows the server's msg.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belroria.app.MyApplication;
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
 * 娃币转账确认页
 */
public class TransWABiCommitActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topbar;
    private TextView nav_title, btn_left, commit, getsms;
    private ImageView head_img;
    private TextView name, phone;
    private EditText code_edit, money_edit;

    /**
     * Recipient details copied from the "userinfo" bundle in onCreate; the "" defaults are
     * replaced by whatever the bundle holds, including null for a missing key.
     */
    private String user_mobile = "";
    private String head_pic = "";
    private String nickname = "";

    /**
     * Wraps the caller's bundle under the "userinfo" key, which onCreate reads back, so the bundle
     * must carry the mobile, nickname and head_pic strings.
     */
    public static void tome(Context context, Bundle b) {
        Intent to = new Intent(context, TransWABiCommitActivity.class);
        to.putExtra("userinfo", b);
        context.startActivity(to);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money_commit);
        // Reads the bundle placed by tome; the screen is meant to be opened only through that
        // method.
        Bundle b = getIntent().getBundleExtra("userinfo");
        user_mobile = b.getString("mobile");
        nickname = b.getString("nickname");
        head_pic = b.getString("head_pic");
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding is the status bar height plus 5, so with a 72px status bar the bar's content
        // starts 77px down.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        head_img = findViewById(R.id.head_img);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        code_edit = findViewById(R.id.code_edit);
        commit = findViewById(R.id.commit);
        money_edit = findViewById(R.id.money_edit);
        getsms = findViewById(R.id.getsms);

        nav_title.setText("转账");
        Glide.with(this).load(head_pic).into(head_img);
        name.setText(nickname);
        phone.setText(user_mobile);
        btn_left.setOnClickListener(this);
        commit.setOnClickListener(this);
        getsms.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // getsms only reaches this switch while its listener is attached, which is not the case
        // during the countdown started by sendmsg.
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.commit:
                commitTransfer();
                break;
            case R.id.getsms://发送验证码
                sendmsg();
                break;
        }
    }

    /**
     * 提交转账
     */
    private void commitTransfer() {
        // Amount is checked before the code, and only for emptiness after trimming, so "  " is
        // rejected but any other text, numeric or not, is sent as-is for the server to judge.
        String money = money_edit.getText().toString().trim();
        if (money.equals("")) {
            TShow.makeText(this, "请填写转账金额");
            return;
        }
        final String code = code_edit.getText().toString().trim();
        if (code.equals("")) {
            TShow.makeText(this, "请填写验证码");
            return;
        }
        // The amount goes under the key "coin" here, while the money-transfer screen sends it as
        // "money" to a different endpoint.
        final String url = UrlManager.getInstance().TransWabi();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", user_mobile); //接收转账用户手机号
        map.put("mobile_code", code); //验证码
        map.put("coin", money); //转账金额
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // A network failure is only logged, so the user sees no message and can tap commit
                // again.
                L.e("转账提交fail:" + error);
            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // Status 1 means success; the server's "data" field is shown as the success
                    // text before the activity stack is cleared and this screen closes.
                    if (object.getInt("status") == 1) {
                        TShow.makeText(TransWABiCommitActivity.this, object.getString("data"));
                        MyApplication.finishAllActivity();
                        finish();
                    } else {
                        TShow.makeText(TransWABiCommitActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送验证码并开始倒计时
     */
    private void sendmsg() {
        // The code request is sent first, and the countdown below starts whatever that request's
        // outcome, so a failed send still locks the button for 60 seconds.
        sendSms();
        getsms.setClickable(false);
        // Both the clickable flag and the listener are cleared so that taps during the countdown
        // do nothing; onFinish restores both.
        getsms.setOnClickListener(null);
        getsms.setBackgroundResource(R.drawable.btn_grey);
        // Runs 60 seconds with one tick per second, showing the remaining seconds in the button.
        CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, e.g. 59400 ms left shows "59".
                getsms.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                getsms.setText("获取验证码");
                getsms.setBackgroundResource(R.drawable.borde_grey);
                getsms.setClickable(true);
                getsms.setOnClickListener(TransWABiCommitActivity.this);
            }
        };
        timer.start();
    }

    private void sendSms() {
        final String url = UrlManager.getInstance().sendSms();
        Map<String, String> map = new HashMap<>();
        map.put("type", "user_auth");
        // The same millisecond timestamp goes into the signature and the "time" field, so both
        // refer to one moment.
        String time = String.valueOf(System.currentTimeMillis());
        // Hashes a constant prefix joined with the timestamp and keeps characters 8 through 23 of
        // the digest string, 16 characters in all.
        String sign = MD5Utils.getMD5("YOUR_SMS_SIGN_SALT" + time).substring(8, 24);
        map.put("sign", sign);// 签名：MD5值截取[8]到[24]
        map.put("time", time);// 时间戳
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("sendSms_fail" + error);
            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getInt("status") == 1) {
                        Toast.makeText(TransWABiCommitActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    } else {
                        TShow.makeText(TransWABiCommitActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
