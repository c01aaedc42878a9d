/*
 * Confirmation screen for giving a coupon to another user, with every value it shows or sends
 * taken from the "userinfo" bundle. That bundle holds the recipient's mobile, nickname and avatar
 * plus the coupon's id, price, title and end time, and onCreate copies it into fields. The screen
 * displays these fields and waits for the commit button. commitTransfer then posts the recipient
 * mobile and coupon id to the TransCoupon endpoint. Status 1 shows the server's data text, calls
 * MyApplication.finishAllActivity and closes this screen; other statuses show msg.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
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
 * 优惠劵转让确认页
 */
public class TransferCouponCommitActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topbar;
    private TextView nav_title, btn_left, commit;
    private ImageView head_img;
    private TextView name, phone, price, title, end_time;

    private String user_mobile = "";
    private String head_pic = "";
    private String nickname = "";

    /**
     * Coupon details are display-only apart from user_coupon_id, which is the only coupon value
     * sent to the server.
     */
    private String user_coupon_id = "";
    private String price_str = "";
    private String title_str = "";
    private String end_time_str = "";

    /**
     * The bundle must contain the four coupon keys as well as mobile, nickname and head_pic,
     * because onCreate reads all seven from it.
     */
    public static void tome(Context context, Bundle b) {
        Intent to = new Intent(context, TransferCouponCommitActivity.class);
        to.putExtra("userinfo", b);
        context.startActivity(to);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_coupon_commit);
        Bundle b = getIntent().getBundleExtra("userinfo");
        user_mobile = b.getString("mobile");
        nickname = b.getString("nickname");
        head_pic = b.getString("head_pic");
        user_coupon_id = b.getString("user_coupon_id"); //优惠券id
        price_str = b.getString("price"); //金额
        title_str = b.getString("title");
        end_time_str = b.getString("end_time");
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding adds 5 to the status bar height so the bar's content sits below the status
        // bar.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        head_img = findViewById(R.id.head_img);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        price = findViewById(R.id.price);
        title = findViewById(R.id.title);
        end_time = findViewById(R.id.end_time);
        commit = findViewById(R.id.commit);

        nav_title.setText("优惠劵赠送");
        price.setText(price_str);
        title.setText(title_str);
        end_time.setText(end_time_str);
        Glide.with(this).load(head_pic).into(head_img);
        name.setText(nickname);
        phone.setText(user_mobile);
        btn_left.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.commit: //确认提交
                commitTransfer();
                break;
        }
    }

    /**
     * 提交优惠劵转让
     */
    private void commitTransfer() {
        // No input is checked here, because both posted values come from the bundle rather than
        // from the user.
        final String url = UrlManager.getInstance().TransCoupon();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", user_mobile); //接收用户手机号
        map.put("user_coupon_id", user_coupon_id); //优惠券id
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // Failures are only logged, so the screen stays open with no message to the user.
                L.e("优惠劵转让提交fail:" + error);
            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // On status 1 the "data" text is shown, then the stack is cleared and this
                    // screen closes; otherwise "msg" is shown and the user may retry.
                    if (object.getInt("status") == 1) {
                        TShow.makeText(TransferCouponCommitActivity.this, object.getString("data"));
                        MyApplication.finishAllActivity();
                        finish();
                    } else {
                        TShow.makeText(TransferCouponCommitActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Non-JSON replies, or replies missing "status" or the text field, are dropped
                    // without feedback.
                    e.printStackTrace();
                }
            }
        });
    }
}
