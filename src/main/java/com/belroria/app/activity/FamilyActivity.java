/*
 * Lets the user pick one of four family roles and posts the choice; each role is shown as an image
 * and label pair. On start it posts to the parental endpoint with no parameters. If the answer has
 * data, the returned role (1 to 4) is marked and stored in select. Tapping an image makes it the
 * only selected pair. The submit button stays disabled until select is non-zero. Submitting posts
 * parental_status and closes the screen once a response arrives.
 */
package com.belroria.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.FamilyBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FamilyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 0 means nothing chosen; 1 to 4 map to the iv_ba/tv_ba, iv_ma/tv_ma, iv_ye/tv_ye and
     * iv_nai/tv_nai pairs.
     */
    private int select;  //选中
    private ImageView iv_ba;
    private ImageView iv_ma;
    private ImageView iv_ye;
    private ImageView iv_nai;
    private TextView tv_ba;
    private TextView tv_ma;
    private TextView tv_ye;
    private TextView tv_nai;
    /**
     * Submit button; starts disabled and is enabled only through checkStatus.
     */
    private ImageView iv_bt;
    private ImageView iv_back;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        initView();
        //初始化数据
        String url = UrlManager.getInstance().SaveParental();
        Map<String, String> params = new HashMap<>();
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String e) {
                LogUtils.e(e);
            }

            @Override
            public void onResponse(String body) {
                LogUtils.e(body);
                FamilyBean familyBean = new Gson().fromJson(body, FamilyBean.class);
                // With null data nothing is marked and the button stays disabled. A status outside
                // 1 to 4 also marks nothing and leaves select at 0, so checkStatus does nothing.
                if (familyBean.getData() != null) {
                    if (familyBean.getData().getParental_status() == 1) {
                        iv_ba.setSelected(true);
                        tv_ba.setSelected(true);
                        select = 1;
                    } else if (familyBean.getData().getParental_status() == 2) {
                        iv_ma.setSelected(true);
                        tv_ma.setSelected(true);
                        select = 2;
                    } else if (familyBean.getData().getParental_status() == 3) {
                        iv_ye.setSelected(true);
                        tv_ye.setSelected(true);
                        select = 3;
                    } else if (familyBean.getData().getParental_status() == 4) {
                        iv_nai.setSelected(true);
                        tv_nai.setSelected(true);
                        select = 4;
                    }
                    checkStatus();
                }

            }
        });

    }

    private void initView() {
        iv_ba = findViewById(R.id.iv_ba);
        iv_ma = findViewById(R.id.iv_ma);
        iv_ye = findViewById(R.id.iv_ye);
        iv_nai = findViewById(R.id.iv_nai);
        tv_ba = findViewById(R.id.tv_ba);
        tv_ma = findViewById(R.id.tv_ma);
        tv_ye = findViewById(R.id.tv_ye);
        tv_nai = findViewById(R.id.tv_nai);
        iv_bt = findViewById(R.id.iv_bt);
        iv_back = findViewById(R.id.iv_back);
        // Disabled until a role is known, so a submit can't send parental_status "0".
        iv_bt.setEnabled(false);
        iv_ba.setOnClickListener(this);
        iv_ma.setOnClickListener(this);
        iv_ye.setOnClickListener(this);
        iv_nai.setOnClickListener(this);
        iv_bt.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ba:
                // Tapping the pair that is already selected changes nothing; otherwise the other
                // three pairs are cleared so only one stays selected.
                if (select != 1) {
                    iv_ba.setSelected(true);
                    tv_ba.setSelected(true);
                    iv_ma.setSelected(false);
                    tv_ma.setSelected(false);
                    iv_ye.setSelected(false);
                    tv_ye.setSelected(false);
                    iv_nai.setSelected(false);
                    tv_nai.setSelected(false);
                    select = 1;
                }
                break;
            case R.id.iv_ma:
                if (select != 2) {
                    iv_ba.setSelected(false);
                    tv_ba.setSelected(false);
                    iv_ma.setSelected(true);
                    tv_ma.setSelected(true);
                    iv_ye.setSelected(false);
                    tv_ye.setSelected(false);
                    iv_nai.setSelected(false);
                    tv_nai.setSelected(false);
                    select = 2;
                }
                break;

            case R.id.iv_ye:
                if (select != 3) {
                    iv_ba.setSelected(false);
                    tv_ba.setSelected(false);
                    iv_ma.setSelected(false);
                    tv_ma.setSelected(false);
                    iv_ye.setSelected(true);
                    tv_ye.setSelected(true);
                    iv_nai.setSelected(false);
                    tv_nai.setSelected(false);
                    select = 3;
                }
                break;
            case R.id.iv_nai:
                if (select != 4) {
                    iv_ba.setSelected(false);
                    tv_ba.setSelected(false);
                    iv_ma.setSelected(false);
                    tv_ma.setSelected(false);
                    iv_ye.setSelected(false);
                    tv_ye.setSelected(false);
                    iv_nai.setSelected(true);
                    tv_nai.setSelected(true);
                    select = 4;
                }
                break;
            case R.id.iv_bt:
                //提交关系
                String url = UrlManager.getInstance().SaveParental();
                Map<String, String> params = new HashMap<>();
                // Sends select as a string; since the button is only enabled when select is
                // non-zero, the value is 1 to 4.
                params.put("parental_status", select + "");
                OkHttpUtils.getInstance().post(url, params, new BaseListener() {
                    @Override
                    public void onFailure(String e) {
                        LogUtils.e(e);
                    }

                    @Override
                    public void onResponse(String body) {
                        LogUtils.e(body);
                        // Any response body closes the screen whatever its content; a failure only
                        // logs, and the screen stays open.
                        finish();
                    }
                });
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
        // Runs after every click, including back and submit, so the first role tap enables the
        // button.
        checkStatus();


    }

    //检测是否有选中，有则启用提交按钮
    private void checkStatus() {
        // It only ever enables the button; nothing in this class sets select back to 0, so it
        // never needs to disable it.
        if (select != 0) {
            iv_bt.setEnabled(true);
        }
    }

}
