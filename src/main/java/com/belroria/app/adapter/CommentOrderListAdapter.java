/*
 * Lists the goods of orders in a RecyclerView for reviewing, each row showing picture, name, spec,
 * price and quantity. Rows not yet reviewed show a review button; reviewed rows show a detail
 * button instead. The adapter itself is the click listener for the review button, the detail
 * button and the whole row: onBindViewHolder puts the data each needs into view tags, and onClick
 * tells them apart by view id and forwards to the CommentOrderBtnCallBack given at construction.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.os.Bundle;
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
import com.belroria.app.bean.OrderListBean;

import java.util.ArrayList;
import java.util.List;

public class CommentOrderListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private List<OrderListBean.DataBean.GoodsListBean> listData;
    /**
     * Gets a Bundle for review taps and an order id string for detail taps; it is called without a
     * null check, so it must be non-null.
     */
    private CommentOrderBtnCallBack orderBtnCallBack;

    public CommentOrderListAdapter(Context context, CommentOrderBtnCallBack orderBtnCallBack) {
        this.context = context;
        listData = new ArrayList<>();
        this.orderBtnCallBack = orderBtnCallBack;
    }

    /**
     * Keeps the given list itself; it must not be null because getItemCount calls size on it.
     */
    public void setData(List<OrderListBean.DataBean.GoodsListBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Glide loads the thumbnail into the row's image view in the background, replacing any
        // earlier load aimed at the same view.
        Glide.with(context).load(listData.get(position).getThumb())
                .into(((OrderViewHolder) holder).product_pic);
        ((OrderViewHolder) holder).product_title.setText(listData.get(position).getGoods_name());
        ((OrderViewHolder) holder).product_type.setText(listData.get(position).getSpec_key_name());
        ((OrderViewHolder) holder).product_price.setText("￥" + listData.get(position).getGoods_price());
        ((OrderViewHolder) holder).product_count.setText("x" + listData.get(position).getGoods_num());
        // Only 0 means not yet reviewed; any other value shows the detail button. Both branches
        // set both buttons so a recycled row never shows both or neither.
        if (listData.get(position).getIs_comment() == 0) {
            //未评论
            ((OrderViewHolder) holder).commentorder.setVisibility(View.VISIBLE);
            ((OrderViewHolder) holder).orderdetail.setVisibility(View.GONE);
        } else {
            ((OrderViewHolder) holder).commentorder.setVisibility(View.GONE);
            ((OrderViewHolder) holder).orderdetail.setVisibility(View.VISIBLE);
        }


        // Built anew on each bind so the review button's tag always matches the goods it shows;
        // ids are turned into strings, together with the goods name and thumbnail.
        Bundle commentData = new Bundle();
        commentData.putString("order_id", listData.get(position).getOrder_id() + "");
        commentData.putString("goods_id", listData.get(position).getGoods_id() + "");
        commentData.putString("goods_name", listData.get(position).getGoods_name());
        commentData.putString("pic", listData.get(position).getThumb());
        ((OrderViewHolder) holder).commentorder.setTag(commentData);

        ((OrderViewHolder) holder).commentorder.setOnClickListener(this);

        ((OrderViewHolder) holder).comment_ll.setTag(R.id.comment_item_layout, listData.get(position).getOrder_id() + "");
        ((OrderViewHolder) holder).comment_ll.setOnClickListener(this);
        ((OrderViewHolder) holder).orderdetail.setTag(listData.get(position).getOrder_id() + "");
        ((OrderViewHolder) holder).orderdetail.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public void onClick(View v) {
        // Each branch casts the tag to the type onBindViewHolder stored on that view, so a change
        // to a tag's type there must be matched here.
        switch (v.getId()) {
            case R.id.commentorder:
                Bundle commentData = (Bundle) v.getTag();
                orderBtnCallBack.CommentOrderClick(commentData);
                break;
            // The detail button uses the plain tag and the whole row a keyed tag; both hold the
            // order id and both end in DetailOrderClick.
            case R.id.orderdetail:
                String order_id = (String) v.getTag();
                orderBtnCallBack.DetailOrderClick(order_id);
                break;
            case R.id.comment_ll:
                String order_id1 = (String) v.getTag(R.id.comment_item_layout);
                orderBtnCallBack.DetailOrderClick(order_id1);
                break;
        }
    }

    public interface CommentOrderBtnCallBack {
        void CommentOrderClick(Bundle bundle);
        void DetailOrderClick(String orderid);
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView product_title, product_type, product_price, product_count, commentorder, orderdetail;
        private ImageView product_pic;
        private LinearLayout comment_ll;

        /**
         * Views are looked up once per holder, so each bind only sets values, visibility and tags.
         */
        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            this.product_title = itemView.findViewById(R.id.product_title);
            this.product_type = itemView.findViewById(R.id.product_type);
            this.product_price = itemView.findViewById(R.id.product_price);
            this.product_count = itemView.findViewById(R.id.product_count);
            this.commentorder = itemView.findViewById(R.id.commentorder);
            this.orderdetail = itemView.findViewById(R.id.orderdetail);
            this.product_pic = itemView.findViewById(R.id.product_pic);
            this.comment_ll = itemView.findViewById(R.id.comment_ll);
        }
    }
}
