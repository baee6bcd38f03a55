/*
 * Shows a static no-card screen, using the photo or video layout chosen by the PARAM_TYPE
 * argument; there are no views to bind and no data to load.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobileblack.R;

public class AlbumNoCardFragment extends BaseFragment {

    public static final String PARAM_TYPE = "param_type";
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;

    public static final String TAG = AlbumNoCardFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument reads as 0, so it falls to the else branch and gets the photo layout,
        // as any value other than TYPE_VIDEO does.
        int type = getArguments().getInt(PARAM_TYPE);
        if (type == TYPE_PHOTO) {
            return super.createView(inflater, container, R.layout.common_no_card_layout_photo);

        } else if (type == TYPE_VIDEO) {
            return super.createView(inflater, container, R.layout.common_no_card_layout_video);

        } else {
            return super.createView(inflater, container, R.layout.common_no_card_layout_photo);
        }

    }

    @Override
    public void initViews(View view) {

    }

    @Override
    public void initData(View view) {

    }

}
