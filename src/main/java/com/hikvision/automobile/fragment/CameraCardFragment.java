/*
 * Shows one saved device as a card and drives its Wi-Fi connection and firmware upgrade. initData
 * fills the card from its arguments and starts a Timer whose ticks reach refreshHandler, which
 * rewrites the last-connected label on the main thread. Once the view exists and the card is
 * visible, requestFirmwareCheck or requestFirmwareDownload stores an action in pendingAction and
 * asks NetworkUtils for a cellular network. onInternetNetworkReady then either checks for firmware
 * through FirmwareUtil or opens the download dialog with the url, path and md5 kept by
 * onFirmwareFound. firmwareReady, set by the firmware and download callbacks, decides whether a
 * tap on the upgrade label downloads or only confirms.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.ModifyDeviceNameActivity;
import com.hikvision.automobile.activity.WifiConnectActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.model.FirmwareJson;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.TimeDifferenceFormat;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobileblack.R;
import com.hikvision.secretkey.SecretKeyUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备卡片。
 */

public class CameraCardFragment extends BaseFragment implements View.OnClickListener, ActionListener, FirmwareDownloadingDialogFragment.DownloadListener, FirmwareUtil.UpgradeListener {

    public static final String TAG = CameraCardFragment.class.getSimpleName();

    /**
     * This is an activity request code. It shares the value 1 with ACTION_CHECK_FIRMWARE, but the two
     * are never compared with each other: that one is only a pendingAction value.
     */
    public static final int REQUEST_CODE_MODIFY_NAME = 1;

    /**
     * Argument keys that CameraCardListFragment fills for each card and initData reads back.
     * KEY_DEVICE_INDEX is written but not read in this class. The SSID and name keys are also
     * reused as extras for the rename screen and its result.
     */
    public static final String KEY_DEVICE_INDEX = "param_device_index";
    public static final String KEY_DEVICE_NAME = "param_device_name";
    public static final String KEY_DEVICE_SSID = "param_device_ssid";
    public static final String KEY_DEVICE_PASSWORD = "param_device_password";
    public static final String KEY_DEVICE_MODEL = "param_device_model";
    public static final String KEY_DEVICE_LANGUAGE = "param_device_language";
    public static final String KEY_DEVICE_VERSION = "param_device_version";
    public static final String KEY_DEVICE_LAST = "param_device_last";

    /**
     * Values for pendingAction. onInternetNetworkReady runs the firmware check only for ACTION_CHECK_FIRMWARE; any
     * other value opens the download dialog.
     */
    private static final int ACTION_CHECK_FIRMWARE = 1;
    private static final int ACTION_DOWNLOAD_FIRMWARE = 2;

    private TextView nameView;
    private TextView ssidView;
    private TextView lastView;
    private ImageView deviceImage;
    private TextView upgradeView;

    /**
     * Set in onViewCreated and not reset in this class. setUserVisibleHint checks it so that a
     * firmware check never starts before the views exist.
     */
    private boolean viewCreated;             /*是否创建view*/
    /**
     * True when a package for the found version is already on disk or has just downloaded. A tap
     * on the upgrade label then only shows a confirm dialog instead of downloading again.
     */
    private boolean firmwareReady;           /*是否下载升级包*/
    /**
     * Created by startRefreshTimer from initData and cancelled together with the task in
     * onDestroyView.
     */
    private Timer refreshTimer;
    private TimerTask refreshTimerTask;
    /**
     * Holds the last action requested. A newer request overwrites an older one that is still
     * waiting for the network, so only the latest runs when the network comes up.
     */
    private int pendingAction;               /*请求动作*/

    private String deviceName;
    private String deviceSsid;
    /**
     * Held in encrypted form. It is decrypted with AESUtil and the key from SecretKeyUtil only at
     * the moment of connecting.
     */
    private String devicePassword;
    private String deviceModel;
    private String deviceLanguage;
    private String deviceVersion;
    /**
     * Last-connection time from the arguments. Both initData and the handler turn it into text
     * relative to the current time.
     */
    private long deviceLastTime;

    /**
     * Filled by onFirmwareFound and passed to the download dialog. They stay null until a firmware
     * check has found an update.
     */
    private String firmwareUrl;
    private String firmwarePath;
    private String firmwareMd5;

    /**
     * Bound to the main looper, so messages sent from the Timer thread update lastView on the UI
     * thread. The message contents are ignored: every message simply recomputes the relative time
     * text.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            lastView.setText(getString(R.string.device_last_time, TimeDifferenceFormat.formatTimeAgo(deviceLastTime)));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_camera_card);
    }

    @Override
    public void initViews(View parent) {
        nameView = (TextView) parent.findViewById(R.id.tv_name);
        ssidView = (TextView) parent.findViewById(R.id.tv_ssid);
        lastView = (TextView) parent.findViewById(R.id.tv_last);
        deviceImage = (ImageView) parent.findViewById(R.id.iv_device);
        upgradeView = (TextView) parent.findViewById(R.id.tv_upgrade);
        // Only the upgrade label and the connect button take clicks, and both are routed to
        // onClick.
        upgradeView.setOnClickListener(this);
        parent.findViewById(R.id.btn_connect_wifi).setOnClickListener(this);
    }

    @Override
    public void initData(View parent) {
        // Arguments are required. CameraCardListFragment sets them for each card, and a card
        // without them would fail here.
        deviceName = getArguments().getString(KEY_DEVICE_NAME);
        deviceSsid = getArguments().getString(KEY_DEVICE_SSID);
        devicePassword = getArguments().getString(KEY_DEVICE_PASSWORD);
        deviceModel = getArguments().getString(KEY_DEVICE_MODEL);
        deviceLanguage = getArguments().getString(KEY_DEVICE_LANGUAGE);
        deviceVersion = getArguments().getString(KEY_DEVICE_VERSION);
        deviceLastTime = getArguments().getLong(KEY_DEVICE_LAST);

        // An empty name shows the placeholder text. onActivityResult applies the same rule after a
        // rename.
        if (StringUtils.isEmpty(deviceName)) {
            nameView.setText(getString(R.string.device_name_not_set));
        } else {
            nameView.setText(deviceName);
        }

        // Compares the saved SSID with the phone's current Wi-Fi to choose the SSID label.
        String currentWifi = NetworkUtils.getWifiSsid(activity);
        updateWifiSsid(currentWifi);

        lastView.setText(getString(R.string.device_last_time, TimeDifferenceFormat.formatTimeAgo(deviceLastTime)));

        // Stopped again in onDestroyView. The first tick comes 60 s after this call.
        startRefreshTimer();

        // The checks run in order. A model containing -F wins first, then a model ending in -C4,
        // then any model containing -C or -R. For example, ABC-C4 gets the c4 image even though it
        // also contains -C. An empty model leaves the image from the layout.
        if (!StringUtils.isEmpty(deviceModel)) {

            if (deviceModel.contains("-F")) {
                Glide.with(activity).load(R.drawable.previewcard_image_f1).into(deviceImage);
            } else if (deviceModel.endsWith("-C4")) {
                Glide.with(activity).load(R.drawable.previewcard_image_c4).into(deviceImage);
            } else if (deviceModel.contains("-C") || deviceModel.contains("-R")) {
                Glide.with(activity).load(R.drawable.previewcard_image_c2).into(deviceImage);
            } else {
                Glide.with(activity).load(R.drawable.previewcard_image_mirror).into(deviceImage);
            }

        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The flag is set before the visibility check so that a later setUserVisibleHint(true) can
        // also start the check.
        viewCreated = true;
        // Inside a pager, only the card the user sees checks firmware now. Cards built off-screen
        // wait for setUserVisibleHint.
        if (getUserVisibleHint()) {
            requestFirmwareCheck();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before onViewCreated the hint is only stored, and onViewCreated runs the check later.
        // Every time the card becomes visible again, a new check starts.
        if (viewCreated && isVisibleToUser) {
            requestFirmwareCheck();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so refreshHandler no longer writes to lastView after the view is gone.
        stopRefreshTimer();
    }

    /**
     * 设置设备名称。
     *
     * @param name
     */
    public void setDeviceName(String name) {
        // nameView is null before initViews, and the call is then ignored.
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * 更新设备卡片的wifi ssid。
     *
     * @param currentWifi
     */
    public void updateWifiSsid(String currentWifi) {

        // Returns early when the fragment is not attached, because getString needs a context, or
        // when no SSID was saved. The label then keeps its earlier text.
        if (!isAdded() || TextUtils.isEmpty(deviceSsid)) {
            return;
        }

        // The match ignores case. A null currentWifi counts as a different network.
        if (deviceSsid.equalsIgnoreCase(currentWifi)) {
            ssidView.setText(getString(R.string.current_wifi_ssid, deviceSsid));
        } else {
            ssidView.setText(getString(R.string.current_wifi_ssid_different, deviceSsid));
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_upgrade:

                // This dialog only confirms. Nothing is downloaded on this path.
                if (firmwareReady) {

                    // 已经下载了升级包，弹出提示框。
                    showDialog(getString(R.string.dialog_title_sure), getString(R.string.dialog_content_firmware_download), getString(R.string.sure), new HikDialogFragment.ButtonClickCallback() {
                        @Override
                        public void onButtonClick(HikDialogFragment dialog, int buttonId) {
                            switch (buttonId) {
                                case R.id.dialog_confirm:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });

                } else {
                    // 未下载升级包，下载升级包。
                    FirmwareUtil.getInstance(activity).deleteFirmware(deviceModel, deviceLanguage);
                    // Any old package is deleted first so the download starts clean. The download
                    // dialog itself opens from onInternetNetworkReady once the network is up.
                    requestFirmwareDownload();
                }

                break;

            case R.id.btn_connect_wifi:

                // If the phone is already on this device's Wi-Fi, only the HTTP route is
                // re-established. onHttpNetworkReady follows, and the loading view times out after
                // 15 s.
                if (NetworkUtils.isConnectedToWifi(activity, deviceSsid)) {
                    // 已连接则重新建立连接
                    activity.showLoadingWithTimeout(getString(R.string.connect_to_device), 15 * 1000);
                    NetworkUtils.bringUpHttpNetwork(activity, this);

                } else {
                    // 未连接则进入连接逻辑
                    if (null != activity && activity instanceof MainActivity) {

                        // On API 26 (Android 8.0) and later, the user is sent to the system Wi-Fi
                        // settings instead of connecting from the app. connectWifiFromApp is cleared and the
                        // method returns here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Logger.info("wifi", "is Android 8.0 " + Build.VERSION.SDK_INT);
                            AppConfig2.connectWifiFromApp = false;
                            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                            startActivity(intent);//不会立即连接wifi，只是进入配置
                            return;
                        }

                        // The current network is forgotten before the app tries to join the
                        // device's network.
                        WifiHelper.getInstance().forgetCurrentNetwork();
                        // A device without a password goes to WifiConnectActivity, passing the
                        // SSID and cipher value 3. A device with a password is joined directly,
                        // behind a 30 s loading view.
                        if (StringUtils.isEmpty(devicePassword)) { // 无密码
                            Intent intent = new Intent(activity, WifiConnectActivity.class);
                            intent.putExtra("param_ssid", deviceSsid);
                            intent.putExtra("param_cipher", 3);
                            startActivity(intent);

                        } else { // 有密码
                            // Set on this path only. The API 26 and later branch clears it
                            // instead.
                            AppConfig2.connectWifiFromApp = true;
                            activity.showLoadingForWifi(getString(R.string.connect_to_device), 30 * 1000, false, deviceSsid);
                            // The stored password is decrypted here, right before it is used, and
                            // passed with the same cipher value 3.
                            activity.connectWifi(deviceSsid, AESUtil.decrypt(SecretKeyUtil.getAESKey(), devicePassword), 3);
                        }
                    }
                }

                break;
        }

    }

    /**
     * sn is the serial number looked up by CameraCardListFragment. The current label text is sent
     * as the name, or an empty string when no name was saved, so the placeholder text is never
     * passed on as a name.
     */
    public void startModifyName(String sn) {
        Intent intent = new Intent(activity, ModifyDeviceNameActivity.class);
        intent.putExtra(KEY_DEVICE_SSID, deviceSsid);
        intent.putExtra(KEY_DEVICE_NAME, StringUtils.isEmpty(deviceName) ? "" : nameView.getText().toString());
        intent.putExtra("param_device_serial", sn);
        // The result comes back to onActivityResult under REQUEST_CODE_MODIFY_NAME.
        startActivityForResult(intent, REQUEST_CODE_MODIFY_NAME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or a result without data changes nothing.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_MODIFY_NAME:
                    // The rename screen can report that the device was deleted instead of
                    // returning a new name.
                    boolean isDeleted = data.getBooleanExtra("param_device_delete", false);
                    if (isDeleted) {
                        // If the phone is on the deleted device's Wi-Fi, that network is forgotten
                        // as well. The parent then rebuilds its pages and keeps its position.
                        if (NetworkUtils.isConnectedToWifi(activity, deviceSsid)) {
                            WifiHelper.getInstance().forgetCurrentNetwork();
                        }

                        ((CameraCardListFragment) getParentFragment()).reloadDevices(true);
                    } else {
                        // The returned name replaces deviceName, so a later rename sends it. An
                        // empty name shows the placeholder text.
                        deviceName = data.getStringExtra(KEY_DEVICE_NAME);
                        if (StringUtils.isEmpty(deviceName)) {
                            nameView.setText(getString(R.string.device_name_not_set));

                        } else {
                            nameView.setText(deviceName);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 请求网络，之后检查固件升级
     */
    private void requestFirmwareCheck() {
        // pendingAction must be set before the network request, because onInternetNetworkReady reads it when the
        // network comes up.
        pendingAction = ACTION_CHECK_FIRMWARE;
        // The result arrives in onInternetNetworkReady, since this fragment is the ActionListener.
        NetworkUtils.bringUpCellularNetwork(activity, this);
    }

    /**
     * 请求网络，之后下载升级包
     */
    private void requestFirmwareDownload() {
        // Takes the same network path as the check; only pendingAction differs.
        pendingAction = ACTION_DOWNLOAD_FIRMWARE;
        NetworkUtils.bringUpCellularNetwork(activity, this);
    }

    /**
     * Called once the HTTP network to the device is up after the connect button. It casts the host
     * to MainActivity and hands control over to it.
     */
    @Override
    public void onHttpNetworkReady() {
        ((MainActivity) activity).onDisconnectCalverel();
    }

    @Override
    public void onInternetNetworkReady() {
        // The listener is set before the request, so onFirmwareFound, onFailure or onRequestError
        // comes back to this card. The parent is also asked to upload device info, which it sends
        // at most once while its flag stays set.
        if (ACTION_CHECK_FIRMWARE == pendingAction) {
            FirmwareUtil.getInstance(activity).setListener(this);
            FirmwareUtil.getInstance(activity).requestUpgradeByVersion(deviceModel, deviceLanguage, deviceVersion);
            ((CameraCardListFragment) getParentFragment()).uploadDeviceInfo();
        } else {
            // Uses the url, path and md5 stored by onFirmwareFound. This class implements the
            // dialog's DownloadListener through onDownloadSucceeded and onDownloadFailed.
            FirmwareDownloadingDialogFragment dialogFragment = new FirmwareDownloadingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("param_firmware_url", firmwareUrl);
            bundle.putSerializable("param_firmware_path", firmwarePath);
            bundle.putSerializable("param_firmware_md5", firmwareMd5);
            dialogFragment.setArguments(bundle);
            dialogFragment.showDialog(getChildFragmentManager());
        }
    }

    @Override
    public void onFirmwareFound(FirmwareJson firmwareInfo) {
        // The upgrade label appears whenever an update is found. Both failure callbacks hide it
        // again.
        if (upgradeView != null) {
            upgradeView.setVisibility(View.VISIBLE);
        }

        // A local file for this exact model, language and version counts as ready. A tap then
        // shows the confirm dialog instead of downloading.
        if (FirmwareUtil.getInstance(activity).hasLocalFirmware(deviceModel, deviceLanguage, firmwareInfo.getVersion())) {
            firmwareReady = true;
        } else {
            firmwareReady = false;
        }

        firmwareUrl = firmwareInfo.getResourceUrl();
        // Built from the same model, language and version that hasLocalFirmware checks, so a
        // finished download is found by the next check.
        firmwarePath = FirmwareUtil.getInstance(activity).buildFirmwarePath(deviceModel, deviceLanguage, firmwareInfo.getVersion());
        firmwareMd5 = firmwareInfo.getMd5Code();

    }

    /**
     * Both failure paths hide the label, so a failed check never leaves an old upgrade offer on
     * screen.
     */
    @Override
    public void onFailure(String errorInfo) {
        if (upgradeView != null) {
            upgradeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestError(String errorInfo) {
        if (upgradeView != null) {
            upgradeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDownloadSucceeded() {
        // Marks the package ready, so the next tap on upgrade shows only the confirm dialog.
        firmwareReady = true;
        showDialog(getString(R.string.dialog_title_downloaded), getString(R.string.dialog_content_firmware_download), getString(R.string.sure), new HikDialogFragment.ButtonClickCallback() {
            @Override
            public void onButtonClick(HikDialogFragment dialog, int buttonId) {
                switch (buttonId) {
                    case R.id.dialog_confirm:
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void onDownloadFailed(String errorInfo) {
        // Set to false so that the next tap on upgrade downloads again instead of confirming.
        firmwareReady = false;
        showDialogWithMessage(getString(R.string.dialog_title_download_failed), getString(R.string.dialog_content_firmware_download_failed), getString(R.string.status_error_button), getString(R.string.cancel), new HikDialogFragment.ButtonClickCallback() {
            @Override
            public void onButtonClick(HikDialogFragment dialog, int buttonId) {
                switch (buttonId) {
                    case R.id.dialog_cancel:
                        dialog.dismiss();
                        break;

                    case R.id.dialog_confirm:
                        // Retry goes through requestFirmwareDownload, so the network is brought
                        // up again before the dialog reopens.
                        requestFirmwareDownload();
                        dialog.dismiss();
                        break;
                }
            }
        });
        // Runs after the dialog is queued. Whatever was downloaded is removed, so a retry from the
        // dialog starts from a clean file.
        FirmwareUtil.getInstance(activity).deleteFirmware(deviceModel, deviceLanguage);
    }

    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. Sending the message hands the work to refreshHandler
                // on the main looper, which ignores the what value.
                Message message = new Message();
                message.what = 1;
                refreshHandler.sendMessage(message);
            }
        };
        // The first run comes after 60 s, and then one run every 60 s.
        refreshTimer.schedule(refreshTimerTask, 60 * 1000, 60 * 1000);
    }

    private void stopRefreshTimer() {
        // Each field is null-checked, so calling this twice, or before the timer started, does
        // nothing.
        if (refreshTimerTask != null) {
            refreshTimerTask.cancel();
            refreshTimerTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

}
