/*
 * Downloads a firmware file over HTTP with xUtils inside a dialog that cannot be cancelled, shows
 * percentage progress, and checks the saved file's MD5 against the expected value. The URL, save
 * path and expected MD5 come from the fragment arguments. onViewCreated picks a DownloadListener
 * from the host activity or parent fragment and then starts the request. The request callbacks and
 * onDismiss share the downloadStarted flag: it is set when the transfer begins and cleared once a
 * success or error result is handled. So dismissing mid-download cancels the request and also
 * deletes the partial firmware.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FirmwareDownloadingDialogFragment extends AbsDialogFragment {

    /**
     * Argument keys read in onViewCreated; a caller puts all three into the arguments Bundle
     * before showing the dialog.
     */
    public static final String KEY_FIRMWARE_MD5 = "param_firmware_md5";
    public static final String KEY_FIRMWARE_PATH = "param_firmware_path";
    public static final String KEY_FIRMWARE_URL = "param_firmware_url";
    public static final String TAG = FirmwareDownloadingDialogFragment.class.getSimpleName();

    /**
     * 当前下载是否已经开始
     */
    private boolean downloadStarted;

    /**
     * Receives the final result; stays null if neither host implements DownloadListener, and then
     * success and failure only dismiss the dialog.
     */
    private DownloadListener listener;
    private TextView titleView;
    private TextView valueView;
    private ProgressBar progressBar;
    /**
     * Handle of the running request, kept so onDismiss can cancel it.
     */
    private Callback.Cancelable task;

    @Override
    @Nullable
    public View createContentView(@Nullable View v, LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it, so together with setCancelable(false) only
        // the cancel button or a download result closes the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        View view = inflater.inflate(R.layout.dialog_download_with_cancel, null);
        titleView = (TextView) view.findViewById(R.id.tv_download_title);
        titleView.setText(getString(R.string.firmware_downloading));
        valueView = (TextView) view.findViewById(R.id.tv_download_value);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        // 取消下载
        view.findViewById(R.id.tv_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing runs onDismiss, which cancels the request and removes the partly
                // written firmware.
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments no download starts and the dialog only shows its title.
        if (getArguments() != null) {
            // The host activity wins over the parent fragment when both implement the listener.
            if (activity instanceof DownloadListener) {
                listener = (DownloadListener) activity;
            } else if (getParentFragment() instanceof DownloadListener) {
                listener = (DownloadListener) getParentFragment();
            }
            startDownload(getArguments().getString(FirmwareDownloadingDialogFragment.KEY_FIRMWARE_URL),
                    getArguments().getString(FirmwareDownloadingDialogFragment.KEY_FIRMWARE_PATH),
                    getArguments().getString(FirmwareDownloadingDialogFragment.KEY_FIRMWARE_MD5));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is three quarters of the screen width, e.g. a 1080 px wide screen gives 810
            // px; height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), LinearLayout.LayoutParams
                    .WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger.debug(TAG, "onDismiss " + downloadStarted);
        // Cancel runs on every dismiss, including those that follow onSuccess or onError.
        if (task != null) {
            task.cancel();
        }
        // Still true only when the transfer began and neither onSuccess nor onError cleared it, as
        // after the cancel button, so the incomplete file is removed.
        if (downloadStarted) {
            FirmwareUtil.getInstance(activity).deleteCurrentFirmware();
        }
    }

    private void startDownload(String url, String filePath, final String md5) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(filePath);
        // Turns off resuming, so each download writes the file from the start instead of
        // continuing a leftover partial file.
        params.setAutoResume(false);
        task = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                Logger.info("httpUtils", "firmware onWaiting");
            }

            @Override
            public void onStarted() {
                Logger.info("httpUtils", "firmware onStarted");
                downloadStarted = true;
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress can arrive after the fragment is detached, when getString would throw
                // and the views are no longer shown.
                if (!isAdded()) {
                    return;
                }
                // Float division keeps the fraction: 512 of 2048 bytes gives 0.25 × 100 = 25; a
                // total of 0 or less shows 0.
                int percent = total > 0 ? (int) ((float) current / total * 100) : 0;
                Logger.info("httpUtils", "firmware onLoading " + percent);
                titleView.setText(getString(R.string.firmware_downloading));
                valueView.setText(getString(R.string.progress_number_with_percent, percent));
                progressBar.setProgress(percent);
            }

            @Override
            public void onSuccess(File result) {
                Logger.info("httpUtils", "firmware onSuccess");
                if (!isAdded()) {
                    return;
                }
                //文件校验
                downloadStarted = false;
                // The flag was cleared just above, so the onDismiss triggered below leaves the
                // downloaded file in place whether or not its digest matches.
                String resultMd5 = FileUtil.getMd5(result);
                Logger.debug(TAG, "" + resultMd5 + " " + md5);
                if (listener != null) {
                    // The comparison is case-sensitive; an empty or null computed digest, or a
                    // null expected value, counts as a checksum failure.
                    if (!StringUtils.isEmpty(resultMd5) && resultMd5.equals(md5)) {
                        listener.onDownloadSucceeded();
                    } else {
                        listener.onDownloadFailed(getString(R.string.firmware_md5_check_failure));
                    }
                }
                dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.info("httpUtils", "firmware onError " + ex.getMessage());
                if (!isAdded()) {
                    return;
                }
                // Cleared before dismiss so onDismiss does not delete the firmware file.
                downloadStarted = false;
                if (listener != null) {
                    // A network error passes an empty message, unlike the checksum failure text.
                    listener.onDownloadFailed("");
                }
                dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Logger.info("httpUtils", "firmware onCancelled");
            }

            @Override
            public void onFinished() {
                Logger.info("httpUtils", "firmware onFinished");
                if (!isAdded()) {
                    return;
                }
            }
        });
    }

    /**
     * Implemented by the activity or parent fragment that shows this dialog; while attached,
     * onSuccess or onError calls one of these methods before the dialog dismisses.
     */
    public interface DownloadListener {
        void onDownloadFailed(String msg);

        void onDownloadSucceeded();
    }
}
