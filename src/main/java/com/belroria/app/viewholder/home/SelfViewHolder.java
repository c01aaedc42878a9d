/*
 * Shows a vertical product list with a "get more" control, using the same layout and adapter type
 * as the other grouped product holders. The adapter is created once at initialization and reused.
 * setData routes a bound list through the base class to it, while setNewData sends a list to the
 * adapter alone. A tap on the control is passed to the owner's listener, which decides what to
 * load.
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

public class SelfViewHolder extends BaseViewHolder<List<ContentBean>> {
    private GroupProductAdapter adapter;
    private RecyclerView group_list;
    private getMoreSelfData getMoreData;
    private TextView getmore;

    public SelfViewHolder(ViewGroup parent, getMoreSelfData iGetData) {
        super(parent, R.layout.groupholder_layout);
        // Stored for the click handler set up in onInitializeView. It must be non-null, because
        // that handler calls it without a check.
        this.getMoreData = iGetData;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        group_list = findViewById(R.id.group_list);
        this.getmore = findViewById(R.id.getmore);
        group_list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        adapter = new GroupProductAdapter(itemView.getContext());
        group_list.setAdapter(adapter);
        getmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMoreData.getmoreSelf();
            }
        });
    }

    @Override
    public void setData(List<ContentBean> data) {
        super.setData(data);
        adapter.setData(data);
    }
    /**
     * Unlike setData, this call does not pass through BaseViewHolder.setData; only the adapter
     * receives the list.
     */
    public void setNewData(List<ContentBean> data) {
        adapter.setNewData(data);
    }
    public interface getMoreSelfData{
        void getmoreSelf();
    }
}
