/*
 * Shows a help and account-management screen with a grid of question categories, a list of popular
 * questions, and a row of shortcuts that each open another account screen. onCreate inflates the
 * layout and calls initView, which binds the views, attaches both adapters, registers the activity
 * as click listener, and then calls getData to post to the help service. The parsed reply fills
 * both adapters and shows or hides each section heading. onClick maps each shortcut's view id to
 * the matching screen's tome launcher.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.QuestionCategoryAdapter;
import com.belroria.app.adapter.QuestionHotAdapter;
import com.belroria.app.bean.HelpQuestionBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.NoScrollGridView;
import com.telnonix.ui.NoScrollListView;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.util.HashMap;
import java.util.Map;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private NoScrollGridView category_grid;
    private NoScrollListView hot_list;
    private LinearLayout address;
    private LinearLayout password;
    private LinearLayout phone;
    private LinearLayout money;
    private LinearLayout shouhou;
    private TextView kefu;
    private LinearLayout transfer_m_ll;
    private LinearLayout rengzheng;
    private TextView Nquestion_title,Hquestion_title;

    /**
     * Starts the screen with a plain intent and no extras, since all content comes from the help
     * request.
     */
    public static void tome(Context context){
        context.startActivity(new Intent(context,QuestionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        initView();
    }

    private QuestionCategoryAdapter categoryAdapter;
    private QuestionHotAdapter hotAdapter;

    private void initView() {
        topbar = findViewById(R.id.topbar);
        // Adds the status bar height plus 5 as top padding so the bar's content sits below the
        // status bar; a height of 24 gives a top padding of 29.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this)+5,0,0);




        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        category_grid = findViewById(R.id.category_grid);
        hot_list = findViewById(R.id.hot_list);
        address = findViewById(R.id.address);
        password = findViewById(R.id.password);
        phone = findViewById(R.id.phone);
        money = findViewById(R.id.money);
        shouhou = findViewById(R.id.shouhou);
        kefu = findViewById(R.id.kefu);
        transfer_m_ll = findViewById(R.id.transfer_m_ll);
        rengzheng = findViewById(R.id.rengzheng);
        Nquestion_title = findViewById(R.id.Nquestion_title);
        Hquestion_title = findViewById(R.id.Hquestion_title);
        nav_title.setText("管理中心");
        // The adapters start empty and are attached now because getData's callback later fills
        // them through setData.
        categoryAdapter=new QuestionCategoryAdapter(this);
        category_grid.setAdapter(categoryAdapter);
        hotAdapter=new QuestionHotAdapter(this);
        hot_list.setAdapter(hotAdapter);


        btn_left.setOnClickListener(this);
        address.setOnClickListener(this);
        password.setOnClickListener(this);
        phone.setOnClickListener(this);
        money.setOnClickListener(this);
        shouhou.setOnClickListener(this);
        kefu.setOnClickListener(this);
        transfer_m_ll.setOnClickListener(this);
        rengzheng.setOnClickListener(this);

        // Runs last, after every view and adapter is bound, because the response callback writes
        // to the headings and adapters.
        getData();
    }

    private void getData(){
        String helpUrl=UrlManager.getInstance().getHelpService();
        Map<String,String> params=new HashMap<>();
        OkHttpUtils.getInstance().post(helpUrl, params, new BaseListener() {
            @Override
            public void onFailure(String error) {
                // On failure only a log line is written; the adapters stay empty and the headings
                // keep their layout visibility.
                L.e("客服中心_fail:"+error);
            }

            @Override
            public void onResponse(String data) {
                Gson gson=new Gson();
                // The reply is parsed into HelpQuestionBean and kept in a field; its data object
                // carries a category list and a hot list.
                helpQuestionBean=gson.fromJson(data,HelpQuestionBean.class);
                // A heading is visible only when its list has at least one entry. For example, 3
                // categories and 0 hot questions show the category heading and set the hot heading
                // to GONE, which also frees its space.
                if (helpQuestionBean.getData().getCategory().size()>0){
                    Nquestion_title.setVisibility(View.VISIBLE);
                }else {
                    Nquestion_title.setVisibility(View.GONE);
                }
                categoryAdapter.setData(helpQuestionBean.getData().getCategory());

                if (helpQuestionBean.getData().getHot().size()>0){
                    Hquestion_title.setVisibility(View.VISIBLE);
                }else {
                    Hquestion_title.setVisibility(View.GONE);
                }
                hotAdapter.setData(helpQuestionBean.getData().getHot());

            }
        });
    }

    private HelpQuestionBean helpQuestionBean;

    @Override
    public void onClick(View v) {
        // Every id registered in initView has a case here. btn_left closes this screen, and each
        // other case opens a screen on top, leaving this one in the back stack.
        switch (v.getId()){
        case R.id.btn_left:
            finish();
            break;
        case R.id.address:
            AddressListActivity.tome(this);
            break;
        case R.id.password:
            SetPasswordActivity.tome(this);
            break;
        case R.id.phone:
            BindPhoneActivity.tome(this);
            break;
        case R.id.rengzheng:
            RenZhengActivity.tome(this);
            break;
        case R.id.money:
            RemainderActivity.tome(this);
            break;
        case R.id.shouhou:
            BuyedServiceListActivity.tome(this);
            break;
        case R.id.kefu:
            KefuActivity.tome(this);
            break;
        case R.id.transfer_m_ll:
            TransferMoneyActivity.tome(this);
            break;
        }
    }
}
