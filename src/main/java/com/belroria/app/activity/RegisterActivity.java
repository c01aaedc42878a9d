/*
 * Registers an account by phone number and SMS code for a user who arrives with an info string
 * from the caller. onCreate reads that string, takes an invite_code from it when it parses as
 * JSON, and initView pre-fills the invite field. The SMS button calls sendmsg, which posts a
 * signed code request and locks the button through a 60-second countdown. The next button runs
 * checkData, which requires a phone number and a code before register posts everything. On status
 * 1, register stores the returned profile and token through SpUtils and opens StartActivity in
 * place of this screen.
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

import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.MD5Utils;
import com.telnonix.utils.SpUtils;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private EditText phone;
    private EditText code;
    private TextView getsms;
    private TextView register_next;
    /**
     * Raw info string from the launching intent, sent unchanged as wechat_info when registering.
     */
    private  String wechatinfo="";
    private String phoneNum="";
    private String code_str="";
    private EditText invite_code;
    private String invite_code_str="";

    /**
     * The string travels under the extra key "info", which onCreate reads back.
     */
    public static void tome(Context context,String info){
        Intent intent=new Intent(context,RegisterActivity.class);
        intent.putExtra("info",info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        wechatinfo=getIntent().getStringExtra("info");

        //解析推荐人码
        try {
            JSONObject obj=new JSONObject(wechatinfo);
            // has() guards the lookup, so a missing key leaves invite_code_str at its empty
            // default instead of throwing.
            if (obj.has("invite_code")){
                invite_code_str=obj.getString("invite_code");
            }
        } catch (JSONException e) {
            // If the string is not valid JSON the error is only printed and the invite field
            // starts blank.
            e.printStackTrace();
        }


        initView();
    }

    private void initView() {

        topbar = findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5,10,5);

        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        phone = findViewById(R.id.phone);
        code = findViewById(R.id.code);
        invite_code = findViewById(R.id.invite_code);
        getsms = findViewById(R.id.getsms);
        register_next = findViewById(R.id.register_next);


        nav_title.setText("注册");

        // The field is only a starting value: checkData re-reads it, so whatever the user leaves
        // there is what gets sent.
        invite_code.setText(invite_code_str);

        btn_left.setOnClickListener(this);
        getsms.setOnClickListener(this);
        register_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.getsms:
                sendmsg();
                break;
            case R.id.register_next:
                checkData();
                break;
        }
    }

    private void checkData(){
        phoneNum=phone.getText().toString().trim();
        // Only emptiness is checked. Because of trim(), a field holding only spaces counts as
        // empty, and no format check is made on the number.
        if (phoneNum.equals("")){
            showTost("请填写手机号");
            return;
        }
        code_str=code.getText().toString().trim();
        if (code_str.equals("")){
            showTost("请填写验证码");
            return;
        }
        // The invite code is optional, and an empty value is still sent as invite_code.
        invite_code_str=invite_code.getText().toString().trim();
        register();
    }

    private void showTost(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }


    private void sendmsg() {
        phoneNum = phone.getText().toString().trim();
        if (phoneNum.equals("")) {
            Toast.makeText(this,"输入正确的电话号码",Toast.LENGTH_SHORT).show();
        } else {
            // The request goes out before the countdown starts, and the countdown runs whether or
            // not that request succeeds.
            sendSms();
            getsms.setClickable(false);
            // Clickability and the listener are both removed so taps during the countdown do
            // nothing; onFinish restores both with this activity as listener.
            getsms.setOnClickListener(null);
            getsms.setBackgroundResource(R.drawable.btn_grey);
            // Counts 60 seconds with one tick per second and shows whole seconds left; 42,700 ms
            // remaining shows 42 because of integer division.
            new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    getsms.setText("" + millisUntilFinished / 1000);
                }
                @Override
                public void onFinish() {
                    getsms.setText("获取验证码");
                    getsms.setBackgroundResource(R.drawable.borde_grey);
                    getsms.setClickable(true);
                    getsms.setOnClickListener(RegisterActivity.this);
                }
            }.start();
        }
    }

    private void sendSms(){
        String url= UrlManager.getInstance().sendSms();
        Map<String,String> params=new HashMap<>();
        params.put("mobile",phoneNum);
        params.put("type","user_reg");
        // One timestamp string is used both inside the signature and as the time parameter, so the
        // two always match.
        String time=System.currentTimeMillis()+"";
        String Md5Str="SMS_SIGN_SALT"+phoneNum+time;

        // The sign is the substring from index 8 up to index 24 (exclusive) of the MD5 string of
        // prefix, phone number and time joined together, which makes it 16 characters long.
        String sign= (MD5Utils.getMD5(Md5Str)).substring(8,24);

        params.put("sign",sign);

        params.put("time",time);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("sendSms_fail"+error);
            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    int status = obj.getInt("status");
                    // Status 1 shows a success toast, and any other status shows the reply's msg.
                    // A reply that is not JSON or lacks status is only printed.
                    if (status == 1) {
                        Toast.makeText(RegisterActivity.this,"发送成功",Toast.LENGTH_SHORT).show();
                    } else {
                        TShow.makeText(RegisterActivity.this,obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void register(){
        String registerUrl=UrlManager.getInstance().register();
        Map<String,String> params=new HashMap<>();
        params.put("mobile",phoneNum);
        params.put("mobile_code",code_str);
        params.put("invite_code",invite_code_str);
        params.put("wechat_info",wechatinfo);


        try {
            // If reaching the push service's device id throws NullPointerException, that parameter
            // is left out and registration still proceeds.
            params.put("aliyun_device_id", MyApplication.pushService.getDeviceId());
        } catch (NullPointerException e) {
        }
        params.put("imei", CommonMethod.getIMEI(this));
        params.put("app_version", CommonMethod.getAppVersionName(this));
        params.put("platform","android");


        OkHttpUtils.getInstance().post(registerUrl, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("register_fail"+error);
            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    int status = obj.getInt("status");
                    // On success the data object must hold nickname, head_pic, user_id and token.
                    // If one is missing, getString throws, values saved before it stay saved, and
                    // the screen stays open.
                    if (status == 1) {
                        JSONObject obj2=obj.getJSONObject("data");
                        SpUtils.getInstance(RegisterActivity.this).setUserName(obj2.getString("nickname"));
                        SpUtils.getInstance(RegisterActivity.this).setUserPic(obj2.getString("head_pic"));
                        SpUtils.getInstance(RegisterActivity.this).setUserid(obj2.getString("user_id"));
                        SpUtils.getInstance(RegisterActivity.this).setToken(obj2.getString("token"));
                        Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // StartActivity is launched and this screen finishes, so returning does
                        // not lead back to registration.
                        StartActivity.tome(RegisterActivity.this);
                        finish();
                    } else {
                        Toast.makeText(RegisterActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
