package com.belroria.app.adapter.classify_adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of one top-level category: one fragment per sub category, titled by its name. setData
 * replaces all pages, so old pages are never reused.
 */
public class ClassifyPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> listTitle = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();

    public ClassifyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<String> listTitle, List<Fragment> fragmentList) {
        this.listTitle = listTitle;
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listTitle.get(position);
    }
}
