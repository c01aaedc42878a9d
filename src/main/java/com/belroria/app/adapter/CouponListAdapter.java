/*
 * Shows coupons in a RecyclerView with amount, name and an expiry line. Only coupons whose type is
 * 1 respond to taps: their row carries the coupon id and amount as a keyed tag, and a tap hands
 * both strings to the CouponClickCallBack given at construction. setData replaces the whole list
 * and redraws.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.CouponListBean;
import com.telnonix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CouponListBean.DataBean> listData;
    /**
     * Called without a null check when a type 1 coupon is tapped, so it must be non-null.
     */
    private CouponClickCallBack callBack;

    public CouponListAdapter(Context context, CouponClickCallBack callBack) {
        this.context = context;
        listData = new ArrayList<>();
        this.callBack = callBack;
    }

    /**
     * Keeps the given list itself, not a copy; it must not be null because getItemCount calls size
     * on it.
     */
    public void setData(List<CouponListBean.DataBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.coupon_item, parent, false);
        return new CouponVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CouponVH) holder).price.setText("￥" + listData.get(position).getMoney());
        ((CouponVH) holder).title.setText(listData.get(position).getName());
        // The end time is multiplied by 1000 before formatting, so a stored 1500 is passed on as
        // 1500000, then shown after the valid-until label.
        String end_time = CommonMethod.formatDate(Long.valueOf(listData.get(position).getUse_end_time()) * 1000, "yyyy-MM-dd HH:mm:ss");
        ((CouponVH) holder).end_time.setText("有效期至：" + end_time);
        // Only type 1 coupons are tappable; every other type has its listener cleared, because a
        // recycled holder would otherwise keep the listener and tag of an earlier type 1 row and
        // report that coupon on a tap.
        if (listData.get(position).getType() == 1) {
            ((CouponVH) holder).coupon_item_ll.setTag(R.id.coupon_item_layout, new String[]{listData.get(position).getId()+"",listData.get(position).getMoney()});
            ((CouponVH) holder).coupon_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] coupon_datas= (String[]) v.getTag(R.id.coupon_item_layout);
                    // Element 0 is the coupon id and element 1 its amount, in the order packed
                    // into the tag above.
                    callBack.couponclick(coupon_datas[0],coupon_datas[1]);
                }
            });
        } else {
            ((CouponVH) holder).coupon_item_ll.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    class CouponVH extends RecyclerView.ViewHolder {
        private TextView price, title, end_time;
        private LinearLayout coupon_item_ll;

        /**
         * Views are looked up once per holder, so each bind only sets text, tags and the listener.
         */
        public CouponVH(@NonNull View itemView) {
            super(itemView);
            this.price = itemView.findViewById(R.id.price);
            this.title = itemView.findViewById(R.id.title);
            this.end_time = itemView.findViewById(R.id.end_time);
            this.coupon_item_ll = itemView.findViewById(R.id.coupon_item_ll);
        }
    }

    public interface CouponClickCallBack{
        void couponclick(String coupon_id,String coupon_price);
    }
}
