/*
 * Shows the app name, version name and build date. It keeps a feedback-plan switch in preferences
 * and checks for an app update, offering to download it. Network work is gated: state is set
 * first, then NetworkUtils.bringUpCellularNetwork is called with this activity as the
 * ActionListener. When onInternetNetworkReady fires, state picks either the update check or the
 * download. A result already held by AppUpdateManager is used at once, and the four show methods
 * keep the text, arrow, spinner and red dot consistent.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.service.DownloadApkService;
import com.hikvision.automobile.utils.AppUpdateManager;
import com.hikvision.automobile.utils.AppUtils;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.ex.HttpException;

/**
 * 版本信息
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener, ActionListener {

    private ToggleButton feedbackToggle;
    private TextView versionText;
    /**
     * The show methods always set these together, so one of the four update states is on screen at
     * a time.
     */
    private View newVersionDot, updateArrow, progressBar;

    /**
     * Decides what onInternetNetworkReady does once bringUpCellularNetwork reports back. CHECK_STATE checks for
     * an update and DOWNLOAD_STATE starts it. Any other value, including the 0 it holds before
     * onCreate, does nothing.
     */
    private int state;
    /**
     * The values only need to differ from each other and from the default 0 that
     * onInternetNetworkReady ignores.
     */
    private static final int CHECK_STATE = 1;
    private static final int DOWNLOAD_STATE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        setTitle(getResources().getString(R.string.version_info));

        // app name & version name
        TextView appNameText = (TextView) findViewById(R.id.tv_app_name);
        appNameText.setText(AppUtils.getAppName(this));
        TextView versionNameText = (TextView) findViewById(R.id.tv_version_name);
        versionNameText.setText(AppUtils.getVersionName(this));

        // build date
        TextView versionDateText = (TextView) findViewById(R.id.tv_version_date);
        // A null date leaves the date text as it is in the layout.
        Date buildDate = AppUtils.getBuildDate(this);
        if (buildDate != null) {
            String format = getString(R.string.date_format_cn);
            DateFormat formatUtils = new SimpleDateFormat(format, Locale.getDefault());
            String dateFormatted = formatUtils.format(buildDate);
            versionDateText.setText(String.format(getString(R.string.version_date_text), dateFormatted));
        }

        findViewById(R.id.v_version_update).setOnClickListener(this);
        newVersionDot = findViewById(R.id.newversion_reddot);
        versionText = (TextView) findViewById(R.id.update_version_text);
        updateArrow = findViewById(R.id.update_right_arrow);
        progressBar = findViewById(R.id.getting_version_progressbar);

        feedbackToggle = (ToggleButton) findViewById(R.id.tb_feedback);
        // The saved value (false when absent) is applied before the listener is attached. Loading
        // it therefore neither writes back nor opens the dialog.
        feedbackToggle.setChecked(PreferenceUtils.getBoolean(this, "feedback_plan", false));
        feedbackToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change is saved, but the explanatory dialog only appears when the switch
                // is turned on.
                PreferenceUtils.putBoolean(VersionActivity.this, "feedback_plan", isChecked);
                if (isChecked) {
                    showDialogWithCustomButtons(getString(R.string.dialog_title_feedback),
                            getString(R.string.dialog_content_feedback_joined),
                            getString(R.string.already_known), new HikDialogFragment.ButtonClickCallback() {
                                @Override
                                public void onButtonClick(HikDialogFragment dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

        // state is set before the call because onInternetNetworkReady reads it.
        state = CHECK_STATE;
        NetworkUtils.bringUpCellularNetwork(this, this);
    }

    /**
     * If the manager already holds a latest-version result, the row is set from it immediately.
     * Otherwise the spinner shows until one of the callbacks below replaces it.
     */
    private void checkForUpdate() {
        AppUpdateManager updateManager = AppUpdateManager.getInstance();
        if (updateManager.hasLatestVersion()) {
            if (updateManager.isNeedUpdate(this)) {
                showUpdateAvailable();
            } else {
                showLatestVersion();
            }
        } else {
            showChecking();

            updateManager.checkUpdate(this, new AppUpdateManager.UpdateListener() {
                @Override
                public void onCheckResult(boolean needUpdate) {
                    if (needUpdate) {
                        showUpdateAvailable();
                    } else {
                        // 最新版本
                        showLatestVersion();
                    }
                }

                @Override
                public void onServerError(String code, String msg) {
                    // The server's code is mapped to readable text for the toast before the failed
                    // state is shown.
                    String reason = ErrorReasonUtils.getHttpReasonByCode(code, VersionActivity.this);
                    showErrorToast(VersionActivity.this, reason);
                    showCheckFailed();
                }

                @Override
                public void onRequestFailed(Throwable err) {
                    // Only an HttpException carries a code that can be mapped to a toast. Any
                    // other failure just shows the failed state.
                    if (err instanceof HttpException) {
                        String reason = ErrorReasonUtils.getHttpReasonByCode(String.valueOf(((HttpException) err).getCode()),
                                VersionActivity.this);
                        showErrorToast(VersionActivity.this, reason);
                        showCheckFailed();
                    } else {
                        showCheckFailed();
                    }
                }

                @Override
                public void onForceUpdate(String code, String msg) {
                }
            });
        }
    }

    private void setNewVersionDotVisible(boolean visible) {
        // Guards calls made before onCreate has looked up the view.
        if (newVersionDot != null) {
            newVersionDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_version_update:
                // While a download is running, tapping only warns and does not start another.
                if (DownloadApkService.downloading) {
                    showWarningToast(this, getString(R.string.toast_download_ing));
                    return;
                }

                AppUpdateManager updateManager = AppUpdateManager.getInstance();
                // The dialog opens only when a cached result says an update is needed. Taps while
                // checking, after a failure, or when already current do nothing.
                if (updateManager.hasLatestVersion() && updateManager.isNeedUpdate(this)) {
                    showUpdateDialog();
                }

                break;
            default:
                break;
        }
    }

    private void showUpdateAvailable() {
        versionText.setText(getString(R.string.update_version_not_latest));
        updateArrow.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        setNewVersionDotVisible(true);
    }

    private void showLatestVersion() {
        versionText.setText(getString(R.string.update_version_latest));
        updateArrow.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        setNewVersionDotVisible(false);
    }

    private void showChecking() {
        // The version text keeps its previous value while checking.
        updateArrow.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        setNewVersionDotVisible(false);
    }

    private void showCheckFailed() {
        versionText.setText(getString(R.string.update_version_get_failed));
        updateArrow.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        setNewVersionDotVisible(false);
    }

    @Override
    public void onHttpNetworkReady() {
    }

    private void showUpdateDialog() {
        String content = getString(R.string.dialog_version_update_content);
        String info = AppUpdateManager.getInstance().getUpdateInfo();
        // Release notes are parsed as HTML and appended after a blank line. Concatenation turns
        // them into plain text. Empty notes leave the base text alone.
        if (!StringUtils.isEmpty(info)) {
            content += "\n\n" + Html.fromHtml(info);
        }

        showConfirmDialog(getString(R.string.dialog_version_update_title), content,
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int id) {
                        switch (id) {
                            case R.id.dialog_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                // 下载更新
                                AppUpdateManager updateManager = AppUpdateManager.getInstance();
                                // The cached result is checked again before starting, since it is
                                // read when the button is pressed.
                                if (updateManager.hasLatestVersion() && updateManager.isNeedUpdate(VersionActivity.this)) {
                                    onStoragePermissionGranted();
                                }
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        // -1 resets the shared download progress before a new download. The state switch makes the
        // next onInternetNetworkReady download instead of check.
        AppConfig.downloadProgress = -1;
        state = DOWNLOAD_STATE;
        NetworkUtils.bringUpCellularNetwork(this, this);
    }

    @Override
    public void onInternetNetworkReady() {
        switch (state) {
            case CHECK_STATE:
                checkForUpdate();
                break;
            case DOWNLOAD_STATE:
                AppUpdateManager updateManager = AppUpdateManager.getInstance();
                // state is not reset here, so any later readiness callback also takes this
                // download branch.
                updateManager.updateIfNeeded(this);
                break;
            default:
                break;
        }
    }
}
