/*
 * Shows a list of coupons, each row with its amount, name, description, expiry date and a transfer
 * button that appears only when setData was given the type "0". A transfer tap reads the coupon
 * id, amount, name and formatted expiry from a tag on the button and hands them to the
 * CouponCilckCallBack given to the constructor. setData replaces the list and the type together
 * and redraws, and getView reuses rows through a holder kept in the view tag.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.CouponListBean;
import com.telnonix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class MyCouponListAdapter extends BaseAdapter {

    private Context context;
    private List<CouponListBean.DataBean> listData;
    /**
     * Assigned only in setData, so setData has to run before any row is drawn, because getView
     * calls equals on it.
     */
    private String type;//"0" 时显示转让按钮

    /**
     * The callback is stored for the transfer buttons; with an empty starting list no row is drawn
     * until setData.
     */
    public MyCouponListAdapter(Context context,CouponCilckCallBack couponCilckCallBack) {
        this.context = context;
        listData = new ArrayList<>();
        this.callBack = couponCilckCallBack;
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
        CouponVH viewholder = null;
        if (view == null) {
            //创建
            view = LayoutInflater.from(context).inflate(R.layout.coupon_item, viewGroup, false);
            viewholder = new CouponVH();
            viewholder.price = view.findViewById(R.id.price);
            viewholder.title = view.findViewById(R.id.title);
            viewholder.end_time = view.findViewById(R.id.end_time);
            viewholder.transfer = view.findViewById(R.id.transfer);
            viewholder.describe = view.findViewById(R.id.describe);
            viewholder.coupon_item_ll = view.findViewById(R.id.coupon_item_ll);
            //绑定
            view.setTag(viewholder);
        } else {
            viewholder = (CouponVH) view.getTag();
        }
        viewholder.price.setText("￥" + listData.get(i).getMoney());
        viewholder.title.setText(listData.get(i).getName());
        viewholder.describe.setText(listData.get(i).getDescription());
        // use_end_time is read as seconds and multiplied by 1000 into milliseconds before
        // formatting; the transfer tag below repeats the same conversion.
        viewholder.end_time.setText("有效期至：" + CommonMethod.formatDate(Long.valueOf(listData.get(i).getUse_end_time()) * 1000, "yyyy-MM-dd HH:mm:ss"));
        // Visibility is set in both branches because rows are reused, so a button shown earlier
        // would otherwise stay visible.
        if(type.equals("0")){
            viewholder.transfer.setVisibility(View.VISIBLE);
        }else{
            viewholder.transfer.setVisibility(View.GONE);
        }
        // The tag is rewritten on every bind so a reused button carries the current row's values,
        // in the order id, money, name, end time that the listener reads back; the id becomes a
        // string by joining it with empty text.
        viewholder.transfer.setTag(R.id.transfer_coupon,new String[]{listData.get(i).getId()+"",listData.get(i).getMoney(),listData.get(i).getName(),CommonMethod.formatDate(Long.valueOf(listData.get(i).getUse_end_time()) * 1000, "yyyy-MM-dd HH:mm:ss")});
        // A new listener is set on each bind; it reads the tag from the clicked view at click time
        // instead of capturing the position.
        viewholder.transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] coupon = (String[]) view.getTag(R.id.transfer_coupon);
                callBack.transferCouponClick(coupon[0],coupon[1],coupon[2],coupon[3]);
            }
        });
        return view;
    }
    public void setData(List<CouponListBean.DataBean> listData,String type){
        this.listData = listData;
        this.type = type;
        notifyDataSetChanged();
    }
    /**
     * Implemented by the owner of the list; it receives the four values stored in the transfer
     * button's tag.
     */
    public interface CouponCilckCallBack{
        void transferCouponClick(String id,String money,String title,String end_time);
    }
    private CouponCilckCallBack callBack;
    class CouponVH {
        private TextView price;
        private TextView title;
        private TextView end_time;
        private TextView transfer;
        private TextView describe;
        private LinearLayout coupon_item_ll;
    }
}
