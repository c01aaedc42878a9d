/*
 * Pages through a caller-built list of ImageViews, using each view itself as the page key.
 * instantiateItem attaches the view for that position and returns it, and isViewFromObject matches
 * by identity. destroyItem detaches the view again, so the same instance can be re-added when its
 * page comes back.
 */
package com.belroria.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideImageAdapter extends PagerAdapter {
    private List<ImageView> imgs = new ArrayList<>();

    private Context context;

    public GuideImageAdapter(Context context, List<ImageView> imgs) {
        this.context = context;
        this.imgs = imgs;
    }

    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(imgs.get(position));
        return imgs.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(imgs.get(position));
    }

}
