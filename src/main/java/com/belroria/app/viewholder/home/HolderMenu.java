/*
 * Shows menu entries in a five-column grid and opens the matching category target when an entry is
 * tapped. Each setData call builds a new adapter over the given list. It also builds a new click
 * listener that captures that same list, so a tapped position always indexes the list the grid is
 * currently showing.
 */
package com.belroria.app.viewholder.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.activity.WebActivity;
import com.belroria.app.adapter.home.MenuViewHolderAdapter;
import com.belroria.app.bean.HomeBeanNew;
import com.belroria.app.util.CategoryClick;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.NoScrollGridView;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HolderMenu extends BaseViewHolder<List<HomeBeanNew.DataBean.MenuBean>> {
    private NoScrollGridView gridView;
    private MenuViewHolderAdapter menuAdapter;
    public HolderMenu(ViewGroup parent) {
        super(parent, R.layout.homeholder_menu);
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        gridView = findViewById(R.id.gridView);
        // The column count is fixed at five, so a menu of 12 entries fills rows of 5, 5 and 2.
        gridView.setNumColumns(5);
    }

    @Override
    public void setData(final List<HomeBeanNew.DataBean.MenuBean> data) {
        super.setData(data);
        // Each bind builds a fresh adapter that replaces the previous one, so nothing from an
        // earlier list is kept.
        menuAdapter = new MenuViewHolderAdapter(itemView.getContext(),data);
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // The grid position indexes the captured list directly. Tapping the third cell
               // passes data.get(2)'s type, its item id as text and its name to CategoryClick.
               CategoryClick.click(HolderMenu.this.itemView.getContext(),data.get(i).getType(),data.get(i).getItem_id()+"",data.get(i).getName());
            }
        });
    }

    @Override
    public void onItemViewClick(List<HomeBeanNew.DataBean.MenuBean> data) {
        super.onItemViewClick(data);

    }

    private void getUrl(){
        String url = UrlManager.getInstance().lottery();
        HashMap<String,String> params = new HashMap<>();
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1){
                        String data = jsonObject.getString("data");
                        WebActivity.toMe(HolderMenu.this.itemView.getContext(),data,"抢红包");

                    }else {
                        TShow.makeText(HolderMenu.this.itemView.getContext(),jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }
}
