/*
 * Binds one promoted product card: a picture sized to half the screen width, an ad title, an
 * optional price, and a tap that opens the item's category target. The card size is computed once
 * per holder from the screen width. Each setData applies that size, loads the thumbnail and stores
 * the navigation keys on the row as a view tag. It then sets the texts.
 */
package com.belroria.app.viewholder.home;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.HomeBeanNew;
import com.belroria.app.util.CategoryClick;

public class ItemProductViewHolder extends BaseViewHolder<HomeBeanNew.DataBean.BigPic> {
    private TextView title,price;
    private ImageView iv_iamge;
    private CardView cv_image;
    /**
     * Two columns share the width after 40dp of margins. On a 1080px-wide screen at 3x density
     * this is (1080 - 120) / 2 = 480px.
     */
    private final int itemWidth = (ScreenUtils.getAppScreenWidth()-SizeUtils.dp2px(40))/2;
    /**
     * The height is the width minus 52dp, so the same example gives 480 - 156 = 324px.
     */
    private final int itemHeight = itemWidth-SizeUtils.dp2px(52);
    private LinearLayout item_ll;
    public ItemProductViewHolder(ViewGroup parent) {
        super(parent, R.layout.product_item_layout);
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        iv_iamge = itemView.findViewById(R.id.iv_iamge);
        cv_image = itemView.findViewById(R.id.cv_image);
        title = itemView.findViewById(R.id.title);
        price = itemView.findViewById(R.id.price);
        item_ll = itemView.findViewById(R.id.item_ll);
    }

    @Override
    public void setData(final HomeBeanNew.DataBean.BigPic data) {
        super.setData(data);
        ViewGroup.LayoutParams layoutParams = cv_image.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        cv_image.setLayoutParams(layoutParams);
        Glide.with(itemView.getContext()).asBitmap().load(data.getThumb()).into(iv_iamge);
        // The type and the item id, as text, are stored on the row view itself. The listener reads
        // them back at tap time, so it uses whatever item this holder bound last.
        item_ll.setTag(R.id.bigpic_id,new String[]{data.getType(),data.getItem_id()+""});
        item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] info = (String[]) view.getTag(R.id.bigpic_id);
                // info[0] is the type and info[1] the id, in the order the tag array was built
                // above.
                CategoryClick.click(ItemProductViewHolder.this.itemView.getContext(),info[0],info[1],"");

            }
        });
        title.setText(data.getAd_name());
       // Price is written only when goods exist; otherwise it is cleared.
       if (data.getGoods() != null) {
           price.setText("￥ " + data.getGoods().getShop_price());
       } else {
           price.setText("");
       }
    }
}
