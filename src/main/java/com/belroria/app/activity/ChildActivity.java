/*
 * Runs the first step of the child profile flow, where the child's sex is chosen before
 * Child2Activity collects the rest. On creation it posts an empty map to the save-children
 * endpoint and parses the reply as ChildBean; if that holds data with sex 1 or 2, that option is
 * preselected. select stays 0 until either a reply or a tap sets it, and checkStatus enables the
 * next button only when it is non-zero. The next button passes select and any loaded record to
 * Child2Activity and closes this screen.
 */
package com.belroria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.ChildBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.util.HashMap;

public class ChildActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_nan, iv_nv,iv_bt,iv_back;
    private TextView tv_nan, tv_nv;
    /**
     * 0 means nothing chosen, 1 the iv_nan option and 2 the iv_nv option; it becomes
     * Child2Activity's select extra.
     */
    private int select;
    private ChildBean childBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child);
        iv_nan = findViewById(R.id.iv_nan);
        iv_nv = findViewById(R.id.iv_nv);
        tv_nan = findViewById(R.id.tv_nan);
        tv_nv = findViewById(R.id.tv_nv);
        iv_bt = findViewById(R.id.iv_bt);
        iv_back=findViewById(R.id.iv_back);
        iv_bt.setEnabled(false);
        iv_nan.setOnClickListener(this);
        iv_nv.setOnClickListener(this);
        iv_bt.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        String url = UrlManager.getInstance().saveChildren();
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String e) {
                LogUtils.e(e);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.e(response);
                childBean = new Gson().fromJson(response, ChildBean.class);
                // With no data the selection stays as it is, and the button stays disabled unless
                // a tap has already set it.
                if (childBean.getData() != null) {
                    // Only sex 1 or 2 selects an option; any other value leaves select unchanged,
                    // though checkStatus still runs.
                    if (childBean.getData().getSex() == 1) {
                        iv_nan.setSelected(true);
                        tv_nan.setSelected(true);
                        iv_nv.setSelected(false);
                        tv_nv.setSelected(false);
                        select = 1;
                    } else if (childBean.getData().getSex() == 2) {
                        iv_nan.setSelected(false);
                        tv_nan.setSelected(false);
                        iv_nv.setSelected(true);
                        tv_nv.setSelected(true);
                        select = 2;
                    }
                    checkStatus();

                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_nan:
                // Tapping the option already chosen does nothing.
                if (select != 1) {
                    iv_nan.setSelected(true);
                    tv_nan.setSelected(true);
                    iv_nv.setSelected(false);
                    tv_nv.setSelected(false);
                    select = 1;
                }
                break;
            case R.id.iv_nv:
                if (select != 2) {
                    iv_nan.setSelected(false);
                    tv_nan.setSelected(false);
                    iv_nv.setSelected(true);
                    tv_nv.setSelected(true);
                    select = 2;
                }
                break;
            case R.id.iv_bt:
                Intent intent=new Intent(this,Child2Activity.class);
                intent.putExtra("select",select);
                // the child data may not have loaded yet
                ChildBean.DataBean data = childBean != null ? childBean.getData() : null;
                // A null here goes through as the data extra, which Child2Activity treats as no
                // existing record.
                intent.putExtra("data",data);
                startActivity(intent);
                // Closing here means leaving Child2Activity goes back past this screen.
                finish();
        }
        // Runs after every click, including back and next.
        checkStatus();


    }

    private void checkStatus() {
        if (select!=0){
            iv_bt.setEnabled(true);
        }else{
            iv_bt.setEnabled(false);
        }
    }
}
