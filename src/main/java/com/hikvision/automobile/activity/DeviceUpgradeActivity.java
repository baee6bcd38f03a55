/*
 * Shows the device's current and target firmware versions, checks for new firmware by
 * pull-to-refresh (started automatically on creation), and lets the user either download a package
 * or push a local package to the device. A refresh starts a 15-second timeout, stores ACTION_CHECK
 * in pendingAction and asks NetworkUtils for a cellular network. onInternetNetworkReady then uses
 * pendingAction to choose between requesting upgrade info and opening the download dialog. The
 * FirmwareUtil listener callbacks cancel the timeout and switch the screen between the no-firmware
 * text and the new-firmware layout. canDownload, set by onFirmwareFound and onDownloadSucceeded,
 * decides whether the button downloads or confirms an upgrade over the HTTP network.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.FirmwareDownloadingDialogFragment;
import com.hikvision.automobile.fragment.FirmwareUploadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.FirmwareJson;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobileblack.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 固件升级
 */

public class DeviceUpgradeActivity extends BaseActivity implements View.OnClickListener
        , ActionListener
        , FirmwareDownloadingDialogFragment.DownloadListener
        , FirmwareUtil.UpgradeListener {
    /**
     * 是否发现新固件 - Intent参数
     */
    public static final String EXTRA_NEW_VERSION = "param_new_version";

    /**
     * 检查新固件
     */
    private static final int ACTION_CHECK = 1;
    /**
     * 下载升级包
     */
    private static final int ACTION_DOWNLOAD = 2;
    /**
     * 正在下载升级包对话框
     */
    private FirmwareDownloadingDialogFragment downloadingDialog;
    /**
     * 正在上传升级包对话框
     */
    private FirmwareUploadingDialogFragment uploadingDialog;

    /**
     * 下拉刷新控件
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * 无新版本提示
     */
    private TextView noFirmwareText;
    /**
     * 新版本提示布局
     */
    private LinearLayout newFirmwareLayout;
    /**
     * 升级版本
     */
    private TextView updateVersionText;
    /**
     * 升级时间
     */
    private TextView updateDateText;
    /**
     * 新
     */
    private TextView newText;
    /**
     * 升级说明
     */
    private TextView updateInfoText;
    /**
     * 下载或升级按钮
     */
    private Button downloadButton;


    /**
     * 是否可以下载 - 本地没有该版本升级包时可下载
     */
    private boolean canDownload;
    /**
     * 刷新超时定时器
     */
    private Timer refreshTimer;

    /**
     * Decides what onInternetNetworkReady does once the network is up. Only ACTION_CHECK starts a version check;
     * every other value, including the initial 0, opens the download dialog.
     */
    private int pendingAction;

    /**
     * Builds the screen, registers this activity with the FirmwareUtil singleton and wires the
     * refresh flow; the version labels set here are read once and are not updated later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_upgrade);

        setTitle(getString(R.string.device_upgrade));

        ImageButton btnBack = (ImageButton) findViewById(R.id.ib_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 返回给前页是否发现新版本
                    Intent intent = new Intent();
                    // True only after onFirmwareFound; onFailure and onRequestError hide the layout
                    // again.
                    intent.putExtra(EXTRA_NEW_VERSION
                            , newFirmwareLayout.getVisibility() == View.VISIBLE);
                    // The result is set just before finish, so the caller receives the flag only
                    // when the user leaves through this button.
                    DeviceUpgradeActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        TextView firmVersionText = (TextView) findViewById(R.id.tv_firmware_version);
        firmVersionText.setText(FirmwareUtil.getInstance(this).getFirmVersion());

        TextView targetVersionText = (TextView) findViewById(R.id.tv_firmware_date);
        targetVersionText.setText(FirmwareUtil.getInstance(this).getTargetVersion());

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_device_upgrade);
        refreshLayout.setEnableLoadmore(false);
        ClassicsHeader header = (ClassicsHeader) findViewById(R.id.srl_header);
        // These header texts are assigned on the ClassicsHeader class itself as static fields, so
        // they apply to every ClassicsHeader in the process, not only to this screen's header.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.firm_pull_to_refresh);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.firm_release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.firm_refreshing);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_succeed);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_fail);
        header.setEnableLastTime(false);
        header.setArrowResource(R.drawable.public_icon_loading);
        header.setProgressResource(R.drawable.public_icon_loading);
        // Registers this activity as the UpgradeListener, so the onFirmwareFound, onFailure and
        // onRequestError methods below are the targets for upgrade results.
        FirmwareUtil.getInstance(this).setListener(this);

        noFirmwareText = (TextView) findViewById(R.id.tv_no_firmware);
        newFirmwareLayout = (LinearLayout) findViewById(R.id.ll_new_firmware);
        updateVersionText = (TextView) findViewById(R.id.tv_update_version);
        updateDateText = (TextView) findViewById(R.id.tv_update_date);
        newText = (TextView) findViewById(R.id.tv_new);
        // Tapping the "new" label expands the update notes; see the tv_new case in onClick.
        newText.setOnClickListener(this);
        updateInfoText = (TextView) findViewById(R.id.tv_update_info);

        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);
        // 自动下拉刷新
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // 启动刷新超时定时器
                if (refreshTimer != null) {
                    // Cancels the timeout from an earlier pull, so only one timeout is pending at
                    // a time.
                    refreshTimer.cancel();
                }
                refreshTimer = new Timer();
                // If no result callback cancels this timer within 15000 ms, the refresh is marked
                // failed. Timer runs its tasks on its own thread, so the view changes are posted
                // to the UI thread.
                refreshTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 设置刷新为失败
                                refreshLayout.finishRefresh(false);
                                // Only the no-firmware text is shown here; newFirmwareLayout keeps
                                // whatever visibility an earlier result gave it.
                                noFirmwareText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, 15000L);
                // Set before the network is requested so that onInternetNetworkReady takes the check branch.
                pendingAction = ACTION_CHECK;
                // The activity is passed both as the Context and as the ActionListener that
                // receives the network-ready callbacks.
                NetworkUtils.bringUpCellularNetwork(DeviceUpgradeActivity.this, DeviceUpgradeActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling discards the pending timeout task, so it cannot post view changes after the
        // activity is destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHttpNetworkReady() {
        // Reached when the upgrade confirm dialog brings up the HTTP network. The reference is
        // kept so that onDisconnectShutdown can dismiss the dialog.
        uploadingDialog = new FirmwareUploadingDialogFragment();
        uploadingDialog.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onInternetNetworkReady() {
        // pendingAction is ACTION_CHECK after a refresh and ACTION_DOWNLOAD after the download
        // button. Any other value, including the initial 0, also falls through to the download
        // branch.
        if (ACTION_CHECK == pendingAction) {
            FirmwareUtil.getInstance(this).requestUpgrade();
        } else {
            // 显示下载升级包对话框
            downloadingDialog = new FirmwareDownloadingDialogFragment();
            Bundle arg = new Bundle();
            // The dialog reads the package URL, the target local path and the expected MD5 from
            // FirmwareUtil, as held at this moment, under these argument keys.
            arg.putSerializable("param_firmware_url", FirmwareUtil.getInstance(this).getResourceUrl());
            arg.putSerializable("param_firmware_path", FirmwareUtil.getInstance(this).getLocalPath());
            arg.putSerializable("param_firmware_md5", FirmwareUtil.getInstance(this).getMd5Code());
            downloadingDialog.setArguments(arg);
            downloadingDialog.showDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void onFirmwareFound(FirmwareJson firmware) {
        // The timeout is stopped first; otherwise it would fire later and mark this successful
        // refresh as failed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshLayout.finishRefresh(true);
        noFirmwareText.setVisibility(View.GONE);
        newFirmwareLayout.setVisibility(View.VISIBLE);
        updateVersionText.setText(firmware.getVersion());
        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.date_format_cn)
                , Locale.getDefault());
        Date updateTime = new Date();
        try {
            // getUpdateTime is parsed as epoch milliseconds; for example "0" gives 1 Jan 1970 UTC.
            // If parsing throws, updateTime keeps the current time from new Date() and only the
            // error is logged.
            updateTime.setTime(Long.valueOf(firmware.getUpdateTime()));
        } catch (Exception e) {
            Logger.error(LOG_TAG, e.getMessage());
        }
        String date = formatter.format(updateTime);
        updateDateText.setText(date);

        // The update notes are rendered as HTML, not plain text.
        updateInfoText.setText(Html.fromHtml(firmware.getUpdateInfo()));

        // If a package for this version is already stored locally, the version text is replaced
        // with getLatestVersion and the button switches to upgrade mode. Otherwise the button
        // offers a download.
        if (FirmwareUtil.getInstance(this).checkLocalFirmware(firmware.getVersion())) {
            String localVersion = FirmwareUtil.getInstance(this).getLatestVersion();
            updateVersionText.setText(localVersion);
            canDownload = false;
            downloadButton.setText(getString(R.string.upgrade));
            findViewById(R.id.tv_downloaded).setVisibility(View.VISIBLE);
        } else {
            canDownload = true;
            downloadButton.setText(getString(R.string.download));
            findViewById(R.id.tv_downloaded).setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(String message) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Unlike onRequestError, this finishes the refresh with the success state while still
        // showing the no-firmware text.
        refreshLayout.finishRefresh(true);
        noFirmwareText.setVisibility(View.VISIBLE);
        newFirmwareLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestError(String message) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // A request error finishes the refresh as failed, the same header state the timeout
        // produces.
        refreshLayout.finishRefresh(false);
        noFirmwareText.setVisibility(View.VISIBLE);
        newFirmwareLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadSucceeded() {
        // Puts the button in the same upgrade mode as the local-package branch of onFirmwareFound,
        // so the next tap confirms an upgrade instead of downloading again.
        canDownload = false;
        downloadButton.setText(getString(R.string.upgrade));
        findViewById(R.id.tv_downloaded).setVisibility(View.VISIBLE);

        showSuccessToast(this, getString(R.string.firmware_download_success));
    }

    @Override
    public void onDownloadFailed(String message) {
        if (StringUtils.isEmpty(message)) {
            showErrorToast(this, getString(R.string.firmware_download_failure));
        } else {
            showErrorToast(this, message);
        }
        // canDownload is not changed here and stays true, so the button still starts a new
        // download.
        FirmwareUtil.getInstance(this).deleteCurrentFirmware();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_new:
                // The notes expand only once: the label disables itself and drops its drawables.
                newText.setEnabled(false);
                newText.setCompoundDrawables(null, null, null, null);
                updateInfoText.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_download:
                if (canDownload) {
                    // 删除历史固件
                    FirmwareUtil.getInstance(this).deleteCurrentFirmware();
                    pendingAction = ACTION_DOWNLOAD;
                    NetworkUtils.bringUpCellularNetwork(this, this);
                } else {
                    // The upgrade is refused when AppConfig2.sdCardStatus equals "no card",
                    // ignoring case, before any confirm dialog appears.
                    if ("no card".equalsIgnoreCase(AppConfig2.sdCardStatus)) {
                        showWarningToast(DeviceUpgradeActivity.this, getString(R.string.no_card_to_upgrade));
                        return;
                    }
                    showCustomConfirmDialog(getString(R.string.dialog_title_sure), getString(R.string.localUpdate)
                            , getString(R.string.btn_continue), getString(R.string.cancel)
                            , new HikDialogFragment.ButtonClickCallback() {
                        @Override
                        public void onButtonClick(HikDialogFragment dialog, int id) {
                            switch (id) {
                                case R.id.dialog_cancel:
                                    dialog.dismiss();
                                    break;
                                case R.id.dialog_confirm:
                                    // 联网后进行固件升级
                                    NetworkUtils.bringUpHttpNetwork(DeviceUpgradeActivity.this, DeviceUpgradeActivity.this);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onDisconnectShutdown() {
        // After the base handling, only dialogs still attached, as checked with isAdded, are
        // dismissed before the activity finishes.
        super.onDisconnectShutdown();
        if (downloadingDialog != null && downloadingDialog.isAdded()) {
            downloadingDialog.dismiss();
        }
        if (uploadingDialog != null && uploadingDialog.isAdded()) {
            uploadingDialog.dismiss();
        }
        finish();
    }
}
