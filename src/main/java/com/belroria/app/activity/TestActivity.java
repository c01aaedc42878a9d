/*
 * Handles a login form: a click checks that the trimmed account and password are both non-empty,
 * then toCommit posts them as mobile and password. On a status of 1 the nickname, picture, user id
 * and token from the response are stored through SpUtils, StartActivity is launched and this
 * screen closes; any other status shows the server's message. The static tome method starts this
 * screen from any Context.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.SpUtils;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity {
    private EditText name;
    private EditText password;
    private TextView commit;
    private String account;
    private String pwdText;

    /**
     * Starts the screen from the given Context; a non-activity Context would need the new-task
     * flag, which is not added here.
     */
    public static void tome(Context context){
        context.startActivity(new Intent(context,TestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        name = findViewById(R.id.name);
        password = findViewById(R.id.password);
        commit = findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in order and the first empty one stops the click with its
                // own toast, so toCommit only runs with both values set in the account and pwdText
                // fields it reads.
                account = name.getText().toString().trim();
                if (account.equals("")){
                    TShow.makeText(TestActivity.this,"请填写账号");
                    return;
                }
                pwdText = password.getText().toString().trim();
                if (pwdText.equals("")){
                    TShow.makeText(TestActivity.this,"请填写密码");
                    return;
                }
                toCommit();
            }
        });
    }

    private void toCommit() {
        String url= UrlManager.getInstance().test();
        Map<String,String> map=new HashMap<>();
        map.put("mobile",account);
        map.put("password",pwdText);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
                TShow.makeText(TestActivity.this,"错误");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object=new JSONObject(response);
                    // A missing key or malformed body throws JSONException, which is only printed,
                    // so the user sees no message in that case.
                    if (object.getInt("status")==1){
                        JSONObject data = object.getJSONObject("data");
                        SpUtils.getInstance(TestActivity.this).setUserName(data.getString("nickname"));
                        SpUtils.getInstance(TestActivity.this).setUserPic(data.getString("head_pic"));
                        SpUtils.getInstance(TestActivity.this).setUserid(data.getString("user_id"));
                        SpUtils.getInstance(TestActivity.this).setToken(data.getString("token"));
                        Toast.makeText(TestActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                        // Finishing after starting the next screen removes the login form from the
                        // back stack.
                        StartActivity.tome(TestActivity.this);
                        finish();
                    }else {
                        Toast.makeText(TestActivity.this,object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
