/*
 * Shows a six-column grid of interest tags loaded from the server, pre-selects the ones the user
 * saved before, and lets the user toggle tags and submit the choice. The first GET builds
 * habitBean and then starts loadInterstLists, which posts an empty form to the save URL and treats
 * the reply as the already chosen ids. integerList is the shared selection: it is filled from that
 * reply and by tag taps, read by checkStatus to enable the submit button, and joined with commas
 * when submitting.
 */
package com.belroria.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.HabitAdapter;
import com.belroria.app.bean.HabitBean;
import com.belroria.app.bean.InterestBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HabitActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private HabitAdapter adapter;
    private HabitBean habitBean;
    private ImageView iv_bt;
    /**
     * Selected interest ids, in the order they were added; the submitted string keeps this order.
     */
    private List<Integer> integerList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_habit);
        recyclerView = findViewById(R.id.rv);
        iv_bt = findViewById(R.id.iv_bt);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_bt.setOnClickListener(this);
        // Stays disabled until checkStatus sees at least one selected id.
        iv_bt.setEnabled(false);
        String url = UrlManager.getInstance().getInterestList();
        OkHttpUtils.getInstance().get(url, new BaseListener() {
            @Override
            public void onResponse(String response) {
                habitBean = new Gson().fromJson(response, HabitBean.class);
                loadInterstLists();

                // Six spans per row, so both the span of 2 (three per row) and 3 (two per row)
                // used below divide a row evenly.
                GridLayoutManager manager = new GridLayoutManager(HabitActivity.this, 6);
                recyclerView.setAdapter(adapter = new HabitAdapter(habitBean.getData()));
                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        if (view.getId() == R.id.tv_habit) {
                            // This adapter is the callback's parameter, which hides the field of
                            // the same name; the item is read from the list the adapter currently
                            // holds.
                            HabitBean.DataBean dataBean = (HabitBean.DataBean) adapter.getData().get(position);
                            if (integerList.contains(dataBean.getId())) {
                                // Passing the index from indexOf removes the entry with that id,
                                // instead of treating the id as a list position.
                                integerList.remove(integerList.indexOf(dataBean.getId()));
                                // Only the view's selected state changes here; the bean's own
                                // selected flag is left as it was.
                                view.setSelected(false);
                            } else {
                                integerList.add(dataBean.getId());
                                view.setSelected(true);
                            }
                            checkStatus();
                        }
                    }
                });
                // items 3 and 8 take half a row, all others a third
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        switch (position) {
                            case 3:
                            case 8:
                                return 3;
                            default:
                                return 2;
                        }
                    }
                });
                recyclerView.setLayoutManager(manager);
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Fetches the user's saved interests by posting an empty form to the same URL that onClick
     * uses to save them. It adds each returned id to integerList and flags matching beans as
     * selected, which needs habitBean to be set first.
     */
    private void loadInterstLists() {
        String url = UrlManager.getInstance().saveInterestList();
        final HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onResponse(String response) {
                InterestBean interestBean = new Gson().fromJson(response, InterestBean.class);
                if (interestBean.getData() != null) {
                    for (int i = 0; i < interestBean.getData().size(); i++) {
                        // Ids arrive as strings; a value that is not numeric makes parseInt throw
                        // NumberFormatException.
                        int integer = Integer.parseInt(interestBean.getData().get(i));
                        integerList.add(integer);
                        // Compares each saved id with every loaded tag, so a tag is flagged when
                        // any saved id matches its id.
                        for (int j = 0; j < habitBean.getData().size(); j++) {
                            if (integer == habitBean.getData().get(j).getId()) {
                                habitBean.getData().get(j).setSelected(true);
                            }
                        }
                    }
                    checkStatus();
                    // Rebinding the list makes the newly set selected flags show in the grid.
                    adapter.setNewData(habitBean.getData());
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * The submit button is enabled exactly when integerList holds at least one id.
     */
    private void checkStatus() {
        if (integerList.size() > 0) {
            iv_bt.setEnabled(true);
        } else {
            iv_bt.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_bt:
                String url = UrlManager.getInstance().saveInterestList();
                StringBuilder stringBuilder = new StringBuilder();
                // Joins the ids without a trailing comma, e.g. [4, 7, 12] gives "4,7,12".
                for (int i = 0; i < integerList.size(); i++) {
                    stringBuilder.append(integerList.get(i));
                    if (i != integerList.size() - 1)
                        stringBuilder.append(",");
                }
                LogUtils.e(stringBuilder.toString());

                HashMap<String, String> map = new HashMap<>();
                map.put("interestlist", stringBuilder.toString());
                OkHttpUtils.getInstance().post(url, map, new BaseListener() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.e(response);
                        // The screen closes only when the server replies; on failure it stays open
                        // and the error is only logged.
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtils.e(error);
                    }
                });
                break;
            default:
                break;
        }
    }

}
