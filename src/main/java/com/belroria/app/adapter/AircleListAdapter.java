/*
 * Lists article titles in a ListView and opens the article detail screen when a row is tapped.
 * Each getView call stores the article id on the row view under a keyed tag and installs a click
 * listener that reads the id back and passes it, with the adapter's Context, to
 * ArticleDetailActivity.tome.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.activity.ArticleDetailActivity;
import com.belroria.app.bean.AircleListBean;

import java.util.ArrayList;
import java.util.List;

public class AircleListAdapter extends BaseAdapter {
    private Context context;
    private List<AircleListBean.DataBean> listData;

    public AircleListAdapter(Context context) {
        this.context = context;
        listData = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, not a copy; it must not be null because getCount calls size on
     * it.
     */
    public void setData(List<AircleListBean.DataBean> listData) {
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
        AirVH viewHolder;
        // The plain tag holds the holder, which is why the article id below goes under a separate
        // keyed tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.aircle_list_item, parent, false);
            viewHolder = new AirVH();
            viewHolder.tilte = convertView.findViewById(R.id.tilte);
            // 将ViewHolder存储在View中（即将标签粘到Item上）
            convertView.setTag(viewHolder);
        } else {
            // 重新获取ViewHolder
            viewHolder = (AirVH) convertView.getTag();
        }
        viewHolder.tilte.setText(listData.get(position).getTitle());
        // Set on every call, not only when inflating, so a recycled row always points at the
        // article it now shows.
        convertView.setTag(R.id.aircle_itemlayout_ll, new String[]{String.valueOf(listData.get(position).getArticle_id()), ""});
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] idarr= (String[]) v.getTag(R.id.aircle_itemlayout_ll);
                String id=idarr[0];
                String url=idarr[1];
                // Only the first array element, the article id, is passed to
                // ArticleDetailActivity.tome.
                ArticleDetailActivity.tome(context,id,"");
            }
        });
        return convertView;
    }

    class AirVH {
        private TextView tilte;
    }
}
