/*
 * Shows product cards in a RecyclerView, each with a thumbnail scaled to the screen width, a
 * title, an optional "/extra" suffix, a ￥ price and a sold count, plus two tap targets that open
 * the item through CategoryClick. setData replaces the list and setNewData appends to it, and both
 * redraw every row. onBindViewHolder reads the item at the bound position and writes it into the
 * GroupvH views. Each holder keeps its pending Glide bitmap target so the next bind on that row
 * can cancel it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belroria.app.R;
import com.belroria.app.bean.ContentBean;
import com.belroria.app.util.CategoryClick;

import java.util.List;

/**
 * Binds a list of ContentBean into zeroholder_item rows. listdata stays null until setData is
 * called; the list is empty until then, and setNewData needs setData first.
 */
public class GroupProductAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Held by reference, not copied: setNewData appends into the same list object the caller
     * passed to setData.
     */
    private List<ContentBean>listdata;

    public GroupProductAdapter(Context context){
        this.context = context;
    }

    /**
     * The whole list is invalidated because old and new lists are never compared.
     */
    public void setData(List<ContentBean>listdata){
        this.listdata = listdata;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's root params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.zeroholder_item,viewGroup,false);

        return new GroupvH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // A row bound before may still be measuring its earlier item's picture: that load is
        // cancelled, so it cannot resize this row or draw into it. Rows without a thumb load none.
        Glide.with(context).clear(((GroupvH) viewHolder).target);
        if (listdata.get(i).getThumb()!=null){
            String imgpath = listdata.get(i).getThumb();
            final int phoneWidth = context.getResources().getDisplayMetrics().widthPixels;
            Glide.with(context).asBitmap().load(imgpath)
                    .into(((GroupvH) viewHolder).target = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // realHeight equals phoneWidth * bitmapHeight / bitmapWidth, which
                            // keeps the aspect ratio. For
                            // example, a 1080 px screen and a 750x500 bitmap give 1080 / 1.5 =
                            // 720.
                            double bitmapHeight = bitmap.getHeight();
                            double bitmapWidth= bitmap.getWidth();
                            // The width/height ratio is computed in double so fractions survive
                            // until the final cast, which truncates toward zero.
                            int realHeight = (int) (phoneWidth/(bitmapWidth/bitmapHeight));
                            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(phoneWidth,realHeight);
                            ((GroupvH) viewHolder).product_img.setLayoutParams(rlp);
                            // The picture is drawn only after the view has its new size; the same
                            // path is requested again through Glide rather than reusing the
                            // measured bitmap.
                            Glide.with(context).load(imgpath)
                                    .into(((GroupvH) viewHolder).product_img);
                        }
                    });
        }

        if (listdata.get(i).getAd_name()!=null){
            ((GroupvH)viewHolder).p_title.setText(listdata.get(i).getAd_name());
        }

        // When goods is null, extra, price and sold count are all set to empty text, so a recycled
        // row shows none of the earlier item's values in them.
        if (listdata.get(i).getGoods()!=null){
            ((GroupvH) viewHolder).extra.setText(
                    listdata.get(i).getGoods().getExtra() == null?
                            "": "/"+ listdata.get(i).getGoods().getExtra());
        }else {
            ((GroupvH) viewHolder).extra.setText("");
        }

        ((GroupvH) viewHolder).price.setVisibility(View.VISIBLE);

        ((GroupvH) viewHolder).price.
                setText(listdata.get(i).getGoods() == null ?"":
                        "￥"+listdata.get(i).getGoods().getShop_price());

        ((GroupvH)viewHolder).p_viewcount.
                setText(listdata.get(i).getGoods() == null?"":
                        listdata.get(i).getGoods().getSales_sum()+"人已抢");

        ((GroupvH)viewHolder).p_btn_buy.setTag(new String[]{listdata.get(i).getType(),listdata.get(i).getItem_id()+""});

        ((GroupvH)viewHolder).p_btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type and id are read from the tag written in this bind, not from a captured
                // position, so the listener reports whichever item the row currently shows. Index
                // 0 is the type and index 1 is item_id as text. The last argument to
                // CategoryClick.click is an empty string.
                String type = ((String[])view.getTag())[0];
                String itemId = ((String[])view.getTag())[1];

                CategoryClick.click(context, type,itemId,"");
            }
        });

        ((GroupvH)viewHolder).product_img.setTag(R.id.product_img_group,new String[]{listdata.get(i).getType(),listdata.get(i).getItem_id()+""});

        ((GroupvH)viewHolder).product_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image keeps its data under the key R.id.product_img_group, apart from the
                // view's plain tag, and reads it back with the same key.
                String type = ((String[])view.getTag(R.id.product_img_group))[0];
                String itemId = ((String[])view.getTag(R.id.product_img_group))[1];

                CategoryClick.click(context, type,itemId,"");
            }
        });

    }

    @Override
    public int getItemCount() {
        return listdata == null ? 0 : listdata.size();
    }

    /**
     * Rows are added at the end, but every row is redrawn.
     */
    public void setNewData(List<ContentBean> list) {
        listdata.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Looks up each view of zeroholder_item once, so later binds reuse the references instead of
     * searching the view tree.
     */
    class GroupvH extends RecyclerView.ViewHolder{

        private ImageView product_img;
        private TextView p_title;
        private TextView p_before_price;
        private TextView p_viewcount;
        private TextView p_today_price;
        private TextView p_btn_buy;
        private TextView price;
        private RelativeLayout p_before_price_rl;
        private View view_weight;
        private TextView extra;
        /**
         * The bitmap request from the last bind on this holder, kept so the next bind can clear
         * it; null before the first load.
         */
        private SimpleTarget<Bitmap> target;
        public GroupvH(View view) {
            super(view);

            product_img = view.findViewById(R.id.product_img);
            p_title = view.findViewById(R.id.p_title);
            p_viewcount = view.findViewById(R.id.p_viewcount);
            p_before_price = view.findViewById(R.id.p_before_price);
            p_today_price = view.findViewById(R.id.p_today_price);
            p_btn_buy = view.findViewById(R.id.p_btn_buy);
            price = view.findViewById(R.id.price);
            p_before_price_rl = view.findViewById(R.id.p_before_price_rl);
            view_weight = view.findViewById(R.id.view_weight);
            extra = view.findViewById(R.id.extra);
        }
    }
}
