/*
 * Shows a list of goods rows as a vertical list with a divider under each row, all inside one item
 * of an outer list. onInitializeView builds the inner RecyclerView and its adapter once. Each
 * later setData call hands the whole list to that same adapter, so the adapter has to exist before
 * any data arrives.
 */
package com.belroria.app.viewholder.classify;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.lemon.view.adapter.BaseViewHolder;

import com.belroria.app.R;
import com.belroria.app.adapter.classify_adapter.ClassItemGoodsAdapter;
import com.belroria.app.bean.GoodsListBean;

import java.util.List;

public class GoodsListViewHolder extends BaseViewHolder<List<GoodsListBean.DataBean>> {
    private ClassItemGoodsAdapter adapter;
    private RecyclerView good_list_recy;

    public GoodsListViewHolder(ViewGroup parent) {
        super(parent, R.layout.goods_list_layout);
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        good_list_recy = findViewById(R.id.good_list_recy);
        good_list_recy.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        good_list_recy.addItemDecoration(new DividerItemDecoration(itemView.getContext(), DividerItemDecoration.VERTICAL));
        // Created once per holder and reused across binds. setData dereferences it, so it stays
        // null until this method has run.
        adapter = new ClassItemGoodsAdapter(itemView.getContext());
        good_list_recy.setAdapter(adapter);
    }

    @Override
    public void setData(List<GoodsListBean.DataBean> data) {
        super.setData(data);
        adapter.setData(data);
    }
}
