/*
 * Base screen for an app that controls a device reached over Wi-Fi. When the app leaves the
 * foreground it ends the device session and leaves the device network, and before Android O it
 * rejoins the last saved network when the app comes back. Each loading indicator is paired with a
 * Timer whose task posts to timeoutHandler on the UI thread, and dismissLoading cancels that
 * timer. Two broadcast receivers turn device connection actions and system Wi-Fi events into empty
 * hook methods that subclasses override. It also gathers permission requests, toast and dialog
 * helpers, and construction of WifiConfiguration objects for open, WEP and WPA networks.
 */
package com.hikvision.automobile.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverel.library.api.SessionApi;
import com.calverel.library.CalverelClient;
import com.calverel.library.callback.ModelObserver;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.StatusInfo;
import com.calverel.library.model.param.BaseBO;
import com.hikvision.automobile.activity.SplashActivity;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.customview.WidthRatioDialog;
import com.hikvision.automobile.fragment.DisconnectHintDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.LoadingFragment;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobileblack.R;
import com.hikvision.secretkey.SecretKeyUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import permission.PermissionHelper;
import uk.co.senab.photoview.utils.MyToast;

/**
 * Implements PermissionHelper.PermissionResultListener, so results passed on from
 * onRequestPermissionsResult come back through onPermissionsGranted and onPermissionsDenied, keyed
 * by request code.
 */
public class BaseActivity extends FragmentActivity implements
        PermissionHelper.PermissionResultListener {
    public static final String LOG_TAG = BaseActivity.class.getSimpleName();
    public WifiManager wifiManager = null;
    public ConnectivityManager connectivityManager = null;
    public long pollIntervalMs = 500;
    /**
     * Message numbers of device requests still in flight. onDestroy hands each one to
     * CalverelClient.cancelRequest, so only msgNo values issued by that client belong here.
     */
    protected List<Integer> pendingRequestNos = new ArrayList<Integer>();
    public static final int REQUEST_CODE_LOCATION = 1;
    public static final int REQUEST_CODE_OTHER = 2;
    public static final int REQUEST_CODE_STORAGE = 3;
    /**
     * Set by each showLoading method and cancelled and nulled by dismissLoading. While it is
     * non-null, a LoadingTimeoutTask is scheduled.
     */
    public Timer timeoutTimer;
    public long elapsedTime;
    /**
     * Follows onResume and onPause. Of the connect actions, only connect_error looks at it, to
     * show the disconnect dialog only while this screen is in front.
     */
    protected boolean isResumed;
    /**
     * wifiDisconnected and errorMessage are written together by the showLoading methods and read
     * when the timeout fires. errorMessage has two roles: when NetworkUtils.isDeviceSsid accepts
     * it, it is the SSID being joined, so the back key removes that saved network and the timeout
     * opens Wi-Fi settings; otherwise it is the text shown in the timeout toast.
     */
    private boolean wifiDisconnected = false;
    private String errorMessage = "error";
    /**
     * Each receiver is registered at most once. Unregistering a receiver that was never registered
     * throws IllegalArgumentException, so onDestroy checks these flags first.
     */
    private boolean wifiReceiverRegistered;
    private boolean connectReceiverRegistered;
    private WifiStateReceiver wifiStateReceiver;
    private BroadcastReceiver customReceiver;
    /**
     * Holds whatever showCustomDialog opened last. dismissLoading closes it, so a custom dialog is
     * treated like a loading indicator.
     */
    private WidthRatioDialog loadingDialog;
    protected int connectState;
    /**
     * Created as an activity field on the main thread, so messages posted from the Timer's
     * background thread are handled on the UI thread, where the indicator, toasts and activity
     * starts can be touched.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The timer has already fired, so dismissLoading here mostly hides the fragment and
            // any dialog.
            dismissLoading();
            // The Wi-Fi join path puts the target SSID in errorMessage. If the network was not
            // joined in time, the user is told to connect by hand and sent to system Wi-Fi
            // settings, and auto-connect mode ends so other code stops treating the join as
            // automatic.
            if (NetworkUtils.isDeviceSsid(errorMessage)) {
                Toast.makeText(
                        BaseActivity.this,
                        BaseActivity.this.getString(
                                R.string.system_wifi_connect_hint, errorMessage),
                        Toast.LENGTH_SHORT).show();
                AppConfig2.isAutoConnectingWifi = false;
               startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            } else {
                showErrorToast(BaseActivity.this, errorMessage);
                // The two generic showLoading methods set wifiDisconnected to true, so their
                // timeout ends in onWifiDisconnected. showLoadingForWifi called with false and a
                // non-SSID message ends in onLoadingTimeout.
                if (wifiDisconnected) {
                    Logger.debug(LOG_TAG, "loading timeout onWifiDisconnected");
                    onWifiDisconnected();
                } else {
                    Logger.debug(LOG_TAG, "loading timeout onLoadingTimeout");
                    onLoadingTimeout();
                }
            }
        }
    };

    /**
     * 设备断开连接提示框
     **/
    private DisconnectHintDialogFragment disconnectHintDialog;
    /**
     * Handles the app's own connection action strings. It is registered once, in the first
     * onResume, and removed only in onDestroy, so it keeps receiving while the screen is paused.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("connect_error".equalsIgnoreCase(action)) {
                if (isResumed) {
                    // Errors before the first successful connection (hasConnectedOnce still false)
                    // are ignored, so failed initial attempts do not raise the hint.
                    if (AppConfig2.hasConnectedOnce) {
                        // The empty branch stops a second dialog from stacking while one is still
                        // attached, and in that case onConnectError is not called again either.
                        if (disconnectHintDialog != null
                                && disconnectHintDialog.isAdded()) {
                        } else {
                            disconnectHintDialog = new DisconnectHintDialogFragment();
                            disconnectHintDialog.showDialog(getSupportFragmentManager());
                            onConnectError();
                        }
                    }
                }
            } else if ("disconnect_shutdown".equalsIgnoreCase(action)) {
                // Shutdown closes the hint without showing a new one, then hands off to the
                // subclass.
                if (disconnectHintDialog != null
                        && disconnectHintDialog.isAdded()) {
                    disconnectHintDialog.dismiss();
                }
                Logger.info(LOG_TAG, "BROADCAST_DISCONNECT_SHUTDOWN");
                onDisconnectShutdown();
            } else if ("reconnect_device".equalsIgnoreCase(action)) {
                onReconnectDevice();
            } else if ("connect_success".equalsIgnoreCase(action)) {
                // A successful connection closes both the disconnect dialog and any loading
                // indicator, and lets a later connect error show the hint.
                AppConfig2.hasConnectedOnce = true;
                if (disconnectHintDialog != null
                        && disconnectHintDialog.isAdded()) {
                    disconnectHintDialog.dismiss();
                }
                dismissLoading();
            }
        }
    };

    /**
     * A non-null savedInstanceState is taken to mean the process was recreated. Instead of
     * restoring state, the task is cleared and restarted at SplashActivity. In that branch the
     * Wi-Fi and connectivity managers are not fetched and stay null for this instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 应用长时间处于后台，被系统杀死后重新启动了应用
            Logger.info(LOG_TAG, "savedInstanceState is null, restart app");
            // Clearing the flag keeps the restarted task from treating the relaunch as a return
            // from the background in onStart.
            AppConfig2.appHasEnteredBackground = false;
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            if (wifiManager == null) {
                wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            }

            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-reconnect runs only on an onStart that follows an onStop which marked the app as
        // backgrounded. The flag is cleared at once, so later activity starts do not repeat it.
        boolean onForeground = isAppInForeground();
        Logger.info("wifi", "onStart app is on foreground " + onForeground
                + " appHasEnteredBackground is " + AppConfig2.appHasEnteredBackground);

        if (onForeground && AppConfig2.appHasEnteredBackground) {
            AppConfig2.appHasEnteredBackground = false;
            String lastWifi = PreferenceUtils.getString(BaseActivity.this,
                    "last_wifi", "");
            // The password is stored per SSID, in the preference keyed by the SSID plus "_AES",
            // and is decrypted with the key from SecretKeyUtil.
            String lastPsd = AESUtil.decrypt(
                    SecretKeyUtil.getAESKey(),
                    PreferenceUtils.getString(BaseActivity.this, lastWifi
                            + "_AES", ""));
            Logger.infoLegacy("wifi", "onStart last wifi is " + lastWifi
                    + " hasConnectedOnce is "
                    + AppConfig2.hasConnectedOnce);
            // Only below Android O. On O and later, coming back to the foreground does not
            // reconnect here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                // Reconnects only when all of these hold: the phone is not already on that SSID,
                // the SSID and password are both non-empty, and a device connection has succeeded
                // before. Any old disconnect dialog is closed so the loading indicator is not
                // hidden behind it.
                if (!NetworkUtils.isConnectedToWifi(BaseActivity.this, lastWifi) && !StringUtils.isEmpty(lastWifi)
                        && !StringUtils.isEmpty(lastPsd) && AppConfig2.hasConnectedOnce) {

                    if (disconnectHintDialog != null
                            && disconnectHintDialog.isAdded()) {
                        disconnectHintDialog.dismiss();
                    }
                    AppConfig2.isAutoConnectingWifi = true;
                    // A 30000 ms timeout with wifiDisconnected false and errorMessage set to the
                    // SSID, so a timed-out join leads to Wi-Fi settings when isDeviceSsid accepts
                    // it. Type 3 builds a WPA-PSK configuration.
                    showLoadingForWifi(getString(R.string.connect_to_device),
                            30000, false, lastWifi);
                    connectWifi(lastWifi, lastPsd, 3);
                }

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Called on every resume, but the flag inside makes every call after the first a no-op.
        registerConnectReceiver();
        MobclickAgent.onResume(this);
        // The screen is kept on only while this activity is resumed; onPause clears the flag
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;

        MobclickAgent.onPause(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isAppInForeground is false when no app process is foreground or visible, the screen is
        // off, or the keyguard is up. Moving between the app's own activities therefore does not
        // count as going to the background.
        boolean onForeground = isAppInForeground();
        Logger.info("wifi", "onStop app is on foreground " + onForeground);
        if (!onForeground) {

            AppConfig2.appHasEnteredBackground = true;
            AppConfig2.isAutoConnectingWifi = false;
            // Teardown happens only while on the device's Wi-Fi. After at least one successful
            // connection, disconnectedByBackground is set and the session is stopped, or only the
            // DeviceClient is stopped if the token is no longer valid. If no connection ever
            // succeeded, the network is just forgotten.
            if (NetworkUtils.isConnectedToDeviceWifi(this)) {
                if (AppConfig2.hasConnectedOnce) {
                    AppConfig2.disconnectedByBackground = true;
                    if (CalverelClient.getInstance().isTokenValid()) {
                        stopSessionAndDisconnect();
                    } else {
                        DeviceClient.getInstance().stopClient();
                    }
                } else {
                    WifiHelper.getInstance().forgetCurrentNetwork();
                }
            }

        }
    }

    /**
     * The result of stopSession is not checked: both callbacks go on to disconnect, so the network
     * is forgotten either way.
     */
    private void stopSessionAndDisconnect() {
        SessionApi.stopSession(new TypedCallback<BaseBO>() {
            @Override
            public void onError(BaseBO info) {
                disconnectCalverelAndWifi();
            }

            @Override
            public void onSuccess(BaseBO info) {
                disconnectCalverelAndWifi();
            }
        });
    }

    private void disconnectCalverelAndWifi() {
        // Both observer callbacks forget the current network, so the phone leaves the device
        // network whichever status comes back.
        CalverelClient.getInstance().disconnect(new ModelObserver() {
            @Override
            public void onAdded(StatusInfo info) {
                WifiHelper.getInstance().forgetCurrentNetwork();
            }

            @Override
            public void onRemoved(StatusInfo info) {
                WifiHelper.getInstance().forgetCurrentNetwork();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also cancels the timeout timer, so a pending LoadingTimeoutTask does not fire after
        // destruction.
        dismissLoading();
        if (wifiReceiverRegistered) {
            unregisterWifiReceiver();
        }

        if (connectReceiverRegistered) {
            unregisterReceiver(connectStateReceiver);
            connectReceiverRegistered = false;
        }

        // Cancels by index each message number still listed. A null or empty list skips the loop.
        if (pendingRequestNos != null && pendingRequestNos.size() > 0) {
            for (int i = 0; i < pendingRequestNos.size(); i++) {
                Logger.info(LOG_TAG, "cancel request with msgNo = "
                        + pendingRequestNos.get(i));
                CalverelClient.getInstance().cancelRequest(
                        pendingRequestNos.get(i));
            }
        }

    }

    /**
     * The back button and the title view are both optional; a layout without ib_back or tv_title
     * just skips that part. The back button finishes this activity.
     */
    public void setTitle(String title) {
        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView tv = (TextView) findViewById(R.id.tv_title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    /**
     * Both lines come from the same string: FileUtil extracts the date text for the title and the
     * GPS time text for the subtitle.
     */
    public void setTitleBarWithSubtitle(String title) {
        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(FileUtil.getDateText(title));
        }

        TextView tvSubTitle = (TextView) findViewById(R.id.tv_title_sub);
        if (tvSubTitle != null) {
            tvSubTitle.setText(FileUtil.getGpsTimeText(title));
        }
    }

    /**
     * Splits gpsTime on spaces and uses token 0 as the title and token 1 as the subtitle. A
     * 12-character token 1 keeps characters 0 to 7 only, so 12 characters become 8, while any
     * other length is shown whole. If gpsTime is null or has no space, the exception is caught and
     * each view falls back on its own to FileUtil parsing of title.
     */
    public void setTitleWithSubtitle(String title, String gpsTime) {
        ImageButton backBtn = (ImageButton) findViewById(R.id.ib_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (tvTitle != null) {
            try {
                tvTitle.setText(gpsTime.split(" ")[0]);
            } catch (Exception e) {
                tvTitle.setText(FileUtil.getDateText(title));
            }
        }

        TextView tvSubTitle = (TextView) findViewById(R.id.tv_title_sub);
        if (tvSubTitle != null) {
            try {
                String fuckTime = gpsTime.split(" ")[1];

                if (fuckTime.length() == 12) {
                    tvSubTitle.setText(fuckTime.substring(0, 8));
                } else {
                    tvSubTitle.setText(fuckTime);
                }
            } catch (Exception e) {
                tvSubTitle.setText(FileUtil.getGpsTimeText(title));
            }
        }
    }

    /**
     * Ends any current loading state first, including its timer, then keeps the new dialog in
     * loadingDialog so a later dismissLoading closes it. The one cancelable flag controls both
     * back-key cancel and touch-outside cancel.
     */
    public void showCustomDialog(View content, int theme,
                                 DialogInterface.OnShowListener onShowListener,
                                 DialogInterface.OnCancelListener onCancelListener,
                                 DialogInterface.OnDismissListener onDismissListener, boolean cancelable) {
        dismissLoading();
        loadingDialog = new WidthRatioDialog(this, theme);
        loadingDialog.setOnShowListener(onShowListener);
        loadingDialog.setOnDismissListener(onDismissListener);
        loadingDialog.setOnCancelListener(onCancelListener);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setContentView(content);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        loadingDialog.show();
    }

    /**
     * Each step checks for null or for the showing state, so repeated calls do nothing extra. The
     * timer is cancelled first so a scheduled timeout does not fire after the indicator is gone.
     */
    public void dismissLoading() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        dismissLoadingFragment();
        dismissDialog(loadingDialog);
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * If a LoadingFragment with LoadingFragment.TAG is already attached, nothing changes: no timer
     * is started, and errorMessage and wifiDisconnected keep their previous values. Otherwise,
     * after 15000 ms timeoutHandler shows device_connect_error and calls onWifiDisconnected.
     */
    public void showLoadingWithDefaultTimeout(String content) {
        LoadingFragment loadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentByTag(
                LoadingFragment.TAG);
        if (loadingFragment == null) {
            // Set before showLoadingFragment, because showLoadingFragmentIn reads errorMessage to
            // choose the back-key behavior.
            errorMessage = getString(R.string.device_connect_error);
            wifiDisconnected = true;
            showLoadingFragment(content);
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new LoadingTimeoutTask(), 15000L);
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts an empty message and all UI work happens in
     * timeoutHandler.
     */
    private class LoadingTimeoutTask extends TimerTask {
        @Override
        public void run() {
            timeoutHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Same flow as the default version, but the delay comes from the caller in milliseconds; time
     * 5000 gives a 5 s timeout.
     */
    public void showLoadingWithTimeout(String content, int time) {
        LoadingFragment loadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentByTag(
                LoadingFragment.TAG);
        if (loadingFragment == null) {
            errorMessage = getString(R.string.device_connect_error);
            wifiDisconnected = true;
            showLoadingFragment(content);
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new LoadingTimeoutTask(), time);
        }
    }

    /**
     * The parameters shadow the fields, hence the this. prefix. Passing an SSID as errorMessage
     * switches both the back key and the timeout into the Wi-Fi join behavior.
     */
    public void showLoadingForWifi(String content, int time, boolean wifiDisconnected, String errorMessage) {
        LoadingFragment loadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentByTag(
                LoadingFragment.TAG);
        if (loadingFragment == null) {
            this.errorMessage = errorMessage;
            this.wifiDisconnected = wifiDisconnected;
            showLoadingFragment(content);
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new LoadingTimeoutTask(), time);
        }
    }

    /**
     * Called by WifiStateReceiver, which is installed only when registerWifiReceiver gets no
     * receiver of its own. onWifiDisconnected is also called from timeoutHandler.
     */
    public void onWifiConnected() {
    }

    public void onWifiDisconnected() {
    }

    /**
     * Called only from timeoutHandler, when errorMessage is not a device SSID and wifiDisconnected
     * is false.
     */
    public void onLoadingTimeout() {
    }

    public void onSupplicantError() {
    }

    /**
     * Listens for the four system Wi-Fi and connectivity actions plus any extra actions given. A
     * non-null receiver replaces the default WifiStateReceiver, and then this class does not call
     * the onWifi and onSupplicantError hooks. While a receiver is registered, later calls are
     * ignored even if they pass a different receiver.
     */
    protected void registerWifiReceiver(@Nullable String[] actions, @Nullable BroadcastReceiver receiver) {
        if (!wifiReceiverRegistered) {
            IntentFilter itFilter = new IntentFilter();
            itFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            itFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            itFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            itFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (actions != null && actions.length > 0) {
                for (String action : actions) {
                    itFilter.addAction(action);
                }
            }

            if (receiver != null) {
                customReceiver = receiver;
                registerReceiver(customReceiver, itFilter);
            } else {
                wifiStateReceiver = new WifiStateReceiver();
                registerReceiver(wifiStateReceiver, itFilter);
            }

            wifiReceiverRegistered = true;
        }
    }

    /**
     * Clears the flag and unregisters each receiver field that is non-null.
     */
    protected void unregisterWifiReceiver() {
        wifiReceiverRegistered = false;
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
        }

        if (customReceiver != null) {
            unregisterReceiver(customReceiver);
        }
    }

    /**
     * These four action strings must match the cases in connectStateReceiver; an action added
     * there also has to be added here.
     */
    private void registerConnectReceiver() {
        if (!connectReceiverRegistered) {
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("connect_error");
            intentFilter2.addAction("connect_success");
            intentFilter2.addAction("disconnect_shutdown");
            intentFilter2.addAction("reconnect_device");
            registerReceiver(connectStateReceiver, intentFilter2);
            connectReceiverRegistered = true;
        }
    }

    /**
     * If the phone is already on the last SSID, it restarts the DeviceClient init thread under a
     * 15 s loading timeout and resets connectState to 0. Otherwise it starts the same 30 s WPA
     * join that onStart uses.
     */
    private void reconnectDevice() {
        String lastWifi = PreferenceUtils.getString(this, "last_wifi",
                "");
        String lastPsd = AESUtil.decrypt(
                SecretKeyUtil.getAESKey(),
                PreferenceUtils.getString(this, lastWifi + "_AES", ""));
        Logger.infoLegacy(LOG_TAG, "reconnect device last wifi is " + lastWifi);
        if (NetworkUtils.isConnectedToWifi(BaseActivity.this, lastWifi)) {
            showLoadingWithDefaultTimeout(getString(R.string.connect_to_device));
            connectState = 0;
            DeviceClient.getInstance().restartInitThread(this);
        } else {
            AppConfig2.isAutoConnectingWifi = true;
            showLoadingForWifi(getString(R.string.connect_to_device), 30000,
                    false, lastWifi);
            connectWifi(lastWifi, lastPsd, 3);
        }

    }

    /**
     * Hooks called by connectStateReceiver for reconnect_device, disconnect_shutdown and
     * connect_error; they are empty by default.
     */
    public void onReconnectDevice() {
    }

    public void onDisconnectShutdown() {
    }

    public void onConnectError() {
    }

    /**
     * info message toast
     **/
    // 成功提示
    public void showSuccessToast(Context context, String msg) {
        // On Android N and later without overlay permission a plain short Toast is used, and the
        // prompt style is dropped. Otherwise MyToast shows the message for 3000 ms with the
        // success, error or warning style. The permission is checked against this activity, while
        // the toast uses the context passed in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MyToast.Builder.makeText(context, msg, 3000L).setPrompt(MyToast.Prompt.SUCCESS).show();
        }
    }

    /**
     * Same switch as above; the click callback takes effect only on the MyToast path.
     */
    public void showSuccessToastWithListener(Context context, String msg, MyToast.Builder.OnToastClickListener callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MyToast.Builder.makeText(context, msg, 3000L).setPrompt(MyToast.Prompt.SUCCESS).setOnToastClickListener(callback).show();
        }
    }

    // 错误提示
    public void showErrorToast(Context context, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MyToast.Builder.makeText(context, msg, 3000L).setPrompt(MyToast.Prompt.ERROR).show();
        }
    }

    public void showErrorToastWithListener(Context context, String msg, MyToast.Builder.OnToastClickListener callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MyToast.Builder.makeText(context, msg, 3000L).setPrompt(MyToast.Prompt.ERROR).setOnToastClickListener(callback).show();
        }
    }

    // 警告提示
    public void showWarningToast(Context context, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MyToast.Builder.makeText(context, msg, 3000L).setPrompt(MyToast.Prompt.WARNING).show();
        }
    }

    public void showWarningToastWithListener(Context context, String msg, MyToast.Builder.OnToastClickListener callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MyToast.Builder.makeText(context, msg, 3000L).setPrompt(MyToast.Prompt.WARNING).setOnToastClickListener(callback).show();
        }
    }

    /**
     * Finds this app's process by package name. It counts as foreground only if its importance is
     * FOREGROUND or VISIBLE, the keyguard is not active, and the screen is on. For example, the
     * app on top with the screen off gives false. A null process list, or no process matching the
     * package, also gives false.
     */
    public boolean isAppInForeground() {
        boolean flag = false;
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();

        if (processInfo == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo app : processInfo) {
            if (app.processName.equals(packageName)) {
                boolean isBackground = app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                flag = !isBackground;
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                boolean isLockedState = keyguardManager
                        .inKeyguardRestrictedInputMode();
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean isScreenOff = !powerManager.isScreenOn();

                Logger.info("wifi", "isBackground = " + isBackground
                        + " isLockedState = " + isLockedState
                        + " isScreenOff = " + isScreenOff);

                flag = flag && !isLockedState && !isScreenOff;
                break;
            }
        }
        return flag;
    }

    public void connectWifi(final String ssid, final String password,
                            final int type) {
        Logger.infoLegacy("wifi", ssid);
        // Runs on a new thread because it may wait for Wi-Fi to finish enabling. The enableNetwork
        // result is only logged; success or failure is learned later through the receivers or the
        // loading timeout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }

                // Polls every 100 ms while the state is ENABLING. If enabling fails, or the state
                // is already something else, it goes straight on.
                while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                    try {
                        // 为了避免程序一直while循环，让它睡个100毫秒在检测……
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }

                WifiConfiguration wifiConfig = createWifiConfiguration(ssid,
                        password, type);
                Logger.info("wifi", "createWifiInfo finish");

                // A null configuration means createWifiConfiguration already enabled an existing
                // saved entry (Android M and later), so nothing is added.
                if (wifiConfig != null) {
                    int netId = wifiManager.addNetwork(wifiConfig);

                    Logger.info("wifi", "enable " + netId
                            + " result is "
                            + wifiManager.enableNetwork(netId, true));

                }
            }
        }).start();
    }

    /**
     * The SSID and keys are wrapped in double quotes, the form WifiConfiguration uses for
     * plain-text values. Before M, an SSID that is already saved is removed and the list saved
     * before a fresh entry is built. Type 1 is open, type 2 is WEP with a shared key in slot 0,
     * and type 3 is WPA-PSK with TKIP and CCMP; types 2 and 3 also mark the SSID hidden. Any other
     * type returns a configuration with only the SSID set.
     */
    public WifiConfiguration createWifiConfiguration(String ssid,
                                                     String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + ssid + "\"";

        WifiConfiguration tempConfig = findConfiguredNetwork(ssid);
        if (tempConfig != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean enabled = wifiManager.enableNetwork(tempConfig.networkId, true);
                Logger.info("wifi", "Android M enabled " + enabled);
                return null;
            }

            boolean remove = wifiManager.removeNetwork(tempConfig.networkId);
            boolean saved = wifiManager.saveConfiguration();

            Logger.info("wifi",
                    "remove result is " + remove + " save result is " + saved);
        } else {
            Logger.info("wifi", "isExist is null.");
        }

        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.hiddenSSID = true;

            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (type == 3) {
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.
                    set(WifiConfiguration.GroupCipher.TKIP);
            config .allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.
                    set(WifiConfiguration.PairwiseCipher.TKIP);

            config.allowedGroupCiphers.
                    set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.
                    set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;


        }

        return config;
    }


    /**
     * Compares against the quoted form, so pass the bare SSID. Returns the first match, or null
     * when none matches or the list is null.
     */
    public WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> existList = wifiManager
                .getConfiguredNetworks();
        if (existList != null) {
            for (WifiConfiguration existConfig : existList) {
                if (existConfig.SSID != null
                        && existConfig.SSID.equals("\"" + ssid + "\"")) {
                    return existConfig;
                }
            }
        }
        return null;
    }

    /**
     * Uses request code 3. If both permissions are already held, the granted hook runs at once;
     * otherwise the result arrives later through onPermissionsGranted or onPermissionsDenied.
     */
    public void requestStoragePermission() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (PermissionHelper.hasPermissions(this, permissions)) {
            onStoragePermissionGranted();
        } else {
            PermissionHelper.requestPermissions(this,
                    getString(R.string.permission_write_storage_denied),
                    REQUEST_CODE_STORAGE, permissions);
        }
    }

    protected void onStoragePermissionGranted() {

    }

    protected void onStoragePermissionDenied() {

    }

    /**
     * The literal 5 here must stay equal to the case labels in both permission result switches, or
     * results for this request are silently dropped.
     */
    protected void requestPhoneStatePermission() {
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        if (PermissionHelper.hasPermissions(this, permissions)) {
            onPhoneStateGranted();
        } else {
            // phone state uses request code 5
            PermissionHelper.requestPermissions(this, getString(R.string.permission_read_phone_state_denied),
                    5, permissions);
        }
    }

    protected void onPhoneStateGranted() {

    }

    protected void onPhoneStateDenied() {

    }

    /**
     * Uses REQUEST_CODE_LOCATION. On a denial, only the denied-forever dialog is shown, with no
     * subclass hook.
     */
    public void requestLocationPermission() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        if (PermissionHelper.hasPermissions(this, permissions)) {
            onLocationGranted();
        } else {
            PermissionHelper.requestPermissions(this, getString(R.string.permission_location_denied),
                    REQUEST_CODE_LOCATION, permissions);
        }
    }

    protected void onLocationGranted() {

    }

    /**
     * Checks only the GPS provider, so having network location on still leads to onGpsDisabled.
     */
    protected void checkGpsAndProceed() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onGpsEnabled();
        } else {
            onGpsDisabled();
        }
    }

    protected void onGpsEnabled() {

    }

    protected void onGpsDisabled() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper sorts the results and calls back onPermissionsGranted or
        // onPermissionsDenied on this listener.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Codes not listed here, including REQUEST_CODE_OTHER, cause no call.
        switch (requestCode) {
            case REQUEST_CODE_STORAGE:
                onStoragePermissionGranted();
                break;
            case REQUEST_CODE_LOCATION:
                onLocationGranted();
                break;
            case 5:
                onPhoneStateGranted();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Each of the three known codes shows the denied-forever dialog listing the same
        // permissions that were requested. Storage and phone state also call their denied hook
        // first.
        switch (requestCode) {
            case REQUEST_CODE_STORAGE:
                onStoragePermissionDenied();
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                PermissionHelper.showDeniedForeverDialog(this,
                        getString(R.string.permission_write_storage_denied_forever),
                        R.string.sure, R.string.cancel, permissions);
                break;
            case REQUEST_CODE_LOCATION:
                permissions = new ArrayList<>();
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                PermissionHelper.showDeniedForeverDialog(this,
                        getString(R.string.permission_location_denied_forever),
                        R.string.sure, R.string.cancel, permissions);
                break;
            case 5:
                onPhoneStateDenied();
                permissions = new ArrayList<>();
                permissions.add(Manifest.permission.READ_PHONE_STATE);
                PermissionHelper.showDeniedForeverDialog(this,
                        getString(R.string.permission_read_phone_state_denied_forever),
                        R.string.sure, R.string.cancel, permissions);
                break;
        }
    }

    protected void showLoadingFragment(@Nullable CharSequence content) {
        showLoadingFragmentIn(getSupportFragmentManager(), content);
    }

    /**
     * When errorMessage is a device SSID, the back key dismisses loading and removes that saved
     * network, so backing out of a join also deletes its saved entry. Otherwise any earlier key
     * listener is cleared, leaving the fragment's default back handling.
     */
    public void showLoadingFragmentIn(@NonNull FragmentManager
                                              fragmentManager, @Nullable CharSequence content) {
        LoadingFragment loadingFragment = LoadingFragment.obtain();
        loadingFragment.showWithContent(fragmentManager, content);
        if (NetworkUtils.isDeviceSsid(errorMessage)) {
            loadingFragment
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            boolean isHandled = false;
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dismissLoading();
                                WifiHelper.getInstance().removeSavedNetwork(
                                        errorMessage);
                                isHandled = true;
                            }
                            return isHandled;
                        }
                    });
        } else {
            loadingFragment.setOnKeyListener((DialogInterface.OnKeyListener) null);
        }
    }

    protected void dismissLoadingFragment() {
        dismissLoadingFragment(getSupportFragmentManager());
    }

    /**
     * Uses dismissAllowingStateLoss, which does not throw when state has already been saved, such
     * as when dismissLoading runs from onDestroy or a late callback.
     */
    public void dismissLoadingFragment(@NonNull FragmentManager
                                               fragmentManager) {
        LoadingFragment loadingFragment = (LoadingFragment) fragmentManager.findFragmentByTag
                (LoadingFragment.TAG);
        if (loadingFragment != null) {
            loadingFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Each dialog helper obtains a HikDialogFragment and shows it on the support fragment manager;
     * the callback receives the button clicks.
     */
    public void showDialogWithCustomButtons(@Nullable CharSequence title, @Nullable CharSequence content,
                                        @Nullable CharSequence buttonText,
                                        @Nullable HikDialogFragment.ButtonClickCallback callback) {
        HikDialogFragment dialog = HikDialogFragment.obtain();
        dialog.showDoubleConfirm(getSupportFragmentManager(), title,
                content, buttonText, callback);
    }

    public void showMessageDialog(@Nullable CharSequence message, @Nullable
            HikDialogFragment.ButtonClickCallback callback) {
        HikDialogFragment dialog = HikDialogFragment.obtain();
        dialog.showTitledMessage(getSupportFragmentManager(), message, callback);
    }

    /**
     * The button texts are fixed to the app's sure and cancel strings.
     */
    public void showConfirmDialog(@Nullable CharSequence title, @Nullable CharSequence content,
                                  @Nullable HikDialogFragment.ButtonClickCallback callback) {
        HikDialogFragment dialog = HikDialogFragment.obtain();
        dialog.showDoubleWithCallback(getSupportFragmentManager(), title,
                content, getString(R.string.sure), getString(R.string.cancel),
                callback);
    }

    public void showCustomConfirmDialog(@Nullable CharSequence title, @Nullable CharSequence content,
                                            @Nullable CharSequence doubleText, CharSequence singleText,
                                            @Nullable HikDialogFragment.ButtonClickCallback callback) {
        HikDialogFragment dialog = HikDialogFragment.obtain();
        dialog.showDoubleWithCallback(getSupportFragmentManager(), title, content, doubleText, singleText,
                callback);
    }

    /**
     * Expects JSON with an integer "rval", where 0 means success; fastjson's getIntValue gives 0
     * when the key is missing, so a response without rval counts as success. On failure it
     * dismisses loading and shows a toast. For example, {"rval":-1} shows the reason
     * ErrorReasonUtils gives for -1 and returns false. An empty or null message shows a fixed
     * text.
     */
    protected boolean handleResponse(String message) {
        boolean succeeded = false;
        if (TextUtils.isEmpty(message)) {
            dismissLoading();
            showErrorToast(this, "Message is null!");
        } else {
            JSONObject responseObj = JSON.parseObject(message);
            int result = responseObj.getIntValue("rval");
            if (result != 0) {
                dismissLoading();
                showErrorToast(this, ErrorReasonUtils.getErrorReasonByCode(result, this));
            } else {
                succeeded = true;
            }
        }

        return succeeded;
    }

    protected boolean isActivityAlive() {
        boolean isAlive;
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAlive = !(isDestroyed() || isFinishing());
        } else {
            isAlive = !isFinishing();
        }

        return isAlive;
    }

    protected boolean isFragmentOfClass(Fragment fragment, Class clazz) {
        // Compares the exact class, so a subclass of clazz does not match. The fragment must also
        // be attached.
        return fragment != null && fragment.getClass() == clazz && fragment.isAdded();
    }

    /**
     * 系统热点广播监听
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Installed only when registerWifiReceiver gets no receiver. The action checks are
            // separate ifs, but each broadcast carries one action, so at most one of them matches.
            String action = intent.getAction();
            Logger.debug(LOG_TAG, "action = " + action);

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // Wi-Fi on/off states have no effect beyond the debug log above.
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        break;
                }
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equalsIgnoreCase(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                    Logger.error(LOG_TAG, "NetworkInfo == null");
                } else {
                    // DISCONNECTED calls onWifiDisconnected and CONNECTED calls onWifiConnected.
                    // Other states, such as CONNECTING, are ignored.
                    if (NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState())) {
                        onWifiDisconnected();
                    } else if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                        String extraInfo = networkInfo.getExtraInfo();
                        // A connection whose extra info is "<unknown ssid>" is skipped, so
                        // onWifiConnected is not called for it.
                        if ("<unknown ssid>".equalsIgnoreCase(extraInfo)) {
                            return;
                        } else {
                            onWifiConnected();
                        }
                    }
                }
            }

            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // Defaults to -1 when the extra is missing. Only ERROR_AUTHENTICATING, an
                // authentication failure, triggers onSupplicantError.
                int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                Logger.debug(LOG_TAG, "errorCode = " + supplicantError);
                if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                    onSupplicantError();
                }
            }

            //wifi连接上与否  
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Connectivity changes are only logged, and only when the network is connected and
                // available.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) {
                    Logger.error(LOG_TAG, "NetworkInfo == null");
                } else {
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                        Logger.info(LOG_TAG, "NetworkInfo.State.CONNECTED");
                    }
                }
            }
        }
    }
}
