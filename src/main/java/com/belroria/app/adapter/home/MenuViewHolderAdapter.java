/*
 * Feeds a grid with one cell per menu entry, showing the entry's picture above its name. Cells are
 * recycled: a new view is inflated only when the grid has none to reuse, and a holder stored in
 * the view's tag keeps its two child views so they are not looked up again. The list passed in is
 * held, not copied.
 */
package com.belroria.app.adapter.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.HomeBeanNew;

import java.util.List;

/**
 * One grid cell per menu entry, in list order: its picture above its name. Taps are handled by
 * the grid's item listener.
 */
public class MenuViewHolderAdapter extends BaseAdapter {
    private Context context;
    private List<HomeBeanNew.DataBean.MenuBean> listData;

    public MenuViewHolderAdapter(Context context, List<HomeBeanNew.DataBean.MenuBean> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no cells and getItem and getView are
        // never reached with it.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuVH viewHolder;
        if (convertView == null) {
            // attachToRoot is false because the grid adds the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_grid_item, parent, false);
            viewHolder = new MenuVH();
            viewHolder.menu_img = (ImageView) convertView.findViewById(R.id.menu_img);
            viewHolder.menu_name = (TextView) convertView.findViewById(R.id.menu_name);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries its holder in the tag, set when it was first
            // inflated.
            viewHolder = (MenuVH) convertView.getTag();
        }
        HomeBeanNew.DataBean.MenuBean menuBean = listData.get(position);
        viewHolder.menu_name.setText(menuBean.getName());
        // Glide loads the picture on every bind, so a recycled cell gets the new entry's picture.
        Glide.with(context).load(menuBean.getThumb()).into(viewHolder.menu_img);
        return convertView;
    }

    class MenuVH {
        private ImageView menu_img;
        private TextView menu_name;
    }
}
