/*
 * Shows achievement management as three tabs, each backed by its own fragment. initView adds all
 * three fragments once into the same container and shows only the first. Switching tabs shows the
 * chosen fragment and hides the other two, so none is recreated and each keeps its state while
 * hidden. Tab positions follow the order of top_str, and onTabSelected maps positions 0, 1 and 2
 * to the same fragments.
 */
package com.belroria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.fragment.acheievement.AchieveGroupFragment;
import com.belroria.app.fragment.acheievement.AchieveIndexFragment;
import com.belroria.app.fragment.acheievement.AchieveSellFragment;
import com.telnonix.BaseActivity;
import com.telnonix.utils.CommonMethod;

/**
 * 业绩管理
 */
public class NewAchievementActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    private LinearLayout topbar;
    private TextView nav_title, btn_left;
    private TabLayout tablayout;
    FrameLayout frag;
    //0首页，1销售，2社群
    private String[] top_str = new String[]{"首页", "销售", "社群"};

    public static void tome(Context context) {
        Intent intent = new Intent(context, NewAchievementActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView adds the tabs' fragments anew, so none are restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_new_achievement);
        // Obtained before initView, which uses it to add the fragments.
        fragmentManager = getSupportFragmentManager();
        initView();
    }

    FragmentManager fragmentManager;
    /**
     * Reassigned for every change, because a FragmentTransaction can be committed only once.
     */
    FragmentTransaction transaction;

    private void initView() {
        topbar = findViewById(R.id.topbar);
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this) + 5, 10, 5);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        tablayout = findViewById(R.id.tablayout);
        nav_title.setText("业绩管理");
        // Tabs are added before the listener is registered, so the automatic selection of the
        // first tab does not reach onTabSelected; the index fragment is shown by the transaction
        // below instead.
        for (int i = 0; i < top_str.length; i++) {
            tablayout.addTab(tablayout.newTab().setText(top_str[i]));
        }
        transaction = fragmentManager.beginTransaction();
        IndexFragment = AchieveIndexFragment.newInstance("", "");
        SellFragment = AchieveSellFragment.newInstance("", "");
        GroupFragment = AchieveGroupFragment.newInstance("", "");
        // All three fragments share the frag_ach container and are told apart by their tags.
        transaction.add(R.id.frag_ach, IndexFragment, "indexfragment");
        transaction.add(R.id.frag_ach, SellFragment, "sellfragment");
        transaction.add(R.id.frag_ach, GroupFragment, "groupfragment");
        // Showing the index fragment matches tab 0, which is selected by default.
        transaction.show(IndexFragment);
        transaction.hide(SellFragment);
        transaction.hide(GroupFragment);
        transaction.commit();
        tablayout.addOnTabSelectedListener(this);
        btn_left.setOnClickListener(this);
    }

    //0首页，1销售，2社群
    AchieveIndexFragment IndexFragment;
    AchieveSellFragment SellFragment;
    AchieveGroupFragment GroupFragment;

    @Override
    protected void onResume() {
        // Adds nothing beyond the base behaviour.
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view this screen registers.
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        transaction = fragmentManager.beginTransaction();
        switch (position) {
            case 0:
                transaction.show(IndexFragment);
                transaction.hide(SellFragment);
                transaction.hide(GroupFragment);
                transaction.commit();
                break;
            case 1:
                transaction.show(SellFragment);
                transaction.hide(IndexFragment);
                transaction.hide(GroupFragment);
                transaction.commit();
                break;
            case 2:
                transaction.show(GroupFragment);
                transaction.hide(SellFragment);
                transaction.hide(IndexFragment);
                transaction.commit();
                break;
        }
    }

    /**
     * No action is needed, because the newly selected tab's case hides this tab's fragment.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting a tab leaves its fragment shown, so nothing is done.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
