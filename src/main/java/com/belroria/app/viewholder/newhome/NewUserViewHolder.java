/*
 * Binds a promotional block that has up to three product slots, plus a title, a description and a
 * background. setData first makes every slot background transparent. It then fills slots one to
 * three from the first three entries of the product list, painting each filled slot white and
 * loading its thumbnail and price; entries past the third are ignored. Slots with no entry are
 * then cleared of picture and price text. The pictures, background, title and description all send
 * the same fixed "vip" category with empty extra arguments to CategoryClick, so a click leads to
 * the same place whichever part is tapped.
 */
package com.belroria.app.viewholder.newhome;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.HomeBeanNew;
import com.belroria.app.bean.VipBean;
import com.belroria.app.util.CategoryClick;

import java.util.List;

public class NewUserViewHolder extends BaseViewHolder<HomeBeanNew.DataBean.VipProductBean> {

    private TextView title;
    private TextView descibe;
    private ImageView vipimg1;
    private ImageView vipimg2;
    private ImageView vipimg3;

    private TextView price1;
    private TextView price2;
    private TextView price3;

    private RelativeLayout bg_rl;

    private RelativeLayout vip1_rl;
    private RelativeLayout vip2_rl;
    private RelativeLayout vip3_rl;

    private ImageView img_bg;

    public NewUserViewHolder(ViewGroup parent) {
        super(parent, R.layout.newuser_vh);
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        title = itemView.findViewById(R.id.title);
        descibe = itemView.findViewById(R.id.descibe);

        bg_rl = itemView.findViewById(R.id.bg_rl);
        vipimg1 = itemView.findViewById(R.id.vipimg1);
        vipimg2 = itemView.findViewById(R.id.vipimg2);
        vipimg3 = itemView.findViewById(R.id.vipimg3);

        price1 = itemView.findViewById(R.id.price1);
        price2 = itemView.findViewById(R.id.price2);
        price3 = itemView.findViewById(R.id.price3);

        vip1_rl = itemView.findViewById(R.id.vip1_rl);
        vip2_rl = itemView.findViewById(R.id.vip2_rl);
        vip3_rl = itemView.findViewById(R.id.vip3_rl);

        LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    @Override
    public void setData(HomeBeanNew.DataBean.VipProductBean data) {
        super.setData(data);

        // Reset first because a recycled holder may still show white backgrounds from a bind that
        // had more products. The branches below turn a slot white only when it has an entry.
        vip1_rl.setBackgroundColor(Color.parseColor("#00ffffff"));
        vip2_rl.setBackgroundColor(Color.parseColor("#00ffffff"));
        vip3_rl.setBackgroundColor(Color.parseColor("#00ffffff"));

        if(data.getProduct()!=null){
            List<VipBean.DataBean.ProductBean> product = data.getProduct();
            if(product.size()>0){
                Glide.with(itemView.getContext()).load(product.get(0).getThumb()).into(vipimg1);
                // The label is a fixed prefix joined to shop_price as it comes, with no number
                // formatting.
                price1.setText("售价 ￥"+product.get(0).getShop_price());
                vip1_rl.setBackgroundColor(Color.parseColor("#ffffffff"));
                // The goods id is kept as text under a key of its own for each slot: vip_img_1,
                // vip_img_2 and vip_img_3 for the three pictures.
                vipimg1.setTag(R.id.vip_img_1,product.get(0).getGoods_id()+"");

            }
            if(product.size()>1){
                Glide.with(itemView.getContext()).load(product.get(1).getThumb()).into(vipimg2);
                price2.setText("售价 ￥"+product.get(1).getShop_price());
                vip2_rl.setBackgroundColor(Color.parseColor("#ffffffff"));
                vipimg2.setTag(R.id.vip_img_2,product.get(1).getGoods_id()+"");
            }
            if(product.size()>2){
                Glide.with(itemView.getContext()).load(product.get(2).getThumb()).into(vipimg3);
                price3.setText("售价 ￥"+product.get(2).getShop_price());
                vip3_rl.setBackgroundColor(Color.parseColor("#ffffffff"));
                vipimg3.setTag(R.id.vip_img_3,product.get(2).getGoods_id()+"");
            }
        }
        // Slots past the end of the list lose the picture and price of an earlier item.
        int count = data.getProduct() == null ? 0 : data.getProduct().size();
        if(count<1){
            Glide.with(itemView.getContext()).clear(vipimg1);
            price1.setText("");
        }
        if(count<2){
            Glide.with(itemView.getContext()).clear(vipimg2);
            price2.setText("");
        }
        if(count<3){
            Glide.with(itemView.getContext()).clear(vipimg3);
            price3.setText("");
        }

        // Listeners are created again on each bind and replace the previous ones. They are also
        // set on empty slots, so tapping a cleared picture still navigates.
        vipimg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag(R.id.vip_img_1);
                CategoryClick.click(itemView.getContext(),"vip","","");
            }
        });

        vipimg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag(R.id.vip_img_2);
                CategoryClick.click(itemView.getContext(),"vip","","");
            }
        });

        vipimg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag(R.id.vip_img_3);
                CategoryClick.click(itemView.getContext(),"vip","","");
            }
        });

        // The background, title and description go to the same destination as the pictures, so the
        // whole block behaves as one link.
        bg_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryClick.click(itemView.getContext(),"vip","","");
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryClick.click(itemView.getContext(),"vip","","");
            }
        });

        descibe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryClick.click(itemView.getContext(),"vip","","");
            }
        });
    }
}
