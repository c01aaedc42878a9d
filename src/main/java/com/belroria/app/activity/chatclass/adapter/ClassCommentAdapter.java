/*
 * Binds comment entries to item_class_comment rows, each showing the content with emoji rendered
 * by EmojiUtil, the poster's name, a formatted post time and an avatar loaded by Glide. Callers
 * swap in a whole new list through setData, which redraws every row; until then the adapter holds
 * an empty list and shows nothing.
 */
package com.belroria.app.activity.chatclass.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.activity.chatclass.bean.MyNewBean;
import com.tb.emoji.EmojiUtil;
import com.telnonix.ui.CircleImageView;
import com.telnonix.utils.CommonMethod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassCommentAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before setData; setData replaces this reference
     * rather than copying entries into it.
     */
    private List<MyNewBean.DataBean> data;
    public ClassCommentAdapter(Context context){
        this.context=context;
        data=new ArrayList<>();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_comment, parent, false);
        return new ClassCommentViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An IOException from emoji handling is only printed, so the name, time and avatar are
        // still bound for this row.
        try {
            EmojiUtil.handlerEmojiText(((ClassCommentViewHolder) holder).comment_content,data.get(position).getContent(),context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((ClassCommentViewHolder) holder).name.setText(data.get(position).getUserid());
        // addtime holds seconds as a string; multiplying by 1000 gives milliseconds, so
        // "1500000000" becomes 1500000000000 before formatting. A non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        long millis = Long.valueOf(data.get(position).getAddtime()) * 1000;
        ((ClassCommentViewHolder) holder).time.setText(CommonMethod.formatDate(millis, "yyyy-MM-dd HH:mm:ss"));
        ((ClassCommentViewHolder) holder).name.setText(data.get(position).getName());
        Glide.with(context).load(data.get(position).getAvatar()).into(((ClassCommentViewHolder) holder).head_img);
    }
    @Override
    public int getItemCount() {
        return data.size();
    }
    /**
     * Looks up the four row views once per inflated row so rebinding on scroll skips findViewById.
     */
    class ClassCommentViewHolder extends RecyclerView.ViewHolder{
        private  CircleImageView head_img;
        private  TextView comment_content;
        private  TextView name;
        private TextView time;
        public ClassCommentViewHolder(View view) {
            super(view);
            head_img=view.findViewById(R.id.head_img);
            comment_content=view.findViewById(R.id.comment_content);
            name=view.findViewById(R.id.name);
            time=view.findViewById(R.id.time);
        }
    }
    public void setData(List<MyNewBean.DataBean> data){
        this.data=data;
        notifyDataSetChanged();
    }
}
