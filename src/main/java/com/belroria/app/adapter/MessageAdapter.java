/*
 * Binds message records to two row layouts through BaseMultiItemQuickAdapter, with each record's
 * getItemType choosing the layout. Type 1 shows title, time and message text, and type 2 shows
 * title, time and an image loaded with 5 dp rounded corners.
 */
package com.belroria.app.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belroria.app.R;
import com.belroria.app.bean.MessageBean;
import com.telnonix.utils.CommonMethod;

import java.util.List;

public class MessageAdapter extends BaseMultiItemQuickAdapter<MessageBean.DataBean, BaseViewHolder> {

    private final RequestOptions options;

    public MessageAdapter(@Nullable List<MessageBean.DataBean> data) {
        super(data);
        // These type codes must match the values getItemType returns and the cases handled in
        // convert.
        addItemType(1, R.layout.message_item_title);
        addItemType(2, R.layout.message_item_article);
        // Built once and shared by all article rows; dp2px turns 5 dp into pixels for the current
        // screen density.
        options = new RequestOptions().apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(5))));
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MessageBean.DataBean item) {
        // The 1000L factor makes the multiply run in long arithmetic, so a seconds count such as
        // 1600000000 becomes 1600000000000 milliseconds without int overflow.
        String time = CommonMethod.formatDate(item.getSend_time() * 1000L, "yyyy-MM-dd HH:mm:ss");
        // A record whose type is neither 1 nor 2 has none of its views set.
        switch (item.getItemType()) {
            case 1:
                helper.setText(R.id.title, item.getTitle().isEmpty() ? "" : item.getTitle())
                        .setText(R.id.time, time)
                        .setText(R.id.describe, item.getMessage());
                break;
            case 2:
                helper.setText(R.id.title, item.getTitle())
                        .setText(R.id.time, time);
                ImageView iv = helper.getView(R.id.iv);
                Glide.with(mContext).load(item.getImage()).apply(options).into(iv);
                break;
        }
    }

}
