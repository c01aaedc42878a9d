/*
 * Acts as the launch screen. When opened with the brought-to-front flag it closes at once. On the
 * first start it shows three full-screen images in a ViewPager. Otherwise it goes to StartActivity
 * if a token is stored, or to LoginActivity if not, and finishes. Tapping the last image clears
 * the first-start flag and routes the same way.
 */
package com.belroria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.app.R;
import com.belroria.app.adapter.GuideImageAdapter;
import com.telnonix.BaseActivity;
import com.telnonix.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页  首次启动
 */

public class GuidePageActivity extends BaseActivity {

    private List<ImageView> imglist = new ArrayList<>();
    private GuideImageAdapter adapter;
    private ViewPager guide_page;
    private TextView start_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        //从后台被带到前台时直接结束，不再进入引导页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        initView();

    }

    /**
     * Either the guide is shown or this screen routes onward and closes at once.
     */
    private void initView() {
        guide_page = findViewById(R.id.guide_page);
        start_btn = findViewById(R.id.start_btn);

        //首次启动
        if (SpUtils.getInstance(this).getIsFirstStart()) {
            startGuide();
        } else {
            //直接登陆或者启动
            if (!SpUtils.getInstance(this).getToken().equals("")){
                //登陆首页
                StartActivity.tome(this);
            }else{
                //登陆页
                LoginActivity.tome(this);
            }
            // Finishing here keeps this screen out of the back stack after routing.
            finish();
        }

    }

    /**
     * 首次启动
     */
    private void startGuide() {
        // The order in which the images are added sets the page order in the ViewPager.
        ImageView imageView1 = new ImageView(this);
        ImageView imageView2 = new ImageView(this);
        ImageView imageView3 = new ImageView(this);
        imageView1.setImageResource(R.mipmap.guid_one);
        imageView2.setImageResource(R.mipmap.guid_two);
        imageView3.setImageResource(R.mipmap.guid_three);
        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        imglist.add(imageView1);
        imglist.add(imageView2);
        imglist.add(imageView3);
        adapter = new GuideImageAdapter(GuidePageActivity.this,imglist);
        guide_page.setAdapter(adapter);
        // Only the third image has a listener, so the guide can only be left from its last page.
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before routing so that the next launch skips the guide.
                SpUtils.getInstance(GuidePageActivity.this).setFirstStart_F();
                if (!SpUtils.getInstance(GuidePageActivity.this).getToken().equals("")){
                    //登陆首页
                    StartActivity.tome(GuidePageActivity.this);
                }else{
                    //登陆页
                    LoginActivity.tome(GuidePageActivity.this);
                }
                finish();
            }
        });


    }



}
