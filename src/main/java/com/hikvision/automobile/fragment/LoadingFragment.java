/*
 * Shows a non-cancelable loading dialog with an optional message, and recycles instances through a
 * static pool capped at five. Callers get an instance from obtain() and call showWithContent.
 * showWithContent stores the text in the argument Bundle and adds the fragment through the
 * overridden show(); onViewCreated then puts the text on screen. An optional key listener is
 * applied to the dialog when its content is created. onDetach empties the Bundle and returns the
 * instance to the pool.
 */
package com.hikvision.automobile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hikvision.automobileblack.R;

import java.lang.reflect.Field;

/**
 * 1.从对象池{@link #obtain()}获取实例
 * <p/>
 * 2.请不要保持着类型为{@link LoadingFragment}的引用同时调用{@link #show(android.support.v4.app.FragmentManager, String)}等方法持续保持对它的引用，这会导致第一个被{@link #obtain()}
 * ed的{@link LoadingFragment}无法被GC回收，因为每个{@link LoadingFragment}都有指向下一个的引用
 * <p/>
 * 使用单向链表是因为不关心顺序，而且减少代码量
 */
public class LoadingFragment extends AbsDialogFragment {
    public static final String TAG = LoadingFragment.class.getSimpleName();

    /** 参数 */
    private static final String KEY_CONTENT = "extra content";
    /**
     * Not cleared in onDetach, so a pooled instance keeps this listener for its next showing
     * unless it is replaced.
     */
    private DialogInterface.OnKeyListener keyListener;

    private static final int MAX_POOL_SIZE = 5;

    /** 指向第一个{@link LoadingFragment}的引用 */
    private static LoadingFragment sPool;
    /**
     * Guards sPool and sPoolSize, which obtain and onDetach both change.
     */
    static private final Object POOL_LOCK = new Object();
    static private int sPoolSize = 0;
    /**指向下一个{@link LoadingFragment} */
    private LoadingFragment next = null;

    @NonNull
    public static LoadingFragment obtain() {
        // Pops the list head and unlinks it. An empty pool yields a new instance, built outside
        // the lock.
        synchronized (POOL_LOCK) {
            if(sPool != null) {
                LoadingFragment instance = sPool;

                sPool = instance.next;
                instance.next = null;
                sPoolSize--;
                return instance;
            }
        }
        return new LoadingFragment();
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }


    public LoadingFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Neither the back key nor a tap outside the dialog closes it.
        setCancelable(false);
    }

    @Override
    @Nullable
    public View createContentView(@Nullable View view, LayoutInflater inflater,
                                  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-null view is a previously created one passed back for reuse, so inflation happens
        // only the first time.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_loading, container, false);
        }


        // Only a listener set before the view is created is applied. A later setOnKeyListener
        // call takes effect on the next creation.
        if (keyListener != null){
            getDialog().setOnKeyListener(keyListener);
        }


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null content, from missing arguments or a null message, leaves the text view empty.
        CharSequence content = null;
        Bundle arguments = getArguments();
        if(arguments != null) {
            content = arguments.getCharSequence(KEY_CONTENT);
        }

        TextView tv = (TextView) view.findViewById(R.id.tv_content);
        tv.setText(content);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Bundle arguments = getArguments();
        if(arguments != null) {
            // Empties the Bundle so the next showWithContent starts from a blank state.
            arguments.clear();
        }

        synchronized (POOL_LOCK) {
            // Pushes this instance onto the front of the pool unless five are already held.
            if(sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a dialog window there is nothing to size, so the method returns early.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        // 设置大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //透明度，不让对背景有影响
        lp.dimAmount = 0f;

        window.setAttributes(lp);
    }

    public void showWithContent(@NonNull android.support.v4.app.FragmentManager fm, @Nullable CharSequence content) {
        // Reuses and clears any existing Bundle instead of replacing it, so each pooled instance
        // keeps one Bundle.
        Bundle args = getArguments();
        if(args == null) {
            args = new Bundle();
            setArguments(args);
        } else {
            args.clear();
        }

        args.putCharSequence(KEY_CONTENT, content);

        fm.executePendingTransactions(); // 确保能够被添加

        // When the fragment is already added, nothing more happens here; the stored text is read
        // at the next view creation.
        if(!isAdded()) {
            show(fm, TAG);
        }
    }

    @Override
    public void show(android.support.v4.app.FragmentManager manager, String tag) {
        try {
            // Uses reflection to set DialogFragment's private mDismissed to false and mShownByMe
            // to true, marking the fragment as shown and not dismissed. It then adds the fragment
            // with commitAllowingStateLoss. If either field is missing, the exception is printed
            // and the dialog is not shown.
            Field dismiss = DialogFragment.class.getDeclaredField("mDismissed");
            dismiss.setAccessible(true);
            dismiss.set(this, false);
            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.set(this, true);

            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


}
