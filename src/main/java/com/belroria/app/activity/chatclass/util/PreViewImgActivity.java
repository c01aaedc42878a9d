/*
 * Full-screen image viewer: toMe passes a list of image URLs and a start index, and onCreate
 * builds a ViewPager over them plus a label such as "3/5" that follows the selected page.
 * MyAdapter builds one zoomable SketchImageView per URL up front and loads each through Glide when
 * its page is created. Tapping an image closes the activity.
 */
package com.belroria.app.activity.chatclass.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.telnonix.utils.L;

import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;

public class PreViewImgActivity extends FragmentActivity {
    ViewPager vp_preview_act;
    TextView tv_preview_act;
    private List<String> data;
    private int item;
    private String count = "";

    /**
     * The list is cast to ArrayList for the Intent extra, so passing any other List type throws
     * ClassCastException.
     */
    public static void toMe(Context context, List<String> data, int position) {
        Intent intent = new Intent(context, PreViewImgActivity.class);
        intent.putStringArrayListExtra("data", (ArrayList<String>) data);
        intent.putExtra("item", position);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first along with
        // the full-screen flag.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pre_view_img);
        vp_preview_act = findViewById(R.id.vp_preview_act);
        tv_preview_act = findViewById(R.id.tv_preview_act);
        initData();
    }
    private void initData() {
        data = getIntent().getStringArrayListExtra("data");
        // Defaults to 1 when no index is passed; the label is 1-based, so index 2 of 5 images
        // reads "3/5".
        item = getIntent().getIntExtra("item", 1);
        count = item + 1 + "/" + data.size();
        tv_preview_act.setText(count);
        vp_preview_act.setAdapter(new MyAdapter());
        vp_preview_act.setCurrentItem(item);
        /**
         *设置页面label
         */
        vp_preview_act.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the label in step with swipes using the same 1-based rule.
                count = position + 1 + "/" + data.size();
                tv_preview_act.setText(count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class MyAdapter extends PagerAdapter {
        /**
         * One view per URL, kept for the whole activity; pages reuse these instead of making new
         * views.
         */
        private List<SketchImageView> list = new ArrayList<>();

        public MyAdapter() {
            if (data == null)
                return;
            for (int i = 0; i < data.size(); i++) {
                SketchImageView img = new SketchImageView(PreViewImgActivity.this);
                img.setZoomEnabled(true);
                img.getZoomer().zoom(4f, 100f, 200f, true);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                img.setBackgroundColor(Color.parseColor("#000000"));
                list.add(img);
            }
        }
        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            SketchImageView img = list.get(position);
            // The container's own LayoutParams object is set to MATCH_PARENT and handed to the
            // image so it fills the page.
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            img.setLayoutParams(params);
            // Glide reloads the URL each time the page is created again after being destroyed.
            Glide.with(PreViewImgActivity.this).load(data.get(position)).into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreViewImgActivity.this.finish();
                }
            });
            // Returning true consumes long presses, so they do not also count as a tap that would
            // finish the activity.
            img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    L.e("long click");
                    return true;
                }
            });
            img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves touch events to the view's own handling, so zooming
                    // and tap detection still work.
                    return false;
                }
            });
            container.addView(img);
            return img;
        }
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the cached view from the pager but keeps it in the list for the next
            // instantiateItem.
            container.removeView(list.get(position));
        }
        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
