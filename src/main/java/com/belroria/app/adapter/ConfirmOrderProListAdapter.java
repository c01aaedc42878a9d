/*
 * Lists the cart items of an order being confirmed in a ListView, each row showing the goods
 * image, name, spec and quantity. It has no click handling: callers supply the items through
 * setData and getView fills each row from the item at its position. Recycled rows keep their view
 * holder in the row view's tag, so their four views are looked up only when the row is first
 * inflated.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.ShopCarListBean;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderProListAdapter extends BaseAdapter {
    private Context context;
    private List<ShopCarListBean.DataBean.CartListBean> listdata;

    public ConfirmOrderProListAdapter(Context context) {
        this.context = context;
        listdata = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws; the list must not be null because
     * getCount calls size on it.
     */
    public void setData(List<ShopCarListBean.DataBean.CartListBean> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);
            viewHolder = new OrderItemViewHolder();
            viewHolder.product_pic = convertView.findViewById(R.id.product_pic);
            viewHolder.product_title = convertView.findViewById(R.id.product_title);
            viewHolder.product_type = convertView.findViewById(R.id.product_type);
            viewHolder.good_num = convertView.findViewById(R.id.good_num);
            // 将ViewHolder存储在View中（即将标签粘到Item上）
            convertView.setTag(viewHolder);
        } else {
            // 重新获取ViewHolder
            viewHolder = (OrderItemViewHolder) convertView.getTag();
        }
        // Glide loads the goods image into the reused image view, replacing any request the row's
        // earlier item started on it.
        Glide.with(context).load(listdata.get(position).getGoods_img()).into(viewHolder.product_pic);
        viewHolder.product_title.setText(listdata.get(position).getGoods_name());
        viewHolder.product_type.setText(listdata.get(position).getSpec_key_name());
        // A goods_num of 3 shows as x3.
        viewHolder.good_num.setText("x" + listdata.get(position).getGoods_num());
        return convertView;
    }

    class OrderItemViewHolder {
        private TextView product_title, product_type, good_num;
        private ImageView product_pic;
    }
}
