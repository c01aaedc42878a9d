/*
 * Shows a list of classes as class_item rows with picture, title, start date and a state label,
 * and opens the chat room for a row when it is tapped. setdata replaces the list and redraws.
 * onBindViewHolder fills each row and stores that row's id, state and name in a view tag, which
 * the click handler reads back to call ChatClassActivity.toMe.
 */
package com.belroria.app.activity.chatclass.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.activity.chatclass.activity.ChatClassActivity;
import com.belroria.app.activity.chatclass.bean.ClassListBean;

import java.util.ArrayList;
import java.util.List;

public class ClassListAdapter extends RecyclerView.Adapter {
    /**
     * Empty until setdata, so the list shows no rows before data arrives.
     */
    private List<ClassListBean.DataBean> data;
    private Context context;
    public ClassListAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
    }
    public void setdata(List<ClassListBean.DataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.class_item, parent, false);
        return new ClassViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // State codes "0", "1" and "2" each map to a fixed label; any other code sets no label
        // text, and a null state throws on equals.
        final String state = data.get(position).getState();
        if (state.equals("0")) {
            ((ClassViewHolder) holder).class_item_state.setText("未开始");
        } else if (state.equals("1")) {
            ((ClassViewHolder) holder).class_item_state.setText("进行中");
        } else if (state.equals("2")) {
            ((ClassViewHolder) holder).class_item_state.setText("已结束");
        }
        ((ClassViewHolder) holder).class_item_title.setText(data.get(position).getName());
        ((ClassViewHolder) holder).class_item_time.setText(data.get(position).getStart_date());
        ((ClassViewHolder) holder).classitem_ll.setTag(R.id.class_ll, new String[]{data.get(position).getId(),state,data.get(position).getName()});
        /**
         *进入聊天室
         */
        ((ClassViewHolder) holder).classitem_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values come from the tag set at the last bind of this row, not from a captured
                // position; for id "12", state "1" and name "Math" the call is toMe(context, "12",
                // "1", "Math").
                String[] tag = (String[]) view.getTag(R.id.class_ll);
                String id = tag[0];
                String state = tag[1];
                String name=tag[2];
                ChatClassActivity.toMe(context,id,state,name);
            }
        });
        Glide.with(context).load(data.get(position).getPicture()).into(((ClassViewHolder) holder).class_item_img);
    }
    @Override
    public int getItemCount() {
        return data.size();
    }
    /**
     * Caches the row container, image and three text views found once when the row is inflated.
     */
    class ClassViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout classitem_ll;
        private ImageView class_item_img;
        private TextView class_item_title, class_item_time, class_item_state;

        public ClassViewHolder(View view) {
            super(view);
            classitem_ll=view.findViewById(R.id.classitem_ll);
            class_item_img = view.findViewById(R.id.class_item_img);
            class_item_title = view.findViewById(R.id.class_item_title);
            class_item_time = view.findViewById(R.id.class_item_time);
            class_item_state = view.findViewById(R.id.class_item_state);
        }
    }
}
