/*
 * Feeds a ListView-style widget with group-buy product rows and passes row taps to a callback
 * supplied by the caller. setData swaps in the list and notifies, after which getCount and getView
 * read it by position. getView inflates a row once, keeps its child views in a ProductViewHolder
 * stored as the view's tag, and refills them on every bind. Each bind stamps the row's goods id
 * onto the clickable container, and the listener is set again each time, so a tap reports the item
 * now shown even on a recycled row.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.GroupProductListBean;

import java.util.ArrayList;
import java.util.List;

public class GroupProductListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before setData. setData stores the given
     * reference, not a copy.
     */
    private List<GroupProductListBean.DataBean> listData;
    private ProductClickCallBack callBack;

    /**
     * 点击事件
     */
    public interface ProductClickCallBack {
        public void itemClick(String goods_id);
    }

    public GroupProductListAdapter(Context context, ProductClickCallBack callBack) {
        this.context = context;
        this.listData = new ArrayList<>();
        this.callBack = callBack;
    }

    public void setData(List<GroupProductListBean.DataBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids only hold while the list order is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ProductViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.classify_txt_item, viewGroup, false);
            holder = new ProductViewHolder();
            holder.pic = view.findViewById(R.id.pic);
            holder.title = view.findViewById(R.id.title);
            holder.price = view.findViewById(R.id.price);
            holder.extra = view.findViewById(R.id.extra);
            holder.saled_num = view.findViewById(R.id.saled_num);
            holder.add_shopcar = view.findViewById(R.id.add_shopcar);
            holder.classi_item_ll = view.findViewById(R.id.classi_item_ll);
            view.setTag(holder);
        } else {
            holder = (ProductViewHolder) view.getTag();
        }
        Glide.with(context).load(listData.get(i).getGoods_thumb()).into(holder.pic);
        holder.title.setText(listData.get(i).getGoods_name());
        // A missing extra yields empty text; otherwise it gets a leading slash, e.g. extra "500g"
        // shows as "/500g".
        String extra = "";
        if (listData.get(i).getExtra() != null) {
            extra = "/" + listData.get(i).getExtra();
        }
        holder.extra.setText(extra);
        holder.price.setText("￥" + listData.get(i).getGoods_price());
        holder.saled_num.setText("已出售" + listData.get(i).getBuy_num() + "件");
        // The id is made a String with "" + so the String cast in onClick holds whatever type
        // getGoods_id returns.
        holder.classi_item_ll.setTag(R.id.group_product_ll, "" + listData.get(i).getGoods_id());
        holder.classi_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goods_id = (String) v.getTag(R.id.group_product_ll);
                callBack.itemClick(goods_id);
            }
        });
        return view;
    }

    /**
     * Holds the row's child lookups so findViewById runs only when a row view is first inflated.
     */
    class ProductViewHolder {
        private TextView title;
        private TextView price;
        private TextView saled_num;
        private TextView extra;
        private TextView add_shopcar;
        private LinearLayout classi_item_ll;
        private ImageView pic;
    }
}
