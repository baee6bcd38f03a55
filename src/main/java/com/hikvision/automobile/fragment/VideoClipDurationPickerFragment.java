/*
 * Bottom dialog offering 15 s, 30 s and 1 min clip lengths. It labels each option with an
 * estimated size, marks the current choice, and hides lengths longer than the video. Row clicks go
 * to the host activity, which must implement View.OnClickListener; only cancel is handled here.
 * Arguments supply "size", durationKey and secondsKey.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.automobileblack.R;

/**
 * 视频剪裁时长选择的对话框
 */

public class VideoClipDurationPickerFragment extends AbsDialogFragment {

    public static final String TAG = VideoClipDurationPickerFragment.class.getSimpleName();

    /**
     * Currently chosen length in seconds; only 15, 30 and 60 show a check mark.
     */
    public static final String durationKey = "param_duration";

    /**
     * Length of the source video in seconds, used to hide options it cannot fill.
     */
    public static final String secondsKey = "param_seconds";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View createContentView(@Nullable View containerView, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_video_clip_duration_picker, container, false);
        }
        return containerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            // Returning early leaves the size labels unset and the rows without listeners.
            return;
        }
        if (!(activity instanceof View.OnClickListener)) {
            return;
        }
        View.OnClickListener clickListener = (View.OnClickListener) activity;
        long cacheSize = getArguments().getLong("size");
        // megabytes per second of video
        double clipSize = cacheSize / 1024.0 / 1024.0;
        // For example, size 524288 gives clipSize 0.5, so the labels read 8 (7.5 rounded half up),
        // 15 and 30.
        int post15s = (int) Math.round(15.0 * clipSize);
        int post30s = (int) Math.round(30.0 * clipSize);
        int post1m = (int) Math.round(60.0 * clipSize);
        TextView textView = (TextView) view.findViewById(R.id.tv_clip_15s);
        textView.setText(getString(R.string.cache_size_clip, post15s));
        textView = (TextView) view.findViewById(R.id.tv_clip_30s);
        textView.setText(getString(R.string.cache_size_clip, post30s));
        textView = (TextView) view.findViewById(R.id.tv_clip_1m);
        textView.setText(getString(R.string.cache_size_clip, post1m));
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_15s);
        rl.setOnClickListener(clickListener);
        rl = (RelativeLayout) view.findViewById(R.id.rl_30s);
        rl.setOnClickListener(clickListener);
        rl = (RelativeLayout) view.findViewById(R.id.rl_1m);
        rl.setOnClickListener(clickListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        int duration = getArguments().getInt(durationKey);
        if (duration == 15) {
            view.findViewById(R.id.iv_clip_15s).setVisibility(View.VISIBLE);
        } else if (duration == 30) {
            view.findViewById(R.id.iv_clip_30s).setVisibility(View.VISIBLE);
        } else if (duration == 60) {
            view.findViewById(R.id.iv_clip_1m).setVisibility(View.VISIBLE);
        }
        long seconds = getArguments().getLong(secondsKey);
        // For example, seconds 20 keeps only the 15 s row; seconds 60 or more keeps all three.
        if (seconds < 15) {
            view.findViewById(R.id.rl_15s).setVisibility(View.GONE);
            view.findViewById(R.id.rl_30s).setVisibility(View.GONE);
            view.findViewById(R.id.rl_1m).setVisibility(View.GONE);
        } else if (seconds < 30) {
            view.findViewById(R.id.rl_30s).setVisibility(View.GONE);
            view.findViewById(R.id.rl_1m).setVisibility(View.GONE);
        } else if (seconds < 60) {
            view.findViewById(R.id.rl_1m).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom, full-width sheet dimmed to 0.6; unlike the share sheets, the window background
        // is left as it is.
        params.dimAmount = 0.6f;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

}
