/*
 * Shows liked products as a two-column grid inside one outer list item. It also tells its owner
 * where in the outer list it sits each time it is bound. The inner adapter is built once in
 * onInitializeView. setData first reports the holder's adapter position through the callback and
 * then hands the list to that adapter.
 */
package com.belroria.app.viewholder.home;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.lemon.view.adapter.BaseViewHolder;

import com.belroria.app.R;
import com.belroria.app.adapter.LikeProductAdapter;
import com.belroria.app.bean.ContentBean;

import java.util.List;

public class LikeViewHolder extends BaseViewHolder<List<ContentBean>> {
    private LikeProductAdapter adapter;
    private RecyclerView like_list;
    private LikeAdapterpositionCallBack callBack;
    public LikeViewHolder(ViewGroup parent,LikeAdapterpositionCallBack callBack) {
        super(parent, R.layout.likeholder_layout);
        this.callBack = callBack;
    }
    @Override
    public void onInitializeView() {
        super.onInitializeView();
        like_list = findViewById(R.id.like_list);
        // Two spans per row, so a list of 5 products takes three rows, with the last one half
        // filled.
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(),2);
        like_list.setLayoutManager(layoutManager);
        adapter = new LikeProductAdapter(itemView.getContext());
        like_list.setAdapter(adapter);

    }

    @Override
    public void setData(List<ContentBean> data) {
        super.setData(data);
        // The position is reported before the data is applied. The callback passed to the
        // constructor must be non-null, since it is called here without a check.
        callBack.likeadapterPosition(getAdapterPosition());
        adapter.setData(data);
    }

    public interface LikeAdapterpositionCallBack{
        void likeadapterPosition(int posi);
    }

}
