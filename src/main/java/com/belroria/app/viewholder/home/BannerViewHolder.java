/*
 * Fills a rotating image banner from a list of slider entries and turns a tap on a slide into
 * category navigation. setData passes the list to addBannerImg, which gives the whole list to the
 * banner along with an image loader. The banner hands each element back to that loader. The loader
 * fetches the element's thumbnail and attaches a click handler that routes through doOnItemCLick.
 */
package com.belroria.app.viewholder.home;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lemon.view.adapter.BaseViewHolder;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.bean.HomeBeanNew;
import com.belroria.app.util.CategoryClick;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

public class BannerViewHolder extends BaseViewHolder<List<HomeBeanNew.DataBean.SliderBean>> {
    private Banner banner;
    private int show_height;

    public BannerViewHolder(ViewGroup parent) {
        super(parent, R.layout.banner_header);
    }

    @Override
    public void onInitializeView() {
        super.onInitializeView();
        banner = findViewById(R.id.banner);
    }

    @Override
    public void setData(List<HomeBeanNew.DataBean.SliderBean> data) {
        super.setData(data);
        addBannerImg(data);
    }

    private void addBannerImg(List<HomeBeanNew.DataBean.SliderBean> datas) {
        // An empty list returns here, so the banner is neither given images nor started.
        if(datas.size() == 0)
            return;
         String url = datas.get(0).getThumb();
        DisplayMetrics metrics = itemView.getContext().getResources().getDisplayMetrics();
        banner.setImages(datas)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(final Context context, Object o, final ImageView imageView) {
                        // Each object comes from the list given to setImages, so it is a
                        // SliderBean.
                        final  HomeBeanNew.DataBean.SliderBean sliderBean = (HomeBeanNew.DataBean.SliderBean) o;
                        Glide.with(context).load(sliderBean.getThumb()).into(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    doOnItemCLick(sliderBean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                    }
                }).start();
    }
    private void doOnItemCLick(HomeBeanNew.DataBean.SliderBean sliderBean) throws Exception {
        String type = sliderBean.getType();
        // Concatenating with an empty string turns the item id into text, so 42 becomes "42". The
        // name argument is passed empty.
        String id = sliderBean.getItem_id()+"";
        CategoryClick.click(itemView.getContext(),type,id,"");
    }
}
