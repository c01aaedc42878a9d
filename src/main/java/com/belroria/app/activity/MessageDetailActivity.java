/*
 * Shows one message passed in by the caller as a Bundle and, when it is still unread, tells the
 * server it has been read. Every field shown comes from the Bundle, so no detail request is made;
 * only the read flag goes over the network.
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

public class MessageDetailActivity extends BaseActivity {
    private LinearLayout topbar;
    private TextView nav_title,btn_left,time,message_content;
    private Bundle bundle;
    private String id;

    /**
     * The Bundle must carry rec_id, send_time, message and status; onCreate and initView read them
     * by these keys.
     */
    public static void tome(Context context,Bundle bundle){
        Intent intent=new Intent(context,MessageDetailActivity.class);
        intent.putExtra("bundle",bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        bundle=getIntent().getBundleExtra("bundle");
        // rec_id is kept as id for the read request.
        id=bundle.getString("rec_id");
        initView();
    }

    private void initView(){
        topbar=findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this)+5,10,5);
        nav_title=findViewById(R.id.nav_title);
        btn_left=findViewById(R.id.btn_left);
        time=findViewById(R.id.time);
        message_content=findViewById(R.id.message_content);

        nav_title.setText("消息详情");

        time.setText("发送时间："+bundle.getString("send_time"));
        message_content.setText(bundle.getString("message"));

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Status "0" marks an unread message; any other value skips the request.
        if(bundle.getString("status").equals("0")){
            setRead();
        }
    }

    //已读消息
    private void setRead(){
        // The result is only logged; nothing on screen changes whether the call succeeds or fails.
        String url= UrlManager.getInstance().readedMsg();
        Map<String,String> params=new HashMap<>();
        params.put("id",id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                L.e("已读消息fail:"+error);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Parses the reply only to check that it is JSON; a non-JSON reply is printed
                    // as a stack trace instead of logged.
                    new JSONObject(response);
                    L.e("已读"+response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
