/*
 * Binds comment entries into rv_item_comment rows: each bind loads the thumb into the pic image
 * with Glide and sets the title and description text.
 */
package com.belroria.app.adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belroria.app.R;
import com.belroria.app.bean.CommentBean;

import java.util.List;

public class ProductCommentAdapter extends BaseQuickAdapter<CommentBean.DataBean, BaseViewHolder> {
    public ProductCommentAdapter(List<CommentBean.DataBean> data) {
        super(R.layout.rv_item_comment, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, CommentBean.DataBean item) {
        // No size override is applied here, so Glide sizes the load to the image view itself.
        ImageView icon = helper.getView(R.id.pic);
        Glide.with(mContext).load(item.getThumb()).into(icon);
        helper.setText(R.id.title, item.getTitle())
                .setText(R.id.desc, item.getDes());
    }
}
