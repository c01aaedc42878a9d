/*
 * Collects the mobile number of the person a coupon is to be given to and looks that user up
 * before moving on. The coupon's id, price, title and end time arrive as Intent extras from tome
 * and are kept in fields. They are then forwarded untouched in a Bundle to
 * TransferCouponCommitActivity, together with the looked-up user's nickname, head picture and
 * mobile. nextStep is the only network path and runs from the next_step button.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.UserInfoBean;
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
 * 优惠劵赠送
 */
public class CouponTransferActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private EditText transfer_mobile;
    private TextView next_step;

    private String user_coupon_id;
    /**
     * The "" defaults are replaced in onCreate, and getStringExtra returns null for a missing
     * extra.
     */
    private String price_str = "";
    private String title_str = "";
    private String end_time_str = "";

    /**
     * Each extra key set here is read back under the same name in onCreate.
     */
    public static void tome(Context context,String user_coupon_id,String price,String title,String end_time) {
        Intent i = new Intent(context, CouponTransferActivity.class);
        i.putExtra("user_coupon_id",user_coupon_id);
        i.putExtra("price",price);
        i.putExtra("title",title);
        i.putExtra("end_time",end_time);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_transfer);

        Intent it = getIntent();
        // The extras are read before initView, so the fields are set by the time any click can
        // reach nextStep.
        user_coupon_id = it.getStringExtra("user_coupon_id");
        price_str = it.getStringExtra("price");
        title_str = it.getStringExtra("title");
        end_time_str = it.getStringExtra("end_time");
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        transfer_mobile = findViewById(R.id.transfer_mobile);
        next_step = findViewById(R.id.next_step);

        nav_title.setText("优惠劵赠送");

        btn_left.setOnClickListener(this);
        next_step.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left) {
            finish();
        } else if (id == R.id.next_step) {
            nextStep();
        }
    }

    private void nextStep() {
        // The input is trimmed, so a number made only of spaces counts as empty and stops here
        // with a toast.
        String mobile = transfer_mobile.getText().toString().trim();
        if (mobile.equals("")) {
            TShow.makeText(this, "请填写对方手机号");
            return;
        }

        String url = UrlManager.getInstance().TransWabi();
        Map<String, String> map = new HashMap<>();
        // Only the mobile number is sent; the coupon fields stay local and go on in the Bundle.
        map.put("mobile", mobile);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("优惠劵转让fail:" + error);
                TShow.makeText(CouponTransferActivity.this, "优惠劵转让失败，请重试");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // On status 1 the response is parsed as UserInfoBean, and its data's nickname,
                    // head_pic and mobile go into the Bundle.
                    if (obj.getInt("status") == 1) {
                        UserInfoBean ubean = new Gson().fromJson(response, UserInfoBean.class);
                        Bundle b = new Bundle();
                        b.putString("nickname", ubean.getData().getNickname());
                        b.putString("head_pic", ubean.getData().getHead_pic());
                        b.putString("mobile",ubean.getData().getMobile());
                        b.putString("user_coupon_id",user_coupon_id);
                        b.putString("price",price_str);
                        b.putString("title",title_str);
                        b.putString("end_time",end_time_str);
                        // clearActivity is called before setActivity with this screen, and both
                        // run before the next screen is started.
                        MyApplication.clearActivity();
                        MyApplication.setActivity(CouponTransferActivity.this);
                        TransferCouponCommitActivity.tome(CouponTransferActivity.this, b);
                    } else {
                        // Any other status shows the server's msg text; a JSON error is only
                        // printed.
                        TShow.makeText(CouponTransferActivity.this, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
