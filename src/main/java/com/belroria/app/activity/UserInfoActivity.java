/*
 * Shows a user profile and balances that are reloaded from the getUserInfo endpoint each time the
 * screen resumes. initView binds the views and click handlers once. onResume then calls getData,
 * whose callback maps the JSON into userInfoBean and writes its fields into the views. The
 * remainder row opens RemainderActivity and the point row opens PointListActivity.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.UserInfoBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.CircleImageView;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.util.HashMap;

/**
 * @Description: 个人资料
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topbar;
    private TextView btn_left, nav_title;

    private CircleImageView head_img;
    private TextView name, code, user_money, frozen_money, total_money, pay_points;
    private LinearLayout remainder_ll, point_ll;


    /**
     * Holds the latest parsed answer. It is replaced on every response and read only inside that
     * response callback.
     */
    private UserInfoBean userInfoBean;


    public static void tome(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding is the status bar height plus 5 pixels, with no side or bottom padding, so
        // the bar's content clears the status bar.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);

        head_img = findViewById(R.id.head_img);
        name = findViewById(R.id.name);
        code = findViewById(R.id.code);
        user_money = findViewById(R.id.user_money);
        frozen_money = findViewById(R.id.frozen_money);
        total_money = findViewById(R.id.total_money);
        pay_points = findViewById(R.id.pay_points);

        remainder_ll = findViewById(R.id.remainder_ll);
        point_ll = findViewById(R.id.point_ll);


        nav_title.setText("个人资料");

        btn_left.setOnClickListener(this);
        remainder_ll.setOnClickListener(this);
        point_ll.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the fetch runs on every resume, the values are loaded again after returning from
        // RemainderActivity or PointListActivity.
        getData();
    }

    @Override
    public void onClick(View v) {
        // Handles the three views registered in initView: back closes the screen, and the two rows
        // open their screens.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.remainder_ll:
                RemainderActivity.tome(this);
                break;
            case R.id.point_ll:
                PointListActivity.tome(this);
                break;
        }
    }

    private void getData() {
        String url = UrlManager.getInstance().getUserInfo();
        // The request posts an empty parameter map.
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map,
                new BaseListener() {
                    @Override
                    public void onFailure(String errorMsg) {
                        L.e("mefragment_fail:" + errorMsg);
                    }

                    @Override
                    public void onResponse(String response) {
                        L.e("mefragment:" + response);
                        // The response is mapped straight to UserInfoBean, and every view below is
                        // filled from its data object when it has one.
                        userInfoBean = new Gson().fromJson(response, UserInfoBean.class);
                        // An answer with no data, such as a failure, or a screen already left
                        // keeps the views as they are.
                        if (userInfoBean.getData() == null || isDestroyed()) {
                            return;
                        }
                        // Glide ties the load to this activity, which is why the isDestroyed check
                        // has to come before any view is filled.
                        Glide.with(UserInfoActivity.this).load(userInfoBean.getData().getHead_pic()).into(head_img);
                        name.setText(userInfoBean.getData().getNickname());
                        // The invite code is shown after a fixed label prefix.
                        code.setText("VIP序号:" + userInfoBean.getData().getInvite_code());
                        user_money.setText(userInfoBean.getData().getUser_money());
                        frozen_money.setText(userInfoBean.getData().getFrozen_money());
                        total_money.setText(userInfoBean.getData().getTotal_money());
                        // Joining the points value to an empty string turns it into text, so
                        // setText never treats it as a resource id.
                        pay_points.setText("" + userInfoBean.getData().getPay_points());

                    }

                });
    }
}
