/*
 * A bottom bar of download, delete and feedback buttons that forwards each click to an
 * ActionListener. All three buttons start disabled, and the host turns them on through the enable
 * setters; when the host is AlbumVideoLocalActivity, onViewCreated asks it to do so through
 * updateEditButtons. The type argument hides download for the local album, where feedback is shown
 * only when the feedback_plan preference is true.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

/**
 * 本地相册底部编辑对话框(下载、删除、反馈)
 */

public class AlbumBottomEditDialogFragment extends DialogFragment {

    /**
     * These are the values for ARG_PARAM_TYPE. TYPE_LOCAL_ALBUM hides download and may show feedback. Any
     * other value, or no arguments at all, keeps the layout's default visibility.
     */
    public static final int TYPE_DEVICE_ALBUM = 1;
    public static final int TYPE_LOCAL_ALBUM = 2;

    public static final String ARG_PARAM_TYPE = "PARAM_TYPE"; // 类型参数的key
    /**
     * Read at click time, so it may be set before or after the view exists; while it is null,
     * clicks do nothing.
     */
    private ActionListener actionListener;

    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private ImageButton feedbackButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied.
        View view = inflater.inflate(R.layout.fragment_dialog_album_bottom_edit, null);
        downloadButton = (ImageButton) view.findViewById(R.id.ib_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onDownloadClicked(view);
                }
            }
        });

        deleteButton = (ImageButton) view.findViewById(R.id.ib_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onDeleteClicked(view);
                }
            }
        });

        feedbackButton = (ImageButton) view.findViewById(R.id.ib_feedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onFeedbackClicked(view);
                }
            }
        });
        // Nothing can be clicked until the host calls the setters to decide which actions apply.
        downloadButton.setEnabled(false);
        deleteButton.setEnabled(false);
        feedbackButton.setEnabled(false);
        if (getArguments() != null) {
            // getInt gives 0 when the key is absent, which matches neither type and leaves the
            // default visibility in place.
            int type = getArguments().getInt(ARG_PARAM_TYPE);
            if (TYPE_LOCAL_ALBUM == type) {
                // 隐藏下载按钮
                downloadButton.setVisibility(View.GONE);
                // Feedback visibility is changed only inside AlbumVideoLocalActivity; in any other
                // host, the layout default stands.
                if ((getActivity() instanceof AlbumVideoLocalActivity)) {
                    boolean isShowFeedbackButton = PreferenceUtils.getBoolean(getActivity(), "feedback_plan", false); // 是否显示反馈按钮
                    if (isShowFeedbackButton) {
                        feedbackButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is notified once the view exists, so its updateEditButtons can reach the enable
        // setters.
        if ((getActivity() instanceof AlbumVideoLocalActivity)) {
            ((AlbumVideoLocalActivity) getActivity()).updateEditButtons();
        }
    }

    /**
     * One callback per button, each receiving the clicked button view.
     */
    public interface ActionListener {
         void onDownloadClicked(View view);
         void onDeleteClicked(View view);
         void onFeedbackClicked(View view);
    }

    /**
     * 外部调用，给对话框设置对应的点击接口
     * @param actionListener
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * These setters use the button fields assigned in onCreateView, so they may only be called
     * once the view exists.
     */
    public void setDownloadEnabled(boolean enabled) {
        downloadButton.setEnabled(enabled);
    }

    public void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
    }

    public void setFeedbackEnabled(boolean enabled) {feedbackButton.setEnabled(enabled);}
}
