/*
 * Binds one image message row. setData fills in the sender name, the formatted time and the
 * avatar, loads the content URL into the picture with Glide, and makes the picture open a
 * full-screen preview. The views are looked up once in onInitializeView and reused on every later
 * setData call, and imgs is the list handed to the preview screen.
 */
package com.belroria.app.activity.chatclass.viewholders;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.activity.chatclass.bean.MyNewBean;
import com.telnonix.ui.CircleImageView;
import com.belroria.app.activity.chatclass.util.PreViewImgActivity;
import com.telnonix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

public class MyImgViewHoder extends BaseViewHolder<MyNewBean.DataBean> {
    CircleImageView hyt_img;
    private ImageView img_item_my_news;
    /**
     * Rebuilt on every bind to hold only the current content URL, so the preview always opens at
     * index 0 on this row's image.
     */
    private List<String> imgs = new ArrayList<>();

    public MyImgViewHoder(ViewGroup itemView) {
        super(itemView, R.layout.item_my_img);
    }

    private TextView name;
    private TextView addtime;

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        name = itemView.findViewById(R.id.name);
        addtime = itemView.findViewById(R.id.addtime);

        img_item_my_news = findViewById(R.id.img_item_my_news);
        hyt_img = findViewById(R.id.hyt_img);

    }

    @Override
    public void setData(final MyNewBean.DataBean msg) {
        super.setData(msg);
        imgs.clear();
        imgs.add(msg.getContent());
        name.setText(msg.getHost().getName());
        // The stored time is scaled by 1000 before formatting, so 90 becomes 90000; a value that
        // Long.valueOf cannot parse throws here.
        Long time = Long.valueOf(msg.getAddtime()) * 1000;
        addtime.setText(CommonMethod.formatDate(time, "yyyy-MM-dd HH:mm:ss"));
        Glide.with(itemView.getContext()).load(msg.getHost().getAvatar()).into(hyt_img);
        ((LinearLayout) itemView).setGravity(Gravity.LEFT);
        //进来添加图片
        Glide.with(itemView.getContext()).load(msg.getContent()).into(img_item_my_news);

        img_item_my_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener reads the imgs field at tap time, so a reused row previews whatever
                // image was bound last.
                PreViewImgActivity.toMe(itemView.getContext(),imgs,0);
            }
        });

    }
}
