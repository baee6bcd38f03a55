/*
 * A base dialog fragment that shows as an untitled window with a transparent background and keeps
 * a list of child fragments for back handling. It caches its content view between view
 * recreations: onViewCreated stores the view, onCreateView hands it back to createContentView,
 * onDestroyView detaches it from its parent and onDestroy drops it. showDialog adds the fragment
 * under its class-name tag, and dismiss always goes through dismissAllowingStateLoss.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.FragmentStack;
import com.hikvision.automobile.listener.BackPressHandler;
import com.hikvision.automobileblack.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 可作为背压栈（back stack）的基础DialogFragment
 */
public abstract class AbsDialogFragment extends DialogFragment implements BackPressHandler, FragmentStack {

    /**
     * Simple name of the runtime class, so each subclass gets its own tag, which showDialog uses
     * as the transaction tag.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Stays null until the first addFragment or hideFragment call, so getFragments can return
     * null.
     */
    @Nullable
    private List<Fragment> childFragments = null;
    /** 宿主activity */
    protected BaseActivity activity = null;
    /** 资源 */
    protected Resources resources = null;
    /**
     * Set in onViewCreated and passed back into createContentView on the next onCreateView, until
     * onDestroy clears it.
     */
    private View contentView = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a BaseActivity leaves the activity field null, while resources are
        // taken from any host.
        if (activity instanceof BaseActivity) {
            this.activity = (BaseActivity) activity;
        }
        resources = activity.getResources();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent); // 背景设为透明
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Final, so every subclass builds its view through createContentView, which also receives
        // the view from an earlier pass of this instance, or null.
        return createContentView(contentView, inflater, container, savedInstanceState);
    }

    @Nullable
    public View createContentView(@Nullable View contentView, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The default gives the base Fragment result, which is null, so subclasses override this
        // to supply content.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.contentView = view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contentView != null) {
            // The cached view may be returned again by createContentView; removing it from its old
            // parent avoids adding a view that already has one.
            ViewGroup vp = (ViewGroup) contentView.getParent();
            if (vp != null) {
                vp.removeView(contentView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contentView = null;
    }

    /**
     * 返回Fragment的标识TAG
     * @return 标识TAG
     */
    public String getFragmentTag() {
        return tag;
    }

    /**
     * 获取背压栈所包含的fragment
     * @return 背压栈所包含的fragment
     */
    @Nullable
    @Override
    public List<Fragment> getFragments() {
        return childFragments;
    }

    /**
     * 响应back操作
     * @return true: 已经处理, false: 没有处理
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 添加子Fragment
     * @param fragment 被添加fragment
     */
    @Override
    public void addFragment(Fragment fragment) {
        if (childFragments == null) {
            childFragments = new LinkedList<Fragment>();
        }
        childFragments.add(fragment);
    }

    @Override
    public void removeFragment(Fragment fragment) {

    }

    @Override
    public void showFragment(Fragment fragment) {

    }

    /**
     * 从子Fragment列表中移除
     * @param fragment 被移除的fragment
     */
    @Override
    public void hideFragment(Fragment fragment) {
        if (childFragments == null) {
            // Creates an empty list when none exists, so getFragments is non-null after this call
            // even though nothing is removed.
            childFragments = new LinkedList<>();
        }
        childFragments.remove(fragment);
    }

    /**
     * 执行显示
     * @param fm fragment manager
     */
    public void showDialog(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        // commit only schedules the add; the dialog appears when the transaction runs, not when
        // this method returns.
        transaction.add(this, this.getFragmentTag());
        transaction.commit();
    }

    /**
     * 执行删除
     */
    @Override
    public void dismiss() {
        // Every dismiss skips the state-loss check, so it does not throw after the host state has
        // been saved.
        dismissAllowingStateLoss();
    }
}
