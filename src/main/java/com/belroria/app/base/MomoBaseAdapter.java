/*
 * Thin BaseQuickAdapter base fixed to BaseViewHolder: each constructor passes the row layout, the
 * initial list or both straight to the library, and item binding is left to subclasses.
 */
package com.belroria.app.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class MomoBaseAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public MomoBaseAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    public MomoBaseAdapter(@Nullable List<T> data) {
        super(data);
    }

    public MomoBaseAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }
}
