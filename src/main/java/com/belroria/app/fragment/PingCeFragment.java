/*
 * Builds a screen with a banner at the top and three tabs below it, offset downward by the status
 * bar height. The banner's slides come from a POST to the index address. The banner's height is
 * then set from the first slide's aspect ratio at full screen width, and each slide shares that
 * height. A tap on a slide is routed by the slide's type and item id. The tab pages are two
 * recommend lists, opened with "1" and "2", and the topic square page.
 */
package com.belroria.app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.adapter.StoreStoryAdapter;
import com.belroria.app.bean.AircleListBean;
import com.belroria.app.bean.HomeBeanNew;
import com.belroria.app.bean.PCBean;
import com.belroria.app.bean.ProductListBean;
import com.belroria.app.util.CategoryClick;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PingCeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PingCeFragment extends Fragment {
    /**
     * Argument keys, written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Banner height in pixels, worked out from the first slide image. Each slide's image view
     * reads it, and it stays 0 until that image's size is known.
     */
    private int show_height;

    private String mParam1;
    private String mParam2;
    private Banner banner;

    int page = 1;
    private List<ProductListBean.DataBean> listData_tj = new ArrayList<>();
    private StoreStoryAdapter aircleListAdapter;
    private List<AircleListBean.DataBean> listdata_zt = new ArrayList<>();
    private AircleListBean aircleListBean;
    String cat_id = "111";
    private LinearLayout ll;
    /**
     * The hosting activity, captured in onCreateView before any view setup, since setup and the
     * banner code both need it.
     */
    private Context context;
    private TabLayout tablayout;
    private ViewPager viewPager;

    public PingCeFragment() {
        // Required empty public constructor
    }
    /**
     * The two values are stored in the arguments bundle, which the framework keeps when it
     * recreates the fragment, and onCreate reads them back.
     */
    public static PingCeFragment newInstance(String param1, String param2) {
        PingCeFragment fragment = new PingCeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_ping_ce, container, false);
        // Must be set before initview, which uses the context for the status bar height and the
        // banner.
        context=getActivity();
        initview(v);
        return v;
    }

    private void initview(View v) {
         banner = v.findViewById(R.id.banner);
         ll = v.findViewById(R.id.ll);
        tablayout = v.findViewById(R.id.tablayout);
        viewPager = v.findViewById(R.id.viewpager);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The top margin equals the status bar height, so the ll container starts below the status
        // bar.
        params.topMargin = CommonMethod.getStatusBarHeight(context);
        ll.setLayoutParams(params);
        banner();
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment. setupWithViewPager then builds one tab per page, using the adapter's titles.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        tablayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts an empty parameter map to the index address. On status 1 the reply is parsed into
     * PCBean, and its slider list is handed to addBannerImg. On failure, or when the reply is not
     * valid JSON, the banner is left unchanged.
     */
    private void banner() {
        String url = UrlManager.getInstance().PingCeIndex();
        HashMap<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int status = jo.getInt("status");
                    // The status is read with a plain JSON parse first. The full Gson parse runs
                    // only on success.
                    if (status == 1) {
                        PCBean bean = new Gson().fromJson(result, PCBean.class);
                        addBannerImg(bean.getData().getSlider());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void getData_Tuijian() {
        String url = UrlManager.getInstance().PingCeTJ();
        Map map = new HashMap<String, String>();
        map.put("page", "" + page);
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    jo.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getData_Zhuanti() {
        String url = UrlManager.getInstance().PingCeZT();
        Map<String, String> map = new HashMap<>();
        map.put("cate_type", "1");
        OkHttpUtils.getInstance().post(url, map, new BaseListener() {
            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onResponse(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jo = new JSONObject(result);
                    int status = jo.getInt("status");
                    if (status == 1) {
                        aircleListBean = new Gson().fromJson(result, AircleListBean.class);
                        if (page == 1) {
                            listdata_zt.clear();
                        }
                        listdata_zt.addAll(aircleListBean.getData());
                        int position = listdata_zt.size();
                        aircleListAdapter.setData(listdata_zt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加banner图片
     *
     * @param list
     */
    private void addBannerImg(List<HomeBeanNew.DataBean.SliderBean> list) {
        // An empty slider list leaves the banner unstarted.
        if (list.size() == 0) {
            return;
        }

        final String img1 = list.get(0).getThumb();
        // Screen width in pixels, which is used as the banner's width.
        final int phoneWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The first slide is loaded as a bitmap only to read its size, which fixes the height for
        // the whole banner.
        Glide.with(context).asBitmap().load(img1).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                double height = resource.getHeight();
                double width = resource.getWidth();
                // Height is the screen width divided by the image's width-to-height ratio. For a
                // 750×300 image on a 1080 px wide screen, the ratio is 2.5 and the banner height
                // is 432.
                int bannerHeight = (int) (phoneWidth / (width / height));
                show_height = bannerHeight;
                LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(phoneWidth, bannerHeight);
                banner.setLayoutParams(bannerParams);
            }
        });
        // Each path given to the loader is one element of list, so it is cast back to a slider
        // item.
        banner.setImages(list).setImageLoader(new ImageLoader() {

            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                final HomeBeanNew.DataBean.SliderBean slider = (HomeBeanNew.DataBean.SliderBean) path;
                // Each slide is sized to the screen width and the current show_height at the
                // moment the slide is bound.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(phoneWidth, show_height));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                Glide.with(context).load(slider.getThumb()).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Any exception from routing the tap is caught and printed, so a bad
                            // slide does not end the tap handler with an error.
                            doOnItemCLick(slider);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 点击
     */
    private void doOnItemCLick(HomeBeanNew.DataBean.SliderBean slider) throws Exception {
        // Routing uses the slide's type and item id, passed as a string, with an empty final
        // argument.
        CategoryClick.click(context, slider.getType(), "" + slider.getItem_id(), "");
    }


    /**
     * Three fixed pages: positions 0 and 1 are recommend lists opened with "1" and "2", and every
     * other position is the square page.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            if (i == 0) {
                fragment = RecommendFragment.newInstance("1");
            } else if (i == 1) {
                fragment = RecommendFragment.newInstance("2");
            } else {
                fragment = new PCSquareFragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem.
            if (position == 0) {
                return "评测";
            } else if (position == 1) {
                return "专栏";
            } else {
                return "广场";
            }
        }


    }

}
