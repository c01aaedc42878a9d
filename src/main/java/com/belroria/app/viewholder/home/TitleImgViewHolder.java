/*
 * Shows a single category title image. The bound value is an image address string, and each
 * setData loads it with Glide into the image view found at initialization.
 */
package com.belroria.app.viewholder.home;

import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.belroria.app.R;

public class TitleImgViewHolder extends BaseViewHolder<String> {
    private ImageView iv_iamge;

    public TitleImgViewHolder(ViewGroup parent) {
        super(parent, R.layout.holder_goods_category_title);
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        iv_iamge = findViewById(R.id.iv_iamge);
    }

    @Override
    public void setData(String url) {
        super.setData(url);
        Glide.with(itemView.getContext()).load(url).into(iv_iamge);
    }
}
