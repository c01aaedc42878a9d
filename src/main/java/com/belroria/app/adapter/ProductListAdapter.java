/*
 * Feeds product rows to a ListView-style widget: setData swaps in a list and triggers a redraw,
 * and getView inflates or reuses a row and fills it from the item at that position. Row views are
 * cached in a ProductViewHolder stored as the row's tag, so recycled rows skip the view lookups.
 * Tapping a row's container hands the goods id, as a string, to the ProductClickCallBack given at
 * construction.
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
import com.belroria.app.bean.ProductListBean;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty list so the widget can ask for a count before setData. setData stores the
     * caller's list by reference, and that list must be non-null because getCount calls size() on
     * it.
     */
    private List<ProductListBean.DataBean> listData;
    private ProductClickCallBack callBack;

    public ProductListAdapter(Context context, ProductClickCallBack callback) {
        this.context = context;
        this.listData = new ArrayList<>();
        this.callBack = callback;
    }

    public void setData(List<ProductListBean.DataBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its views
        // cached. Otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.classify_txt_item, parent, false);
            viewHolder = new ProductViewHolder();
            viewHolder.pic = convertView.findViewById(R.id.pic);
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.price = convertView.findViewById(R.id.price);
            viewHolder.extra = convertView.findViewById(R.id.extra);
            viewHolder.saled_num = convertView.findViewById(R.id.saled_num);
            viewHolder.add_shopcar = convertView.findViewById(R.id.add_shopcar);
            viewHolder.classi_item_ll = convertView.findViewById(R.id.classi_item_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductViewHolder) convertView.getTag();
        }
        Glide.with(context).load(listData.get(position).getThumb()).into(viewHolder.pic);
        viewHolder.title.setText(listData.get(position).getGoods_name());
        // Every field is written on every bind, with blanks for null extra, price or sales values,
        // because a recycled row still shows the text of the item it last displayed.
        String extra = "";
        if (listData.get(position).getExtra() != null) {
            extra = "/" + listData.get(position).getExtra();
        }
        viewHolder.extra.setText(extra);
        if (listData.get(position).getShop_price() != null) {
            viewHolder.price.setText("￥" + listData.get(position).getShop_price());
        } else {
            viewHolder.price.setText("");
        }
        if (listData.get(position).getSales_sum() != null) {
            viewHolder.saled_num.setText("已出售" + listData.get(position).getSales_sum() + "件");
        } else {
            viewHolder.saled_num.setText("");
        }
        // The goods id is stored as a string tag under the group_product_ll key. The listener
        // reads it back from the clicked view at click time.
        viewHolder.classi_item_ll.setTag(R.id.group_product_ll, "" + listData.get(position).getGoods_id());
        viewHolder.classi_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag(R.id.group_product_ll);
                callBack.itemClick(tag);
            }
        });
        return convertView;
    }

    class ProductViewHolder {
        private ImageView pic;
        private TextView title;

        private TextView price;
        private TextView extra;
        private TextView saled_num;

        private TextView add_shopcar;

        private LinearLayout classi_item_ll;
    }

    /**
     * Receives the goods id string that was tagged on the tapped row.
     */
    public interface ProductClickCallBack {
        void itemClick(String goodsId);
    }

}
