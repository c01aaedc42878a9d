/*
 * Receives the result WeChat returns after a sign-in request or a share, and routes the user from
 * there. onCreate hands the launching intent to the application-wide API object, which reports
 * back through onReq or onResp. In onResp, a denied or cancelled sign-in returns to the login
 * screen. A successful sign-in passes its authorization code to login, and a successful share is
 * reported to one of two server endpoints. login posts the code with device details and, from the
 * reply, stores the user fields and opens the main screen, opens registration, or returns to
 * login.
 */
package com.belroria.app.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belroria.app.MainActivity;
import com.belroria.app.MyApplication;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.LoginActivity;
import com.belroria.app.activity.RegisterActivity;
import com.belroria.app.activity.WebActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册API
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        //解析参数
        MyApplication.api.handleIntent(getIntent(),this);

        LogUtils.e("oncreate");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.e(baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.e(baseResp.getType());
        LogUtils.e(baseResp.errCode);
        // In the two failure cases, only a sign-in failure reopens the login screen; a failed
        // share just closes this activity.
        switch (baseResp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝授权
                if(baseResp.getType()==ConstantsAPI.COMMAND_SENDAUTH){//授权登录
                    LoginActivity.tome(this);
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://取消授权
                if(baseResp.getType()==ConstantsAPI.COMMAND_SENDAUTH){//授权登录
                    LoginActivity.tome(this);
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK://授权成功
                //根据应用类型确定
                    if(baseResp.getType()==ConstantsAPI.COMMAND_SENDAUTH){//授权登录
                        // The cast holds because the type was checked as a sign-in; its code is
                        // forwarded to the server as wechat_code.
                        login(((SendAuth.Resp)baseResp).code);
                    }else if(baseResp.getType()==ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){//分享
                        // Picks the endpoint by whether any WebActivity is in the activity stack:
                        // shareLuckdraw with type 5 if so, otherwise userTask with type 3.
                        if(ActivityUtils.isActivityExistsInStack(WebActivity.class)){
                            String url = UrlManager.getInstance().shareLuckdraw();
                            final Map<String,String> params = new HashMap<>();
                            params.put("type","5");
                            OkHttpUtils.getInstance().post(url, params, new BaseListener() {
                                @Override
                                public void onFailure(String e) {
                                    LogUtils.e(e);
                                    // The activity closes only once the request returns, whether
                                    // it failed or succeeded.
                                    finish();
                                }

                                @Override
                                public void onResponse(String response) {
                                    LogUtils.e(response);
                                    finish();
                                }
                            });
                        }else{
                            String url = UrlManager.getInstance().userTask();
                            final Map<String,String> params = new HashMap<>();
                            params.put("type","3");
                            OkHttpUtils.getInstance().post(url, params, new BaseListener() {
                                @Override
                                public void onFailure(String e) {
                                    finish();
                                }

                                @Override
                                public void onResponse(String response) {
                                    finish();
                                }
                            });
                        }
                    }
                break;
            // Any other error code just closes the activity without changing screens.
            default:
                finish();
                break;
        }
    }


    /**
     * 微信登陆
     * @param code
     */
    private void login(String code) {
        L.e("WXEntryActivity:login");

        String url = UrlManager.getInstance().login();

        // The IMEI and app version name go along with the code so the server receives device
        // details with the login.
        String imei = CommonMethod.getIMEI(this);
        String version = CommonMethod.getAppVersionName(this);

        L.e("登录：" + imei + "," + version);

        final Map<String,String> params = new HashMap<>();
        params.put("wechat_code", code);
        params.put("imei", imei);
        params.put("app_version", version);
        params.put("platform", "android");

        // If the push service or its id lookup throws NullPointerException, aliyun_device_id is
        // left out and the login request is still sent.
        try {
            params.put("aliyun_device_id", MyApplication.pushService.getDeviceId());
        }catch(NullPointerException e){

        }

        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String e) {
                L.e("WXEntryActivity:onFailure:"+e);
                // A network failure closes this activity without opening the login screen.
                ToastUtils.showShort("登陆失败,请重新登陆");
                finish();
            }

            @Override
            public void onResponse(String response) {
                L.e("登录:" + response);
                try {
                    // Closes every open activity before parsing, so the screen a branch below
                    // starts becomes the only one.
                    MyApplication.finishAllActivity();
                    JSONObject obj = new JSONObject(response);

                    // Status 1 means logged in. All four user fields are required. A missing one
                    // throws and stops parsing (the fields stored before it stay stored), and the
                    // catch below sends the user back to login.
                    if(1 == obj.getInt("status")){//登陆成功

                        JSONObject datas = obj.getJSONObject("data");

                        SpUtils.getInstance(WXEntryActivity.this).setUserName(datas.getString("nickname"));
                        SpUtils.getInstance(WXEntryActivity.this).setUserPic(datas.getString("head_pic"));
                        SpUtils.getInstance(WXEntryActivity.this).setUserid(datas.getString("user_id"));
                        SpUtils.getInstance(WXEntryActivity.this).setToken(datas.getString("token"));

						MainActivity.tome(WXEntryActivity.this);
                        finish();
                    }else{//是否注册
                        String msg = obj.getString("msg");
                        // no_reg means the account is not registered; the server's data object is
                        // passed to the registration screen as a JSON string.
                        if(msg.equals("no_reg")){//跳转到注册页面
                            RegisterActivity.tome(WXEntryActivity.this,
                                    obj.getJSONObject("data").toString());

                        }else if(msg.equals("no_wechat_auth")){//微信授权失败
                            LoginActivity.tome(WXEntryActivity.this);
                            Toast.makeText(WXEntryActivity.this,"授权后才可登录",Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Reached after either non-success branch, so this activity closes in both.
                    finish();
                } catch (JSONException e) {
                    // A malformed reply: every screen is closed, so the user goes back to login.
                    e.printStackTrace();
                    ToastUtils.showShort("登陆失败,请重新登陆");
                    LoginActivity.tome(WXEntryActivity.this);
                    finish();
                }
            }
        });
    }
}
