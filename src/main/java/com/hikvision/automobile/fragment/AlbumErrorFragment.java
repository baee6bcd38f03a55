/*
 * Shows an error page for a failed photo, event video, normal video or message list, with a retry
 * button. onCreateView stores the type and picks the layout, and initViews wires retry to an
 * action chosen by that stored type. Each reload call is made only when the host activity or
 * parent fragment is of the expected class.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calverel.library.CalverelClient;
import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.MessageCenterActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobileblack.R;

/**
 * 相册或消息中心列表出现错误时的显示界面，可以点击的重试
 */
public class AlbumErrorFragment extends BaseFragment {

    public static final int TYPE_PHOTO = 1; // 相册的图片列表获取错误
    public static final int TYPE_VIDEO = 2; // 事件视频列表获取失败
    public static final int TYPE_VIDEO_RETRY = 3; // 普通视频列表获取失败
    public static final int TYPE_MESSAGE = 4; // 消息中心列表获取失败，允许重试
    public static final String ARG_PARAM_TYPE = "param_type";
    /**
     * Written in onCreateView and read later by the retry click listener, so the layout and the
     * retry action follow the same type.
     */
    private int errorType;
    public static final String TAG = AlbumErrorFragment.class.getSimpleName();

    public AlbumErrorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Arguments must be set; an absent key reads as 0, which matches no type.
        errorType = getArguments().getInt(ARG_PARAM_TYPE);
        if (errorType == TYPE_PHOTO) {
            view = super.createView(inflater, container, R.layout.common_error_layout_photo);
        } else if (errorType == TYPE_VIDEO) {
            // Event and normal video failures share one layout but differ in what retry reloads.
            view = super.createView(inflater, container, R.layout.common_error_layout_video);
        } else if (errorType == TYPE_VIDEO_RETRY) {
            view = super.createView(inflater, container, R.layout.common_error_layout_video);
        } else if (errorType == TYPE_MESSAGE) {
            view = super.createView(inflater, container, R.layout.common_error_layout_message);
        }
        // For a type matching no branch, no layout is created and null is returned.
        return view;
    }

    @Override
    public void initViews(View rootView) {
        // Each error layout used above must contain btn_retry, since the listener is set without a
        // null check.
        View retry = rootView.findViewById(R.id.btn_retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen on each click from the stored type. The video retries reset
                // the parent container and reload from position or page 0, and the message retry
                // loads 20 broadcasts from offset 0.
                if (errorType == TYPE_PHOTO) {
                    // With a valid token, the album reloads from file index 0 through
                    // AlbumImageActivity; without one, message 1290 with argument "0" is sent to
                    // the device instead.
                    if (CalverelClient.getInstance().isTokenValid()) {
                        // 连接有效
                        /* 从第0个位置重新加载 */
                        if (isActivityOfClass(activity, AlbumImageActivity.class)) {
                            ((AlbumImageActivity)activity).setFileIndex(0);
                        }
                    } else {
                        // 连接无效，发送重试请求
                        DeviceClient.getInstance().sendMessage(1290, String.valueOf(0), null);
                    }
                } else if (errorType == TYPE_VIDEO) {
                    // 重新加载事件视频列表
                    if (isAliveFragmentOfClass(getParentFragment(), AlbumEventContainerFragment.class)) {
                        ((AlbumEventContainerFragment)getParentFragment()).setEventShown(false);
                        ((AlbumEventContainerFragment)getParentFragment()).setPosition(0);
                    }
                } else if (errorType == TYPE_VIDEO_RETRY) {
                    // 重新加载普通视频列表
                    if (isAliveFragmentOfClass(getParentFragment(), AlbumNormalContainerFragment.class)) {
                        ((AlbumNormalContainerFragment)getParentFragment()).setShowingList(false);
                        ((AlbumNormalContainerFragment)getParentFragment()).loadPage(0);
                    }
                } else if (errorType == TYPE_MESSAGE) {
                    // 重新加载消息中心列表
                    if (activity instanceof MessageCenterActivity) {
                        ((MessageCenterActivity)activity).loadBroadcasts(0, 20);
                    }
                }
            }
        });
    }

    @Override
    public void initData(View rootView) {
    }

}
