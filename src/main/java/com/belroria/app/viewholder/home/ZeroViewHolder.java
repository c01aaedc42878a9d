/*
 * Shows a vertical list of products from its own layout and adapter, with a "get more" control
 * that the owner handles. onInitializeView builds the list and wires the control once. setData
 * passes a bound list through the base class to the adapter. setNewData hands a list to the
 * adapter directly, which lets the owner push in rows it fetched after a tap.
 */
package com.belroria.app.viewholder.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.belroria.app.R;
import com.belroria.app.adapter.home.ZeroProductAdapter;
import com.belroria.app.bean.ContentBean;

import java.util.List;

public class ZeroViewHolder extends BaseViewHolder<List<ContentBean>> {
    private ZeroProductAdapter adapter;
    private RecyclerView zero_list;
    private getMoreZeroData getMoreData;
    private TextView getmore;

    public ZeroViewHolder(ViewGroup parent, getMoreZeroData iGetData) {
        super(parent, R.layout.zeroholder_layout);
        // Called on every tap of the "get more" control, so it must be non-null.
        this.getMoreData = iGetData;
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        zero_list = findViewById(R.id.zero_list);
        getmore = findViewById(R.id.getmore);
        zero_list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        adapter = new ZeroProductAdapter(itemView.getContext());
        zero_list.setAdapter(adapter);
        getmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMoreData.getmoreZero();
            }
        });
    }

    @Override
    public void setData(List<ContentBean> data) {
        super.setData(data);
        adapter.setData(data);
    }
    /**
     * Skips BaseViewHolder.setData and forwards the list only to the adapter's setNewData.
     */
    public void setNewData(List<ContentBean> data) {
        adapter.setNewData(data);
    }

    public interface getMoreZeroData{
        void getmoreZero();
    }
}
