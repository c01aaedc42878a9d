/*
 * First step of a money transfer: the user types the other party's mobile, and nextStep posts it
 * to the transferMoney endpoint. A status 1 reply is parsed with Gson into UserInfoBean. Its
 * nickname, head_pic and mobile are packed into a bundle under the keys
 * TransferMoneyCommitActivity reads. Before opening that page it calls MyApplication.clearActivity
 * and then setActivity with this activity, and the confirm page later calls finishAllActivity on
 * success.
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
 * 输入转账账号
 */
public class TransferMoneyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topbar;
    private TextView nav_title, btn_left, next_step;
    private EditText transfer_mobile;

    /**
     * No extras are needed, since the account is typed on this screen.
     */
    public static void tome(Context context) {
        Intent to = new Intent(context, TransferMoneyActivity.class);
        context.startActivity(to);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // The status bar height plus 5 becomes the top padding, keeping the title row below the
        // status bar.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        transfer_mobile = findViewById(R.id.transfer_mobile);
        next_step = findViewById(R.id.next_step);

        nav_title.setText("转到爱选课账户");
        btn_left.setOnClickListener(this);
        next_step.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.next_step:
                nextStep();
                break;
        }
    }

    /**
     * 查询对方账号信息并进入下一步
     */
    private void nextStep() {
        // The entry is only trimmed and checked for emptiness; its format is left to the server.
        String mobile = transfer_mobile.getText().toString().trim();
        if (mobile.equals("")) {
            TShow.makeText(this, "请填写对方账号");
            return;
        }
        // The lookup uses the same transferMoney endpoint as the final submit, but sends only
        // "mobile", without code or amount.
        final String url = UrlManager.getInstance().transferMoney();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("转账fail:" + error);
            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // Only a status 1 reply is parsed into UserInfoBean, whose data fields fill
                    // the bundle for the next page.
                    if (object.getInt("status") == 1) {
                        UserInfoBean userInfoBean = new Gson().fromJson(data, UserInfoBean.class);
                        Bundle b = new Bundle();
                        b.putString("nickname", userInfoBean.getData().getNickname());
                        b.putString("head_pic", userInfoBean.getData().getHead_pic());
                        // The mobile passed on is the one the server returned, not the raw text
                        // typed here.
                        b.putString("mobile", userInfoBean.getData().getMobile());
                        // Registers this activity with MyApplication after clearing its list, so
                        // the next page's finishAllActivity call on success works against a list
                        // holding this screen.
                        MyApplication.clearActivity();
                        MyApplication.setActivity(TransferMoneyActivity.this);
                        TransferMoneyCommitActivity.tome(TransferMoneyActivity.this, b);
                    } else {
                        TShow.makeText(TransferMoneyActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed replies are only printed, so the user stays on this screen without
                    // a message.
                    e.printStackTrace();
                }
            }
        });
    }
}
