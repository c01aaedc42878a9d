/*
 * Runs a two-step change of the bound phone number. The first panel takes the current number and
 * an SMS code and checks the code with the server; a success hides it and shows the second panel,
 * where a new number and its SMS code are sent to bind. Both panels request codes through sendSms,
 * which signs the request with an MD5 of a key, the number and a timestamp. Each send also locks
 * its button for a 60-second countdown.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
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

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {


    /**
     * getsms, code and phone belong to the check panel (checkP_ll); getsms2, code2 and phone2
     * belong to the bind panel (bindP_ll).
     */
    private TextView nav_title, btn_left, getsms, getsms2;
    private EditText code, code2, phone, phone2;
    private LinearLayout topbar;
    private TextView bindPhone;
    private TextView checkPhone;
    private LinearLayout bindP_ll;
    private LinearLayout checkP_ll;
    /**
     * Trimmed codes from the last submission of each panel.
     */
    private String code_str;
    private String code2_str;

    public static void tome(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initView();
    }

    private void initView() {
        int statusBarHeight = CommonMethod.getStatusBarHeight(this);
        topbar = findViewById(R.id.topbar);
        // Top padding adds the status bar height so the bar's content starts below it.
        topbar.setPadding(10,5 + statusBarHeight, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        getsms = findViewById(R.id.getsms);
        getsms2 = findViewById(R.id.getsms2);
        code = findViewById(R.id.code);
        code2 = findViewById(R.id.code2);
        phone = findViewById(R.id.phone);
        phone2 = findViewById(R.id.phone2);
        bindPhone = findViewById(R.id.bindPhone);
        checkPhone = findViewById(R.id.checkPhone);
        bindP_ll = findViewById(R.id.bindP_ll);
        checkP_ll = findViewById(R.id.checkP_ll);
        nav_title.setText("绑定手机号");

        // Every control routes to onClick, which dispatches by view id.
        btn_left.setOnClickListener(this);
        getsms.setOnClickListener(this);
        getsms2.setOnClickListener(this);
        checkPhone.setOnClickListener(this);
        bindPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bindPhone:
                bindPhone();
                break;
            case R.id.btn_left:
                finish();
                break;
            case R.id.checkPhone:
                checkPhone();
                break;
            case R.id.getsms:
                sendmsg();
                break;
            case R.id.getsms2:
                sendmsg2();
                break;
        }
    }

    /**
     * Binds the number typed in the second panel using its SMS code. An empty number or code stops
     * with a prompt and sends no request. Status 1 shows a toast and closes the screen; any other
     * status shows the server msg.
     */
    private void bindPhone() {
        // The number is used untrimmed, unlike the code.
        String phone2_str = phone2.getText().toString();
        if (phone2_str.equals("")) {
            TShow.makeText(this, "输入手机号");
            return;
        }
        code2_str = code2.getText().toString().trim();
        if (code2_str.equals("")) {
            TShow.makeText(this, "输入验证码");
            return;
        }
        String bind_phone_url = UrlManager.getInstance().bindPhoneNum();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone2_str);
        params.put("code", code2_str);
        OkHttpUtils.getInstance().post(bind_phone_url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("bind_phone_fail" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        TShow.makeText(BindPhoneActivity.this, "手机号换绑成功");
                        finish();
                    } else {
                        TShow.makeText(BindPhoneActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the first panel's code. Only the code is sent, and the number just has to be
     * non-empty. On status 1 the bind panel replaces the check panel.
     */
    private void checkPhone() {
        String phone_str = phone.getText().toString().trim();
        if (phone_str.equals("")) {
            TShow.makeText(this, "请输入手机号");
            return;
        }
        code_str = code.getText().toString().trim();
        if (code_str.equals("")) {
            TShow.makeText(this, "请输入验证码");
            return;
        }
        String check_phone_url = UrlManager.getInstance().checkPhonenum();
        Map<String, String> params = new HashMap<>();
        params.put("mobile_code", code_str);
        OkHttpUtils.getInstance().post(check_phone_url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("check_phone_fail" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        TShow.makeText(BindPhoneActivity.this, "正确");
                        bindP_ll.setVisibility(View.VISIBLE);
                        checkP_ll.setVisibility(View.GONE);
                    } else {
                        TShow.makeText(BindPhoneActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Requests a code for the first panel's number, then locks its button for 60 seconds whatever
     * the send result.
     */
    private void sendmsg() {
        String phone_str = phone.getText().toString().trim();
        if (phone_str.equals("")) {
            Toast.makeText(this, "输入正确的电话号码", Toast.LENGTH_SHORT).show();
        } else {
            sendSms(phone_str);
            //点击发送验证码后使获取验证码按钮无效
            getsms.setClickable(false);
            // The listener is removed as well as clicks, so no repeat send happens until onFinish
            // restores both.
            getsms.setOnClickListener(null);
            //背景变成灰色
            getsms.setBackgroundResource(R.drawable.btn_grey);

            CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(final long l) {
                    // Shows whole seconds left by truncating milliseconds; for example, 59800 ms
                    // shows 59.
                    getsms.setText(l / 1000 + "");
                }
                @Override
                public void onFinish() {
                    getsms.setText("获取验证码");
                    getsms.setBackgroundResource(R.drawable.borde_grey);
                    getsms.setClickable(true);
                    getsms.setOnClickListener(BindPhoneActivity.this);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Same as sendmsg, but for the bind panel's number and button.
     */
    private void sendmsg2() {
        String phone_str = phone2.getText().toString().trim();
        if (phone_str.equals("")) {
            Toast.makeText(this, "输入正确的电话号码", Toast.LENGTH_SHORT).show();
        } else {

            sendSms(phone_str);
            //点击发送验证码后使获取验证码按钮无效
            getsms2.setClickable(false);
            getsms2.setOnClickListener(null);
            //背景变成灰色
            getsms2.setBackgroundResource(R.drawable.btn_grey);

            CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(final long l) {
                    getsms2.setText(l / 1000 + "");
                }

                @Override
                public void onFinish() {
                    getsms2.setText("获取验证码");
                    getsms2.setBackgroundResource(R.drawable.borde_grey);
                    getsms2.setClickable(true);
                    getsms2.setOnClickListener(BindPhoneActivity.this);
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Posts a user_auth code request. The sign is characters 8 to 23 of the MD5 of key + number +
     * time, so 16 characters are kept and the digest string must be at least 24 long.
     */
    private void sendSms(String phone_str) {
        String send_sms = UrlManager.getInstance().sendSms();
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone_str);
        params.put("type", "user_auth");
        String keys = "SIGN_KEY_PLACEHOLDER";
        // This millisecond string goes into the signed text and is also sent as the time
        // parameter.
        String timest = String.valueOf(System.currentTimeMillis());
        String signStr = keys + phone_str + timest;
        String md5 = MD5Utils.getMD5(signStr);
        String sign = md5.substring(8, 24);
        params.put("sign", sign);
        params.put("time", timest);
        OkHttpUtils.getInstance().post(send_sms, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("sendSms_fail" + error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        Toast.makeText(BindPhoneActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    } else {
                        TShow.makeText(BindPhoneActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
