/*
 * Shows a horizontally snapping carousel of promoted goods. onInitializeView sets up the scroll
 * view once, with a scale transform and a single adapter. Each setData then only swaps that
 * adapter's list.
 */
package com.belroria.app.viewholder.newhome;

import android.view.ViewGroup;

import cn.lemon.view.adapter.BaseViewHolder;

import com.belroria.app.R;
import com.belroria.app.adapter.PromGoodsAdapter;
import com.belroria.app.bean.ContentBean;
import com.belroria.app.bean.HomeBeanNew;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.List;

public class PromGoodsViewHolder extends BaseViewHolder<HomeBeanNew.DataBean.PromGoods> {

    private DiscreteScrollView prom_goodslist;

    private PromGoodsAdapter adapter;

    public PromGoodsViewHolder(ViewGroup parent) {
        super(parent, R.layout.promholder_layout);
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        prom_goodslist = itemView.findViewById(R.id.prom_goodslist);
        // Items shrink to 88% as they move away from the center and reach full size at it. They
        // scale about their bottom center, so their bottoms stay level.
        prom_goodslist.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.88f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.BOTTOM)
                .build());

        adapter = new PromGoodsAdapter(itemView.getContext());
        prom_goodslist.setAdapter(adapter);
    }

    @Override
    public void setData(HomeBeanNew.DataBean.PromGoods data) {
        super.setData(data);
        List<ContentBean> product = data.getProduct();
        adapter.setData(product);
        // With two or more goods, the second one is centered so that it has a neighbour on each
        // side. A list with one entry, with none, or a null list stays at the start.
        if(product!=null&&product.size()>1){
            prom_goodslist.scrollToPosition(1);
        }
    }
}
