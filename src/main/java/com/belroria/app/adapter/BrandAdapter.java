/*
 * Shows brand name strings, one per rv_item_brand row; BaseQuickAdapter calls convert for each
 * item to put its text into the tv_brand view.
 */
package com.belroria.app.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belroria.app.R;

import java.util.List;

public class BrandAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public BrandAdapter(@Nullable List<String> data) {
        super(R.layout.rv_item_brand, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_brand,item);
    }
}
