/*
 * Offers recharge amounts in a ListView, each row showing the amount followed by the yuan
 * character and a description below it. Tapping a row hands the amount, as a string, to the
 * PriceCallBack given at construction. The amount is kept on the row view as a keyed tag, so
 * recycled rows always report the value they currently show.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.CZPriceBean;

import java.util.ArrayList;
import java.util.List;

public class CZPriceAdapter extends BaseAdapter {
    private Context context;
    private List<CZPriceBean.DataBean> listData;
    private PriceCallBack priceCallBack;

    public CZPriceAdapter(Context context, PriceCallBack priceCallBack) {
        this.context = context;
        listData = new ArrayList<>();
        this.priceCallBack = priceCallBack;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CZViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.czprice_item, parent, false);
            viewHolder = new CZViewHolder();
            viewHolder.price = convertView.findViewById(R.id.price);
            viewHolder.point = convertView.findViewById(R.id.point);
            // 将ViewHolder存储在View中（即将标签粘到Item上）
            convertView.setTag(viewHolder);
        } else {
            // 重新获取ViewHolder
            viewHolder = (CZViewHolder) convertView.getTag();
        }
        // For a money value of 50 the row reads 50元, while the tag set below holds just 50.
        viewHolder.price.setText(listData.get(position).getMoney() + "元");
        viewHolder.point.setText(listData.get(position).getDesc() + "");
        // Rewritten on every call, since a reused row view would otherwise keep the amount of the
        // position it showed before.
        convertView.setTag(R.id.czprice_item_ll,listData.get(position).getMoney()+"");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time from the view's own tag, so the one listener shape works for
                // whichever position the row now holds.
                String money= (String) v.getTag(R.id.czprice_item_ll);
                priceCallBack.priceClick(money);
            }
        });
        return convertView;
    }

    /**
     * Keeps the given list itself; it must not be null, because getCount calls size on it.
     */
    public void setData(List<CZPriceBean.DataBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    class CZViewHolder {
        private TextView price, point;
    }

    public interface PriceCallBack {
         void priceClick(String money);
    }
}
