/*
 * Dispatches a back press within one fragment manager. Fragments are asked from last to first, and
 * the first visible one whose onBackPressed returns true consumes it; otherwise the manager's back
 * stack is popped if it has entries.
 */
package com.hikvision.automobile.listener;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * fragment的back事件分发工具
 */
public class FragmentUtils {

    public static boolean hasBackStackHandled(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null) {
            return false;
        }
        int len = fragments.size();
        // Reverse order gives the most recently added fragment the first chance.
        for (int i = len - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (isFragmentBackHandler(fragment)) {
                return true;
            }
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    public static boolean hasChildBackStackHandled(Fragment fragment) {
        return hasBackStackHandled(fragment.getChildFragmentManager());
    }

    public static boolean hasActivityBackStackHandled(FragmentActivity activity) {
        return hasBackStackHandled(activity.getSupportFragmentManager());
    }

    /**
     * The && chain short-circuits, so onBackPressed is only called on a non-null, visible fragment
     * whose user-visible hint is true.
     */
    public static boolean isFragmentBackHandler(Fragment fragment) {
        // 判断Fragment是否响应back事件
        return fragment != null
                && fragment.isVisible()
                && fragment.getUserVisibleHint()
                && (fragment instanceof BackPressHandler)
                && ((BackPressHandler) fragment).onBackPressed();
    }

}
