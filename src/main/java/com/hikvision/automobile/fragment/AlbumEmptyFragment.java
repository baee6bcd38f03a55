/*
 * Shows a placeholder when a photo, video or message list is empty, picking the layout from the
 * type argument through BaseFragment.createView; there is nothing to bind or load afterwards.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobileblack.R;

/**
 * 本地相册展示列表为空时，显示提示信息的fragment（可能为照片、视频、消息的）
 */

public class AlbumEmptyFragment extends BaseFragment {

    public static final String ARG_PARAM_TYPE = "param_type";
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_MESSAGE = 3;
    public static final String TAG = AlbumEmptyFragment.class.getSimpleName();

    public AlbumEmptyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Arguments must be set before the view is built; a missing key reads as 0.
        int type = getArguments().getInt(ARG_PARAM_TYPE);
        if (type == TYPE_PHOTO) {
            view = super.createView(inflater, container, R.layout.common_empty_layout_photo);
        } else if (type == TYPE_VIDEO) {
            view = super.createView(inflater, container, R.layout.common_empty_layout_video);
        } else if (type == TYPE_MESSAGE) {
            view = super.createView(inflater, container, R.layout.common_empty_layout_message);
        } else {
            // Any other type, 0 included, falls back to the photo layout.
            view = super.createView(inflater, container, R.layout.common_empty_layout_photo);
        }
        return view;
    }

    @Override
    public void initViews(View rootView) {
    }

    @Override
    public void initData(View rootView) {
    }

}
