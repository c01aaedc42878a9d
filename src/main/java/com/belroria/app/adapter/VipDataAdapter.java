/*
 * Fills a ListView with privilege entries from VipBean, one vip_item row each showing an icon
 * loaded by Glide, a title and a description. Rows are recycled through a VipDataVH holder kept in
 * each view's tag. setData replaces the list and asks the ListView to rebuild.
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
import com.belroria.app.bean.VipBean;

import java.util.ArrayList;
import java.util.List;

public class VipDataAdapter extends BaseAdapter {
    private Context context;
    private List<VipBean.DataBean.PrivilegeBean> listdata;

    public VipDataAdapter(Context context) {
        this.context = context;
        listdata = new ArrayList<>();
    }

    public void setData(List<VipBean.DataBean.PrivilegeBean> listdata) {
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
        // The id is the position, so it follows list order only.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VipDataVH vh;
        // Only a null view leads to inflating the row and looking up its three views. A recycled
        // row reuses the holder from its tag, and every field is set again below, so no old entry
        // shows through.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.vip_item, viewGroup, false);
            vh = new VipDataVH();
            vh.pic = view.findViewById(R.id.pic);
            vh.title = view.findViewById(R.id.title);
            vh.describ = view.findViewById(R.id.describ);
            view.setTag(vh);
        } else {
            vh = (VipDataVH) view.getTag();
        }
        Glide.with(context).load(listdata.get(i).getIcon()).into(vh.pic);
        vh.title.setText(listdata.get(i).getTitle());
        vh.describ.setText(listdata.get(i).getDescription());
        return view;
    }

    class VipDataVH {
        private ImageView pic;
        private TextView title;
        private TextView describ;

    }
}
