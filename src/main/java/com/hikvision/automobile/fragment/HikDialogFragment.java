/*
 * Shows a reusable confirm dialog with a title, a message and one or two buttons, and recycles
 * instances through a small static pool. Callers get an instance from obtain() and then call one
 * of the show methods. Each show method passes its texts and button mode to showInternal, which
 * writes them into the fragment's argument Bundle. showInternal then either shows the dialog or,
 * if the dialog is already added, rebinds the visible views. createContentView and onViewCreated
 * read that Bundle to set button visibility and texts, and button taps go to the
 * ButtonClickCallback. onDetach clears the callback and the Bundle and pushes the instance back
 * onto the pool.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobileblack.R;

/**
 * 对话框
 */
public class HikDialogFragment extends AbsDialogFragment implements View.OnClickListener {
    public static final String TAG = HikDialogFragment.class.getSimpleName();

    /** 是否双选按钮 */
    private static final String KEY_IS_DOUBLE = "extra is double";
    /**
     * Bundle keys under which showInternal stores the title, the content, the two button texts,
     * and the flag that replaces the title with the default resource string.
     */
    private static final String KEY_TITLE = "extra title";
    private static final String KEY_CONTENT = "extra content";
    private static final String KEY_POSITIVE = "extra positive";
    private static final String KEY_NEGATIVE = "extra negative";
    private static final String KEY_DEFAULT_TITLE = "extra default title";
    /**
     * Dialog width in dp; onActivityCreated converts it to pixels for the window.
     */
    private static final int WIDTH_DP = 250;
    /**
     * Cap on idle pooled instances; once five are held, onDetach does not add the instance to the
     * pool.
     */
    private static final int MAX_POOL_SIZE = 5;

    /** 指向第一个{@link HikDialogFragment}的引用 */
    private static HikDialogFragment sPool;
    /**
     * Guards sPool and sPoolSize, because obtain and onDetach both change the list and the count.
     */
    private static final Object POOL_LOCK = new Object();
    /**
     * Number of instances currently linked from sPool; every push and every pop keeps it in step.
     */
    private static int sPoolSize = 0;
    /** 指向下一个{@link HikDialogFragment}的引用 */
    private HikDialogFragment next = null;

    /** 回调接口 */
    public interface ButtonClickCallback {
        /**
         * Values a callback receives as the id argument of onButtonClick; compare against these to
         * tell which button was tapped.
         */
        int CONFIRM_BUTTON_ID = R.id.dialog_confirm;
        int CANCEL_BUTTON_ID = R.id.dialog_cancel;

        /**
         * 对话框按钮点击回调
         *
         * @param dialog 所属的对话框
         * @param id 按钮的ID
         */
        void onButtonClick(HikDialogFragment dialog, int id);
    }

    /** 参数 */
    @Nullable
    private Bundle arguments = null;
    /** 回调，注意生命周期防止内存泄露 */
    @Nullable
    private ButtonClickCallback callback = null;

    /** 标题 */
    private TextView titleView = null;
    /** 内容 */
    private TextView contentView2 = null;
    /** 确定按钮 */
    private TextView confirmButton = null;
    /** 取消按钮 */
    private TextView cancelButton = null;

    /** 下次显示时使用默认标题 */
    private boolean defaultTitle = false;

    /**
     * Pops the head of the pool under POOL_LOCK and unlinks it, so the returned instance holds no
     * reference to the rest of the list. When the pool is empty, it builds a new instance outside
     * the lock.
     */
    @NonNull
    public static HikDialogFragment obtain() {
        synchronized (POOL_LOCK) {
            if (sPool != null) {
                HikDialogFragment instance = sPool;
                sPool = instance.next;
                instance.next = null;
                sPoolSize--;
                return instance;
            }
        }
        return new HikDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // 必须有个地方承载callback
        if (callback == null) {
            // Used only when no callback has been supplied. A parent fragment that implements
            // ButtonClickCallback wins over the hosting activity; if neither implements it, taps
            // are ignored.
            if (getParentFragment() instanceof ButtonClickCallback) {
                callback = (ButtonClickCallback) getParentFragment();
            } else if (activity instanceof ButtonClickCallback) {
                callback = (ButtonClickCallback) activity;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Caches the same Bundle object that showInternal later edits in place, so bindTexts sees
        // new values without setArguments being called again.
        arguments = getArguments();
    }

    @Override
    @Nullable
    public View createContentView(@Nullable View contentView, LayoutInflater inflater,
                                  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(1);
        // Together with the key listener below, this keeps the dialog open until some callback
        // dismisses it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        // 重写onkey事件，拦截返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every back-key event, both down and up, so the back key cannot close
                // the dialog; other keys pass through unhandled.
                return keyCode == KeyEvent.KEYCODE_BACK ;
            }
        });


        // A non-null contentView is a view passed back in for reuse. The view fields and click
        // listeners are set up only on first inflation, while the visibility step below runs on
        // every call.
        if (contentView == null) {
            contentView = inflater
                    .inflate(R.layout.dialog_ok_cancel_with_title, container, false/*一定是false*/);

            titleView = (TextView) contentView.findViewById(R.id.confirm_title);
            contentView2 = (TextView) contentView.findViewById(R.id.confirm_content);
            confirmButton = (TextView) contentView.findViewById(R.id.dialog_confirm);
            cancelButton = (TextView) contentView.findViewById(R.id.dialog_cancel);

            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        if (arguments != null) {
            // Without arguments, the buttons keep the visibility defined in the layout.
            setDoubleButtonVisible(contentView, arguments.getBoolean(KEY_IS_DOUBLE));
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on each view creation, so a reused view also picks up the current Bundle texts.
        bindTexts();
    }

    /** 将参数中的文字设置到视图 */
    private void bindTexts() {
        if (arguments != null) {
            // When the default-title flag is set, KEY_TITLE is ignored; otherwise a null title
            // leaves the title empty. For the buttons, getCharSequence with a default falls back
            // when the key is absent or holds null. For example, showMessage stores a null
            // positive text, so the confirm button shows R.string.sure.
            titleView.setText(arguments.getBoolean(KEY_DEFAULT_TITLE)
                    ? resources.getString(R.string.dialog_title_sure) : arguments.getCharSequence(KEY_TITLE));
            contentView2.setText(arguments.getCharSequence(KEY_CONTENT));
            confirmButton.setText(arguments.getCharSequence(KEY_POSITIVE, resources.getString(R.string.sure)));
            cancelButton.setText(arguments.getCharSequence(KEY_NEGATIVE, resources.getString(R.string.cancel)));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();

        // 设置大小
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is fixed: 250 dp converted to pixels for the current activity. The height
        // follows the content.
        lp.width = FormatUtils.dpToPx(activity, WIDTH_DP);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the callback before pooling, so an idle instance keeps no reference to its last
        // caller.
        callback = null;

        if (arguments != null) {
            // Empties the Bundle so a reused instance never shows old texts; showInternal refills
            // it before the next show.
            arguments.clear();
        }
        synchronized (POOL_LOCK) {
            // Pushes this instance onto the front of the list. When five are already pooled, the
            // instance is simply not kept.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * 设置是否显示双按钮
     */
    private void setDoubleButtonVisible(View container, boolean visible) {
        // The divider is optional in the layout, hence the null checks. The confirm button stays
        // visible in both modes.
        View divider = container.findViewById(R.id.v_divider); // 分割线。

        if (visible) {
            cancelButton.setVisibility(View.VISIBLE);

            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            cancelButton.setVisibility(View.GONE);

            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    /** 重载方法 */
    public void showMessage(@NonNull android.support.v4.app.FragmentManager fm, @Nullable CharSequence message) {
        // The default callback dismisses on any tap; only the confirm button is visible, because
        // this is a single-button call.
        showMessageWithCallback(fm, message, new ButtonClickCallback() {
            @Override
            public void onButtonClick(HikDialogFragment dialog, int id) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 不带标题的确定框
     *
     * @param callback 回调
     */
    public void showMessageWithCallback(@NonNull android.support.v4.app.FragmentManager fm, @Nullable CharSequence message,
                                        @Nullable ButtonClickCallback callback) {
        // Flags the default title for showInternal, which copies the flag and resets it, so it
        // applies to this call only.
        defaultTitle = true;
        showInternal(fm, false, null, message, null, null, callback);
    }

    /** 重载方法 */
    public void showConfirm(@NonNull android.support.v4.app.FragmentManager fm, @Nullable CharSequence content,
                            @Nullable CharSequence confirm, @Nullable ButtonClickCallback callback) {
        defaultTitle = true;
        // Single button under the default title; a non-null confirm text replaces the
        // R.string.sure label.
        showInternal(fm, false, null, content, confirm, null, callback);
    }

    /**
     * 显示标题确定框
     *
     * @param content 内容文字
     * @param positive 确定按钮文字
     * @param callback 回调
     */
    public void showDoubleConfirm(@NonNull android.support.v4.app.FragmentManager fm, @Nullable CharSequence title,
                                  @Nullable CharSequence content,
                                  @Nullable CharSequence positive,
                                  @Nullable ButtonClickCallback callback) {
        // Passes false for doubleButton, so only the confirm button shows, under the caller's
        // title. defaultTitle is not set here, so a null title leaves the title empty.
        showInternal(fm, false, title, content, positive, null, callback);
    }

    /** 重载方法 */
    public void showTitledMessage(@NonNull android.support.v4.app.FragmentManager fm, @Nullable CharSequence message, @Nullable ButtonClickCallback callback) {
        defaultTitle = true;
        // Like showMessageWithCallback, but with both buttons visible and default labels on each.
        showInternal(fm, true, null, message, null, null, callback);
    }

    /** 重载方法 */
    public void showDoubleTitled(@NonNull android.support.v4.app.FragmentManager fm, @Nullable CharSequence content,
                                 @Nullable CharSequence positive, @Nullable CharSequence negative,
                                 @Nullable ButtonClickCallback callback) {
        // 传null取默认值
        defaultTitle = true;
        showInternal(fm, true, null, content, positive, negative,
                callback);
    }

    /**
     * 显示双按钮框
     *
     * @param title 标题
     * @param content 内容文字
     * @param positive 确定按钮文字
     * @param negative 取消按钮文字
     * @param callback 回调，务必注意坑爹的生命周期以防内存泄露
     */
    public void showDoubleWithCallback(@NonNull android.support.v4.app.FragmentManager fm, @Nullable CharSequence title,
                                       @Nullable CharSequence content, @Nullable CharSequence positive,
                                       @Nullable CharSequence negative, @Nullable ButtonClickCallback callback) {
        // The only two-button variant that takes a caller-supplied title.
        showInternal(fm, true, title, content, positive, negative, callback);
    }

    /** 内部方法实现 */
    private void showInternal(@NonNull android.support.v4.app.FragmentManager fm, boolean doubleButton, @Nullable CharSequence title,
                              @Nullable CharSequence content,
                              @Nullable CharSequence positive,
                              @Nullable CharSequence negative,
                              @Nullable ButtonClickCallback callback) {
        //利用缓存Bundle
        Bundle args = getArguments();
        // Reuses the existing Bundle when there is one. It is the same object cached in the
        // arguments field, so clearing and refilling it changes what bindTexts reads.
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        } else {
            args.clear();
        }

        args.putBoolean(KEY_IS_DOUBLE, doubleButton);
        args.putBoolean(KEY_DEFAULT_TITLE, defaultTitle);
        // Reset right after being copied, so the next call starts with false unless its show
        // method sets it again.
        defaultTitle = false;
        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_CONTENT, content);
        args.putCharSequence(KEY_POSITIVE, positive);
        args.putCharSequence(KEY_NEGATIVE, negative);

        fm.executePendingTransactions(); // 确保能够被添加

        // An added instance is not shown again. If its view exists, visibility and texts are
        // rebound in place; if not, the new Bundle values are read when the view is created.
        if (!isAdded()) {
            showDialog(fm);
        } else if (getView() != null) {
            setDoubleButtonVisible(getView(), doubleButton);
            bindTexts();
        }
        // Assigned after the show step, so a non-null value here takes precedence over the parent
        // or activity fallback in onAttach.
        this.callback = callback;
    }


    @Override
    public void onClick(View v) {
        // Nothing is dismissed automatically; the callback decides. It receives this dialog and
        // the tapped view's id, which it can compare with CONFIRM_BUTTON_ID or CANCEL_BUTTON_ID.
        if (callback != null) {
            callback.onButtonClick(this, v.getId());
        }
    }
}
