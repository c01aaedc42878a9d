/*
 * Binds one text message row: it sets the sender name, the formatted send time and the avatar,
 * then hands the content to EmojiUtil, which fills text_item_my_news and may throw IOException.
 * The views are found once in onInitializeView and reused on each setData.
 */
package com.belroria.app.activity.chatclass.viewholders;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.activity.chatclass.bean.MyNewBean;
import com.tb.emoji.EmojiUtil;
import com.telnonix.ui.CircleImageView;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;

import java.io.IOException;

public class MyTxtViewHolder extends BaseViewHolder<MyNewBean.DataBean> {
    CircleImageView hyt_img;
    TextView text_item_my_news;
    TextView name;
    TextView time;
    public MyTxtViewHolder(ViewGroup itemView) {
        super(itemView, R.layout.item_my_txt);
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        text_item_my_news = itemView.findViewById(R.id.text_item_my_news);
        hyt_img = itemView.findViewById(R.id.hyt_img);
        name = itemView.findViewById(R.id.name);
        time = itemView.findViewById(R.id.time);

    }

    @Override
    public void setData(final MyNewBean.DataBean msg) {
        super.setData(msg);
        name.setText(msg.getHost().getName());
        // The time is scaled by 1000 before formatting, as in the other rows, and the scaled value
        // is logged.
        Long timeLong=Long.valueOf(msg.getAddtime())*1000;
        String formatDate = CommonMethod.formatDate(timeLong,"yyyy-MM-dd HH:mm:ss");
        L.e("time:"+timeLong);
        time.setText(formatDate);
        //进来添加图片
        Glide.with(itemView.getContext()).load(msg.getHost().getAvatar()).into(hyt_img);
        ((LinearLayout) itemView).setGravity(Gravity.LEFT);

        // An IOException from the emoji step is only printed, so binding still ends with the name,
        // time and avatar already set.
        try {
            EmojiUtil.handlerEmojiText(text_item_my_news, msg.getContent(),itemView.getContext());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
