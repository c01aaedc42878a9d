/*
 * Fills a ListView with one txrecord_item row per record, showing bank name, time, amount, status
 * and an optional remark. setData swaps in the list and asks the ListView to rebuild. getView
 * reuses a recycled row's TXVH holder from its tag instead of looking up the views again.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.TXRecordBean;
import com.telnonix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class TXRecordAdapter extends BaseAdapter {
    private Context context;
    private List<TXRecordBean.DataBean> listData;

    public TXRecordAdapter(Context context) {
        this.context = context;
        listData = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object and tells the ListView to rebuild its rows.
     */
    public void setData(List<TXRecordBean.DataBean> listData) {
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
        // The position doubles as the id, so ids follow list order and change when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TXVH vh;
        // A null view means no recycled row is available, so a new row is inflated and its holder
        // stored in the view's tag. Otherwise the holder saved earlier is reused.
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.txrecord_item, viewGroup, false);
            vh=new TXVH();
            vh.bank=view.findViewById(R.id.bank);
            vh.time=view.findViewById(R.id.time);
            vh.state=view.findViewById(R.id.state);
            vh.money=view.findViewById(R.id.money);
            vh.remark=view.findViewById(R.id.remark);
            view.setTag(vh);
        }else {
            vh= (TXVH) view.getTag();
        }
        // The creation time is treated as seconds and multiplied by 1000 to get milliseconds, for
        // example 1500 becomes 1500000. The result is then formatted as year-month-day
        // hour:minute:second.
        vh.time.setText(CommonMethod.formatDate(Long.valueOf(listData.get(i).getCreate_time())*1000,"yyyy-MM-dd HH:mm:ss"));
        vh.bank.setText(listData.get(i).getBank_name());
        vh.money.setText("￥"+listData.get(i).getMoney());
        vh.state.setText(listData.get(i).getStatus_desc());
        String remark = listData.get(i).getRemark();
        // An empty remark hides the view. Visibility is set in both branches because a recycled
        // row may still show the remark of the record it last held.
        if (!remark.equals("")){
            vh.remark.setVisibility(View.VISIBLE);
            vh.remark.setText(remark);
        }else {
            vh.remark.setVisibility(View.GONE);
        }
        return view;
    }
    class TXVH{
        private TextView bank;
        private TextView time;
        private TextView state;
        private TextView money;
        private TextView remark;

    }

}
