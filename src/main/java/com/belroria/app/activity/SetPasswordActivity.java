/*
 * Lets the user set a payment password from three inputs: the new password, its confirmation and
 * an SMS verification code. Tapping the code button posts a signed SMS request and locks the
 * button behind a 60-second countdown, which re-enables it at the end. Tapping commit validates
 * the fields locally, posts them and closes the screen when the server answers with status 1. Both
 * requests read the same reply shape: an int "status" plus a "msg" string that is shown when the
 * status is not 1.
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

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText code_edit;
    private TextView getsms;
    /**
     * Starts this screen from any Context without extras.
     */
    public static void tome(Context context) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        context.startActivity(intent);
    }
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private EditText password;
    private EditText re_password;
    private TextView commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initView();
    }

    private void initView() {
        topbar = findViewById(R.id.topbar);
        //沉浸式状态栏
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this)+5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        password = findViewById(R.id.password);
        re_password = findViewById(R.id.re_password);
        commit = findViewById(R.id.commit);
        code_edit = findViewById(R.id.code_edit);
        getsms = findViewById(R.id.getsms);

        nav_title.setText("设置支付密码");

        commit.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        getsms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getsms loses this listener while its countdown runs, so its case only fires when no
        // timer is active.
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
            case R.id.commit:
                setPassword();
                break;
            case R.id.getsms:
                sendmsg();
                break;
        }
    }

    /**
     * Checks run in a fixed order: non-empty password, non-empty confirmation, equality, then
     * non-empty code. The first failure shows a toast and returns before any request is built.
     * Trimming means a field of only spaces counts as empty, and surrounding spaces are dropped
     * from the password that is sent.
     */
    private void setPassword() {
        String newPassword = password.getText().toString().trim();
        if(newPassword.equals("")){
            TShow.makeText(this,"请输入密码");
            return;
        }
        String confirmPassword = re_password.getText().toString().trim();
        if(confirmPassword.equals("")){
            TShow.makeText(this,"请输入确认密码");
            return;
        }
        if(!newPassword.equals(confirmPassword)){
            TShow.makeText(this,"两次输入密码不相同");
            return;
        }
        String mobileCode = code_edit.getText().toString().trim();
        if(mobileCode.equals("")){
            TShow.makeText(this,"请填写验证码");
            return;
        }
        String url = UrlManager.getInstance().setPayPassword();
        Map<String,String> map = new HashMap<>();
        // Both fields are posted even though their equality was already checked locally.
        map.put("new_password",newPassword);
        map.put("confirm_password",confirmPassword);
        map.put("mobile_code",mobileCode);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String s) {
                // Network failures are only logged, so the user sees no message.
                L.e("设置支付密码——fail:"+s);
            }
            @Override
            public void onResponse(String s) {
                // On status 1 the "data" string is shown as the success text and the screen
                // closes. Any other status shows "msg" and keeps the form open for another try. A
                // reply that is not JSON or lacks these keys only prints a stack trace.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if(status==1){
                        TShow.makeText(SetPasswordActivity.this,jsonObject.getString("data"));
                        finish();
                    }else {
                        TShow.makeText(SetPasswordActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The request is fired first, and the button is then disabled both by clickability and by
     * removing its listener, so repeated taps cannot start parallel timers. The countdown runs
     * whether or not the SMS request succeeds.
     */
    private void sendmsg() {
        sendSms();
        getsms.setClickable(false);
        getsms.setOnClickListener(null);
        getsms.setBackgroundResource(R.drawable.btn_grey);
        new CountDownTimer(60000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates to whole seconds; for example, 42500 ms left shows
                // "42".
                getsms.setText(millisUntilFinished / 1000 + "");
            }
            @Override
            public void onFinish() {
                // Re-attaching the activity as listener is what lets onClick route the next tap to
                // sendmsg again.
                getsms.setText("获取验证码");
                getsms.setBackgroundResource(R.drawable.borde_grey);
                getsms.setClickable(true);
                getsms.setOnClickListener(SetPasswordActivity.this);
            }
        }.start();//启动计时
    }

    private void sendSms() {

        String url = UrlManager.getInstance().sendSms();
        Map<String,String> map = new HashMap<>();
        map.put("type","user_auth");
        // The sign is characters 8 through 23 (16 characters) of the MD5 string of a fixed prefix
        // plus this millisecond timestamp. The same time string is sent alongside it.
        String time = String.valueOf(System.currentTimeMillis());
        String sign = MD5Utils.getMD5("SIGN_KEY_PLACEHOLDER" + time).substring(8, 24);
        map.put("sign",sign);
        map.put("time",time);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String s) {
                L.e("sendSms_fail"+s);
            }
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if(status==1){
                        // Success shows a fixed "sent" text through the platform Toast, while
                        // failures show the server's "msg" through TShow.
                        Toast.makeText(SetPasswordActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    }else {
                        TShow.makeText(SetPasswordActivity.this,jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
