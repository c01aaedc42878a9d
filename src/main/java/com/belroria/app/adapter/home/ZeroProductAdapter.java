/*
 * Shows product cards with a screen-width thumbnail, title, "/extra" suffix, ￥ price and sold
 * count, and opens the item through CategoryClick when the buy button or image is tapped. Unlike
 * its sibling it starts with an empty list, so setNewData can append before setData has run.
 * setData swaps in a new list and setNewData appends, each followed by a full redraw.
 * onBindViewHolder copies the item at the position into the ZerovH views and keeps the holder's
 * Glide target so the next bind can cancel it.
 */
package com.belroria.app.adapter.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belroria.app.R;
import com.belroria.app.bean.ContentBean;
import com.belroria.app.util.CategoryClick;

import java.util.ArrayList;
import java.util.List;

public class ZeroProductAdapter extends RecyclerView.Adapter {


    /**
     * Starts as an empty ArrayList; setData replaces it with the caller's own list object, which
     * setNewData then appends into.
     */
    private List<ContentBean>listdata;
    private Context context;

    public ZeroProductAdapter(Context context){
        this.context = context;
        this.listdata = new ArrayList<>();
    }

    public void setData(List<ContentBean>listdata){
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    /**
     * Works before setData as well, appending to the empty list made in the constructor.
     */
    public void setNewData(List<ContentBean> list){
        this.listdata.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.zeroholder_item,viewGroup,false);

        return new ZerovH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // A row bound before may still be measuring its earlier item's picture: that load is
        // cancelled, so it cannot resize this row or draw into it. Rows without a thumb load none.
        Glide.with(context).clear(((ZerovH) viewHolder).target);
        if (listdata.get(i).getThumb()!=null){
            String imgpath = listdata.get(i).getThumb();
            final int phoneWidth = context.getResources().getDisplayMetrics().widthPixels;
            Glide.with(context).asBitmap().load(imgpath)
                    .into(((ZerovH) viewHolder).target = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // realHeight is phoneWidth * bitmapHeight / bitmapWidth.
                            // For example, 1080 px and a 600x400 bitmap give 1080 / 1.5 = 720.
                            double bitmapHeight = bitmap.getHeight();
                            double bitmapWidth= bitmap.getWidth();
                            // The cast truncates. For example, 1080 px and a 500x333 bitmap give
                            // 1080 / 1.5015 = 719.28, stored as 719.
                            int realHeight = (int) (phoneWidth/(bitmapWidth/bitmapHeight));

                            // Params are set before the second load, so the view already has its
                            // scaled height when the image is drawn into it.
                            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(phoneWidth,realHeight);
                            ((ZerovH) viewHolder).product_img.setLayoutParams(rlp);
                            Glide.with(context).load(imgpath)
                                    .into(((ZerovH) viewHolder).product_img);
                        }
                    });
        }

        if (listdata.get(i).getAd_name()!=null){
            ((ZerovH)viewHolder).p_title.setText(listdata.get(i).getAd_name());
        }
        // A null goods blanks extra, price and sold count together, so a reused row keeps none of
        // its earlier values there.
        if (listdata.get(i).getGoods()!=null){
            ((ZerovH) viewHolder).extra.setText(
                    listdata.get(i).getGoods().getExtra() == null?
                    "": "/"+ listdata.get(i).getGoods().getExtra());
        }else {
            ((ZerovH) viewHolder).extra.setText("");
        }

        ((ZerovH) viewHolder).price.setVisibility(View.VISIBLE);

        ((ZerovH) viewHolder).price.
                setText(listdata.get(i).getGoods() == null ?"":
                        "￥"+listdata.get(i).getGoods().getShop_price());

        ((ZerovH)viewHolder).p_viewcount.
                setText(listdata.get(i).getGoods() == null?"":
                        listdata.get(i).getGoods().getSales_sum()+"人已抢");

        ((ZerovH)viewHolder).p_btn_buy.setTag(new String[]{listdata.get(i).getType(),listdata.get(i).getItem_id()+""});

        ((ZerovH)viewHolder).p_btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values come from the tag set during the latest bind, so a recycled row reports
                // the item it now shows. Index 0 is the type and index 1 is item_id as text.
                String type = ((String[])view.getTag())[0];
                String itemId = ((String[])view.getTag())[1];

                CategoryClick.click(context, type,itemId,"");
            }
        });

        ((ZerovH)viewHolder).product_img.setTag(R.id.product_img_zero,new String[]{listdata.get(i).getType(),listdata.get(i).getItem_id()+""});

        ((ZerovH)viewHolder).product_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image's data is stored under R.id.product_img_zero and read back with that
                // same key, apart from the plain tag.
                String type = ((String[])view.getTag(R.id.product_img_zero))[0];
                String itemId = ((String[])view.getTag(R.id.product_img_zero))[1];

                CategoryClick.click(context, type,itemId,"");
            }
        });



    }

    @Override
    public int getItemCount() {
        // listdata is non-null here because the constructor creates it.
        return listdata.size();
    }


    /**
     * Looks up the zeroholder_item views once per holder, so binds reuse the references.
     */
    class ZerovH extends RecyclerView.ViewHolder{

        private ImageView product_img;
        private TextView p_title;
        private TextView p_before_price;
        private TextView p_viewcount;
        private TextView p_today_price;
        private TextView p_btn_buy;
        private TextView extra;
        private TextView price;
        /**
         * The last bitmap request for this holder, cleared at the start of the next bind; null
         * before any load.
         */
        private SimpleTarget<Bitmap> target;

        public ZerovH(View view) {
            super(view);

            product_img = view.findViewById(R.id.product_img);
            p_title = view.findViewById(R.id.p_title);
            p_viewcount = view.findViewById(R.id.p_viewcount);
            p_before_price = view.findViewById(R.id.p_before_price);
            p_today_price = view.findViewById(R.id.p_today_price);
            p_btn_buy = view.findViewById(R.id.p_btn_buy);
            extra = view.findViewById(R.id.extra);
            price = view.findViewById(R.id.price);
        }
    }
}
