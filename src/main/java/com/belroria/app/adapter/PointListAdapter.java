/*
 * Shows a history of point or balance changes, each row with a formatted time, a description and
 * an amount. The amount uses the user_money text and falls back to the pay_points value when that
 * text is null or empty. setData replaces the list and redraws, and getView reuses rows through a
 * holder kept in the view tag.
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

public class PointListAdapter extends BaseAdapter {
    private Context context;
    private List<PointListBean.DataBean> listData;

    public PointListAdapter(Context context) {
        this.context = context;
        listData = new ArrayList<>();
    }

    /**
     * Keeps the list by reference; getCount calls size on it directly, so it must not be null.
     */
    public void setData(List<PointListBean.DataBean> listData){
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
        PointVH viewholder = null;
        if(view==null){
            //创建
            view = LayoutInflater.from(context).inflate(R.layout.point_item,viewGroup,false);
            viewholder = new PointVH();
            viewholder.desc = view.findViewById(R.id.desc);
            viewholder.time = view.findViewById(R.id.time);
            viewholder.point = view.findViewById(R.id.point);
            //绑定
            view.setTag(viewholder);
        }else{
            viewholder = (PointVH) view.getTag();
        }

        // change_time is read as seconds and multiplied by 1000 into the milliseconds formatDate
        // expects.
        viewholder.time.setText(CommonMethod.formatDate(Long.valueOf(listData.get(i).getChange_time())*1000,"yyyy-MM-dd HH:mm:ss"));
        viewholder.desc.setText(listData.get(i).getDesc());
        String user_money = listData.get(i).getUser_money();
        // For example, a row with user_money null and pay_points 20 shows "20", while a row with
        // user_money "5.00" shows "5.00" whatever its points.
        if(user_money==null||user_money.equals("")){
            user_money = listData.get(i).getPay_points()+"";
        }
        viewholder.point.setText(user_money);
        return view;
    }

    /**
     * Caches the three text views of a row so binding skips findViewById.
     */
    class PointVH{
        private TextView time;
        private TextView desc;
        private TextView point;
    }
}
