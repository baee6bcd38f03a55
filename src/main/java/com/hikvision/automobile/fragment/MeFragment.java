/*
 * Shows a screen of entries that each open another activity: local photos, local videos, FAQ,
 * general settings, feedback, version info and the message center. It also shows a red dot on the
 * version row when an update exists. initViews looks up the views and initData attaches click
 * handlers to them, so initData needs initViews to have run first. When the fragment becomes
 * visible to the user, it asks NetworkUtils to bring up the cellular network, with this fragment
 * as the ActionListener. Once internet readiness is reported, it checks for an app update and
 * shows the red dot if one exists.
 */
package com.hikvision.automobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hikvision.automobile.activity.AlbumImageLocalActivity;
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.activity.FAQActivity;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.activity.GeneralActivity;
import com.hikvision.automobile.activity.MessageCenterActivity;
import com.hikvision.automobile.activity.VersionActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.utils.AppUpdateManager;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobileblack.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的
 */
public class MeFragment extends BaseFragment implements ActionListener {

    /**
     * Also serves as the page name reported to MobclickAgent in onResume and onPause.
     */
    private static final String TAG = MeFragment.class.getSimpleName();

    private Button albumPhotoButton;
    private Button albumVideoButton;
    private RelativeLayout generalLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout versionLayout;
    private RelativeLayout messageLayout;
    /**
     * Null until initViews runs; setVersionRedDotVisible checks for that.
     */
    private View versionRedDot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.createView(inflater, container, R.layout.fragment_me);
    }

    @Override
    public void initViews(View root) {
        albumPhotoButton = (Button) root.findViewById(R.id.btn_my_photo);
        albumVideoButton = (Button) root.findViewById(R.id.btn_my_video);
        generalLayout = (RelativeLayout) root.findViewById(R.id.rl_general);
        helpLayout = (RelativeLayout) root.findViewById(R.id.rl_help);
        feedbackLayout = (RelativeLayout) root.findViewById(R.id.rl_feedback);
        versionLayout = (RelativeLayout) root.findViewById(R.id.rl_version);
        messageLayout = (RelativeLayout) root.findViewById(R.id.rl_message);
        versionRedDot = root.findViewById(R.id.version_reddot);
    }

    @Override
    public void initData(View root) {

        //我的图片
        albumPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each entry opens its screen with a plain explicit intent that carries no extras.
                Intent intent = new Intent(activity, AlbumImageLocalActivity.class);
                startActivity(intent);
            }
        });

        //我的视频
        albumVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AlbumVideoLocalActivity.class);
                startActivity(intent);
            }
        });

        //帮助与反馈
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(getActivity(), "M_FAQ");

                Intent intent = new Intent(getActivity(), FAQActivity.class);
                startActivity(intent);
            }
        });

        //通用
        generalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GeneralActivity.class);
                startActivity(intent);
            }
        });

        //意见反馈
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        //最新版本
        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Like the help row, the version row records an analytics event before opening its
                // screen; the other entries record none.
                MobclickAgent.onEvent(getActivity(), "M_version");

                Intent intent = new Intent(getActivity(), VersionActivity.class);
                startActivity(intent);
            }
        });

        //消息中心
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageCenterActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each stretch of time on screen is recorded under
        // TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * May be called before the view exists. Each time the fragment becomes visible, it asks
     * NetworkUtils to bring up the cellular network, passing this fragment as the ActionListener,
     * so onInternetNetworkReady or onHttpNetworkReady may be called back.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            NetworkUtils.bringUpCellularNetwork(activity, this);
        }
    }

    public void setVersionRedDotVisible(boolean visible) {
        // If the view is not created yet, the call is ignored and the requested state is not
        // remembered for later.
        if (versionRedDot != null) {
            versionRedDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // region 实现[com.hikvision.automobile.callback.ActionListener]

    @Override
    public void onHttpNetworkReady() {

    }

    @Override
    public void onInternetNetworkReady() {
        // Only a positive result changes the UI: the red dot is shown and is never hidden here. A
        // false result, server errors, failed requests and forced-update reports leave the screen
        // unchanged.
        AppUpdateManager.getInstance().checkUpdate(activity, new AppUpdateManager.UpdateListener() {
            @Override
            public void onCheckResult(boolean hasUpdate) {
                if (hasUpdate) {
                    setVersionRedDotVisible(true);
                }
            }

            @Override
            public void onServerError(String errorCode, String message) {
            }

            @Override
            public void onRequestFailed(Throwable error) {
            }

            @Override
            public void onForceUpdate(String errorCode, String message) {
            }
        });
    }

    // endregion
}
