/*
 * Lists the goods inside one order, each row with a picture, name, spec text, price, quantity and
 * a return button shown only when the order allows returns. Return taps send the row's rec_id, and
 * whole-row taps send the order and goods ids, to a ReturnProductCallBack given at construction.
 * The values travel in view tags, so reused rows report the current item. The return flag and the
 * callback are fixed in the constructor, while setData can later swap the list.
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
import com.belroria.app.bean.OrderListBean;

import java.util.ArrayList;
import java.util.List;

public class OrderListProductAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<OrderListBean.DataBean.GoodsListBean> listData;
    private boolean is_return_btn = false;
    private ReturnProductCallBack returnProductCallBack;

    public OrderListProductAdapter(Context context, List<OrderListBean.DataBean.GoodsListBean> listData,boolean is_return_btn,ReturnProductCallBack returnProductCallBack) {
        this.context = context;
        // A null goods list becomes an empty one, so an order without goods renders zero rows
        // instead of failing in getCount.
        if(listData!=null) {
            this.listData = listData;
        }else{
            this.listData = new ArrayList<>();
        }
        this.is_return_btn = is_return_btn;
        this.returnProductCallBack = returnProductCallBack;
    }

    /**
     * OrderListAdapter implements this and passes itself in, forwarding both calls to its own
     * order callback.
     */
    public interface ReturnProductCallBack{
        void returnBtnCLick(String rec_id);
        void ProductClick(String order_id,String goods_id);
    }
    /**
     * Replaces the list by reference and redraws; the null-to-empty substitution happens only in
     * the constructor.
     */
    public void setData(List<OrderListBean.DataBean.GoodsListBean> listData){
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderProVH viewholder = null;
        if(view == null){
            //创建
            view = LayoutInflater.from(context).inflate(R.layout.order_item,viewGroup,false);
            viewholder = new OrderProVH();
            viewholder.product_pic = view.findViewById(R.id.product_pic);
            viewholder.product_title = view.findViewById(R.id.product_title);
            viewholder.product_type = view.findViewById(R.id.product_type);
            viewholder.product_price = view.findViewById(R.id.product_price);
            viewholder.product_count = view.findViewById(R.id.product_count);
            viewholder.back_money = view.findViewById(R.id.back_money);
            //绑定
            view.setTag(viewholder);
        }else{
            viewholder = (OrderProVH) view.getTag();
        }
        // The picture is reloaded on each bind so a reused row does not keep the previous item's
        // image.
        Glide.with(context).load(listData.get(i).getThumb()).into(viewholder.product_pic);
        viewholder.product_title.setText(listData.get(i).getGoods_name());
        viewholder.product_type.setText(listData.get(i).getSpec_key_name());
        viewholder.product_price.setText("￥"+listData.get(i).getGoods_price());
        viewholder.product_count.setText("x"+listData.get(i).getGoods_num());
        // One flag covers every row, since it belongs to the order, not to a single goods item.
        if(is_return_btn){
            viewholder.back_money.setVisibility(View.VISIBLE);
        }else{
            viewholder.back_money.setVisibility(View.GONE);
        }
        // rec_id is stored as a string tag and read back in onClick, where this adapter handles
        // every return button.
        viewholder.back_money.setTag(listData.get(i).getRec_id()+"");
        viewholder.back_money.setOnClickListener(this);
        //设置点击事件
        view.setTag(R.id.priduct_item_convert,new String[]{listData.get(i).getOrder_id()+"",listData.get(i).getGoods_id()+""});
        // A new listener is attached on each bind and reads the tag at click time, so it reports
        // whatever item the row shows then.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] product = (String[]) view.getTag(R.id.priduct_item_convert);
                returnProductCallBack.ProductClick(product[0],product[1]);
            }
        });
        return view;
    }

    /**
     * Only the back_money id is handled; clicks from any other view fall through the switch with
     * no effect.
     */
    @Override
    public void onClick(View view) {
        String rec_id;
        switch (view.getId()){
            case R.id.back_money:
                rec_id = (String) view.getTag();
                returnProductCallBack.returnBtnCLick(rec_id);
                break;
        }

    }

    class OrderProVH{
        private ImageView product_pic;
        private TextView product_title;
        private TextView product_type;
        private TextView product_price;
        private TextView product_count;
        private TextView back_money;
    }
}
