package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobileblack.R;

/**
 * Shown in an album's container while its file list is being loaded.
 */
public class AlbumLoadingFragment extends BaseFragment {

    public static final String TAG = AlbumLoadingFragment.class.getSimpleName();

    public AlbumLoadingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_album_loading);
    }

    @Override
    public void initViews(View rootView) {
    }

    @Override
    public void initData(View rootView) {
    }

}
