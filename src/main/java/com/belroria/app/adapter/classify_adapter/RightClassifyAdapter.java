/*
 * Right-hand panel: each row is a TmenuBean with a title and a nested grid of its sub-menu
 * entries. A row whose first sub-menu entry has type "brand" uses a two-column grid and the others
 * a three-column grid; neither grid scrolls on its own, so the outer list does the scrolling. Each
 * bind creates a new RightGridImgAdapter with this adapter as its click target, and itemclick
 * passes the tapped entry's id and type on to the RightClickCallBack given in the constructor.
 */
package com.belroria.app.adapter.classify_adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.ClassifyTxtBean;

import java.util.ArrayList;
import java.util.List;

public class RightClassifyAdapter extends RecyclerView.Adapter implements RightGridImgAdapter.RightItemClick {
    private Context context;
    private List<ClassifyTxtBean.DataBean.TmenuBean> listdata;
    private RightClickCallBack clickCallBack;

    public RightClassifyAdapter(Context context,RightClickCallBack clickCallBack) {
        this.context = context;
        listdata = new ArrayList<>();
        this.clickCallBack = clickCallBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.class_right_menu, parent, false);
        return new ImgVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((ImgVH)holder).title.setText(listdata.get(position).getName());
        //设置样式为一样，但是列数不一致，且这里的布局样式跟图片没关系
        if(listdata.get(position).getSub_menu().size()>0 && listdata.get(position).getSub_menu().get(0).getType()!= null && listdata.get(position).getSub_menu().get(0).getType().equals("brand")){
            ((ImgVH)holder).grid_piclist.setVisibility(View.GONE);
            ((ImgVH)holder).brand_piclist.setVisibility(View.VISIBLE);
            ((ImgVH) holder).brand_piclist.setAdapter(new RightGridImgAdapter(context,listdata.get(position).getSub_menu(),this));
        }else{
            ((ImgVH)holder).grid_piclist.setVisibility(View.VISIBLE);
            ((ImgVH)holder).brand_piclist.setVisibility(View.GONE);
            ((ImgVH) holder).grid_piclist.setAdapter(new RightGridImgAdapter(context,listdata.get(position).getSub_menu(),this));
        }
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }
    public void setData(List<ClassifyTxtBean.DataBean.TmenuBean> ldata) {
        this.listdata = ldata;
        notifyDataSetChanged();
    }
    /**
     * ImgVH is an inner class so it can use the adapter's context; the layout managers are set
     * once for each inflated row, not on every bind.
     */
    class ImgVH extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView grid_piclist;
        private RecyclerView brand_piclist;

        public ImgVH(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            grid_piclist = itemView.findViewById(R.id.grid_piclist);
            brand_piclist = itemView.findViewById(R.id.brand_piclist);
            //初始化布局方式为三列
            grid_piclist.setLayoutManager(new GridLayoutManager(context,3){
                //设置不可拖动
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            brand_piclist.setLayoutManager(new GridLayoutManager(context,2){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
    }

    @Override
    public void itemclick(String id, String type) {  //点击了某个Item，
        //转发给外部回调
        clickCallBack.rightclick(id,type);
    }

    /**
     * Receives the id and type of the tapped sub-menu entry, both as strings.
     */
    public interface RightClickCallBack{
        void rightclick(String id,String type);
    }
}
