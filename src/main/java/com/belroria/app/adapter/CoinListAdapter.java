/*
 * Shows point or coin change records in a ListView: a description, a formatted change time and an
 * amount. The amount comes from user_money when that text is present and otherwise from the coin
 * field, so rows with and without a money value both show a number. Callers fill it through
 * setData, and getView reuses recycled rows through a holder kept in each row view's tag.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.PointListBean;
import com.telnonix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class CoinListAdapter extends BaseAdapter {
    private Context context;
    private List<PointListBean.DataBean> listData;

    public CoinListAdapter(Context context) {
        this.context = context;
        listData = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy; it must not be null because getCount calls size
     * on it.
     */
    public void setData(List<PointListBean.DataBean> listData) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CoinVH viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.coin_record_item, parent, false);
            viewHolder = new CoinVH();
            viewHolder.desc = convertView.findViewById(R.id.desc);
            viewHolder.time = convertView.findViewById(R.id.time);
            viewHolder.point = convertView.findViewById(R.id.point);
            // 将ViewHolder存储在View中（即将标签粘到Item上）
            convertView.setTag(viewHolder);
        } else {
            // 重新获取ViewHolder
            viewHolder = (CoinVH) convertView.getTag();
        }
        // The change time is multiplied by 1000 before formatting, so a stored 1500 is passed on
        // as 1500000.
        String time = CommonMethod.formatDate(Long.valueOf(listData.get(position).getChange_time()) * 1000, "yyyy-MM-dd HH:mm:ss");
        viewHolder.time.setText(time);
        viewHolder.desc.setText(listData.get(position).getDesc());
        String user_money = listData.get(position).getUser_money();
        // A null or empty user_money falls back to the coin value turned into text; for example a
        // record with no user_money and a coin of 20 shows 20.
        if (user_money == null || user_money.equals("")) {
            user_money = listData.get(position).getCoin() + "";
        }
        viewHolder.point.setText(user_money);
        return convertView;
    }

    class CoinVH {
        private TextView desc, time, point;
    }
}
