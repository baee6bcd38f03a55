/*
 * Hosts the home screen, with CameraFragment at page 0 and MeFragment at page 1, and runs the link
 * to a device reached over its Wi-Fi network. On creation it walks a chain of checks in which each
 * step starts from the result of the one before: overlay, then write settings along with the
 * update check, then phone state, then storage, which ends in a one-time feedback prompt. When
 * Wi-Fi to a device SSID comes up, message 2 goes to the handler. onMessage then brings up the
 * HTTP network, onHttpNetworkReady connects CalverelClient and starts a session, and success is
 * broadcast as "connect_success" and passed to every page. Device replies and notifications arrive
 * through postMessage and onEvent and update static state in AppConfig and AppConfig2, such as the
 * SD card status and firmware version. Losing the device, by notification or by Wi-Fi drop, is
 * broadcast as "disconnect_shutdown".
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.SessionApi;
import com.calverel.library.callback.EventCallback;
import com.calverel.library.callback.ModelCallback;
import com.calverel.library.callback.ModelObserver;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.StatusInfo;
import com.calverel.library.model.param.AesKeyParam;
import com.calverel.library.model.param.BaseBO;
import com.hikvision.automobile.adapter.TabFragmentAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.customview.PublishDialog;
import com.hikvision.automobile.fragment.CameraFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.MeFragment;
import com.hikvision.automobile.listener.FragmentUtils;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.GetTokenNumberJson;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.service.UploadGPSService;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.AppUpdateManager;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.DeviceUtils;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.JsonParser;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobileblack.R;
import com.hikvision.secretkey.SecretKeyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 首页
 *
 */
public class MainActivity extends BaseActivity implements EventCallback,
        ActionListener, MessageCallback, WeakHandler.HandlerCallback {
    public static boolean launched = false;
    public static final String PARAM_START_TYPE_FEEDBACK = "param_start_type_feedback";
    public static final String PARAM_START_TYPE = "param_start_type";

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * updateState holds one of these values: CONNECTED once the phone-state request is answered,
     * and DOWNLOAD once the user confirms a needed forced update. The storage callbacks read it to
     * choose between installing and finishing, or moving downloads and scanning media.
     */
    private static final int UPDATE_STATE_CONNECTED = 1;
    private static final int UPDATE_STATE_DOWNLOAD = 2;

    private static final int REQUEST_CODE_UNUSED_2 = 2;
    private static final int REQUEST_CODE_WRITE_SETTINGS = 3;
    private static final int REQUEST_CODE_OVERLAY = 4;

    /**
     * Messages sent here, from postMessage or from sendEmptyMessage(2), are handled by this
     * activity's onMessage.
     */
    private final WeakHandler<MainActivity> handler = new WeakHandler<MainActivity>(this);
    // 滑动View
    private NoScrollViewPager viewPager;
    // 页码指示
    private TabLayout tabLayout;
    /**
     * Filled once in initViews. Index 0 is the CameraFragment and index 1 the MeFragment, and page
     * changes, Wi-Fi events and updateMeFragmentWifi all rely on these positions.
     */
    private List<Fragment> fragments;
    /**
     * Stays 0 until the first warning, so the first back press always only shows the exit toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Created on the first click of the publish button and reused after that.
     */
    private PublishDialog publishDialog;
    private int initResult;
    private int updateState;
    /**
     * Counts send failures of type 257. It is reset to 0 by a successful 257 reply or a successful
     * session start.
     */
    private int sendFailCount = 0;

    /**
     * Set once a device SSID is handled in onWifiConnected and cleared in onWifiDisconnected.
     * While it is set, repeated connect events only refresh the camera page's card list.
     */
    private boolean wifiConnected = false;

    /**
     * Stays true until the overlay question is settled, either because no prompt was needed or
     * because the overlay screen returned. While it is true and overlays are not allowed,
     * onWifiConnected stops early.
     */
    private boolean needOverlayCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state keeps the support library from recreating old
        // fragments, so the pager holds only the new instances that initViews builds and the
        // fragments list refers to.
        if (null != savedInstanceState) {
            savedInstanceState.remove("android:support:fragments");
            Logger.info(TAG, "MainActivity restart");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views are built before any listener is registered, because message handling walks
        // viewPager's adapter.
        initViews();

        // add listener
        initResult = CalverelClient.getInstance().addNotificationListener(this);
        initMessageListeners();
        // Starts the startup chain. Each later step runs from a settings-screen result or a
        // permission callback, not from here.
        checkOverlayPermission();

        String macAddress = DeviceUtils.getMacAddress(this);
        PreferenceUtils.putString(this, "mac_address", macAddress);
        Logger.info(TAG, "macAddress = " + macAddress);

        String androidId = DeviceUtils.getAndroidId(this);
        Logger.info(TAG, "android ID = " + androidId);

    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tl_main);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_main);

        // Camera & Me
        fragments = new ArrayList<>();
        // The order of these two adds fixes the page indices used throughout the activity: 0 for
        // the camera page and 1 for the me page.
        fragments.add(new CameraFragment());
        fragments.add(new MeFragment());

        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // 底部Tab栏左右两个图标

        int tabCount = tabLayout.getTabCount();
        // Holds one layout per tab. If the adapter produced more tabs than this array holds,
        // res[i] would throw.
        int[] res = new int[]{R.layout.tabbar_camera, R.layout.tabbar_me};
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(res[i]);
            }
        }

        // Marks only the first tab's custom view as selected, to match the pager's starting page
        // 0. It needs the custom views set by the loop above.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                View customView = tabAt.getCustomView();
                if (customView != null) {
                    if (i == 0) {
                        tabAt.getCustomView().setSelected(true);
                    } else {
                        tabAt.getCustomView().setSelected(false);
                    }
                }
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 页面滚动事件
            }

            @Override
            public void onPageSelected(int position) {
                // 页面选择事件
                if (position != 0) {
                    // Leaving the camera page for any other page stops its previews. Going back to
                    // page 0 does not restart them here.
                    if (fragments.get(0) instanceof CameraFragment) {
                        ((CameraFragment) fragments.get(0)).stopPreviews();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 页面滚动状态改变事件
            }
        });

        // 发布按钮
        ImageView ivPublish = (ImageView) findViewById(R.id.iv_publish);
        ivPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast button asks for location permission. A grant lands in
                // onLocationGranted, which closes this dialog.
                if (null == publishDialog) {
                    publishDialog = new PublishDialog(MainActivity.this);
                    publishDialog.setBroadcastClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestLocationPermission();
                        }
                    });
                }
                publishDialog.show();
            }
        });
    }

    @Override
    protected void onLocationGranted() {
        super.onLocationGranted();

        // Closes the publish dialog if it is still open before opening BroadcastPublishActivity,
        // so it is not showing when the user comes back.
        if (null != publishDialog && publishDialog.isShowing()) {
            publishDialog.dismiss();
        }
        Intent intent = new Intent(this, BroadcastPublishActivity.class);
        startActivity(intent);
        // With location granted, the phone's fixes go to the server, which counts who is near a broadcast.
        startService(new Intent(this, UploadGPSService.class));
    }

    private void initMessageListeners() {
        List<Integer> msgList = new ArrayList<>();
        // Only these message types reach postMessage for this listener. A type that is
        // removed here stops reaching the switch in onMessage.
        msgList.add(257);
        msgList.add(258);
        msgList.add(-10);
        msgList.add(-9);
        msgList.add(1);
        msgList.add(7);
        msgList.add(1537);

        // In onMessage, 257 is the reply that carries the token, 1 resets the heartbeat count and
        // may carry the device time, 7 is a notification, and 258 forgets the network when
        // AppConfig.clearDeviceWifi is set.
        DeviceClient.getInstance().registerListener(TAG, msgList, this);
    }

    private void checkOverlayPermission() {
        // The overlay prompt is used only from API 24 on. Below that, or when overlays are already
        // allowed, needOverlayCheck is cleared and the chain moves straight to write settings. The
        // prompt's answer returns through onActivityResult with REQUEST_CODE_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, getString(R.string.permission_check_overlay),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_OVERLAY);
        } else {
            needOverlayCheck = false;
            checkWriteSettingPermission();
        }
    }

    private void checkWriteSettingPermission() {
        // From API 23, a missing write-settings grant opens the system screen, and
        // onActivityResult moves on to phone state. Otherwise phone state is requested at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            Toast.makeText(this, getString(R.string.permission_check_write_setting),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
        } else {
            requestPhoneStatePermission();
        }
        // The update check runs on both branches, so it starts before the write-settings screen
        // returns. It runs again each time this method is called.
        checkAppUpdate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal is only reported by toast and the chain goes on either way. needOverlayCheck
        // is cleared even on denial, so onWifiConnected stops waiting on the overlay.
        if (REQUEST_CODE_OVERLAY == requestCode) {
            needOverlayCheck = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(MainActivity.this)) {
                showErrorToast(MainActivity.this, getString(R.string.permission_overlay_denied));
            }
            checkWriteSettingPermission();
        } else if (REQUEST_CODE_WRITE_SETTINGS == requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(MainActivity.this)) {
                showErrorToast(MainActivity.this, getString(R.string.permission_modify_system_setting_denied));
            }
            // Whatever the write-settings answer, phone state is asked next.
            requestPhoneStatePermission();
        }
    }

    @Override
    protected void onPhoneStateGranted() {
        super.onPhoneStateGranted();
        // Grant and denial of phone state both set CONNECTED and go on to the storage request.
        updateState = UPDATE_STATE_CONNECTED;
        requestStoragePermission();
    }

    @Override
    protected void onPhoneStateDenied() {
        super.onPhoneStateDenied();
        updateState = UPDATE_STATE_CONNECTED;
        requestStoragePermission();
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();

        // The feedback prompt comes first in both storage outcomes. With DOWNLOAD, the update is
        // installed if needed and the activity finishes. Otherwise pending downloads are moved to
        // the cache and local media is indexed.
        checkFeedbackDialog();
        if (updateState == UPDATE_STATE_DOWNLOAD) {
            AppUpdateManager.getInstance().updateIfNeeded(this);
            finish();
        } else {
            FileUtil.moveDownloadsToCache();
            FileUtil.scanLocalMediaToDb(MainActivity.this, null);
        }
    }


    @Override
    protected void onStoragePermissionDenied() {
        super.onStoragePermissionDenied();

        checkFeedbackDialog();
        // Without storage a confirmed update cannot go ahead, so a pending DOWNLOAD ends the
        // activity. In the CONNECTED case nothing more happens.
        if (updateState == UPDATE_STATE_DOWNLOAD) {
            finish();
        }
    }

    private void checkAppUpdate() {
        AppUpdateManager.getInstance().checkUpdate(MainActivity.this,
                new AppUpdateManager.UpdateListener() {
                    @Override
                    public void onCheckResult(boolean connectedDevice) {
                        // A true result shows the version red dot on the me page, which is the
                        // same dot that updateWifiStatus sets.
                        if (connectedDevice) {
                            updateMeFragmentWifi(true);
                        }
                    }

                    @Override
                    public void onServerError(String code, String message) {
                    }

                    @Override
                    public void onForceUpdate(String version, String message) {
                        Spanned releaseNotes = Html.fromHtml(message);

                        showCustomConfirmDialog(getString(R.string.dialog_title_update),
                                getString(R.string.dialog_content_update, version) + "\n" + "\n" + releaseNotes,
                                getString(R.string.dialog_button_update),
                                getString(R.string.cancel),
                                new HikDialogFragment.ButtonClickCallback() {
                                    @Override
                                    public void onButtonClick(HikDialogFragment dialog, int which) {
                                        // Both buttons dismiss the dialog and finish the activity;
                                        // confirm with a download finishes once storage is answered.
                                        switch (which) {
                                            case R.id.dialog_cancel:
                                                dialog.dismiss();
                                                finish();
                                                break;
                                            case R.id.dialog_confirm:
                                                AppUpdateManager manager = AppUpdateManager.getInstance();
                                                // Confirm starts the download path only when a newer
                                                // version is known and needed. It sets DOWNLOAD and
                                                // requests storage, and both storage callbacks then
                                                // finish the activity. In any other case confirm
                                                // simply finishes.
                                                if (manager.hasLatestVersion() && manager.isNeedUpdate(MainActivity.this)) {
                                                    // 更新APK存储权限申请
                                                    updateState = UPDATE_STATE_DOWNLOAD;
                                                    requestStoragePermission();
                                                    dialog.dismiss();
                                                    break;
                                                }
                                                dialog.dismiss();
                                                finish();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onRequestFailed(Throwable t) {
                    }
                });
    }

    @Override
    protected void onStart() {
        Logger.debug(TAG, "MainActivity onStart()");
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On each resume this calls the base class's registerWifiReceiver with no arguments set,
        // then refreshes the version red dot.
        registerWifiReceiver((String[]) null, (BroadcastReceiver) null);
        updateWifiStatus();
        // showMeTab is a one-shot request: it switches to page 1 and is then cleared, so later
        // resumes stay on the current page.
        if (AppConfig.showMeTab) {
            Logger.info(TAG, "MainActivity onResume() setCurrentItem(1)");
            viewPager.setCurrentItem(1);
            AppConfig.showMeTab = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The publish dialog and any loading view are closed when the activity pauses, so neither
        // stays up over another screen.
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
        }

        dismissLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // PersistableBundle类，该类是Android Lollipop新增的类，而该方法也是新增的方法。PersistableBundle用于存储对象，并且存储的对象会被持久化到文件中。
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    /**
     * 不保存状态，Fragment不会被恢复
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(TAG, "MainActivity onNewIntent()");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // launched the activity.
        setIntent(intent);
    }

    private void updateWifiStatus() {
        // The red dot shown on the me page follows AppUpdateManager.isNeedUpdate.
        boolean isNeedUpdate = AppUpdateManager.getInstance().isNeedUpdate(MainActivity.this);
        updateMeFragmentWifi(isNeedUpdate);
    }

    private void updateMeFragmentWifi(boolean needUpdate) {
        // Returns quietly before initViews has set up the pager and adapter. Otherwise it asks the
        // adapter for page 1 and acts only if that page is a MeFragment.
        if (viewPager == null) {
            return;
        }

        if (viewPager.getAdapter() == null) {
            return;
        }

        PagerAdapter fragmentAdapter = viewPager.getAdapter();
        if (fragmentAdapter instanceof FragmentPagerAdapter) {
            Fragment fragment = ((FragmentPagerAdapter) fragmentAdapter).getItem(1);

            if (fragment != null && fragment instanceof MeFragment) {
                ((MeFragment) fragment).setVersionRedDotVisible(needUpdate);
            }
        }
    }

    public void showTabLayout() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    public void hideTabLayout() {
        tabLayout.setVisibility(View.GONE);
    }

    public void checkFeedbackDialog() {
        // The "feedback_dialog" flag is written as soon as the prompt is shown, so the prompt
        // appears at most once until preferences are cleared, even if it is closed without a
        // choice.
        boolean hasDisplayFeedback = PreferenceUtils.getBoolean(this, "feedback_dialog", false);
        if (!hasDisplayFeedback) {
            showFeedbackDialog();
            PreferenceUtils.putBoolean(this, "feedback_dialog", true);
        } else {
            onFeedbackFinished();
        }
    }

    private void showFeedbackDialog() {
        showCustomConfirmDialog(getString(R.string.dialog_title_feedback),
                getString(R.string.dialog_content_feedback),
                getString(R.string.dialog_button_join),
                getString(R.string.dialog_button_refuse),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int which) {
                        // The choice is stored under "feedback_plan", true to join and false to
                        // refuse. Both buttons then end in onFeedbackFinished.
                        switch (which) {
                            case R.id.dialog_cancel:
                                // No join plan
                                PreferenceUtils.putBoolean(MainActivity.this, "feedback_plan", false);
                                dialog.dismiss();
                                onFeedbackFinished();
                                break;
                            case R.id.dialog_confirm:
                                // Join
                                PreferenceUtils.putBoolean(MainActivity.this, "feedback_plan", true);
                                dialog.dismiss();
                                onFeedbackFinished();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void onFeedbackFinished() {
    }

    @Override
    public void onWifiConnected() {
        Logger.info("wifi", "onWifiConnected isConnected = " + wifiConnected);

        // The camera page's card list is refreshed on every connect event, including repeats,
        // before any of the guards below.
        if (fragments.get(0) != null) {
            if (fragments.get(0) instanceof CameraFragment) {
                ((CameraFragment) fragments.get(0)).refreshCardList();
            }
        }

        // Each guard stops here: a device already handled; write settings not granted on API 23 or
        // later; or, on API 24 or later, overlays not allowed while the overlay check is still
        // pending.
        if (wifiConnected) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            return;
        }
        if (needOverlayCheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            return;
        }

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Only a fully associated link, with supplicant state COMPLETED, is considered.
        if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            // getSSID returns the name in double quotes for UTF-8 SSIDs, so the quotes are removed
            // before matching. For example, "\"Cam\"" becomes Cam.
            String ssid = wifiInfo.getSSID().replace("\"", "");
            Logger.info("wifi", "onWifiConnected " + ssid);

            if (NetworkUtils.isDeviceSsid(ssid)) {
                // Records the link and stores the SSID under "last_wifi", which onReconnectDevice
                // reads.
                wifiConnected = true;
                PreferenceUtils.putString(this, "last_wifi", ssid);
                Logger.info("wifi", "onWifiConnected connectWifiFromApp = " + AppConfig2.connectWifiFromApp);

                AppConfig.deviceConnected = true;

                // The session chain starts here only when the app itself started the Wi-Fi
                // connection: loading is shown, then message 2 goes to onMessage, which brings up
                // the HTTP network.
                if (AppConfig2.connectWifiFromApp) {
                    showLoadingWithDefaultTimeout(getString(R.string.connect_to_device));
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    @Override
    public void onWifiDisconnected() {
        Logger.info("wifi", "onWifiDisconnected " + wifiConnected);
        if (fragments.get(0) != null) {
            if (fragments.get(0) instanceof CameraFragment) {
                ((CameraFragment) fragments.get(0)).refreshCardList();
            }
        }

        // Acts only if a device link had been recorded. It clears the flag so the next connect
        // event runs the full path, forces portrait, and broadcasts "disconnect_shutdown", the
        // same action a device shutdown notice uses.
        if (wifiConnected) {
            wifiConnected = false;

            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            Logger.info("wifi", "device Wi-Fi disconnected");
            Intent intent = new Intent();
            intent.setAction("disconnect_shutdown");
            sendBroadcast(intent);
        }
    }

    @Override
    public void onLoadingTimeout() {
        super.onLoadingTimeout();

        // After a loading timeout every page gets onRefresh. Each adapter item must be a
        // BaseFragment or the cast throws.
        int itemCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < itemCount; i++) {
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
            BaseFragment fragment = (BaseFragment) adapter.getItem(i);
            if (fragment != null) {
                fragment.onRefresh();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // FragmentUtils gets the first chance at the press, and the double-press rule applies only
        // if it did not handle it. For example, presses at t and t+1500 ms exit the app, while at
        // t and t+2500 ms the second press only warns again and restarts the 2000 ms window.
        if (!FragmentUtils.hasActivityBackStackHandled(this)) {
            // If have no fragment in backStack, handle backPress method in activity's super.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                showWarningToast(this, getString(R.string.click_exit_app));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Before finishing, exiting clears the connected flag, forgets the current Wi-Fi
                // network and resets both clients.
                AppConfig.deviceConnected = false;
                WifiHelper.getInstance().forgetCurrentNetwork();
                CalverelClient.getInstance().clearCallbacks();
                DeviceClient.getInstance().reset();

                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The clients are released again here because the activity can also end without going
        // through the back-press path.
        CalverelClient.getInstance().clearCallbacks();
        DeviceClient.getInstance().reset();
    }

    @Override
    public void postMessage(int what, String json) {
        // The JSON payload travels as obj and is read back as a string in onMessage. A null json
        // gives a null obj, which onMessage treats as empty.
        Message message = Message.obtain();
        message.what = what;
        message.obj = json;
        handler.sendMessage(message);
    }

    public void sendConnectErrorBroadcast() {
        // Every connect failure path in this class, whether a failed session, too many send
        // failures or a failed CalverelClient connect, ends in this "connect_error" broadcast.
        Intent intent = new Intent();
        intent.setAction("connect_error");
        sendBroadcast(intent);
    }

    @Override
    public void onReconnectDevice() {
        super.onReconnectDevice();

        // The stored key for the last device network is kept encrypted under the SSID plus "_AES"
        // and is decrypted with SecretKeyUtil's key. For example, last_wifi Cam gives the
        // preference name Cam_AES.
        String lastWifi = PreferenceUtils.getString(this, "last_wifi", "");
        String wifiKey = lastWifi + "_AES";
        String key = AESUtil.decrypt(SecretKeyUtil.getAESKey(), PreferenceUtils.getString(MainActivity.this, wifiKey, ""));
        Logger.infoLegacy(TAG, "reconnect device last wifi is " + lastWifi);

        // If the phone is already on that network, it goes straight to message 2. Otherwise
        // connectWifiFromApp is set so that the later onWifiConnected continues the chain, loading
        // waits up to 30000 ms, and connectWifi is asked to join with the decrypted key.
        if (NetworkUtils.isConnectedToWifi(this, lastWifi)) {
            showLoadingWithDefaultTimeout(getString(R.string.connect_to_device));
            handler.sendEmptyMessage(2);
        } else {
            AppConfig2.connectWifiFromApp = true;
            showLoadingForWifi(
                    getString(R.string.connect_to_device),
                    30000,
                    false, lastWifi);
            connectWifi(lastWifi, key, 3);
        }
    }

    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();

        // With a valid token the session is closed through CalverelClient.disconnect. Without one,
        // only the DeviceClient is stopped. Either way every page is told that the device is gone.
        if (CalverelClient.getInstance().isTokenValid()) {
            registerDeviceCallback();
        } else {
            DeviceClient.getInstance().stopClient();
        }

        // Every page is told of the disconnect after the teardown above, whichever branch ran.
        // Each item must be a BaseFragment for the cast to hold.
        int itemCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < itemCount; i++) {
            FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
            BaseFragment fragment = (BaseFragment) adapter.getItem(i);
            if (fragment != null) {
                fragment.onDeviceDisconnected();
            }
        }
    }

    /**
     * 断开连接
     */
    private void registerDeviceCallback() {
        // The observer ignores both outcomes, so nothing here acts on the result of the
        // disconnect.
        CalverelClient.getInstance().disconnect(new ModelObserver() {
            @Override
            public void onAdded(StatusInfo event) {
            }

            @Override
            public void onRemoved(StatusInfo event) {
            }
        });
    }

    /**
     * 解析设备日期数据, 判断是否需要同步设备日期
     *
     * @param json This should be type of date_time and DATE format
     */
    private void parseDateTimeSync(String json) {
        // Only replies of type date_time are used. Any failure, such as a time string that does
        // not match the pattern, is caught and printed, and then nothing is sent.
        final String dateTimeType = JsonParser.parseType(json);
        if ("date_time".equalsIgnoreCase(dateTimeType)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                String dateTimeParam = JsonParser.parseParam(json);
                if (!StringUtils.isEmpty(dateTimeParam)) {
                    long deviceTime = sdf.parse(dateTimeParam).getTime();
                    long systemTime = System.currentTimeMillis();
                    // The threshold is 60000 ms. For example, a device reading 10:00:00 against a
                    // phone at 10:01:30 is 90 s apart, so the phone time is sent as "yyyy-MM-dd
                    // HH:mm:ss" followed by a space and AppConfig2.timeZoneIndex. A 40 s gap sends
                    // nothing. The device string is parsed in the phone's default time zone.
                    if (Math.abs(deviceTime - systemTime) > 60000L) {//大于60s
                        Logger.debug(TAG, "auto sync time");

                        StringBuilder timeBuilder = new StringBuilder();
                        // SimpleDateFormat.format accepts a Number and treats it as epoch
                        // milliseconds, so the long from currentTimeMillis is formatted directly.
                        timeBuilder.append(sdf.format(systemTime));
                        timeBuilder.append(" ");
                        timeBuilder.append(AppConfig2.timeZoneIndex);

                        String systemTimeyyyMMddHHmmss = timeBuilder.toString();

                        DeviceClient.getInstance().sendMessage(2,
                                systemTimeyyyMMddHHmmss, "date_time");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        // json is "" when obj is null. Message 2 comes from sendEmptyMessage and has no payload,
        // so it alone gets past the first check with empty json. Any other type without a payload
        // only shows an error toast.
        final int msgType = msg.what;
        final String json = msg.obj == null ? "" : msg.obj.toString();
        if (msgType != 2 && StringUtils.isEmpty(json)) {
            showErrorToast(this, "null");
        } else if ("amba_send_failed".equalsIgnoreCase(json)) {
            if (msgType == 257) {
                // 连接失败时，次数自动相加
                sendFailCount++;
                Logger.error(TAG, "receiver send failed count is " + sendFailCount);
                // rebuild connection when it failed 3 times
                if (sendFailCount == 3) {
                    DeviceClient.getInstance().restartInitThread(this);
                } else if (sendFailCount > 5) {
                    // 超过5次关闭加载视窗，提示连接失败
                    Logger.error(TAG, "send failed time max than 5");
                    dismissLoading();
                    sendConnectErrorBroadcast();
                } else {
                    // 重新发送命令
                    DeviceClient.getInstance().sendCommand(0, 257, null, null);
                }
            }
        } else if ("amba_connect_failed".equals(json) && !CalverelClient.getInstance().isTokenValid()) {
            // This failure is acted on only when CalverelClient holds no valid token. With a valid
            // token, the message goes on to the later branches.
            Logger.error(TAG, "connect failed");
            dismissLoading();
            sendConnectErrorBroadcast();
        } else if (258 == msgType && AppConfig.clearDeviceWifi) {
            WifiHelper.getInstance().forgetCurrentNetwork();
        } else {
            // Message 2 has no payload to parse, so its rval is not read.
            int rval = msgType == 2 ? 0 : JsonParser.parseRval(json);
            // Types 2 and 1 always reach the switch. For any other type, a non-zero rval is an
            // error: for 257 it ends as "connect_error", and for the rest as a toast whose text
            // comes from ErrorReasonUtils.
            if (msgType != 2
                    && msgType != 1
                    && rval != 0) {
                if (msgType == 257) {
                    Logger.error(TAG, "start session error:" + rval);
                    sendConnectErrorBroadcast();
                } else {
                    String rvalErrMessage = ErrorReasonUtils.getErrorReasonByCode(rval, this);
                    showErrorToast(this, rvalErrMessage);
                }
            } else {
                switch (msgType) {
                    case 1:
                        // A type-1 reply resets the heartbeat count and, unless
                        // "time_capabilities" is false (it defaults to true), compares the device
                        // clock with the phone's.
                        DeviceClient.getInstance().clearBeatCount();
                        if (PreferenceUtils.getBoolean(MainActivity.this, "time_capabilities", true)) {
                            parseDateTimeSync(json);
                        }
                        break;
                    case 257:
                        // Connect success, reset sendFailCount to 0
                        sendFailCount = 0;
                        Intent intent = new Intent();
                        intent.setAction("connect_success");
                        sendBroadcast(intent);

                        // The token is the reply's param. The version, when present and not the
                        // literal text "null", becomes the firmware version. The reply is parsed
                        // twice, once for each field.
                        int token = JSON.parseObject(json, GetTokenNumberJson.class).getParam();
                        String version = JSON.parseObject(json, GetTokenNumberJson.class).getVersion();
                        if (!StringUtils.isEmpty(version) && !version.equalsIgnoreCase("null")) {
                            AppConfig2.deviceFirmwareVersion = version;
                        }
                        // The token is set and the heartbeat count cleared before the pages hear
                        // of the connection, and the heartbeat starts only after all pages are
                        // told.
                        DeviceClient.getInstance().setToken(token);

                        DeviceClient.getInstance().clearBeatCount();
                        int itemCount = viewPager.getAdapter().getCount();
                        for (int i = 0; i < itemCount; i++) {
                            FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
                            BaseFragment fragment = (BaseFragment) adapter.getItem(i);
                            if (fragment != null) {
                                fragment.onDeviceConnected();
                            }
                        }
                        DeviceClient.getInstance().startHeartBeat();
                        break;
                    case 2:
                        Logger.debug(TAG, "MSG_WIFI_CONNECTED bringUpHttpNetwork");
                        // This activity is passed as the listener, so onHttpNetworkReady then
                        // connects CalverelClient.
                        NetworkUtils.bringUpHttpNetwork(this, this);
                        break;
                    case 7:
                        // Notification types map to updateSdCardState codes: insert is 1, remove
                        // is 2 and error is 3. Format results and the other SD faults set
                        // sdCardStatus directly, the faults also with a warning toast. Unknown
                        // types are ignored.
                        NotificationJson notification = DeviceClient.parseNotification(json);
                        String notifyType = notification.getType();
                        if ("disconnect_shutdown".equalsIgnoreCase(notifyType)
                                || "wifi_shutdown".equalsIgnoreCase(notifyType)) {
                            sendDisconnectShutdown();
                        } else if ("SD_rm".equalsIgnoreCase(notifyType)) {
                            updateSdCardState(2);
                        } else if ("SD_insert".equalsIgnoreCase(notifyType)) {
                            updateSdCardState(1);
                        } else if ("SD_err".equalsIgnoreCase(notifyType)) {
                            updateSdCardState(3);
                        } else if ("format_success".equalsIgnoreCase(notification.getType())) {
                            AppConfig2.sdCardStatus = "normal";
                        } else if ("format_error".equalsIgnoreCase(notification.getType())) {
                            AppConfig2.sdCardStatus = "card error";
                        } else if ("SD_abnormal".equalsIgnoreCase(notifyType)) {
                            AppConfig2.sdCardStatus = "card error";
                            showWarningToast(this, getString(R.string.sd_abnormal));
                        } else if ("SD_full".equalsIgnoreCase(notifyType)) {
                            AppConfig2.sdCardStatus = "card error";
                            showWarningToast(this, getString(R.string.sd_full));
                        } else if ("SD_panic".equalsIgnoreCase(notifyType)) {
                            AppConfig2.sdCardStatus = "card error";
                            showWarningToast(this, getString(R.string.sd_panic));
                        } else if ("SD_format_err".equalsIgnoreCase(notifyType)) {
                            AppConfig2.sdCardStatus = "card error";
                            showWarningToast(this, getString(R.string.sd_format_err));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onHttpNetworkReady() {
        // Once the HTTP network is ready, the CalverelClient connection below starts.
        onDisconnectCalverel();
    }

    @Override
    public void onInternetNetworkReady() {
    }

    public void onDisconnectCalverel() {
        // The connect listener starts DeviceClient when CalverelClient reports an added status.
        // This is separate from the connect callback below, which starts the session on success,
        // or stops loading and broadcasts "connect_error" on removal.
        CalverelClient.getInstance().setConnectListener(new ModelObserver() {
            @Override
            public void onAdded(StatusInfo event) {
                DeviceClient.getInstance().initClient(MainActivity.this);
            }

            @Override
            public void onRemoved(StatusInfo event) {
            }
        });
        CalverelClient.getInstance().connect(this,
                NetworkUtils.getWifiIpAddress(MainActivity.this),
                new ModelCallback() {
                    @Override
                    public void onAdded(StatusInfo event) {
                        registerDeviceSession();
                    }

                    @Override
                    public void onRemoved(StatusInfo event) {
                        dismissLoading();
                        sendConnectErrorBroadcast();
                    }
                });
    }

    private void registerDeviceSession() {
        SessionApi.startSession(new TypedCallback<AesKeyParam>() {
            @Override
            public void onError(BaseBO error) {
                // A device that answers without a key (rval 0) goes on through DeviceClient.
                if (error.getResult() != 0) {
                    // Only a non-zero result is treated as failure. A zero-result error leaves the
                    // loading view up, and the loading timeout ends it.
                    dismissLoading();
                    sendConnectErrorBroadcast();
                }
            }

            @Override
            public void onSuccess(AesKeyParam sessionReply) {
                // On success it resets the send-fail count, takes the firmware version from
                // getMsgCounter when present and not "null", broadcasts "connect_success" and
                // tells each page.
                sendFailCount = 0;

                String version = sessionReply.getMsgCounter();
                if (!StringUtils.isEmpty(version) && !version.equalsIgnoreCase("null")) {
                    AppConfig2.deviceFirmwareVersion = version;
                }

                Intent intent = new Intent();
                intent.setAction("connect_success");
                sendBroadcast(intent);

                int itemCount = viewPager.getAdapter().getCount();
                for (int i = 0; i < itemCount; i++) {
                    FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
                    BaseFragment fragment = (BaseFragment) adapter.getItem(i);
                    if (fragment != null) {
                        fragment.onDeviceConnected();
                    }
                }

                // On this path time sync is handed to CalverelClient's auto sync, while the type-1
                // message path compares clocks itself. Both follow "time_capabilities", which
                // defaults to true.
                if (PreferenceUtils.getBoolean(MainActivity.this, "time_capabilities", true)) {
                    CalverelClient.getInstance().setAutoSync(true);
                }
            }
        });
    }

    /**
     * Handles event notifications from the device.
     *
     * @param data event
     */
    @Override
    public void onEvent(MediaFileList data) {
        // The folder path field carries the event name. Matching ignores case, and names that
        // match nothing are ignored.
        if ("disconnectShutdown".equalsIgnoreCase(data.getFolderPath())
                || "wifiShutdown".equalsIgnoreCase(data.getFolderPath())) {
            sendDisconnectShutdown();
        } else if ("SDInsert".equalsIgnoreCase(data.getFolderPath())) {
            updateSdCardState(1);
        } else if ("SDRemove".equalsIgnoreCase(data.getFolderPath())) {
            updateSdCardState(2);
        } else if ("SDErr".equalsIgnoreCase(data.getFolderPath())) {
            updateSdCardState(3);
        }
    }

    private void sendDisconnectShutdown() {
        Logger.info(TAG, "device send disconnect shutdown");
        // Uses the same action as onWifiDisconnected, so device shutdown notices and Wi-Fi loss
        // reach the same receivers.
        Intent intent = new Intent();
        intent.setAction("disconnect_shutdown");
        sendBroadcast(intent);
    }

    private void updateSdCardState(int state) {
        // Codes: 1 is card inserted (normal), 2 is card removed (no card) and 3 is card error.
        // Each sets AppConfig2.sdCardStatus and shows a warning toast; any other code does
        // nothing.
        switch (state) {
            case 2:
                AppConfig2.sdCardStatus = "no card";
                showWarningToast(this, getString(R.string.sd_remove));
                break;
            case 1:
                AppConfig2.sdCardStatus = "normal";
                showWarningToast(this, getString(R.string.sd_insert));
                break;
            case 3:
                AppConfig2.sdCardStatus = "card error";
                showWarningToast(this, getString(R.string.sd_error));
                break;
            default:
                break;
        }
    }
}
