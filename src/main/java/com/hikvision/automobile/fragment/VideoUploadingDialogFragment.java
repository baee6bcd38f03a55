/*
 * Modal progress dialog for a video upload, showing a percentage and a bar out of 100. It cannot
 * be closed by the back key or by touching outside. Its cancel link either goes to the host's
 * click listener or dismisses the dialog. setProgress updates the views created in
 * createContentView.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.automobileblack.R;

/**
 * 视频上传中的进度框
 */

public class VideoUploadingDialogFragment extends AbsDialogFragment {

    public static final String TAG = VideoUploadingDialogFragment.class.getSimpleName();

    public static final String totalKey = "param_total";

    public static final String currentKey = "param_current";

    private TextView valueText;

    private ProgressBar progressBar;

    @Nullable
    @Override
    public View createContentView(@Nullable View containerView, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable and back consumed, so only the cancel link or the host can close the
        // dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes back; every other key returns false and is handled
                    // as usual.
                    return true;
                }
                return false;
            }
        });
        // Inflated without a parent, so onStart sets the width explicitly.
        View view = inflater.inflate(R.layout.dialog_download_with_cancel, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_download_title);
        tv.setText(getString(R.string.youku_uploading));
        valueText = (TextView) view.findViewById(R.id.tv_download_value);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        progressBar.setMax(100);
        // When the host listens, cancelling is left to it and this dialog does not dismiss itself.
        if (activity instanceof View.OnClickListener) {
            View.OnClickListener clickListener = (View.OnClickListener) activity;
            view.findViewById(R.id.tv_download_cancel).setOnClickListener(clickListener);
        } else {
            view.findViewById(R.id.tv_download_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog && dialog.getWindow() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width is 75% of the screen; a 1080-pixel-wide display gives 810 pixels.
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Expects 0 to 100, matching setMax(100). The views are set in createContentView, so this
     * needs the view to exist first.
     */
    public void setProgress(int progress) {
        valueText.setText(getString(R.string.progress_number_with_percent, progress));
        progressBar.setProgress(progress);
    }

}
