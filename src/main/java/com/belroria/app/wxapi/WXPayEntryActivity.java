/*
 * Receives WeChat payment results and, on success, either opens the order list or broadcasts the
 * paid order id inside the app. onCreate creates this activity's own API object and hands it the
 * launching intent. onNewIntent repeats this for results delivered to an instance that already
 * exists, and replaces getIntent so it stays current. onResp acts only on payment responses and
 * picks the success path from MyApplication.wxPayIntent.
 */
package com.belroria.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.belroria.app.MyApplication;
import com.belroria.app.activity.OrderListActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telnonix.BaseActivity;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    /**
     * Set in onCreate and reused by onNewIntent, so onCreate must run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {

        L.e("微信支付："+resp.errCode+"支付跳转变量："+MyApplication.wxPayIntent);

        // Responses of any other type are ignored.
        if(resp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX ){
            switch (resp.errCode){
                // These codes follow BaseResp.ErrCode: -1 is a general failure, -2 a user cancel
                // and 0 success.
                case -1:
                    TShow.makeText(WXPayEntryActivity.this, "支付失败");
                    finish();
                    break;
                case -2:
                    TShow.makeText(WXPayEntryActivity.this, "您已取消支付");
                    finish();
                    break;
                case 0:
                    TShow.makeText(WXPayEntryActivity.this, "支付成功");
                    MyApplication.finishAllActivity();

                    // A value of 1 opens the order list on its WAITSEND tab; any other value
                    // broadcasts action_pay_success with CURRENT_ORDER_ID to receivers registered
                    // through LocalBroadcastManager.
                    if(MyApplication.wxPayIntent==1){//跳转到订单列表
                        L.e("微信支付掉转到列表");
                        Intent intent = new Intent(this,OrderListActivity.class);
                        intent.putExtra("order_type","WAITSEND");
                        startActivity(intent);
                    }else{

                        Intent intent = new Intent();
                        intent.setAction("action_pay_success");
                        intent.putExtra("order_id", MyApplication.CURRENT_ORDER_ID);

                        //发送支付成功广播
                        LocalBroadcastManager myBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                        myBroadcastManager.sendBroadcast(intent);

                    }
                    finish();
                    break;
            }
        }

    }

    @Override
    public void onReq(BaseReq req) {

    }


}
