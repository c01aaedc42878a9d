/*
 * Shows a vertical product list with a "get more" control, and leaves loading more rows to its
 * owner. A tap on the control only calls the listener passed to the constructor. setData goes
 * through the base binding and then the adapter. setNewData skips BaseViewHolder.setData and calls
 * only the adapter, so a caller can push fetched rows in directly.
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

public class NewViewHolder extends BaseViewHolder<List<ContentBean>> {
    private GroupProductAdapter adapter;
    private RecyclerView group_list;
    private getMoreNewData getMoreData;
    private TextView getmore;
    public NewViewHolder(ViewGroup parent,getMoreNewData iGetData) {
        super(parent, R.layout.groupholder_layout);
        // Kept for the "get more" click; the holder itself never fetches anything.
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
                // The listener must be non-null, since the tap calls it without a check.
                getMoreData.getmoreNew();
            }
        });
    }

    @Override
    public void setData(List<ContentBean> data) {
        super.setData(data);
        adapter.setData(data);
    }
    /**
     * Bypasses the base class and forwards the list straight to the adapter's own setNewData.
     */
    public void setNewData(List<ContentBean> data) {
        adapter.setNewData(data);
    }

    public interface getMoreNewData{
        void getmoreNew();
    }
}
