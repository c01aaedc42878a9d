/*
 * Shows the account balance with entries for top-up, withdrawal, withdrawal records and balance
 * history. initView binds the views and listeners, and onResume calls getUserData each time the
 * screen becomes visible. The fetched balance is shown in the money view and kept in money_str,
 * which the withdrawal entry passes to TXActivity.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemainderActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private LinearLayout cz_ll;
    private LinearLayout tx_ll;
    private LinearLayout tx_record_ll;
    private LinearLayout money_record_ll;
    private TextView money;

    public static void tome(Context context){
        context.startActivity(new Intent(context,RemainderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remainder);

        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);

        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        cz_ll = findViewById(R.id.cz_ll);
        tx_ll = findViewById(R.id.tx_ll);
        tx_record_ll = findViewById(R.id.tx_record_ll);
        money_record_ll = findViewById(R.id.money_record_ll);
        money = findViewById(R.id.money);


        btn_left.setOnClickListener(this);
        cz_ll.setOnClickListener(this);
        tx_ll.setOnClickListener(this);
        tx_record_ll.setOnClickListener(this);
        money_record_ll.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means that coming back from a screen opened here,
        // such as top-up, loads the balance again.
        getUserData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.cz_ll:
                CZActivity.tome(this);
                break;
            case R.id.tx_ll:
                // Passes the last fetched balance, which is an empty string until the first
                // successful reply arrives.
                TXActivity.tome(this,money_str);
                break;
            case R.id.tx_record_ll:
                TxRecordActivity.tome(this);
                break;
            case R.id.money_record_ll:
                MoneyRecordActivity.tome(this);
                break;
        }
    }

    private String money_str="";
    private void getUserData() {
        String userUrl = UrlManager.getInstance().getUserInfo();

        Map<String, String> params = new HashMap<>();
        // The shared client is handed this activity as its context before the request is posted.
        OkHttpUtils.getInstance().setContext(this);
        OkHttpUtils.getInstance().post(userUrl, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("用户信息_fail:" + error);
            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    int status = obj.getInt("status");
                    // Only status 1 updates the figure. Any other status, or a parse error, leaves
                    // the shown text and money_str as they were.
                    if (status == 1) {
                        JSONObject obj_data = obj.getJSONObject("data");

                        money_str = obj_data.getString("user_money");
                        money.setText(money_str);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }
}
