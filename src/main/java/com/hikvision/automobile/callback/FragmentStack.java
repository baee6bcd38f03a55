package com.hikvision.automobile.callback;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 子Fragment栈接口
 */
public interface FragmentStack {

    List<Fragment> getFragments();

    void addFragment(Fragment fragment);

    void removeFragment(Fragment fragment);

    void showFragment(Fragment fragment);

    void hideFragment(Fragment fragment);

}
