/*
 * Fills a list with member money rows, each showing a nickname, an amount with a currency sign, a
 * status text, a creation time and a buyer's head picture loaded through Glide. The list starts
 * empty, and setData swaps it in whole and redraws. getView reuses recycled row views through a
 * holder kept in each view's tag.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.MemberMoneyBean;
import com.telnonix.ui.CircleImageView;
import com.telnonix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class MemberMoneyAdapter extends BaseAdapter{
    private Context context;
    private List<MemberMoneyBean.DataBean> listdata;

    public MemberMoneyAdapter(Context context) {
        this.context = context;
        listdata = new ArrayList<>();
    }
    /**
     * Keeps the caller's list by reference, not a copy, so later changes to it appear after the
     * next redraw; a null list would make getCount fail.
     */
    public void setData(List<MemberMoneyBean.DataBean> listdata){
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
        // The position doubles as the id, so ids are not stable across setData calls.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MemberMoneyVH viewHolder = null;
        // Only a fresh row is inflated and searched for its five child views; a recycled view
        // already carries its holder as a tag from that first pass.
        if(view==null){
            //创建
            view = LayoutInflater.from(context).inflate(R.layout.member_money_item,viewGroup,false);
            viewHolder = new MemberMoneyVH();
            viewHolder.member_name = view.findViewById(R.id.member_name);
            viewHolder.time = view.findViewById(R.id.time);
            viewHolder.member_money = view.findViewById(R.id.member_money);
            viewHolder.member_head = view.findViewById(R.id.member_head);
            viewHolder.member_status = view.findViewById(R.id.member_status);
            //绑定
            view.setTag(viewHolder);
        }else{
            viewHolder = (MemberMoneyVH) view.getTag();
        }

        viewHolder.member_name.setText(listdata.get(i).getNickname());
        viewHolder.member_money.setText("￥"+listdata.get(i).getMoney());
        viewHolder.member_status.setText(listdata.get(i).getStatus_desc());
        // create_time is read as a count of seconds and multiplied by 1000 into the milliseconds
        // formatDate expects; for example 1600000000 becomes 1600000000000.
        viewHolder.time.setText(CommonMethod.formatDate(Long.valueOf(listdata.get(i).getCreate_time())*1000,"yyyy-MM-dd HH:mm:ss"));
        // The head picture is loaded again on every bind, so a reused image view stops showing the
        // picture from its earlier position.
        Glide.with(context).load(listdata.get(i).getBuyer().getHead_pic()).into(viewHolder.member_head);
        return view;
    }
    /**
     * Caches the row's child views so binding does not repeat findViewById.
     */
    class MemberMoneyVH{
        private TextView member_name;
        private TextView time;
        private TextView member_money;
        private CircleImageView member_head;
        private TextView member_status;
    }
}
