/*
 * Shows one full-width banner picture in a list row. setData starts a Glide bitmap load, and when
 * the bitmap arrives the image view is set to the screen width and a height that keeps the
 * picture's proportions. The item's type and id are stored on the view as a tag, and a click
 * passes them to CategoryClick. The target field is shared between binds of the same holder, so a
 * late callback can tell that it is no longer current.
 */
package com.belroria.app.viewholder.newhome;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belroria.app.R;
import com.belroria.app.bean.HomeBeanNew;
import com.belroria.app.util.CategoryClick;
import com.telnonix.utils.CommonMethod;

public class BigPicViewHolder extends BaseViewHolder<HomeBeanNew.DataBean.BigPic> {
    public BigPicViewHolder(ViewGroup parent) {super(parent, R.layout.big_pic_layout);}

    private ImageView iv_iamge;
    /**
     * Holds the target of the newest load. The assignment runs while the argument to into is
     * evaluated, so it is in place before Glide can deliver anything.
     */
    private SimpleTarget<Bitmap> target;

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        iv_iamge = itemView.findViewById(R.id.iv_iamge);
    }

    @Override
    public void setData(HomeBeanNew.DataBean.BigPic data) {
        super.setData(data);
        // The height is set only once the bitmap arrives, so the view keeps the picture's aspect
        // ratio. A load from an earlier bind that finishes after this one began is dropped.
        Glide.with(itemView.getContext())
                .asBitmap()
                .load(data.getThumb())
                .into(target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        if (target != this) {
                            return;
                        }
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        int deviceWidth = CommonMethod.getScreenSize()[0];
                        // Multiplies before dividing so integer division loses less: a 1080px
                        // screen and a 750x300 bitmap give 1080 * 300 / 750 = 432px of height.
                        int setH = (deviceWidth * h) / w;
                        ViewGroup.LayoutParams layoutParams = iv_iamge.getLayoutParams();
                        layoutParams.height = setH;
                        layoutParams.width = deviceWidth;
                        iv_iamge.setImageBitmap(bitmap);
                    }
                });

        // Two strings, type first and then item id, with the id turned into text by concatenation.
        // Each bind overwrites the tag under this key, so the click reads the latest item.
        iv_iamge.setTag(R.id.bigpic_id,new String[]{data.getType(),data.getItem_id()+""});
        iv_iamge.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String[] tag = (String[]) view.getTag(R.id.bigpic_id);
                CategoryClick.click(itemView.getContext(),tag[0],tag[1],"");
            }
        });
    }
}
