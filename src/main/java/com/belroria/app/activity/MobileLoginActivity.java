/*
 * Logs the user in with a mobile number and an SMS code. Tapping the code label requests a code
 * with a signed form and, on success, starts a 60-second countdown; the label shows the seconds
 * left until onFinish restores it. The activity watches both text fields, so the login button is
 * enabled only while both hold non-blank text. A successful login stores the returned nickname,
 * picture, user id and token through SpUtils and finishes with RESULT_OK. A refused login finishes
 * with RESULT_CANCELED, through a confirming dialog when isWXAppInstalled is false.
 */
package com.belroria.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.MD5Utils;
import com.telnonix.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the TextWatcher on both input fields; only onTextChanged does any work.
 */
public class MobileLoginActivity extends AppCompatActivity implements TextWatcher{
    private EditText mobileLoginCodeEt;
    private EditText mobileLoginEt;
    private ImageButton mobileLoginIb;
    private TextView mobileLoginCodeTv;

    /**
     * Counts down 60 s in 1 s ticks. Each tick shows the whole seconds left, e.g. 59999 ms / 1000
     * = 59, and clears the label's background. The label stays disabled throughout, because
     * sendVerifyCode disabled it before the request.
     */
    private CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (mobileLoginCodeTv != null) {
                mobileLoginCodeTv.setText(String.format("(%ss)后重发", String.valueOf
                        (millisUntilFinished / 1000)));
                mobileLoginCodeTv.setBackgroundResource(0);
            }

        }

        @Override
        public void onFinish() {
            if (mobileLoginCodeTv != null) {
                resetSendCodeBtnInit();
            }
        }
    };

    /**
     * Returns the label to its tappable state with the code background, the get-code text and
     * enabled set. It runs once in onCreate and again when the countdown ends.
     */
    private void resetSendCodeBtnInit() {
        mobileLoginCodeTv.setBackgroundResource(R.drawable.login_code_bg);
        mobileLoginCodeTv.setText(R.string.get_verify_code);
        mobileLoginCodeTv.setEnabled(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);
        mobileLoginIb = findViewById(R.id.ib_mobile_login);
        mobileLoginCodeEt = findViewById(R.id.et_mobile_login_code);
        mobileLoginEt = findViewById(R.id.et_mobile_login_mobile);
        mobileLoginCodeTv = findViewById(R.id.tv_mobile_login_code);

        TextView mobileLoginDesTv = findViewById(R.id.tv_mobile_login_des);
        SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.login_des_private));
        ForegroundColorSpan foreStart = new ForegroundColorSpan(getResources().getColor
                (R.color.color_FF7703));
        ForegroundColorSpan foreEnd = new ForegroundColorSpan(getResources().getColor(R.color
                .color_FF7703));
        // Colors two four-character runs near the end of the text: the last four characters, and
        // the four that end five before the end. For a 20-character string these are [16,20) and
        // [11,15). The text needs at least 9 characters for both starts to be non-negative.
        int length = style.length();
        style.setSpan(foreStart, length - 4, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置颜色
        style.setSpan(foreEnd, length - 5 - 4, length - 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mobileLoginDesTv.setText(style);
        resetSendCodeBtnInit();
        mobileLoginCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        mobileLoginIb.setEnabled(false); // 初始默认disable
        mobileLoginIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // Both fields report edits to onTextChanged, which re-checks the login button each time.
        mobileLoginCodeEt.addTextChangedListener(this);
        mobileLoginEt.addTextChangedListener(this);
    }

    /**
     * Rejects a blank number, then disables the label while the request is in flight. A failure or
     * a non-1 status re-enables it, and status 1 starts the countdown.
     */
    private void sendVerifyCode() {
        String mobileStr = mobileLoginEt.getText().toString().trim();
        if (TextUtils.isEmpty(mobileStr)) {
            ToastUtils.showShort("电话号码不能为空!");
            return;
        }
        mobileLoginCodeTv.setEnabled(false);

        String url = UrlManager.getInstance().sendSms();
        Map<String,String> map = new HashMap<>();
        map.put("mobile",mobileStr);
        // Every code request from this screen is sent with type user_reg.
        map.put("type","user_reg");
        // The same millisecond time string is hashed into sign and also sent as the time field.
        String time = String.valueOf(System.currentTimeMillis());
        //取MD5的中间16位
        String sign = MD5Utils.getMD5("YOUR_SMS_SIGN_SECRET".concat(mobileStr).concat(time)).substring(8, 24);
        map.put("sign",sign);
        map.put("time",time);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                ToastUtils.showShort("验证码发送失败,请检查网络!");
                mTimer.cancel();
                // Re-enables the label after a network failure so the user can ask again.
                mobileLoginCodeTv.setEnabled(true);
            }

            @Override
            public void onResponse(String response) {
                JSONObject j = null;
                try {
                    j = new JSONObject(response);
                    if(j.getInt("status")==1){
                        mTimer.start();
                        ToastUtils.showLong("发送成功");
                    }else{
                        ToastUtils.showLong(j.getString("msg"));
                        mTimer.cancel();
                        mobileLoginCodeTv.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity as watcher from both fields.
        mobileLoginCodeEt.removeTextChangedListener(this);
        mobileLoginEt.removeTextChangedListener(this);
    }

    /**
     * The button is enabled only when both trimmed fields are non-empty, so a field holding only
     * spaces keeps it off.
     */
    private void verifyLoginBtnStatus(){
        mobileLoginIb.setEnabled(!TextUtils.isEmpty(mobileLoginEt.getText().toString().trim())&&!TextUtils.isEmpty(mobileLoginCodeEt.getText().toString().trim()));
    }

    /**
     * Repeats the blank checks with their own messages, then posts the number as mobile and the
     * code as mobile_code.
     */
    private void login() {

        String mobile = mobileLoginEt.getText().toString().trim();
        if(TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort("电话号码不能为空!");
            return;
        }
        String verifyCodeStr = mobileLoginCodeEt.getText().toString().trim();
        if(TextUtils.isEmpty(verifyCodeStr)) {
            ToastUtils.showShort("验证码不能为空!");
            return;
        }
        final Map<String,String> map = new HashMap<>();
        map.put("mobile",mobile);
        map.put("mobile_code",verifyCodeStr);
        OkHttpUtils.getInstance().post(UrlManager.getInstance().mobileLogin(), map, new BaseListener() {
            @Override
            public void onFailure(String error) {
                ToastUtils.showShort("登陆失败,请检查网络!");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt gives 0 when status is missing or not a number, so such a reply takes
                    // the refusal branch.
                    if (json.optInt("status")==1) {
                        //成功
                        ToastUtils.showShort("登陆成功");
                        // Each getString throws if its key is absent, so a missing field leaves
                        // the later fields unsaved and the screen open.
                        JSONObject j = json.getJSONObject("data");
                        SpUtils.getInstance(MobileLoginActivity.this).setUserName(j.getString("nickname"));
                        SpUtils.getInstance(MobileLoginActivity.this).setUserPic(j.getString("head_pic"));
                        SpUtils.getInstance(MobileLoginActivity.this).setUserid(j.getString("user_id"));
                        SpUtils.getInstance(MobileLoginActivity.this).setToken(j.getString("token"));
                        Toast.makeText(MobileLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // RESULT_OK tells the caller that the login succeeded after the user
                        // fields were stored.
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        //失败
                        if (MyApplication.api.isWXAppInstalled()) {
                            ToastUtils.showShort("首次使用爱选课APP请选择微信登录");
                            setResult(RESULT_CANCELED);
                            finish();
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(MobileLoginActivity.this);
                            builder.setMessage("请先安装最新的微信客户端,微信登陆后使用～～～");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            });
                            builder.create().show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Public with a View parameter so it can serve as a click handler; it leaves the screen with
     * RESULT_CANCELED.
     */
    public void clickBack(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit of either field, keeping the login button in step with the input.
        verifyLoginBtnStatus();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
