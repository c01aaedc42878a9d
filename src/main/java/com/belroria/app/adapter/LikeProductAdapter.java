/*
 * Shows product cards in a RecyclerView with square thumbnails sized to half the usable width, and
 * opens the product detail screen when a thumbnail is tapped. setData replaces the list and
 * redraws everything; until it is called the list is null and getItemCount reports 0. Each bind
 * resets the visibility of the price, the old-price block, the today-price label and the weight
 * view, so recycled cards never keep a previous item's layout.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belroria.app.R;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.bean.ContentBean;

import java.util.List;

public class LikeProductAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ContentBean> listdata;
    /**
     * Computed once as (screen width − 40dp) / 2 in pixels. E.g. a 1080px-wide screen at density 3
     * gives (1080 − 120) / 2 = 480px per side.
     */
    private final int itemSize;

    public LikeProductAdapter(Context context) {
        this.context = context;
        itemSize = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(40)) / 2;
    }

    public void setData(List<ContentBean> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.like_item, parent, false);
        return new LikevH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LikevH viewHolder = (LikevH) holder;
        ImageView product_img = viewHolder.product_img;
        // The cast requires the image to sit directly in a LinearLayout in like_item; any other
        // parent type throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) product_img.getLayoutParams();
        //显示图片
        if (listdata.get(position).getThumb() != null) {
            // The height is forced to itemSize and Glide is asked for an itemSize × itemSize
            // image, so the tile stays square whatever the source size.
            layoutParams.height = itemSize;
            product_img.setLayoutParams(layoutParams);
            Glide.with(context)
                    .load(listdata.get(position).getThumb())
                    .apply(RequestOptions.overrideOf(itemSize, itemSize))
                    .into(product_img);
        } else {
            // Clearing cancels any pending load and removes the image left over from a recycled
            // card.
            Glide.with(context).clear(product_img);
        }

        //显示名称
        if (listdata.get(position).getGoods_name() != null) {
            viewHolder.p_title.setText(listdata.get(position).getGoods_name());
        }
        //extra
        String extra = listdata.get(position).getExtra() == null ? "" : "/" + listdata.get(position).getExtra();
        viewHolder.extra.setText(extra);

        //专属价格
        viewHolder.price.setVisibility(View.VISIBLE);
        // A null price shows nothing; otherwise the currency sign is put in front, e.g. 19.9
        // becomes "￥19.9".
        viewHolder.price.setText(listdata.get(position).getShop_price() == null ? "" : "￥" + listdata.get(position).getShop_price());

        //之前的价格隐藏
        viewHolder.p_before_price_rl.setVisibility(View.GONE);

        //今日横批隐藏
        viewHolder.p_today_price.setVisibility(View.GONE);

        //添加权重
        viewHolder.view_weight.setVisibility(View.VISIBLE);

        // The goods id is made a String and stored under the product_img_like key, so the click
        // handler reads the id of the card currently bound.
        viewHolder.product_img.setTag(R.id.product_img_like, "" + listdata.get(position).getGoods_id());
        viewHolder.product_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String) v.getTag(R.id.product_img_like);
                ProductDetailActivity.tome(context, id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listdata == null ? 0 : listdata.size();
    }

    class LikevH extends RecyclerView.ViewHolder {
        private ImageView product_img;
        private TextView p_title;
        private TextView p_viewcount;
        private TextView p_before_price;
        private TextView p_today_price;
        private TextView p_btn_buy;
        private TextView price;
        private TextView extra;
        private RelativeLayout p_before_price_rl;
        private View view_weight;

        public LikevH(@NonNull View itemView) {
            super(itemView);
            product_img = itemView.findViewById(R.id.product_img);
            p_title = itemView.findViewById(R.id.p_title);
            p_viewcount = itemView.findViewById(R.id.p_viewcount);
            p_before_price = itemView.findViewById(R.id.p_before_price);
            p_today_price = itemView.findViewById(R.id.p_today_price);
            p_btn_buy = itemView.findViewById(R.id.p_btn_buy);
            price = itemView.findViewById(R.id.price);
            extra = itemView.findViewById(R.id.extra);
            view_weight = itemView.findViewById(R.id.view_weight);
            p_before_price_rl = itemView.findViewById(R.id.p_before_price_rl);
        }
    }
}
