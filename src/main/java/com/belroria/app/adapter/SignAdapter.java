/*
 * Binds sign-in day rows through BaseQuickAdapter, which inflates item_rv_sign and calls convert
 * for each SignBean it shows.
 */
package com.belroria.app.adapter;

import android.support.annotation.NonNull;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belroria.app.R;
import com.belroria.app.bean.SignBean;

import java.util.List;

public class SignAdapter extends BaseQuickAdapter<SignBean, BaseViewHolder> {

    public SignAdapter(List<SignBean> list) {
        super(R.layout.item_rv_sign, list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SignBean item) {
        helper.setText(R.id.item_tv_day, item.getDay());
        View view_tv = helper.getView(R.id.tv);
        View view_items_tv = helper.getView(R.id.item_tv);
        View view_items_iv = helper.getView(R.id.item_iv);
        // Signed days hide tv and show item_tv and item_iv, and unsigned days do the reverse. Both
        // branches set all three views, so a reused row never keeps the previous day's state.
        if (item.isSign()) {
            view_tv.setVisibility(View.GONE);
            view_items_tv.setVisibility(View.VISIBLE);
            view_items_iv.setVisibility(View.VISIBLE);
        } else {
            view_tv.setVisibility(View.VISIBLE);
            view_items_tv.setVisibility(View.GONE);
            view_items_iv.setVisibility(View.GONE);
        }
    }
}
