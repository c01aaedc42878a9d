/*
 * Left-hand category menu: each row shows a category name, styled as selected or unselected from
 * the item's isIsclick flag, and reports taps through LeftClickCallBack with the row position. The
 * adapter only reads the flag and does not change it on tap, so the receiver of the callback must
 * update the flags and call setData for the highlight to move. setData replaces the list reference
 * and rebinds every row, which also refreshes the position tags.
 */
package com.belroria.app.adapter.classify_adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.bean.ClassifyTxtBean;

import java.util.ArrayList;
import java.util.List;

public class LeftClassifyAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ClassifyTxtBean.DataBean> listdata;
    //创建自己的回调
    private LeftClickCallBack clickCallBack;

    public LeftClassifyAdapter(Context context,LeftClickCallBack clickCallBack) {
        this.context = context;
        listdata = new ArrayList<>();
        this.clickCallBack = clickCallBack;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.class_left_menu, parent, false);
        return new LeftMenuVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        //处理当前的点击状况
        if(listdata.get(position).isIsclick()){
            //当前处于选中状态
            ((LeftMenuVH) holder).check_bg.setVisibility(View.VISIBLE);
            ((LeftMenuVH) holder).left_item_ll.setBackgroundColor(Color.WHITE);
            ((LeftMenuVH) holder).menu_txt.setTextSize(15f);
            ((LeftMenuVH) holder).menu_txt.setTextColor(context.getResources().getColor(R.color.balck));

        }else{
            ((LeftMenuVH) holder).check_bg.setVisibility(View.INVISIBLE);
            ((LeftMenuVH) holder).left_item_ll.setBackgroundColor(Color.parseColor("#f2f2f2"));
            ((LeftMenuVH) holder).menu_txt.setTextSize(13f);
            ((LeftMenuVH) holder).menu_txt.setTextColor(context.getResources().getColor(R.color.gray4));
        }

        ((LeftMenuVH) holder).menu_txt.setText(listdata.get(position).getName());
        ((LeftMenuVH) holder).left_item_ll.setTag(R.id.left_calssify_item_ll,position);
        ((LeftMenuVH) holder).left_item_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the boxed position from the latest bind, unboxed here; for the third
                // row it holds 2.
                int  i= (Integer) v.getTag(R.id.left_calssify_item_ll);
                //回调通知点击的位置
                clickCallBack.leftclick(i);
            }
        });
    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }
    /**
     * ldata must not be null, because getItemCount calls size on it.
     */
    public void setData(List<ClassifyTxtBean.DataBean> ldata){
        this.listdata = ldata;
        notifyDataSetChanged();//刷新数据
    }

    class LeftMenuVH extends RecyclerView.ViewHolder{
        private TextView menu_txt;
        private LinearLayout left_item_ll;
        private TextView check_bg;
        public LeftMenuVH(@NonNull View itemView) {
            super(itemView);
            menu_txt = itemView.findViewById(R.id.menu_txt);
            left_item_ll = itemView.findViewById(R.id.left_item_ll);
            check_bg = itemView.findViewById(R.id.check_bg);
        }
    }
    /**
     * Implemented by the screen that owns the menu, which gets the index of the tapped row.
     */
    public interface LeftClickCallBack{
        void leftclick(int i);
    }
}
