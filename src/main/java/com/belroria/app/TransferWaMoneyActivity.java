/*
 * Asks for the receiver's mobile number and posts it to the TransWabi endpoint. A status of 1
 * means the server answered with the receiver's profile, which is parsed into a bundle of
 * nickname, avatar and mobile for TransWABiCommitActivity. Any other status shows the server's
 * msg. Before opening the confirm page, it resets MyApplication's activity stack so that this
 * screen is the only entry. That lets a later finishAllActivity close exactly this form. Network
 * failures are only logged.
 */
package com.belroria.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.activity.TransWABiCommitActivity;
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
 * 娃币转账：输入对方账号
 */
public class TransferWaMoneyActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topbar;
    private TextView nav_title, btn_left, next_step;
    private EditText transfer_mobile;

    public static void tome(Context context) {
        context.startActivity(new Intent(context, TransferWaMoneyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same form as the cash transfer: one mobile field and a next button.
        setContentView(R.layout.activity_transfer_money);
        topbar = findViewById(R.id.topbar);
        // Top padding is the status bar height plus 5 pixels, so the title bar sits below the
        // status bar; with a 24-pixel status bar the top padding is 29.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        transfer_mobile = findViewById(R.id.transfer_mobile);
        next_step = findViewById(R.id.next_step);

        nav_title.setText("娃币转账");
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
     * 查询对方账号信息并进入确认页。TransWabi with only a mobile answers the receiver's profile;
     * the confirm page posts it again with the code and the amount.
     */
    private void nextStep() {
        String mobile = transfer_mobile.getText().toString().trim();
        // The input is trimmed, so an entry made only of spaces counts as empty and no request is
        // sent.
        if (mobile.equals("")) {
            TShow.makeText(this, "请填写对方账号");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        OkHttpUtils.getInstance().post(UrlManager.getInstance().TransWabi(), map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // Only logged: the user gets no message when the request fails.
                L.e("娃币转账fail:" + error);
            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // getInt throws JSONException when "status" is missing; the catch below then
                    // swallows it and nothing is shown.
                    if (object.getInt("status") == 1) {
                        // The same response text is parsed a second time; its "data" object holds
                        // the receiver, not the signed-in user.
                        UserInfoBean userInfoBean = new Gson().fromJson(data, UserInfoBean.class);
                        Bundle b = new Bundle();
                        b.putString("nickname", userInfoBean.getData().getNickname());
                        b.putString("head_pic", userInfoBean.getData().getHead_pic());
                        b.putString("mobile", userInfoBean.getData().getMobile());
                        // The confirm page closes this one through finishAllActivity on success.
                        MyApplication.clearActivity();
                        MyApplication.setActivity(TransferWaMoneyActivity.this);
                        TransWABiCommitActivity.tome(TransferWaMoneyActivity.this, b);
                    } else {
                        // A status other than 1 shows the server's own message text.
                        TShow.makeText(TransferWaMoneyActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed response or a missing key ends here: the stack trace is printed
                    // and the screen stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }
}
