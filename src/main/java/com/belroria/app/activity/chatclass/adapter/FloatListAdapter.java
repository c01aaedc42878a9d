/*
 * Shows chat messages as float_list_item rows with an avatar from Glide and emoji-rendered
 * content, capped at the row count held in ChatClassActivity.rightlistsize. addData swaps in the
 * caller's LinkedList and redraws, so the caller owns the list and its order.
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
import com.belroria.app.activity.chatclass.activity.ChatClassActivity;
import com.belroria.app.activity.chatclass.bean.MyNewBean;
import com.tb.emoji.EmojiUtil;
import com.telnonix.ui.CircleImageView;

import java.io.IOException;
import java.util.LinkedList;

public class FloatListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Replaced wholesale by addData; entries are read by index, so positions past the cap are
     * never bound.
     */
    private LinkedList<MyNewBean.DataBean> list;

    public FloatListAdapter(Context context) {
        this.context = context;
        list = new LinkedList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.float_list_item, parent, false);

        return new FloatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Glide.with(context).load(list.get(position).getAvatar()).into(((FloatViewHolder) holder).f_img);
        try {
            // An IOException from emoji rendering is printed and the row keeps its avatar.
            EmojiUtil.handlerEmojiText(((FloatViewHolder) holder).f_content, list.get(position).getContent(), context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Shows at most rightlistsize rows: with 8 messages and a cap of 5 the count is 5, with 3
        // messages it is 3.
        return list.size() > ChatClassActivity.rightlistsize ? ChatClassActivity.rightlistsize : list.size();
    }

    class FloatViewHolder extends RecyclerView.ViewHolder {
        TextView f_content;
        CircleImageView f_img;

        public FloatViewHolder(View view) {
            super(view);
            f_content = view.findViewById(R.id.f_content);
            f_img = view.findViewById(R.id.f_img);
        }
    }

    public void addData(LinkedList<MyNewBean.DataBean> list) {
        this.list = list;
        notifyDataSetChanged();

    }
}
