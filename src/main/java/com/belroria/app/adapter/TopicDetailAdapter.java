/*
 * Binds topic comments with a like button and a nested list of replies. convert fills a row from a
 * TopicComment and colours the like count red when is_point is 2 and grey otherwise. It also
 * builds a SonAdapter for the replies and shows only the first reply until the expand label is
 * tapped. A like tap goes to toggleDz, which posts to the userClick URL; on status 1 it updates
 * the comment's is_point and zan_num and rebinds the row. The TopicComment objects are changed in
 * place.
 */
package com.belroria.app.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.base.MomoBaseAdapter;
import com.belroria.app.base.MomoResponse;
import com.belroria.app.bean.DzBean;
import com.belroria.app.bean.TopicComment;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicDetailAdapter extends MomoBaseAdapter<TopicComment> {

    public TopicDetailAdapter() {
        super(R.layout.item_topic_detail);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TopicComment item) {
        Glide.with(helper.itemView.getContext()).load(item.head_pic)
                .apply(RequestOptions.circleCropTransform())
                .into((ImageView) helper.getView(R.id.iv_topic_detail));
        helper.setText(R.id.tv_topic_detail, String.valueOf(item.zan_num))
                .setText(R.id.tv_topic_detail_name, item.username)
                .setText(R.id.tv_topic_detail_des, item.content);

        final TextView tvReply = helper.getView(R.id.tv_topic_detail_ans);
        TextView tvLike = helper.getView(R.id.tv_topic_detail);
        // An is_point of 2 means liked, and 1 or any other value shows the row as not liked.
        tvLike.setSelected(item.is_point == 2);
        final int color = ContextCompat.getColor(helper.itemView.getContext(), tvLike.isSelected() ? R.color.color_fe2d55 : R.color.color_dddddd);
        tvLike.setTextColor(color);
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // getLayoutPosition is read at tap time, so the position matches where the row is
                // shown when it is tapped.
                toggleDz(v, item, helper.getLayoutPosition());
            }
        });

        RecyclerView rv = helper.getView(R.id.rv_topic_detail_son);
        // A new layout manager and SonAdapter are made on each bind, so a recycled row never keeps
        // the replies of the comment it showed before.
        rv.setLayoutManager(new LinearLayoutManager(helper.itemView.getContext()));
        final SonAdapter sonAdapter = new SonAdapter();
        rv.setAdapter(sonAdapter);
        // A missing reply list is replaced on the comment itself, so later binds and the expand
        // click see an empty list instead of null.
        if (item.childrenList == null) {
            item.childrenList = new ArrayList<>();
        }
        final int size = item.childrenList.size();
        tvReply.setText(String.format("--- 展开%s条回复", String.valueOf(size)));

        // With 0 or 1 reply, all replies are shown and the label is hidden. With more, for example
        // 3 replies, only the first is shown and the label shows the count 3 until it is tapped.
        if (size <= 1) {
            tvReply.setVisibility(View.GONE);
            sonAdapter.setNewData(item.childrenList);
        } else {
            ArrayList<TopicComment> temp = new ArrayList<>();
            temp.add(item.childrenList.get(0));
            sonAdapter.setNewData(temp);
            tvReply.setVisibility(View.VISIBLE);
            tvReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v;
                    // Removing the listener and hiding the label makes the expansion one-way. It
                    // lasts until the row is bound again, when only the first reply is shown once
                    // more.
                    textView.setOnClickListener(null);
                    textView.setVisibility(View.GONE);
                    textView.setCompoundDrawables(null, null, null, null);
                    sonAdapter.setNewData(item.childrenList);
                }
            });
        }
    }

    private void toggleDz(final View v, final TopicComment item, final int layoutPosition) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(item.comment_id));
        map.put("type", "3");
        // The selected state is copied at tap time: by the response the row may show another item.
        final boolean selected = v.isSelected();
        // A liked row sends is_point 2 and an unliked row sends 1.
        map.put("is_point", selected ? "2" : "1");
        OkHttpUtils.getInstance().post(UrlManager.getInstance().userClick(), map, new BaseListener() {
            @Override
            public void onResponse(String response) {
                LogUtils.e(response);
                Type type = new TypeToken<MomoResponse<DzBean>>() {
                }.getType();
                MomoResponse<DzBean> result = new Gson().fromJson(response, type);
                // Only status 1 changes the item, by the state it had when tapped.
                if (result.status == 1) {
                    // On success the state flips. An unliked comment with zan_num 5 becomes
                    // is_point 2 with 6, and a liked one with 5 becomes is_point 1 with 4.
                    item.is_point = selected ? 1 : 2;
                    item.zan_num = selected ? item.zan_num - 1 : item.zan_num + 1;
                    // notifyItemChanged on the position captured at tap time makes convert run
                    // again, redrawing the count, colour and selected state from the updated item.
                    notifyItemChanged(layoutPosition);
                }
            }

            // A failed request leaves the item and the row as they were.
            @Override
            public void onFailure(String ex) {

            }
        });
    }

    /**
     * Binds each reply with a circle-cropped avatar, a name and the text. Replies get no like
     * button and no further nesting.
     */
    private final class SonAdapter extends MomoBaseAdapter<TopicComment> {
        public SonAdapter() {
            super(R.layout.item_topic_detail_son);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, TopicComment item) {
            Glide.with(helper.itemView.getContext()).load(item.head_pic)
                    .apply(RequestOptions.circleCropTransform())
                    .into((ImageView) helper.getView(R.id.iv_topic_detail_son));
            helper.setText(R.id.tv_topic_detail_name_son, item.username)
                    .setText(R.id.tv_topic_detail_des_son, item.content);
        }
    }
}
