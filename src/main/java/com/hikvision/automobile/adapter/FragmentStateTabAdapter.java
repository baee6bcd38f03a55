package com.hikvision.automobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 页面适配器：每页一个Fragment，离开的页面只保留状态
 */
public class FragmentStateTabAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public FragmentStateTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
