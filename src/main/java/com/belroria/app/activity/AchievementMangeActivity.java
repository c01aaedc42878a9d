/*
 * Shows the signed-in user's picture and name from SpUtils, then posts to the distribute endpoint
 * and fills three count and bonus pairs from the response's "data" object. Tapping the first row
 * opens MemberListActivity, and the left button closes the screen. The network callback writes
 * only into views looked up in initView, so getData must run after those lookups, as it does at
 * the end of initView.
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
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.SpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementMangeActivity extends BaseActivity {
    private LinearLayout topbar, first_ll;
    private TextView btn_left, nav_title, first_count, first_bonus, second_count, second_bonus,
            third_count, third_bonus, type_name, username;
    private ImageView head_pic;

    /**
     * Static launcher that adds no extras, so this screen needs nothing from its caller.
     */
    public static void tome(Context context) {
        context.startActivity(new Intent(context, AchievementMangeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_mange);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Top padding is the status bar height plus 5, so the bar's content sits below the status
        // bar; for example, a 24 px status bar gives 29 px of top padding.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        first_count = findViewById(R.id.first_count);
        first_bonus = findViewById(R.id.first_bonus);
        second_count = findViewById(R.id.second_count);
        second_bonus = findViewById(R.id.second_bonus);
        third_count = findViewById(R.id.third_count);
        third_bonus = findViewById(R.id.third_bonus);
        first_ll = findViewById(R.id.first_ll);
        head_pic = findViewById(R.id.head_pic);
        username = findViewById(R.id.username);
        type_name = findViewById(R.id.type_name);
        nav_title.setText("业绩管理");
        Glide.with(this).load(SpUtils.getInstance(this).getUserPic()).into(head_pic);
        username.setText(SpUtils.getInstance(this).getUserName());
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        first_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberListActivity.tome(AchievementMangeActivity.this);
            }
        });
        // Runs last because the response callback writes into the count and bonus fields assigned
        // above.
        getData();
    }

    private void getData() {
        String url = UrlManager.getInstance().distribute();
        HashMap<String, String> map = new HashMap<>();
        // The map stays empty, so this request sends no parameters of its own.
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("业绩管理:" + msg);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Each field is read with getInt or getString, so a missing key or a
                    // non-integer count throws JSONException. The catch below then stops filling
                    // at that field and leaves the later views unchanged. Counts get a "人" suffix
                    // and bonuses a "￥" prefix: first_count 3 shows "3人", and first_bonus "12.50"
                    // shows "￥12.50".
                    JSONObject jsonO = new JSONObject(response);
                    first_count.setText(jsonO.getJSONObject("data").getInt("first_count") + "人");
                    first_bonus.setText("￥" + jsonO.getJSONObject("data").getString("first_bonus"));
                    second_count.setText(jsonO.getJSONObject("data").getInt("second_count") + "人");
                    second_bonus.setText("￥" + jsonO.getJSONObject("data").getString("second_bonus"));
                    third_count.setText(jsonO.getJSONObject("data").getInt("third_count") + "人");
                    third_bonus.setText("￥" + jsonO.getJSONObject("data").getString("third_bonus"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
