/*
 * Binds habit entries into item_habit rows, showing each title and mirroring the item's selected
 * flag on the title view.
 */
package com.belroria.app.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belroria.app.R;
import com.belroria.app.bean.HabitBean;

import java.util.List;

public class HabitAdapter extends BaseQuickAdapter<HabitBean.DataBean, BaseViewHolder> {
    public HabitAdapter(@Nullable List<HabitBean.DataBean> data) {
        super(R.layout.item_habit, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HabitBean.DataBean item) {
        holder.setText(R.id.tv_habit, item.getTitle());
        // Registers the title for the library's child-click dispatch, so taps reach the adapter's
        // child-click listener rather than a handler set on each row.
        holder.addOnClickListener(R.id.tv_habit);
        View view = holder.getView(R.id.tv_habit);
        // Both branches are needed because recycled rows keep the previous item's selected state.
        if (item.isSelected()) {
            view.setSelected(true);
        } else {
            view.setSelected(false);
        }
    }

}
