/*
 * Shows grouped products as a vertical list with a "get more" control and hands the control's taps
 * to its owner. The adapter is built once in onInitializeView. setData routes a bound list through
 * the base class to it. setNewData forwards a list to the adapter alone, so the owner can push in
 * rows it loaded after a tap.
 */
package com.belroria.app.viewholder.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.belroria.app.R;
import com.belroria.app.adapter.home.GroupProductAdapter;
import com.belroria.app.bean.ContentBean;

import java.util.List;

public class GroupViewHolder extends BaseViewHolder<List<ContentBean>> {
    private GroupProductAdapter adapter;
    private RecyclerView group_list;
    private TextView getmore;
    public GroupViewHolder(ViewGroup parent, getMoreGroupData iGetData) {
        super(parent, R.layout.groupholder_layout);
        this.getMoreData = iGetData;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        this.getmore = findViewById(R.id.getmore);
        group_list = findViewById(R.id.group_list);
        group_list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        adapter = new GroupProductAdapter(itemView.getContext());
        group_list.setAdapter(adapter);
        getmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field assigned in the constructor, which must be non-null because it
                // is called without a check.
                getMoreData.getmoreGroup();
            }
        });
    }

    @Override
    public void setData(List<ContentBean> data) {
        super.setData(data);
        adapter.setData(data);
    }
    /**
     * Does not call BaseViewHolder.setData; only the adapter's setNewData receives the list.
     */
    public void setNewData(List<ContentBean> data) {
        adapter.setNewData(data);
    }
    /**
     * Assigned once in the constructor and used only by the "get more" click handler.
     */
    private getMoreGroupData getMoreData;

    public interface getMoreGroupData{
        void getmoreGroup();
    }
}
