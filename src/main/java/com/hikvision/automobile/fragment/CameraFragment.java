/*
 * Hosts the camera tab and keeps one child in fl_fragment_container, either the saved-device list
 * or the connected view. onDeviceConnected and onDeviceDisconnected swap between the two.
 * Visibility hints, refresh, preview stop and card-list refresh calls go to whichever child is
 * attached. Back presses stop a landscape preview first and otherwise fall back to the child back
 * stacks.
 */
package com.hikvision.automobile.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.listener.BackPressHandler;
import com.hikvision.automobile.listener.FragmentUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobileblack.R;

import java.util.List;

/**
 * Main框架Camer页面。
 */

public class CameraFragment extends BaseFragment implements BackPressHandler {

    public static final String TAG = CameraFragment.class.getSimpleName();

    private CameraCardListFragment cardListFragment;
    private CameraConnectedFragment connectedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_camera);
    }

    @Override
    public void initViews(View parent) {

    }

    @Override
    public void initData(View parent) {
        Logger.debug(TAG, "initView");
        cardListFragment = new CameraCardListFragment();
        // connectedFragment is created here but not added. onDeviceConnected builds a fresh one
        // each time.
        connectedFragment = new CameraConnectedFragment();

        getChildFragmentManager().beginTransaction().add(R.id.fl_fragment_container, cardListFragment).commit();
    }

    @Override
    public void onDeviceConnected() {
        Logger.debug(TAG, "onWifiConnected");
        connectedFragment = new CameraConnectedFragment();
        // replace removes the list, so cardListFragment reports not added once the transaction
        // runs, which onDeviceDisconnected relies on.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, connectedFragment).commit();
    }

    @Override
    public void onDeviceDisconnected() {
        Logger.debug(TAG, "onWifiDisconnected");
        // A list that is still attached is kept, so repeated disconnect events do not rebuild it.
        if (cardListFragment == null || !cardListFragment.isAdded()) {
            cardListFragment = new CameraCardListFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, cardListFragment).commit();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (connectedFragment != null && connectedFragment.isAdded()) {
            connectedFragment.enableCapture();
        }
    }

    /**
     * 停止预览。
     */
    public void stopPreviews() {
        if (connectedFragment != null && connectedFragment.isAdded()) {
            connectedFragment.stopPreviews();
        }
    }

    /**
     * 刷新车机列表。
     */
    public void refreshCardList() {
        if (cardListFragment != null && cardListFragment.isAdded()) {
            cardListFragment.updateCardsForCurrentWifi();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The list or connected child gets the same hint. Before the fragment is added there are
        // no children to update.
        if (isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.setUserVisibleHint(isVisibleToUser);
                }
            }
        }

    }

    @Override
    public boolean onBackPressed() {

        boolean handled = false;

        // 横屏预览时在这里处理返回键
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && connectedFragment.isAdded() && connectedFragment.getUserVisibleHint()) {
            connectedFragment.stopCurrentPreview();
            handled = true;
        } else {
            // Otherwise the answer comes from the child back stacks through FragmentUtils.
            handled = FragmentUtils.hasChildBackStackHandled(this);
        }

        return handled;
    }

}
