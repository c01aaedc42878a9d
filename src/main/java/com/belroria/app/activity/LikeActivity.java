/*
 * Tabbed screen with two pages, courses first and articles second, held in a ViewPager and linked
 * to a TabLayout. The layout and the title come from getLayoutId and getTitleResId. The tab
 * captions come from getPageTitle.
 */
package com.belroria.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belroria.app.R;
import com.belroria.app.base.MomoBaseActivity;
import com.belroria.app.fragment.LikeArticleFragment;
import com.belroria.app.fragment.LikeCourseFragment;

public class LikeActivity extends MomoBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up right after super.onCreate, so they must already be in the
        // layout given by getLayoutId.
        TabLayout tabLayout = findViewById(R.id.tl_activity_like);
        ViewPager pager = findViewById(R.id.vp_activity_like);
        LikePageAdapter adapter = new LikePageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // With autoRefresh false, the tabs are built once from the adapter and are not rebuilt if
        // the adapter's data changes.
        tabLayout.setupWithViewPager(pager, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_like;
    }

    @Override
    protected int getTitleResId() {
        return R.string.like;
    }

    class LikePageAdapter extends FragmentPagerAdapter {

        LikePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the course page and every other position gives the article page.
            return position == 0 ? new LikeCourseFragment() : new LikeArticleFragment();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(position == 0 ? R.string.course : R.string.article);
        }

        @Override
        public int getCount() {
            // Must stay 2 to match the two cases in getItem and getPageTitle.
            return 2;
        }
    }
}
