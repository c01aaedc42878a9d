/*
 * Fills a list with member rows showing nickname, title and round avatar. setData replaces the
 * list and notifies. getView inflates member_item once per row view, keeps its child views in a
 * MemberVH stored as the view's tag, and refills them on every bind.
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
import com.belroria.app.bean.MemberListDean;
import com.telnonix.ui.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Empty until setData, so getCount is 0 at first. The given list is stored as is, not copied.
     */
    private List<MemberListDean.DataBean> listdata;

    public MemberListAdapter(Context context) {
        this.context = context;
        this.listdata = new ArrayList<>();
    }

    public void setData(List<MemberListDean.DataBean> listdata) {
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MemberVH holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.member_item, viewGroup, false);
            holder = new MemberVH();
            holder.head_pic = view.findViewById(R.id.head_pic);
            holder.name = view.findViewById(R.id.name);
            holder.title = view.findViewById(R.id.title);
            view.setTag(holder);
        }else{
            holder = (MemberVH) view.getTag();
        }

        holder.name.setText(listdata.get(i).getNickname());
        String title = listdata.get(i).getTitle();
        holder.title.setText(title);
        String head_pic = listdata.get(i).getHead_pic();
        // An empty avatar path shows the bundled person_pic placeholder instead of starting a
        // Glide load; any other value is passed to Glide as the image source.
        if (head_pic.equals("")) {
            holder.head_pic.setImageResource(R.mipmap.person_pic);
        } else Glide.with(context).load(head_pic).into(holder.head_pic);

        return view;
    }

    /**
     * Holds the row's child lookups so findViewById runs only when a row view is first inflated.
     */
    class MemberVH {
        private CircleImageView head_pic;
        private TextView name;
        private TextView title;
    }
}
