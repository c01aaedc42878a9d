/*
 * Shows shopping-cart rows in a RecyclerView and hands each row action back to the owner through
 * ShopCarCallBack. The owner calls setData with the cart list, and onBindViewHolder fills each row
 * from the item at that position. It also stores the position in the tag of the minus, plus and
 * check views, so a click reports the index into that list. Tapping the row's goods area opens
 * ProductDetailActivity with the goods id instead of going through the callback. The adapter
 * changes no cart data itself: counts and selection only change when the owner updates the list
 * and calls setData again.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.bean.ShopCarListBean;

import java.util.ArrayList;
import java.util.List;

public class ShopCarListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before the first setData call.
     */
    private List<ShopCarListBean.DataBean.CartListBean> listdata;
    private ShopCarCallBack shopCarCallBack;

    public ShopCarListAdapter(Context context, ShopCarCallBack shopCarCallBack) {
        this.context = context;
        listdata = new ArrayList<>();
        this.shopCarCallBack = shopCarCallBack;
    }

    /**
     * Keeps the caller's list object as given and redraws every row, so changes the caller later
     * makes to that list show after the next notify.
     */
    public void setData(List<ShopCarListBean.DataBean.CartListBean> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.shopcar_product_item, viewGroup, false);
        return new ShopCarItemViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        // A selected value of 1 checks the box and any other value clears it. This also resets a
        // recycled holder that was last bound to a selected row.
        if (listdata.get(i).getSelected()==1){
            ((ShopCarItemViewHolder) viewHolder).product_check.setChecked(true);
        }else {
            ((ShopCarItemViewHolder) viewHolder).product_check.setChecked(false);
        }
        Glide.with(context).load(listdata.get(i).getGoods_img()).into(((ShopCarItemViewHolder) viewHolder).product_pic);
        ((ShopCarItemViewHolder) viewHolder).product_title.setText(listdata.get(i).getGoods_name());
        ((ShopCarItemViewHolder) viewHolder).product_type.setText(listdata.get(i).getSpec_key_name());
        ((ShopCarItemViewHolder) viewHolder).product_price.setText("￥" + listdata.get(i).getGoods_price());
        ((ShopCarItemViewHolder) viewHolder).product_num.setText(listdata.get(i).getGoods_num()+"");
        ((ShopCarItemViewHolder) viewHolder).product_reduce.setTag(i);
        ((ShopCarItemViewHolder) viewHolder).product_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer tag = (Integer) view.getTag();
                shopCarCallBack.clickReduce(tag);

            }
        });

        ((ShopCarItemViewHolder) viewHolder).product_plus.setTag(i);
        ((ShopCarItemViewHolder) viewHolder).product_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer tag = (Integer) view.getTag();
                shopCarCallBack.clickplus(tag);
            }
        });
        ((ShopCarItemViewHolder) viewHolder).product_check.setTag(i);
        ((ShopCarItemViewHolder) viewHolder).product_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer tag = (Integer) view.getTag();
                // A CheckBox toggles itself before its click listener runs, so the box already
                // shows the new state when the callback gets the position.
                shopCarCallBack.checkBox(tag);
            }
        });
        ((ShopCarItemViewHolder) viewHolder).goods_item_ll.setTag(R.id.goods_item_layout,""+listdata.get(i).getGoods_id());
        ((ShopCarItemViewHolder) viewHolder).goods_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag= (String) view.getTag(R.id.goods_item_layout);
                ProductDetailActivity.tome(context,tag);
            }
        });

    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    class ShopCarItemViewHolder extends RecyclerView.ViewHolder {

        private final CheckBox product_check;
        private final ImageView product_pic;
        private final TextView product_title;
        private final TextView product_type;
        private final TextView product_price;
        private final LinearLayout product_reduce;
        private final LinearLayout product_plus;
        private final TextView product_num;
        private final LinearLayout goods_item_ll;

        public ShopCarItemViewHolder(@NonNull View itemView) {
            super(itemView);
            product_check = itemView.findViewById(R.id.product_check);
            product_pic = itemView.findViewById(R.id.product_pic);
            product_title = itemView.findViewById(R.id.product_title);
            product_type = itemView.findViewById(R.id.product_type);
            product_price = itemView.findViewById(R.id.product_price);
            product_reduce = itemView.findViewById(R.id.product_r);
            product_plus = itemView.findViewById(R.id.product_p);
            product_num = itemView.findViewById(R.id.product_num);
            goods_item_ll=itemView.findViewById(R.id.goods_item_ll);
        }
    }
    /**
     * Positions passed to these methods are indices into the list last given to setData.
     */
    public interface ShopCarCallBack {
        void clickReduce(int i);

        void clickplus(int i);
        void checkBox(int i);
    }
}
