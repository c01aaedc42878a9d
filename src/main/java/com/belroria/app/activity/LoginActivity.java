/*
 * Offers three ways to sign in. WeChat sign-in sends an auth request through MyApplication.api and
 * closes this screen at once. Mobile-code and password sign-in open their screens for a result.
 * onActivityResult decides whether to open StartActivity or just close. The two request codes tell
 * the two returning screens apart. The agreement text gets two coloured spans positioned from its
 * end.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.MyApplication;
import com.belroria.app.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.telnonix.BaseActivity;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.SpUtils;
import com.telnonix.utils.TShow;

/**
 * 登录页：微信登录、手机验证码登录、账号密码登录。
 * WeChat's answer goes to WXEntryActivity, which opens the next screen (or this one again on a
 * refusal), so this screen closes as soon as the auth request is sent.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Any distinct values work; they only need to differ so onActivityResult can tell which screen
     * returned.
     */
    private static final int REQUEST_MOBILE_LOGIN = 101;
    private static final int REQUEST_PASSWORD_LOGIN = 102;

    private LinearLayout topbar;
    private TextView nav_title, btn_left;
    private TextView wx_login, mobile_login, pwd_login;

    public static void tome(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        topbar = (LinearLayout) findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = (TextView) findViewById(R.id.nav_title);
        btn_left = (TextView) findViewById(R.id.btn_left);
        wx_login = (TextView) findViewById(R.id.wx_login);
        mobile_login = (TextView) findViewById(R.id.mobile_login);
        pwd_login = (TextView) findViewById(R.id.pwd_login);

        nav_title.setText("登录");

        // 用户协议和隐私政策两处标色，与验证码登录页相同
        TextView login_des = (TextView) findViewById(R.id.login_des);
        SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.login_des_private));
        // Both spans are counted back from the end of the string. For a length of 20, the first
        // covers 16 to 20 and the second 11 to 15, leaving one uncoloured character between them.
        int length = style.length();
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF7703)),
                length - 4, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF7703)),
                length - 5 - 4, length - 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        login_des.setText(style);

        btn_left.setOnClickListener(this);
        wx_login.setOnClickListener(this);
        mobile_login.setOnClickListener(this);
        pwd_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.wx_login:
                wxLogin();
                break;
            case R.id.mobile_login:
                startActivityForResult(new Intent(this, MobileLoginActivity.class), REQUEST_MOBILE_LOGIN);
                break;
            case R.id.pwd_login:
                startActivityForResult(new Intent(this, TestActivity.class), REQUEST_PASSWORD_LOGIN);
                break;
        }
    }

    /**
     * 微信授权登录
     */
    private void wxLogin() {
        // Checked first, because sendReq needs the WeChat app installed to deliver the request.
        if (!MyApplication.api.isWXAppInstalled()) {
            TShow.makeText(this, "请先安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // This scope asks for the user's profile, not only a silent login; WeChat sends the state
        // string back with its answer.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        MyApplication.api.sendReq(req);
        // Closed right after sending: WeChat's reply reaches WXEntryActivity, not this screen.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed mobile login returns no OK, so the user stays on this screen.
        if (requestCode == REQUEST_MOBILE_LOGIN && resultCode == RESULT_OK) {
            // MobileLoginActivity only stores the session and returns OK.
            StartActivity.tome(this);
            finish();
        } else if (requestCode == REQUEST_PASSWORD_LOGIN
                && !SpUtils.getInstance(this).getToken().equals("")) {
            // TestActivity opens StartActivity itself and sets no result: a stored token tells
            // that it signed in.
            finish();
        }
    }
}
