/*
 * Binds PCSqaure items into the item_pc_sqaure layout through MomoBaseAdapter; convert sets the
 * title text and loads the image.
 */
package com.belroria.app.adapter.classify_adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belroria.app.R;
import com.belroria.app.base.MomoBaseAdapter;
import com.belroria.app.bean.PCSqaure;

public class PCSquareAdapter extends MomoBaseAdapter<PCSqaure> {


    public PCSquareAdapter() {
        super(R.layout.item_pc_sqaure);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, PCSqaure pcSqaure) {
        baseViewHolder.setText(R.id.tv_item_square_des,pcSqaure.title);
        // Glide gets the context from the row view, since this adapter keeps no Context of its
        // own.
        Glide.with(baseViewHolder.itemView.getContext())
                .load(pcSqaure.image)
                .into((ImageView)baseViewHolder.getView(R.id.iv_item_square));
    }
}
