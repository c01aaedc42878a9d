/*
 * Fills a ListView with VIP products, one vipproduct_item row each with an image, a name, a price
 * and a buy button. Both the buy button and the whole row carry the goods id as a string. A tap
 * sends that id to BuyVipCallBack.vipclick when a callback was set with setCallBack, and otherwise
 * opens ProductDetailActivity with it. Rows are recycled through a VipProductVH holder kept in the
 * row view's plain tag.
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
import com.belroria.app.activity.ProductDetailActivity;
import com.belroria.app.bean.VipBean;

import java.util.ArrayList;
import java.util.List;

public class VipGoodsAdapter extends BaseAdapter {
    private Context context;
    List<VipBean.DataBean.ProductBean> listdata;
    /**
     * Null until setCallBack is called, and null selects the product-detail fallback.
     */
    BuyVipCallBack callBack;

    public VipGoodsAdapter(Context context) {
        this.context = context;
        listdata = new ArrayList<>();
    }

    public void setData(List<VipBean.DataBean.ProductBean> listdata) {
        this.listdata = listdata;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int i) {
        return listdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VipProductVH vh;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.vipproduct_item, viewGroup, false);
            vh = new VipProductVH();
            vh.pic = view.findViewById(R.id.pic);
            vh.title = view.findViewById(R.id.title);
            vh.price = view.findViewById(R.id.price);
            vh.tobuy = view.findViewById(R.id.tobuy);
            view.setTag(vh);
        } else {
            vh = (VipProductVH) view.getTag();
        }
        Glide.with(context).load(listdata.get(i).getThumb()).into(vh.pic);
        vh.title.setText(listdata.get(i).getGoods_name());
        vh.price.setText("￥" + listdata.get(i).getShop_price());
        // The button's own plain tag is free, so the id goes there. Both tags are reset on each
        // bind so a recycled row reports its current product.
        vh.tobuy.setTag(""+listdata.get(i).getGoods_id());
        vh.tobuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack!=null) {
                    callBack.vipclick((String) view.getTag());
                }else {
                    ProductDetailActivity.tome(context,(String) view.getTag());
                }
            }
        });
        // The row view's plain tag already holds the VipProductVH, so the goods id goes under the
        // vipgoods_item key. A keyless setTag here would replace the holder and break the cast in
        // the recycling branch.
        view.setTag(R.id.vipgoods_item,""+listdata.get(i).getGoods_id());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is checked at tap time, so setCallBack takes effect even for rows
                // bound before it was called.
                if (callBack!=null) {
                    callBack.vipclick((String) view.getTag(R.id.vipgoods_item));
                }else {
                    ProductDetailActivity.tome(context,(String) view.getTag(R.id.vipgoods_item));
                }
            }
        });


        return view;
    }

    public void setCallBack(BuyVipCallBack callBack) {
        this.callBack = callBack;
    }

    class VipProductVH {
        private ImageView pic;
        private TextView title;
        private TextView price;
        private TextView tobuy;

    }

    public interface BuyVipCallBack {
        void vipclick(String goods_id);
    }
}
