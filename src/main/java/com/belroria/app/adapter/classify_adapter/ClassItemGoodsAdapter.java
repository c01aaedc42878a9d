/*
 * Shows a list of goods, each row with a thumbnail, name, optional recommendation text, price and
 * sold count, and opens the product detail screen when a row is tapped. The list starts empty and
 * is replaced as a whole by setData, which refreshes every row. onBindViewHolder reads the item at
 * the bound position and stores its goods id as a tag on the row container, and the click listener
 * reads that tag back instead of using the position.
 */
package com.belroria.app.adapter.classify_adapter;

import android.content.Context;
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
import com.belroria.app.bean.GoodsListBean;

import java.util.ArrayList;
import java.util.List;

public class ClassItemGoodsAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Starts as an empty list so getItemCount returns 0 before setData is called; setData stores
     * the caller's list reference itself.
     */
    private List<GoodsListBean.DataBean> list;

    public ClassItemGoodsAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.classify_txt_item, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Glide.with(context).load(list.get(position).getThumb()).into(((ClassViewHolder)holder).pic);
        ((ClassViewHolder) holder).title.setText(list.get(position).getGoods_name());
        //查看当前的推荐语是否为空
        String recom ="";
        // A null extra gives an empty string, so a recycled row never keeps the previous item's
        // text; extra "hot" is shown as "/hot".
        if(list.get(position).getExtra()!=null){
            recom = "/"+list.get(position).getExtra();
        }
        ((ClassViewHolder) holder).extra.setText(recom);
        ((ClassViewHolder) holder).price.setText("￥"+list.get(position).getShop_price());
        ((ClassViewHolder) holder).saled_num.setText("已出售"+list.get(position).getSales_sum()+"件");
        //商品条目的点击监听事件
        ((ClassViewHolder) holder).classi_item_ll.setTag(R.id.classify_item_ll,""+list.get(position).getGoods_id());
        ((ClassViewHolder) holder).classi_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag always holds the id from this row's latest bind, so a recycled row opens
                // the goods it currently shows.
                String gid = (String) v.getTag(R.id.classify_item_ll);
                //跳转到商品的详情页
                ProductDetailActivity.tome(context,gid);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * data must not be null, because getItemCount calls size on it.
     */
    public void setData(List<GoodsListBean.DataBean> data) {
        this.list = data;
        notifyDataSetChanged();
    }

    class ClassViewHolder extends RecyclerView.ViewHolder {
        private ImageView pic;
        private TextView title;
        private TextView price;
        private TextView extra;
        private TextView saled_num;
        private TextView add_shopcar;
        private LinearLayout classi_item_ll;

        public ClassViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.pic);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
            extra = itemView.findViewById(R.id.extra);
            saled_num = itemView.findViewById(R.id.saled_num);
            add_shopcar = itemView.findViewById(R.id.add_shopcar);
            // This view is the clickable row; its tag is stored under the separate id
            // classify_item_ll, so the key in setTag and getTag must stay the same.
            classi_item_ll = itemView.findViewById(R.id.classi_item_ll);
        }
    }
}
