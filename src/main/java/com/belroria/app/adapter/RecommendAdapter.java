/*
 * Renders a mixed recommendation list in which each article bean carries its own item type, and
 * BaseMultiItemQuickAdapter picks the layout registered for that type. Type 1 is a section title
 * and type 2 is a "more" entry whose taps go to the adapter's child click listener. Type 3 is a
 * story row with a rounded thumbnail, a title and a description.
 */
package com.belroria.app.adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belroria.app.R;
import com.belroria.app.bean.AircleListBean;

import java.util.List;

public class RecommendAdapter extends BaseMultiItemQuickAdapter<AircleListBean.DataBean.AtrileBean, BaseViewHolder> {

    public RecommendAdapter(List<AircleListBean.DataBean.AtrileBean> dataBeans) {
        super(dataBeans);
        addItemType(1, R.layout.item_recommend_title);
        addItemType(2, R.layout.item_recommend_more);
        addItemType(3, R.layout.story_list_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AircleListBean.DataBean.AtrileBean item) {
        // Types other than 1, 2 and 3 match no case here, so nothing is bound for them.
        switch (item.getItemType()) {
            case 1:
                helper.setText(R.id.item_title, item.getArticleTitle());
                break;
            case 2:
                helper.setText(R.id.item_more, item.getGetMore());
                // Registers item_more as a clickable child, so taps reach the adapter's item child
                // click listener rather than a listener set here.
                helper.addOnClickListener(R.id.item_more);
                break;
            case 3:
                ImageView imageView = helper.getView(R.id.img);
                // Corners are rounded by 5dp converted to pixels, for example 15px on a density 3
                // screen.
                Glide.with(mContext).load(item.getThumb())
                        .apply(new RequestOptions().apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(5)))))
                        .into(imageView);
                helper.setText(R.id.tilte, item.getTitle())
                        .setText(R.id.time, item.getDescription());
                break;
        }
    }


}
