/*
 * Sends a locally stored firmware image to the connected device and shows transfer and install
 * progress in a dialog that cannot be cancelled. startUpload builds the image path, and
 * uploadFirmware chooses between a raw HTTP POST for the C4 model and a progress-reporting upload
 * for other models. Both run on worker threads and hand results back through runOnUiThread.
 * Install progress and results arrive on one of two notification channels chosen in
 * createContentView: CalverelClient events into onEvent when its token is valid, otherwise
 * DeviceClient command 7 messages routed through postMessage and the handler into onMessage. Both
 * channels feed updateProgress and handleUpgradeResult, and onDestroyView unregisters whichever
 * channel notificationListenerAdded records.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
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

import com.alibaba.fastjson.JSONArray;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.SystemApi;
import com.calverel.library.callback.EventCallback;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.param.BaseBO;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.listener.ProgressCallback;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 固件升级对话框
 */
public class FirmwareUploadingDialogFragment extends AbsDialogFragment implements EventCallback,
        MessageCallback, WeakHandler.HandlerCallback {

    public static final String TAG = FirmwareUploadingDialogFragment.class.getSimpleName();

    private TextView infoView;
    private TextView stateView;
    private TextView valueView;
    private ProgressBar progressBar;
    // 升级进度订阅ID
    private int updateId;
    // 是否通过 CalverelClient 注册了通知监听
    private boolean notificationListenerAdded;

    /**
     * Receives the Messages built in postMessage; this fragment is its callback, so they are
     * handled in onMessage.
     */
    private final WeakHandler<FirmwareUploadingDialogFragment> handler = new WeakHandler<>(this);

    @Override
    @Nullable
    public View createContentView(@Nullable View v, LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Consuming the back key, with setCancelable(false), keeps the dialog open until an
        // upgrade result, a failure or a reboot notification closes it.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        View view = inflater.inflate(R.layout.dialog_update, null);
        infoView = (TextView) view.findViewById(R.id.tv_info);
        stateView = (TextView) view.findViewById(R.id.tv_state);
        valueView = (TextView) view.findViewById(R.id.tv_value);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_update);
        // A 0–100 scale lets the percentage values used throughout map directly onto the bar.
        progressBar.setMax(100);
        // The channel is chosen once at creation and recorded, so onDestroyView removes the same
        // kind of listener that was added here.
        notificationListenerAdded = CalverelClient.getInstance().isTokenValid();
        if (notificationListenerAdded) {
            // The returned id is needed later to remove this listener.
            updateId = CalverelClient.getInstance().addNotificationListener(this);
        } else {
            subscribeUpdateStatus();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The upload starts as soon as the view exists; the dialog has no confirmation step.
        startUpload();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Three quarters of the screen width, e.g. 720 px gives 540 px; height wraps the
            // content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), LinearLayout.LayoutParams
                    .WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration made in createContentView; without it the listener would
        // outlive the view.
        if (notificationListenerAdded) {
            CalverelClient.getInstance().removeNotificationListener(updateId);
        } else {
            DeviceClient.getInstance().unregisterListener(TAG);
        }
    }

    /**
     * 订阅升级进度
     */
    private void subscribeUpdateStatus() {
        // 注册升级进度订阅
        List<Integer> list = new ArrayList<>();
        // Command 7 is the only command onMessage handles, so only those notifications are
        // subscribed.
        list.add(7);
        DeviceClient.getInstance().registerListener(TAG, list, this);
    }

    /**
     * 开始升级
     */
    public void startUpload() {
        // 扫描固件路径，进行升级
        String fwRootPath = FirmwareUtil.getInstance(activity).getModelDirPath();
        // Expected layout is model directory, then version folder, then digicap.dav;
        // FileUtil.getFirmwareVersion reads the version from the model directory.
        String version = FileUtil.getFirmwareVersion(fwRootPath);
        String absPath = fwRootPath + File.separator + version + File.separator + "digicap.dav";
        Logger.info(TAG, "mLocalUrl = " + absPath);
        uploadFirmware(absPath);
    }

    /**
     * 上传固件
     *
     * @param localPath 本地固件路径
     */
    private void uploadFirmware(final String localPath) {
        // The C4 model receives the file by a plain POST without byte progress; other models get
        // progress callbacks from NetworkUtils.uploadFile.
        if (FirmwareUtil.isC4Model()) {
            postFirmwareFile(localPath);
        } else {
            // The upload blocks, so it runs on its own thread and posts UI work back with
            // runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.uploadFile(activity, localPath, "http://" + CalverelClient.DEFAULT_HOST + "/SMCAR/UPGRADE", new ProgressCallback() {
                        @Override
                        public void onByteProgress(final long currentSize, final long totalSize) {
                            // These callbacks come from the worker thread; they are skipped once
                            // the fragment is detached or has no activity.
                            if (!isAdded() || activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, 3,000,000 of 12,000,000 bytes gives 0.25 × 100
                                    // = 25 percent.
                                    int percent = (int) ((float) currentSize / totalSize * 100);
                                    Logger.info(TAG, String.valueOf(percent) + "%");
                                    // Checked again on the UI thread because the fragment may
                                    // detach between posting and running.
                                    if (!isAdded()) return;
                                    showProgress(getString(R.string.updateNow), getString(R.string.transportFirm), percent, false);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String info) {
                            if (!isAdded()) {
                                return;
                            }
                        }

                        @Override
                        public void onFailure(final String info) {
                            if (!isAdded() || activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.info(TAG, "update failed " + info);
                                    if (isAdded()) {
                                        // Resets the bar and text to 0 percent with the
                                        // upload-failed title.
                                        showProgress(getString(R.string.upload_failed), "", 0, true);
                                    }
                                    activity.showErrorToast(activity, getString(R.string.upgrade_fail));
                                    dismiss();
                                }
                            });
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * 显示进度
     */
    public void showProgress(String title, String info, int progress, boolean shouldDismiss) {
        // Fills the title, state text, percentage text and bar in one step; progress 40 shows 40
        // both on the bar and in the formatted value.
        infoView.setText(title);
        stateView.setText(info);
        valueView.setText(getString(R.string.progress_number_with_percent, progress));
        progressBar.setProgress(progress);
        // The views are updated in any case, but dismissal also needs the fragment to be attached.
        if (isAdded() && shouldDismiss) {
            dismiss();
        }
    }

    /**
     * Used before the C4 POST, which reports no byte progress, so only the title stays visible.
     */
    public void resetView() {
        infoView.setText(getString(R.string.updateNow));
        stateView.setVisibility(View.GONE);
        valueView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void postMessage(int cmd, String message) {
        // Message.obtain takes a pooled message; the command travels in what and the text in obj.
        Message msg = Message.obtain();
        msg.what = cmd;
        msg.obj = message;
        // The handler passes this message on to onMessage.
        handler.sendMessage(msg);
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        // Notifications can still arrive after the dialog is gone, when getString, dismiss and the
        // views would fail.
        if (!isAdded()) {
            return;
        }

        int cmd = msg.what;
        // A null payload becomes an empty string before parsing.
        String message = (msg.obj == null) ? "" : msg.obj.toString();

        switch (cmd) {
            // Only command 7, the one subscribed in subscribeUpdateStatus, is handled; other
            // commands are ignored.
            case 7:
                NotificationJson notification = DeviceClient.parseNotification(message);
                String type = notification.getType();
                // Types are compared without case; each matched branch breaks out of the switch on
                // its own.
                if ("upgrade_status".equalsIgnoreCase(type)) {
                    // 升级进度
                    String progress = notification.getParam();
                    updateProgress(progress);
                    break;
                } else if ("app_upgrade".equalsIgnoreCase(type)) {
                    // app 升级结果
                    String result = notification.getParam();
                    handleUpgradeResult(result);
                    break;
                } else if ("system_reboot".equalsIgnoreCase(type)) {
                    if (isAdded()) {
                        dismiss();
                    }
                    break;
                } else if ("upgrade_file".equalsIgnoreCase(type)) {
                    // The device rejected the file, so the stored image is deleted before the
                    // dialog closes.
                    activity.showErrorToast(activity, getString(R.string.upgrade_file_err));
                    // 升级失败，删除固件
                    FirmwareUtil.getInstance(activity).deleteCurrentFirmware();
                    if (isAdded()) {
                        dismiss();
                    }
                    break;
                } else if ("system".equalsIgnoreCase(notification.getType())) {
                    // 重启通知，结束当前页面
                    Logger.info(TAG, "upgrade : " + notification.getParam());
                    // Only a "reboot" parameter ends the host activity; other system notifications
                    // are just logged.
                    if ("reboot".equalsIgnoreCase(notification.getParam())) {
                        // finish is skipped if the activity is already finishing.
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 记录设备信息
     */
    public void saveDeviceInfo(String deviceName, String firmwareVersion,
            String language) {
        // Private "deviceInfo" preferences; apply writes in the background and overwrites any
        // earlier values under the three keys.
        SharedPreferences sp = activity.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("firmName", deviceName);
        editor.putString("firmVersion", firmwareVersion);
        editor.putString("firmLanguage", language);
        editor.apply();
        Logger.info(TAG, "Save device info: " + deviceName + " / " + firmwareVersion + " / "
                + language);
    }

    // Http Post使用
    private void postFirmwareFile(final String absPath) {
        // Hides the progress widgets before the worker starts, since this path reports no
        // progress.
        resetView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, absPath);
                File file = new File(absPath);
                // A missing image fails at once without opening a connection.
                if (!file.exists()) {
                    Logger.error(TAG, "file not exist");
                    onUploadFailed();
                    return;
                }
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // modify http version to 1.1
                    httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                    // Command and parameters travel in the query string; the body is the raw
                    // image.
                    HttpPost httpPost = new HttpPost("http://" + CalverelClient.DEFAULT_HOST + "/?custom=1&cmd=5001&par=0");
                    // Only the connect timeout is set, 6000 ms.
                    httpClient.getParams().setParameter("http.connection.timeout", 6000);
                    // The file bytes form the request body with type application/octet-stream.
                    FileEntity entity = new FileEntity(file, "application/octet-stream");
                    httpPost.setEntity(entity);
                    // Execute HTTP Post Request
                    Logger.info(TAG, "start upload");
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity responseEntity = response.getEntity();
                    // The response body is read in full and logged before the status is checked.
                    if (responseEntity != null) {
                        String content = EntityUtils.toString(responseEntity, "UTF-8");
                        Logger.info(TAG, content);
                    }
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Only 2xx counts as success: 200 and 204 pass, while 199 and 404 fail.
                    if (statusCode < 200 || statusCode >= 300) {
                        Logger.error(TAG, "upload failed, status " + statusCode);
                        onUploadFailed();
                        return;
                    }
                    Logger.info(TAG, "upload finish");
                    // The dialog closes as soon as the device accepts the transfer, before any
                    // install result arrives.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    dismiss();
                                }
                                // With a valid token the device is asked to reboot through
                                // SystemApi; otherwise command 32 is sent through DeviceClient.
                                if (CalverelClient.getInstance().isTokenValid()) {
                                    queryDeviceStatus();
                                } else {
                                    DeviceClient.getInstance().sendMessage(32, null, null);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception during the connection or transfer ends in the same
                    // upgrade-failed toast.
                    Logger.error(TAG, e.getMessage());
                    Logger.error(TAG, "send file error");
                    onUploadFailed();
                }
            }
        }).start();
    }

    private void onUploadFailed() {
        // Without an activity there is no UI thread to post to, so the failure is dropped.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread because the upload thread may finish after the fragment
                // has detached.
                if (isAdded()) {
                    activity.showErrorToast(activity, getString(R.string.upgrade_fail));
                    dismiss();
                }
            }
        });
    }

    private void queryDeviceStatus() {
        // Asks the device to reboot through SystemApi; both outcomes are ignored, so the user sees
        // nothing either way.
        SystemApi.requestReboot(new TypedCallback<BaseBO>() {
            @Override
            public void onError(BaseBO baseBO) {
            }

            @Override
            public void onSuccess(BaseBO baseBO) {
            }
        });
    }

    @Override
    public void onEvent(MediaFileList notification) {
        JSONArray array;
        try {
            // The event payload in getName2 is a JSON array; a payload that fails to parse is
            // logged and the event is dropped.
            array = JSONArray.parseArray(notification.getName2());
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            return;
        }
        // getFolderPath carries the event kind here; kinds other than these two are ignored.
        if ("upgradeStatus".equalsIgnoreCase(notification.getFolderPath())) {
            for (int i = 0; i < array.size(); i++) {
                if (array.getJSONObject(i).containsKey("status")) {
                    // Each element that has a status key becomes text, e.g. 60 becomes "60", and
                    // is passed on as progress.
                    String progress = String.valueOf(array.getJSONObject(i).getInteger("status").intValue());
                    updateProgress(progress);
                }
            }
        } else if ("appUpgrade".equalsIgnoreCase(notification.getFolderPath())) {
            for (int i = 0; i < array.size(); i++) {
                if (array.getJSONObject(i).containsKey("result")) {
                    int result = array.getJSONObject(i).getInteger("result");
                    // Result 0 maps to "success"; any other code, e.g. 3, is passed on as "3" for
                    // the error-message lookup.
                    handleUpgradeResult(result == 0 ? "success" : String.valueOf(result));
                }
            }
        }
    }

    /**
     * 更新升级进度
     */
    private void updateProgress(String progress) {
        Logger.info(TAG, "upgradeProgress:" + progress);
        // Text that is not numeric is logged and otherwise ignored; "45" moves the bar to 45 under
        // the install label.
        if (StringUtils.isNumeric(progress)) {
            showProgress(getString(R.string.updateNow), getString(R.string.installFirm), Integer.parseInt(progress), false);
        }
    }

    /**
     * 处理升级结果
     *
     * @param result 升级结果：success/error
     */
    private void handleUpgradeResult(String result) {
        Logger.info(TAG, "upgrade : " + result);
        // The comparison ignores case, so "SUCCESS" also counts.
        if ("success".equalsIgnoreCase(result)) {
            // 更新本地保存的当前版本
            String version = FirmwareUtil.getInstance(activity).getLatestVersion();
            saveDeviceInfo(FirmwareUtil.getInstance(activity).getModel(), version,
                    FirmwareUtil.getInstance(activity).getLanguage());
            // The success branch shows a toast but does not dismiss the dialog.
            activity.showSuccessToast(activity, getString(R.string.upgrade_success));
        } else {
            // ErrorReasonUtils turns the failure code into readable text for the toast.
            String message = ErrorReasonUtils.getUpgradeFailMessage(getResources(), result);
            activity.showErrorToast(activity, message);
            if (isAdded()) {
                dismiss();
            }
        }
    }


}
