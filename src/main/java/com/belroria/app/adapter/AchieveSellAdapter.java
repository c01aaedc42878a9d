/*
 * Shows a list of sale records in a ListView, each row with a description, an amount behind the
 * yuan sign and a formatted creation time. Callers fill it through setData, and getView reuses
 * recycled rows through a small holder kept in each row view's tag.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.AchieveSellBean;
import com.telnonix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class AchieveSellAdapter extends BaseAdapter {
    private Context context;
    private List<AchieveSellBean.DataBean> listdata;

    public AchieveSellAdapter(Context context) {
        this.context = context;
        listdata = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws; the list must not be null
     * because getCount calls size on it.
     */
    public void setData(List<AchieveSellBean.DataBean> listdata){
        this.listdata = listdata;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view gets its three text views looked up once and stored in its tag; a
        // recycled one hands back that same holder, so binding below only sets text.
        AchieveSellVH viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.achieve_sell_layout, parent, false);
            viewHolder = new AchieveSellVH();
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.money = convertView.findViewById(R.id.money);
            viewHolder.time = convertView.findViewById(R.id.time);
            // 将ViewHolder存储在View中（即将标签粘到Item上）
            convertView.setTag(viewHolder);
        } else {
            // 重新获取ViewHolder
            viewHolder = (AchieveSellVH) convertView.getTag();
        }

        viewHolder.name.setText(listdata.get(position).getDescription());
        viewHolder.money.setText("￥" + listdata.get(position).getMoney());
        // The creation time is multiplied by 1000 before formatting, so a stored 1500 is passed on
        // as 1500000; the field is read as seconds and formatted to milliseconds precision in the
        // given pattern.
        String time = CommonMethod.formatDate(Long.valueOf(listdata.get(position).getCreate_time()) * 1000, "yyyy-MM-dd HH:mm:ss");
        viewHolder.time.setText(time);
        return convertView;
    }

    class AchieveSellVH {
        private TextView name, money, time;
    }
}
