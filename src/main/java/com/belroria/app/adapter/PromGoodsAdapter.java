/*
 * RecyclerView adapter for promoted goods tiles in the prom_item layout. setData replaces the list
 * and redraws. onCreateViewHolder inflates a tile and wraps it in PromvH, which looks up its views
 * once. onBindViewHolder fills the image, extra and price from the ContentBean at that position,
 * and tapping the image opens ProductDetailActivity with the goods id.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.bean.ContentBean;

import java.util.List;

public class PromGoodsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ContentBean> listdata;

    public PromGoodsAdapter(Context context) {
        this.context = context;
    }

    /**
     * listdata starts null, and stays null if the item has no products; the list is then empty.
     */
    public void setData(List<ContentBean> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.prom_item, parent, false);
        return new PromvH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The thumbnail is requested only when thumb is non-null; otherwise the image view is not
        // touched on this bind.
        if (listdata.get(position).getThumb() != null) {
            Glide.with(context).load(listdata.get(position).getThumb()).into(((PromvH) holder).product_img);
        }
        ((PromvH) holder).extra.setText(listdata.get(position).getExtra() == null ? "" : "/立赚" + listdata.get(position).getExtra());
        // The extra line is first set from extra, blank when extra is null. If the shown text then
        // equals an empty string, commission is used instead with the same prefix. A non-null
        // extra, even an empty one, still gets the prefix, so commission is not consulted.
        if (((PromvH) holder).extra.getText().equals("")) {
            ((PromvH) holder).extra.setText(listdata.get(position).getCommission() == null ? "" : "/立赚" + listdata.get(position).getCommission());
        }
        ((PromvH) holder).price.setVisibility(View.VISIBLE);
        ((PromvH) holder).price.setText(listdata.get(position).getShop_price() == null ? "" : "￥" + listdata.get(position).getShop_price());
        ((PromvH) holder).product_img.setTag(R.id.product_img_like, "" + listdata.get(position).getGoods_id());
        ((PromvH) holder).product_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The goods id was tagged on the image as a string under product_img_like during
                // bind. The click therefore uses the id of the item most recently bound to this
                // holder.
                String pro_id = (String) v.getTag(R.id.product_img_like);
                ProductDetailActivity.tome(context, pro_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, before setData or after a null is passed, reports zero items, so
        // onBindViewHolder is not reached without data.
        return listdata == null ? 0 : listdata.size();
    }

    class PromvH extends RecyclerView.ViewHolder {
        private ImageView product_img;
        private TextView p_viewcount;
        private TextView price;
        private TextView extra;
        private LinearLayout txt_ll;

        /**
         * Looks up the tile's views once, so each bind only writes to the cached fields.
         */
        public PromvH(View itemView) {
            super(itemView);
            product_img = itemView.findViewById(R.id.product_img);
            p_viewcount = itemView.findViewById(R.id.p_viewcount);
            price = itemView.findViewById(R.id.price);
            extra = itemView.findViewById(R.id.extra);
            txt_ll = itemView.findViewById(R.id.txt_ll);
        }
    }
}
