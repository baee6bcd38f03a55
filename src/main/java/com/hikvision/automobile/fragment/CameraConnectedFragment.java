/*
 * Runs the page for a connected camera. It brings up the device link, checks activation, reads
 * device info, settings and capabilities, and builds the preview and status pages; after that it
 * handles capture, record, playback, location and update checks. Two device paths run side by
 * side: with a valid CalverelClient token, results come through typed callbacks and onEvent, and
 * otherwise numbered DeviceClient replies arrive through postMessage and are handled in onMessage.
 * Startup is a chain in which each reply sends the next request, paced by network switches:
 * bringUpHttpNetwork leads to onHttpNetworkReady, and bringUpCellularNetwork leads to
 * onInternetNetworkReady, which acts on pendingAction. Device settings live in static AppConfig2
 * fields that other pages read, and captured photos pass through three parallel queues that are
 * downloaded one at a time.
 */
package com.hikvision.automobile.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.CapabilityCommands;
import com.calverel.library.api.RecordCommands;
import com.calverel.library.api.SessionApi;
import com.calverel.library.api.SettingsApi;
import com.calverel.library.callback.EventCallback;
import com.calverel.library.callback.ModelObserver;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.enums.TakePhotoType;
import com.calverel.library.model.MediaFileInfo;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.StatusInfo;
import com.calverel.library.model.command.BaseCommand;
import com.calverel.library.model.command.ChannelParamCommand;
import com.calverel.library.model.command.TakePhotoRequest;
import com.calverel.library.model.param.ActiveStateParam;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ChannelParam;
import com.calverel.library.model.param.ChannelTypeBO;
import com.calverel.library.model.param.DeviceInfo;
import com.calverel.library.model.param.GetDeviceCapabilitiesBO;
import com.calverel.library.model.param.GetImageCapabilitiesBO;
import com.calverel.library.model.param.GetIntelligentAlertCapabilitiesBO;
import com.calverel.library.model.param.GetIntelligentPromptCapabilitiesBO;
import com.calverel.library.model.param.GetIntelligentSensorCapabilitiesBO;
import com.calverel.library.model.param.GetNetworkCapabilitiesBO;
import com.calverel.library.model.param.GetStorageCapabilitiesBO;
import com.calverel.library.model.param.GetTimeCapabilitiesBO;
import com.calverel.library.model.param.RecordConfigParam;
import com.hikvision.automobile.adapter.FragmentStateTabAdapter;
import com.hikvision.automobile.activity.HikPlaybackActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.MapLocationActivity;
import com.hikvision.automobile.activity.ModifyDeviceNameActivity;
import com.hikvision.automobile.activity.ParamsMultiInputActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.model.FirmwareJson;
import com.hikvision.automobile.model.GetAllParamsJson;
import com.hikvision.automobile.model.GetDeviceInfoJson;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.AppUpdateManager;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.JsonParser;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MapHelper;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobile.utils.DeviceUtils;
import com.hikvision.automobileblack.R;
import com.hikvision.secretkey.SecretKeyUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Page shown while a camera is connected. It holds the live preview pages, the status pages, the
 * capture, record and playback controls, and the phone's location. It talks to the device through
 * CalverelClient when its token is valid, and otherwise through DeviceClient message codes.
 */
public class CameraConnectedFragment extends BaseFragment implements View.OnClickListener, OnGetGeoCoderResultListener, EventCallback, ActionListener, MessageCallback, WeakHandler.HandlerCallback, FirmwareUtil.UpgradeListener, MapHelper.AddressCallback {

    /**
     * Key under which this fragment registers with DeviceClient and unregisters in onDestroyView;
     * it is also the page name given to the analytics agent in onResume and onPause.
     */
    public static final String TAG = CameraConnectedFragment.class.getSimpleName();

    /** Connection state: initial */
    private static final int STATE_INITIAL = 1;
    /** Connection state: connected */
    private static final int STATE_CONNECTED = 2;

    /** Action type: refresh state */
    private static final int ACTION_REFRESH = 1;
    /** Action type: capture */
    private static final int ACTION_CAPTURE = 2;
    /** Action type: record */
    private static final int ACTION_RECORD = 3;
    /** Action type: software update */
    private static final int ACTION_UPDATE = 2;
    private static final int SOURCE_WIFI = 1;
    private static final int SOURCE_CELLULAR = 2;
    private static final int SOURCE_CALVEREL = 3;

    /**
     * Queue for DeviceClient replies: postMessage wraps each reply in a Message and sends it here,
     * with this fragment given to the handler as its callback.
     */
    private final WeakHandler<CameraConnectedFragment> messageHandler = new WeakHandler<>(this);

    /**
     * setControlsEnabled toggles these three buttons together and dims them to half opacity while
     * the device is not marked activated.
     */
    private Button captureButton = null, recordButton = null, playbackButton = null;

    /** Container for top preview pager */
    private RelativeLayout previewContainer;
    /** Preview pager */
    private NoScrollViewPager previewPager;
    /** Preview pager page indicator */
    private RadioGroup previewIndicatorGroup;
    /** Preview fragments */
    private List<Fragment> previewFragments = new ArrayList<>();
    /** Bottom status pager */
    private ViewPager bottomViewPager;
    /** Bottom status pager indicator */
    private RadioGroup bottomIndicatorGroup;
    /** Bottom fragments */
    private List<Fragment> bottomFragments = new ArrayList<>();
    /** Calverel disconnect button in title bar */
    private Button disconnectButton;
    /** Device title text */
    private TextView titleText;
    /** Title bar */
    private RelativeLayout titleLayout;
    /** Current location */
    private TextView locationText;
    /** Geographic code location service object */
    private GeoCoder geoCoder = null;
    /** Current location latitude */
    private double latitude;
    /** Current location longitude */
    private double longitude;
    /** Whether location permission was denied */
    private boolean isStopped;
    /** Whether an address has been resolved */
    private boolean locationAvailable = false;
    /** Whether location updates are active */
    private boolean locationListening = true;
    /** Whether new device has been added to history */
    private boolean newDeviceAdded = false;
    /** Local download path for photo thumbnails */
    private String thumbPath;
    /** Serial number of the device */
    private String serialNumber;
    /** Preference key marking that capabilities are cached */
    private String capabilityKey;
    /** Notification listener ID */
    private int deviceListenerId;
    /**
     * True when initData registered with CalverelClient instead of DeviceClient; onDestroyView
     * reads it to undo that same registration, so it must not change after initData.
     */
    private boolean notificationListenerAdded;
    /** Current page # of preview pager */
    private int currentPageIndex;
    /** Photo thumbnail network URL list to retrieve */
    private List<String> pendingThumbUrls = new ArrayList<>();
    /** Photo link network URL list to retrieve */
    private List<String> pendingImageUrls = new ArrayList<>();
    /** Photo start time list */
    private List<String> pendingStartTimes = new ArrayList<>();
    /** Operation to run once storage permission is granted */
    private int pendingOperation;
    /** Action to run once the cellular network is available */
    private int pendingAction;
    /** Connection state, affecting what operations can be performed */
    private int connectState;
    /** Number of photos in queue */
    private int pendingPhotoCount;
    /** Whether the preview is full screen */
    private boolean isFullScreen = false;
    /** Location service manager */
    private LocationManager locationManager;
    /** Current device location service provider */
    private String locationProvider;
    /** Location change listener to get current address */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Logger.info(TAG, "LocationListener callback");
            // Each fix, the first and every later one, goes through updateLocation, which
            // refreshes the address text and the stored coordinates.
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle savedInstanceState) {
            Logger.info(TAG, "LocationListener onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.info(TAG, "LocationListener onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.info(TAG, "LocationListener onProviderDisabled");
            // A provider being turned off only changes the label to the failure text; the listener
            // itself stays registered.
            showLocationFailed();
        }
    };
    /** Most recent location info */
    private Location lastLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_camera_connected);
    }

    @Override
    public void initViews(View rootView) {
        // All three action buttons and the title-bar controls share this fragment's onClick, which
        // switches on the view ID.
        captureButton = (Button) rootView.findViewById(R.id.btn_capture);
        recordButton = (Button) rootView.findViewById(R.id.btn_record);
        playbackButton = (Button) rootView.findViewById(R.id.btn_playback);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        playbackButton.setOnClickListener(this);

        titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_camera_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_camera_title);
        disconnectButton = (Button) rootView.findViewById(R.id.btn_disconnect);
        disconnectButton.setOnClickListener(this);
        // Disconnect stays disabled until startup gets far enough: onNonactivated or a settings
        // reply on either device path enables it.
        disconnectButton.setEnabled(false);
        rootView.findViewById(R.id.ib_modify_name).setOnClickListener(this);
        rootView.findViewById(R.id.rl_location).setOnClickListener(this);
        locationText = (TextView) rootView.findViewById(R.id.tv_location);

        previewContainer = (RelativeLayout) rootView.findViewById(R.id.rl_preview);
        // The preview area keeps a 16:9 ratio taken from the screen width in integer math, e.g. a
        // 1080 px wide screen gives 1080 * 9 / 16 = 607 px; onConfigurationChanged recomputes it
        // when leaving full screen.
        int previewHeight = ScreenUtils.getScreenWidth(activity) * 9 / 16;
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
        previewContainer.setLayoutParams(previewParams);
        previewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp_preview);
        // Swiping between camera pages is allowed in portrait; onConfigurationChanged turns it off
        // in full screen.
        previewPager.setNoScroll(false);
        previewIndicatorGroup = (RadioGroup) rootView.findViewById(R.id.rg_preview);
        bottomViewPager = (ViewPager) rootView.findViewById(R.id.vp_bottom);
        bottomIndicatorGroup = (RadioGroup) rootView.findViewById(R.id.rg_bottom);
    }

    @Override
    public void initData(View rootView) {
        // Created before any location work because updateLocation and onDestroyView use geoCoder
        // without a null check; reverse geocoding results come back to onGetReverseGeoCodeResult.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        // The token decides which client is used: CalverelClient notifications (onEvent) or
        // DeviceClient message codes (onMessage). onDestroyView removes whichever one was
        // registered.
        notificationListenerAdded = CalverelClient.getInstance().isTokenValid();
        if (notificationListenerAdded) {
            deviceListenerId = CalverelClient.getInstance().addNotificationListener(this);
        } else {
            // Without a token, the DeviceClient message codes are registered here, before
            // bringUpHttpNetwork, so the activation reply sent later from onHttpNetworkReady
            // already has a listener.
            queryCapabilities();
        }
        // Must be set before the network request below. Its callback, onHttpNetworkReady, reads
        // connectState and runs the activation check only while it is STATE_INITIAL.
        connectState = STATE_INITIAL;
        Logger.debug(TAG, "bringUpHttpNetwork initView");
        // Switches to the device Wi-Fi for HTTP; its callback onHttpNetworkReady starts
        // checkActivation or queryActiveStatus, depending on the token.
        NetworkUtils.bringUpHttpNetwork(activity, this);
    }

    /**
     * Create page adapter for preview pager.
     */
    private void setupPreviewPages() {
        // Indicator dots get a 5 dp margin on each side, converted to pixels for this screen.
        int indicatorRadius = FormatUtils.dpToPx(activity, 5.0F);
        // Both the list and the dots are emptied first because the method runs again on a camera
        // plug event or a settings reply; the adapter below is rebuilt from the fresh list.
        previewFragments.clear();
        previewIndicatorGroup.removeAllViews();

        // streamCount is a shared string that may be empty or non-numeric; a parse failure keeps
        // the default of 1, which leads to a single page.
        int streamCount = 1;
        try {
            streamCount = Integer.parseInt(AppConfig2.streamCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When simultaneous support and dual camera is connected
        if (!StringUtils.isEmpty(AppConfig2.streamCount) && streamCount > 1 && (AppConfig2.secondCameraAlive.equalsIgnoreCase("on"))) {
            // Each page gets a 1-based stream number, e.g. a stream count of 2 gives pages for
            // stream 1 and stream 2, in that order.
            for (int i = 0; i < streamCount; i++) {
                Fragment fragment = new CameraPreviewFragment();
                Bundle args = new Bundle();
                args.putInt("param_stream", i + 1);
                args.putInt("param_type", CameraPreviewFragment.TYPE_CAMERA);
                fragment.setArguments(args);
                previewFragments.add(fragment);
            }
        } else {
            // Single page on stream 1, also used when more than one stream exists but
            // secondCameraAlive is not "on".
            Fragment fragment = new CameraPreviewFragment();
            Bundle args = new Bundle();
            args.putInt("param_stream", 1);
            args.putInt("param_type", CameraPreviewFragment.TYPE_CAMERA);
            fragment.setArguments(args);
            previewFragments.add(fragment);
        }

        FragmentStateTabAdapter previewAdapter = new FragmentStateTabAdapter(getChildFragmentManager(), previewFragments);
        previewPager.setAdapter(previewAdapter);
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Indicator IDs equal page positions, so checking the position lights the matching
                // dot; currentPageIndex is what stopCurrentPreview and toggleRecording use to find
                // the active preview.
                previewIndicatorGroup.check(position);
                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Reset to the first page, since a newly set adapter starts at position 0.
        currentPageIndex = 0;
        if (!StringUtils.isEmpty(AppConfig2.streamCount) && streamCount > 1 && (AppConfig2.secondCameraAlive.equalsIgnoreCase("on"))) {
            previewIndicatorGroup.setVisibility(View.VISIBLE);
            RadioGroup.LayoutParams indicatorParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            indicatorParams.setMargins(indicatorRadius, indicatorRadius, indicatorRadius, indicatorRadius);

            for (int i = 0; i < previewFragments.size(); i++) {
                RadioButton indicatorButton = new RadioButton(activity);
                // The ID equals the index so onPageSelected can call check(position); the dots are
                // disabled so tapping them cannot change pages.
                indicatorButton.setId(i);
                indicatorButton.setEnabled(false);
                indicatorButton.setButtonDrawable(R.drawable.selector_preview_btn_page);
                previewIndicatorGroup.addView(indicatorButton, indicatorParams);
            }
            // Clearing first makes check(0) a real change even when ID 0 was checked before the
            // old dots were removed, since RadioGroup ignores a check of the ID it already holds.
            previewIndicatorGroup.check(-1);
            previewIndicatorGroup.check(0);
        } else {
            // A single page needs no indicator row.
            previewIndicatorGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the two fixed status pages and their dots the same way as the preview pager;
     * onFirmwareFound, onFailure and onRequestError cast the first page to
     * CameraBottomOneFragment, so that order must stay.
     */
    private void setupBottomPages() {
        int indicatorRadius = FormatUtils.dpToPx(activity, 5.0F);
        bottomFragments.clear();
        bottomIndicatorGroup.removeAllViews();

        bottomFragments.add(new CameraBottomOneFragment());
        bottomFragments.add(new CameraBottomTwoFragment());

        FragmentStateTabAdapter bottomAdapter = new FragmentStateTabAdapter(getChildFragmentManager(), bottomFragments);
        bottomViewPager.setAdapter(bottomAdapter);
        bottomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                bottomIndicatorGroup.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        RadioGroup.LayoutParams indicatorParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.setMargins(indicatorRadius, indicatorRadius, indicatorRadius, indicatorRadius);

        for (int i = 0; i < bottomFragments.size(); i++) {
            RadioButton indicatorButton = new RadioButton(activity);
            indicatorButton.setId(i);
            indicatorButton.setEnabled(false);
            indicatorButton.setButtonDrawable(R.drawable.selector_preview_btn_page);
            bottomIndicatorGroup.addView(indicatorButton, indicatorParams);
        }
        bottomIndicatorGroup.check(-1);
        bottomIndicatorGroup.check(0);
    }


    /**
     * Update the abnormal status labels in the preview fragments.
     */
    public void restartPreviews() {
        // Entries that are not CameraPreviewFragment are skipped, although setupPreviewPages adds
        // only CameraPreviewFragment pages.
        for (int i = 0; i < previewFragments.size(); i++) {
            if (previewFragments.get(i) != null && previewFragments.get(i) instanceof CameraPreviewFragment) {
                CameraPreviewFragment previewFragment = (CameraPreviewFragment) previewFragments.get(i);
                previewFragment.updateAbnormalStatus();
            }
        }
    }

    /**
     * Register for device command responses.
     */
    private void queryCapabilities() {
        // Registers this fragment with DeviceClient for these message codes. Their replies reach
        // onMessage through postMessage, keyed by TAG.
        List<Integer> listenerList = new ArrayList<>();
        // Of these codes, onMessage acts on 2, 3, 7, 11, 769, 1280 and 1556; any other registered
        // code with a zero rval falls through the switch, while a non-zero rval still shows the
        // error toast.
        listenerList.add(769);
        listenerList.add(513);
        listenerList.add(517);
        listenerList.add(7);
        listenerList.add(-10);
        listenerList.add(4);
        listenerList.add(1556);
        listenerList.add(11);
        listenerList.add(1280);
        listenerList.add(3);
        listenerList.add(27);
        listenerList.add(2);
        // Keyed by TAG, the same key that unregisterListener uses in onDestroyView.
        DeviceClient.getInstance().registerListener(TAG, listenerList, this);
    }

    /**
     * Start device activation check.
     */
    public void queryActiveStatus() {
        Logger.debug(TAG, "initConnection AMBA_GET_ACTIVE_STATUS");
        // The reply comes back as code 1556, which onMessage handles even when its rval is
        // non-zero.
        DeviceClient.getInstance().sendMessage(1556, null, "dev_active_status");
    }

    /**
     * Check activation.
     */
    private void checkActivation() {
        // onRemoved receives the reply. onAdded is the failure path (takePhotoOnCalverel shows its
        // error message), and here a failure is treated as activated.
        SettingsApi.requestGetActiveStatus(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleActiveState((ActiveStateParam) result);
            }

            public void handleActiveState(ActiveStateParam activeState) {
                // The boolean from getInstance on the result decides the branch: true runs
                // onActivated, which builds the pages but leaves the controls to the later
                // settings reply.
                if (activeState.getInstance()) {
                    onActivated();
                } else {
                    onNonactivated();
                }
            }

            @Override
            public void onError(BaseBO result) {
                // A device that cannot answer still gets its preview and status pages this way.
                onActivated();
            }
        });
    }

    /**
     * Device activated.
     */
    private void onActivated() {
        Logger.info(TAG, "Activated");
        // launched is static and read by updateControlsState, onEvent and the code 7 handler, so
        // photo and camera events are acted on only after this point.
        MainActivity.launched = true;
        // Pages are built here, before settings arrive; a settings reply may rebuild the previews
        // once the stream count and second-camera state are known.
        setupPreviewPages();
        setupBottomPages();
    }

    /**
     * Device not activated.
     */
    private void onNonactivated() {
        Logger.info(TAG, "Nonactivated");
        // With launched false, updateControlsState below disables capture, record and playback,
        // and onEvent and code 7 notifications are ignored.
        MainActivity.launched = false;
        setupPreviewPages();
        setupBottomPages();
        updateControlsState();
        disconnectButton.setEnabled(true);

        // Opens the parameter input screen with type set_wifi_ap and the change-Wi-Fi-mode title
        // at once, on top of this page.
        Intent intent = new Intent(activity, ParamsMultiInputActivity.class);
        intent.putExtra("param_type", "set_wifi_ap");
        intent.putExtra("param_title", getString(R.string.change_wifi_mode));
        startActivity(intent);
        // No device info is read for a non-activated device, so the history record gets an empty
        // serial, model, version and language; saveDeviceRecord tries a lookup by the empty serial
        // first, then by SSID.
        saveDeviceRecord("", "", "", "");
        // Fills streamCount, mode switching, the horizon range and time-zone sync from any
        // capability objects cached under the current FirmwareUtil key; absent objects leave those
        // values unchanged, except time-zone sync, which turns off.
        loadCachedCapabilities();
    }

    /**
     * Request device information of the connected calverel.
     */
    public void requestDeviceInfo() {
        // With a valid token the calverel library is used. Otherwise the 11 request is sent, and
        // awaitingStartupDeviceInfo lets the 11 reply in onMessage act on it.
        if (CalverelClient.getInstance().isTokenValid()) {
            fetchDeviceInfo();
        } else {
            AppConfig2.awaitingStartupDeviceInfo = true;
            DeviceClient.getInstance().sendMessage(11, null, null);
        }
    }

    /**
     * Fetch device information from calverel.
     */
    private void fetchDeviceInfo() {
        SettingsApi.requestGetDeviceInfo(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleDeviceInfo((DeviceInfo) result);
            }

            public void handleDeviceInfo(DeviceInfo deviceInfo) {
                String serialNumber = deviceInfo.getSerialNum();
                String firmName = deviceInfo.getDeviceType();
                String firmVersion = deviceInfo.getFirmVer();
                // Any language other than LANGUAGE_EN, including null, maps to "CN".
                String firmLanguage = (LanguageType.LANGUAGE_EN == deviceInfo.getLanguage() ? "EN" : "CN");
                String firmDate = deviceInfo.getFirmDate();
                // applyDeviceInfo must run before fetchDeviceSettings because it sets
                // capabilityKey, which loadOrFetchCapabilities reads to choose between the cache
                // and the device.
                applyDeviceInfo(serialNumber, firmName, firmVersion, firmLanguage, firmDate);
                fetchDeviceSettings();
            }

            // On failure this chain ends here: no settings are read and disconnect is not enabled
            // from this path.
            @Override
            public void onError(BaseBO result) {

            }
        });
    }

    /**
     * Apply device information.
     */
    private void applyDeviceInfo(String serialNumber, String firmName, String firmVersion, String firmLanguage, String firmDate) {
        // FirmwareUtil gets the model, version, language and date first, since capabilityKey is
        // derived from them in the next call.
        FirmwareUtil.getInstance(activity).setDeviceInfo(firmName, firmVersion, firmLanguage, firmDate);
        // The flag key comes from getModelLanguageVersionKey, while the capability objects are
        // stored under getModelLanguageKey, so the flag and the objects use different keys.
        capabilityKey = FirmwareUtil.getInstance(activity).getModelLanguageVersionKey();

        saveDeviceInfoPrefs(firmName, firmVersion, firmLanguage);

        saveDeviceRecord(serialNumber, firmName, firmVersion, firmLanguage);
    }

    /**
     * Request the recording folder listing.
     */
    private void requestListingInfo() {
        // The reply arrives as code 1280, which stores the recording folder paths and sends
        // requestAllParams.
        DeviceClient.getInstance().sendMessage(1280, null, null);
    }

    /**
     * Request all current settings.
     */
    private void requestAllParams() {
        // Sets configFlagT before sending code 3; the reply is handled in onMessage, where it
        // builds the previews and brings up cellular.
        AppConfig2.configFlagT = true;
        DeviceClient.getInstance().sendMessage(3, null, null);
    }

    /**
     * Fetch device settings.
     */
    private void fetchDeviceSettings() {
        // Settings are read for channel 1 only.
        BaseCommand baseCommand = new BaseCommand();
        baseCommand.setChannel(1);
        SettingsApi.requestGetAllCurrentSettings(baseCommand, new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleRecordConfig((RecordConfigParam) result);
            }

            public void handleRecordConfig(RecordConfigParam recordConfig) {
                // Either loads cached capabilities at once or starts the device query chain, whose
                // steps finish through their own callbacks.
                loadOrFetchCapabilities();

                // Support is taken as off and turned on below only when the horizon line value
                // parses as an integer.
                PreferenceUtils.putBoolean(activity, "horizontal_line_support", false);

                // Empties the shared settings strings, so a field this reply leaves unset reads as
                // empty instead of keeping a value from an earlier device.
                clearCachedSettings();

                // F1 devices above volume 70 are lowered to 70%
                int volume = 0;
                // A missing or non-numeric volume leaves 0, which skips the adjustment below.
                try {
                    volume = Integer.parseInt(recordConfig.getVolume());
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
                // Only models ending in -F1, in any letter case, are adjusted, and only above 70;
                // the new value is 70 percent truncated, e.g. 90 becomes 63 and 71 becomes 49.
                if (volume != 0 && FirmwareUtil.getInstance(activity).getModel().toUpperCase().endsWith("-F1")) {
                    if (volume > 70) {
                        ChannelParamCommand channelParamCommand = new ChannelParamCommand();
                        channelParamCommand.setType("volume");
                        channelParamCommand.setValue(String.valueOf((int) (volume * 0.7)));
                        // The result is not checked; a failed write leaves the device volume as it
                        // was, with no message.
                        SettingsApi.requestSetSetting(channelParamCommand, new TypedCallback() {
                            @Override
                            public void onSuccess(BaseBO result) {
                                handleChannelType((ChannelTypeBO) result);
                            }

                            public void handleChannelType(ChannelTypeBO channelTypeBO) {

                            }

                            @Override
                            public void onError(BaseBO result) {

                            }
                        });
                    }
                }

                // Set video resolution
                AppConfig2.videoResolution = FormatUtils.localizeLabel(recordConfig.getInstance() == null ? "" : recordConfig.getInstance().getDescription(), activity);
                // Get encode mode
                AppConfig2.encodeMode = (recordConfig.getResultCode() == null ? "" : recordConfig.getResultCode().getDescription());
                // Get audio state
                AppConfig2.soundSwitch = (recordConfig.isMicrophone() ? "on" : "off");
                // Get package format
                AppConfig2.packageFormat = (recordConfig.getCountry() == null ? "" : recordConfig.getCountry().getDescription());
                // Get horizon line ratio
                if (!TextUtils.isEmpty(recordConfig.getHorizonVanishLine())) {
                    // The ratio is stored and support turned on together, so support stays false
                    // when parsing fails; null fields above become empty strings instead of
                    // keeping the cleared value.
                    try {
                        int horizonLineRatio = Integer.parseInt(recordConfig.getHorizonVanishLine());
                        PreferenceUtils.putInt(activity, "horizontal_line_ratio", horizonLineRatio);
                        PreferenceUtils.putBoolean(activity, "horizontal_line_support", true);
                    } catch (Exception e) {
                        Logger.error(TAG, e.getMessage());
                    }
                }
                // Get time zone
                AppConfig2.timeZoneIndex = recordConfig.getTimeZone();
                // Configure preview type based on number of channels
                int channelNum = 1;
                try {
                    channelNum = Integer.parseInt(AppConfig2.streamCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Multiple preview pages need both a stream count above 1 and secondCameraAlive equal
                // to "on". An empty or non-numeric stream count counts as 1.
                if (!StringUtils.isEmpty(AppConfig2.streamCount) && channelNum > 1 && (AppConfig2.secondCameraAlive.equalsIgnoreCase("on"))) {
                    setupPreviewPages();
                } else {
                    ((CameraPreviewFragment) previewFragments.get(0)).updateBottomBar();
                }
                // Controls follow MainActivity.launched, which the activation step set.
                updateControlsState();
                disconnectButton.setEnabled(true);

                // onInternetNetworkReady sees ACTION_REFRESH once cellular is up. It then starts location, the
                // firmware and app update checks, and the platform registration.
                pendingAction = ACTION_REFRESH;
                NetworkUtils.bringUpCellularNetwork(activity, CameraConnectedFragment.this);
            }


            @Override
            public void onError(BaseBO result) {

            }
        });
    }

    /**
     * Load capabilities from cache, or query device for capabilities.
     */
    private void loadOrFetchCapabilities() {
        // The flag under capabilityKey is true once a fetch chain has reached its last step, even
        // if some steps failed, since both branches of fetchTimeCapabilities set it.
        if (PreferenceUtils.getBoolean(activity, capabilityKey)) {
            loadCachedCapabilities();
        } else {
            fetchImageCapabilities();
        }
    }

    /**
     * Fetch image capabilities.
     */
    private void fetchImageCapabilities() {
        // Starts the capability chain: image, device, network, storage, prompt, alert, sensor and
        // time capabilities are queried one after another, each started from the previous step's
        // success or error callback, so a failed step never stops the chain.
        CapabilityCommands.getImageCapabilities(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleImageCapabilities((GetImageCapabilitiesBO) result);
            }

            public void handleImageCapabilities(GetImageCapabilitiesBO imageParam) {
                // The horizon range goes into AppConfig2 now and is saved as well, so
                // loadCachedCapabilities can restore it on a later connection.
                AppConfig2.horizonLineMin = imageParam.getHorizonVanishLineMin();
                AppConfig2.horizonLineMax = imageParam.getHorizonVanishLineMax();
                fetchDeviceCapabilities();
                // Saved under the model-and-language key with a per-type name;
                // loadCachedCapabilities reads three of these back: image, device and time.
                PreferenceUtils.saveObject(activity, imageParam, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "image_capabilities");
            }

            @Override
            public void onError(BaseBO result) {
                fetchDeviceCapabilities();
            }
        });
    }

    /**
     * Fetch device capabilities from calverel.
     */
    private void fetchDeviceCapabilities() {
        CapabilityCommands.getDeviceCapabilities(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleDeviceCapabilities((GetDeviceCapabilitiesBO) result);
            }

            public void handleDeviceCapabilities(GetDeviceCapabilitiesBO capParam) {
                fetchNetworkCapabilities();
                // Get device mode capability info
                if (capParam.getDeviceMode() != null && capParam.getDeviceMode().size() > 1) {
                    // Mode switching counts as supported only when the device lists more than one
                    // mode; a null list or a single mode turns it off.
                    AppConfig2.supportsModeSwitch = true;
                } else {
                    AppConfig2.supportsModeSwitch = false;
                }
                // Stored as a string because the code 3 path fills the same field from stream_num
                // text; readers parse it back and use 1 when parsing fails.
                AppConfig2.streamCount = String.valueOf(capParam.getStreamNum());
                PreferenceUtils.saveObject(activity, capParam, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "device_capabilities");
            }

            @Override
            public void onError(BaseBO result) {
                fetchNetworkCapabilities();
            }
        });
    }

    /**
     * Fetch network capabilities.
     */
    private void fetchNetworkCapabilities() {
        CapabilityCommands.getNetworkCapabilities(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleNetworkCapabilities((GetNetworkCapabilitiesBO) result);
            }

            public void handleNetworkCapabilities(GetNetworkCapabilitiesBO netParam) {
                // Network, storage, prompt, alert and sensor results are only saved by key; these
                // steps change no shared setting.
                fetchStorageCapabilities();
                PreferenceUtils.saveObject(activity, netParam, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "network_capabilities");
            }

            @Override
            public void onError(BaseBO result) {
                fetchStorageCapabilities();
            }
        });
    }

    /**
     * Fetch storage capabilities from calverel.
     */
    private void fetchStorageCapabilities() {
        CapabilityCommands.getStorageCapabilities(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleStorageCapabilities((GetStorageCapabilitiesBO) result);
            }

            public void handleStorageCapabilities(GetStorageCapabilitiesBO storageParam) {
                // The next step is started first, then the result is saved under the storage name.
                fetchPromptCapabilities();
                PreferenceUtils.saveObject(activity, storageParam, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "storage_capabilities");
            }

            @Override
            public void onError(BaseBO result) {
                fetchPromptCapabilities();
            }
        });
    }

    /**
     * Fetch intelligent prompt capabilities.
     */
    private void fetchPromptCapabilities() {
        CapabilityCommands.getPromptCapabilities(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handlePromptCapabilities((GetIntelligentPromptCapabilitiesBO) result);
            }

            public void handlePromptCapabilities(GetIntelligentPromptCapabilitiesBO promptParam) {
                fetchAlertCapabilities();
                PreferenceUtils.saveObject(activity, promptParam, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "prompt_capabilities");
            }

            @Override
            public void onError(BaseBO result) {
                fetchAlertCapabilities();
            }
        });
    }

    /**
     * Fetch intelligent alert capabilities.
     */
    private void fetchAlertCapabilities() {
        CapabilityCommands.getAlertCapabilities(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleAlertCapabilities((GetIntelligentAlertCapabilitiesBO) result);
            }

            public void handleAlertCapabilities(GetIntelligentAlertCapabilitiesBO alertParam) {
                fetchSensorCapabilities();
                PreferenceUtils.saveObject(activity, alertParam, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "alert_capabilities");
            }


            @Override
            public void onError(BaseBO result) {
                fetchSensorCapabilities();
            }
        });

    }

    /**
     * Fetch intelligent sensor capabilities.
     */
    private void fetchSensorCapabilities() {
        CapabilityCommands.getSensorCapabilities(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleSensorCapabilities((GetIntelligentSensorCapabilitiesBO) result);
            }

            public void handleSensorCapabilities(GetIntelligentSensorCapabilitiesBO sensorParam) {
                fetchTimeCapabilities();
                PreferenceUtils.saveObject(activity, sensorParam, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "sensor_capabilities");
            }

            @Override
            public void onError(BaseBO result) {
                fetchTimeCapabilities();
            }
        });
    }

    /**
     * Fetch time capabilities.
     */
    private void fetchTimeCapabilities() {
        CapabilityCommands.getTimeCapabilities(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleTimeCapabilities((GetTimeCapabilitiesBO) result);
            }

            public void handleTimeCapabilities(GetTimeCapabilitiesBO timeParam) {
                // Time-zone sync follows whether the capability reports a time zone; a null result
                // turns it off.
                if (timeParam != null && timeParam.hasTimeZone()) {
                    CalverelClient.getInstance().setTimeZoneSync(true);
                } else {
                    CalverelClient.getInstance().setTimeZoneSync(false);
                }

                PreferenceUtils.saveObject(activity, timeParam, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "time_capabilities");
                // The flag is written only at this last step, so a chain that never gets here
                // leaves the next connection fetching again.
                PreferenceUtils.putBoolean(activity, capabilityKey, true);
            }

            @Override
            public void onError(BaseBO result) {
                // A failed last step still marks the cache complete, so later connections load
                // whatever parts were saved instead of asking the device again.
                PreferenceUtils.putBoolean(activity, capabilityKey, true);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Prevent connect page from receiving update messages
        FirmwareUtil.getInstance(activity).setListener(null);
        // Location updates stop whenever the page leaves the foreground; onResume restarts them
        // when locationListening has become false.
        if (locationListening) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Controls are refreshed only while the phone is on the device Wi-Fi hotspot; on any other
        // network they keep their last state.
        if (NetworkUtils.isConnectedToHotspot(activity) && NetworkUtils.isConnectedToDeviceWifi(activity)) {
            updateControlsState();
        }
        // A false flag means updates were stopped earlier; the outcome of checkLocationPermission
        // comes back through the permission callbacks below.
        if (!locationListening) {
            checkLocationPermission();
            // Set true right away, before the permission outcome is known, so another resume does
            // not ask again.
            locationListening = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data is handled; a cancelled rename screen changes
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                // Request code 1 is the rename screen opened from onClick.
                case 1:
                    boolean isDeviceDeleted = data.getBooleanExtra("param_device_delete", false);
                    // Record deleted by user
                    if (isDeviceDeleted) {
                        // Forgets the current Wi-Fi network, then lets the parent fragment leave
                        // the connected page.
                        WifiHelper.getInstance().forgetCurrentNetwork();
                        ((CameraFragment)getParentFragment()).onDeviceDisconnected();
                    } else {
                        String newName = data.getStringExtra("param_device_name");
                        // An empty name falls back to the last SSID for the title, but
                        // deviceName still receives the empty value.
                        if (StringUtils.isEmpty(newName)) {
                            titleText.setText(PreferenceUtils.getString(activity, "last_wifi", ""));
                        } else {
                            titleText.setText(newName);
                        }
                        AppConfig2.deviceName = newName;
                    }
                    break;
            }
        }
    }

    /**
     * Stop all previews.
     */
    public void stopPreviews() {
        for (int i = 0; i < previewFragments.size(); i++) {
            // Used when a camera is plugged in or out (code 7 "camera") before the pages are
            // rebuilt.
            if (previewFragments.get(i) instanceof CameraPreviewFragment) {
                CameraPreviewFragment previewFragment = (CameraPreviewFragment) previewFragments.get(i);
                previewFragment.stopPreview();
            }
        }
    }

    /**
     * Enables the three action buttons only when MainActivity.launched is true, which the
     * activation result sets.
     */
    private void updateControlsState() {
        if (!MainActivity.launched) {
            setControlsEnabled(false);
        } else {
            setControlsEnabled(true);
        }
    }

    /**
     * Set whether action buttons are enabled.
     *
     * @param isEnabled Whether enabled
     */
    private void setControlsEnabled(boolean isEnabled) {
        captureButton.setEnabled(isEnabled);
        recordButton.setEnabled(isEnabled);
        playbackButton.setEnabled(isEnabled);
        // Alpha drops to 0.5 along with the disabled state, so the buttons look dimmed as well as
        // ignoring taps.
        if (isEnabled) {
            captureButton.setAlpha(1f);
            recordButton.setAlpha(1f);
            playbackButton.setAlpha(1f);
        } else {
            captureButton.setAlpha(0.5f);
            recordButton.setAlpha(0.5f);
            playbackButton.setAlpha(0.5f);
        }
    }

    @Override
    public void postMessage(int what, String content) {
        // Message.obtain takes a pooled Message; what carries the DeviceClient code and obj the
        // raw JSON reply, which onMessage reads back.
        Message messageEvent = Message.obtain();
        messageEvent.what = what;
        messageEvent.obj = content;
        messageHandler.sendMessage(messageEvent);
    }

    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView");
        super.onDestroyView();

        // Undoes exactly the registration that initData made, chosen by the same flag.
        if (notificationListenerAdded) {
            CalverelClient.getInstance().removeNotificationListener(deviceListenerId);
        } else {
            DeviceClient.getInstance().unregisterListener(TAG);
        }
        // Stops location updates so the listener no longer reaches this view, then frees the
        // geocoder created in initData.
        stopLocationUpdates();
        geoCoder.destroy();
    }

    /**
     * Save device information.
     *
     * @param firmName Device model
     * @param firmVersion Device version
     * @param firmLanguage Device language
     */
    public void saveDeviceInfoPrefs(String firmName, String firmVersion, String firmLanguage) {
        // Writes to the separate "deviceInfo" preferences file; apply updates the in-memory copy
        // at once and writes to disk in the background.
        SharedPreferences preference = activity.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("firmName", firmName);
        editor.putString("firmVersion", firmVersion);
        editor.putString("firmLanguage", firmLanguage);
        editor.apply();
        Logger.debug(TAG, "Save device info: " + firmName + " / " + firmVersion + " / " + firmLanguage);
    }

    @Override
    public void onMessage(@NonNull Message messageEvent) {
        // An empty or missing body shows the literal text "null" as the error, and nothing else
        // happens for that reply.
        String content = "";
        int what = messageEvent.what;
        if (messageEvent.obj == null) {
            content = "";
        } else {
            content = messageEvent.obj.toString();
        }
        if (StringUtils.isEmpty(content)) {
            showErrorToast(activity, "null");
        } else {
            // rval is the result code inside the JSON reply; any non-zero value shows an error
            // toast, except for code 1556, which handles its own result below.
            int rval = JsonParser.parseRval(content);
            if (0 != rval && 1556 != what) {
                String reason = ErrorReasonUtils.getErrorReasonByCode(rval, activity);
                showErrorToast(activity, reason);
                JsonParser.parseType(content);
                // A failed capture undoes takePhoto's increment and re-enables the button, so the
                // pending count stays in step with the requests.
                if (769 == what) {
                    pendingPhotoCount--;
                    captureButton.setEnabled(true);
                    hideLoading();
                }
            } else {
                switch (what) {
                    case 2:
                        // Only the sound_switch reply is acted on, and the icon follows
                        // AppConfig2.pendingSoundSwitch, not the reply body; a value other than on
                        // or off changes no icon.
                        if ("sound_switch".equalsIgnoreCase(JsonParser.parseType(content))) {
                            hideLoading();
                            if (AppConfig2.pendingSoundSwitch.equalsIgnoreCase("on")) {
                                setPreviewAudio(true);
                            } else if (AppConfig2.pendingSoundSwitch.equalsIgnoreCase("off")) {
                                setPreviewAudio(false);
                            }
                        }
                        break;
                    // Start-up chain on the DeviceClient path. requestDeviceInfo sends 11 and sets
                    // awaitingStartupDeviceInfo, and this reply asks for the listing (1280). The 1280 reply asks
                    // for all params (3), and the 3 reply builds the previews and brings up
                    // cellular. Each reply triggers the next request, so none can be dropped or
                    // reordered on its own.
                    case 11:
                        if (AppConfig2.awaitingStartupDeviceInfo) {
                            // The next startup request goes out before this reply is parsed, so a
                            // parse error below does not stop the chain.
                            requestListingInfo();
                            GetDeviceInfoJson deviceInfo = JSON.parseObject(content, GetDeviceInfoJson.class);
                            String serialNumber = deviceInfo.getSerial_num();
                            String firmName = deviceInfo.getCamera_type();
                            String firmVersion = deviceInfo.getFirm_ver();
                            String firmLanguage = deviceInfo.getLanguage();
                            String firmDate = deviceInfo.getFirm_date();
                            // A missing serial or a missing language gives "CN".
                            if (StringUtils.isEmpty(serialNumber) || StringUtils.isEmpty(firmLanguage)) {
                                firmLanguage = "CN";
                            }
                            // A non-numeric serial is only logged; the values are applied either
                            // way.
                            try {
                                long serialLong = Long.parseLong(serialNumber);
                                if (StringUtils.isEmpty(firmLanguage)) {
                                    if (serialLong >= 641378304L && serialLong <= 641378473L) {
                                        firmLanguage = "EN";
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, "serial num is not long");
                            }
                            // Same applyDeviceInfo as the calverel path, which writes the
                            // preferences and the history record and sets the title.
                            applyDeviceInfo(serialNumber, firmName, firmVersion, firmLanguage, firmDate);
                        }
                        break;

                    case 1556:
                        hideLoading();
                        if (0 != rval) {
                            // An error reply is treated as activated
                            onActivated();
                        } else {
                            // Any value other than "Activated", in any letter case, including a
                            // missing param, counts as not activated.
                            String param = JSON.parseObject(content).getString("param");
                            if ("Activated".equalsIgnoreCase(param)) {
                                onActivated();
                            } else {
                                onNonactivated();
                            }
                        }
                        break;

                    case 3:
                        // The param array holds one object per setting, each keyed by the setting
                        // name.
                        JSONArray paramList = JSON.parseObject(content, GetAllParamsJson.class).getParam();
                        // As on the calverel path, support is set only by a horizonline entry that
                        // parses.
                        PreferenceUtils.putBoolean(activity, "horizontal_line_support", false);
                        // Cleared first so settings missing from this reply read as empty instead
                        // of keeping earlier values. supportsModeSwitch is also reset to false, and
                        // only the switchMode branch can turn it back on.
                        resetDeviceSettings();
                        for (int i = 0; i < paramList.size(); i++) {
                            // beep_volume is checked outside the else-if chain, so its object can
                            // also match a key below; the -F1 lowering writes back with code 2,
                            // e.g. 80 becomes 56.
                            if (paramList.getJSONObject(i).containsKey("beep_volume")) {
                                int volume = 0;
                                try {
                                    volume = Integer.parseInt(paramList.getJSONObject(i).getString("beep_volume"));
                                    if (FirmwareUtil.getInstance(activity).getModel().toUpperCase().endsWith("-F1")) {
                                        if (volume > 70) {
                                            DeviceClient.getInstance().sendMessage(2, String.valueOf((int) (volume * 0.7)), "beep_volume");
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, e.getMessage());
                                }
                            }
                            // Every other object sets at most one field: the first matching key in
                            // this order wins.
                            if (paramList.getJSONObject(i).containsKey("video_resolution")) {
                                AppConfig2.videoResolution = FormatUtils.localizeLabel(paramList.getJSONObject(i).getString("video_resolution"), activity);
                            } else if (paramList.getJSONObject(i).containsKey("encode_mode")) {
                                AppConfig2.encodeMode = paramList.getJSONObject(i).getString("encode_mode");
                            } else if (paramList.getJSONObject(i).containsKey("sd_card_status")) {
                                AppConfig2.sdCardStatus = paramList.getJSONObject(i).getString("sd_card_status");
                            } else if (paramList.getJSONObject(i).containsKey("sound_switch")) {
                                AppConfig2.soundSwitch = paramList.getJSONObject(i).getString("sound_switch");
                            } else if (paramList.getJSONObject(i).containsKey("stream_num")) {
                                // stream_num and sec_camera_alive decide below whether more than
                                // one preview page is built.
                                AppConfig2.streamCount = paramList.getJSONObject(i).getString("stream_num");
                            } else if (paramList.getJSONObject(i).containsKey("sec_camera_alive")) {
                                AppConfig2.secondCameraAlive = paramList.getJSONObject(i).getString("sec_camera_alive");
                            } else if (paramList.getJSONObject(i).containsKey("package_format")) {
                                AppConfig2.packageFormat = paramList.getJSONObject(i).getString("package_format");
                            } else if (paramList.getJSONObject(i).containsKey("horizonline")) {
                                try {
                                    int horizonLineRatio = Integer.parseInt(paramList.getJSONObject(i).getString("horizonline"));
                                    PreferenceUtils.putInt(activity, "horizontal_line_ratio", horizonLineRatio);
                                    PreferenceUtils.putBoolean(activity, "horizontal_line_support", true);
                                } catch (Exception e) {
                                    Logger.debug(TAG, e.getMessage());
                                }
                            } else if (paramList.getJSONObject(i).containsKey("switchMode")) {
                                if ("on".equalsIgnoreCase(paramList.getJSONObject(i).getString("switchMode"))) {
                                    AppConfig2.supportsModeSwitch = true;
                                }
                            } else if (paramList.getJSONObject(i).containsKey("time_zone")) {
                                AppConfig2.timeZoneIndex = paramList.getJSONObject(i).getString("time_zone");
                            }
                        }
                        // Same page rule as setupPreviewPages, e.g. stream_num "2" with
                        // sec_camera_alive "on" rebuilds two pages, while "2" with "off" only
                        // refreshes the bottom bar of the existing first page.
                        int channelNum = 1;
                        try {
                            channelNum = Integer.parseInt(AppConfig2.streamCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When simultaneous support and dual camera is connected
                        if (!StringUtils.isEmpty(AppConfig2.streamCount) && channelNum > 1 && (AppConfig2.secondCameraAlive.equalsIgnoreCase("on"))) {
                            setupPreviewPages();
                        } else {
                            ((CameraPreviewFragment) previewFragments.get(0)).updateBottomBar();
                        }
                        // From here the flow matches the end of the calverel settings handler:
                        // controls, disconnect, then cellular with ACTION_REFRESH.
                        updateControlsState();
                        disconnectButton.setEnabled(true);

                        pendingAction = ACTION_REFRESH;
                        NetworkUtils.bringUpCellularNetwork(activity, CameraConnectedFragment.this);
                        break;
                    case 7:
                        // Notifications that arrive before activation are dropped.
                        if (MainActivity.launched) {
                            NotificationJson notification = DeviceClient.parseNotification(content);
                            if (notification.getType().equalsIgnoreCase("photo_taken")) {
                                // The notification param is turned into a download URL, and the
                                // thumbnail name and start time are derived from that same URL.
                                String link = DeviceClient.buildDownloadUrl(notification.getParam());
                                String path = FileUtil.toThumbName(link);
                                String startTime = FileUtil.getStartTimeText(link);
                                onPhotoTaken(link, path, startTime);
                            } else if ("RES_CHG".equalsIgnoreCase(notification.getType())) {
                                onResolutionChanged(notification.getParam());
                            } else if ("AUDIO_SWITCH".equalsIgnoreCase(notification.getType())) {
                                onAudioSwitchChanged(notification.getParam());
                            } else if ("camera".equalsIgnoreCase(notification.getType())) {
                                hideLoading();
                                stopPreviews();
                                // Only these six values change secondCameraAlive. Any other value
                                // keeps it, but the previews are still stopped and rebuilt.
                                switch (notification.getParam()) {
                                    case "tvi_in":
                                        showInfoToast(activity, getString(R.string.camera_tvi_in));
                                        AppConfig2.secondCameraAlive = "on";
                                        break;
                                    case "usb_in":
                                        showInfoToast(activity, getString(R.string.camera_usb_in));
                                        AppConfig2.secondCameraAlive = "on";
                                        break;
                                    case "ahd_in":
                                        showInfoToast(activity, getString(R.string.camera_ahd_in));
                                        AppConfig2.secondCameraAlive = "on";
                                        break;
                                    case "tvi_out":
                                        showInfoToast(activity, getString(R.string.camera_tvi_out));
                                        AppConfig2.secondCameraAlive = "off";
                                        break;
                                    case "usb_out":
                                        showInfoToast(activity, getString(R.string.camera_usb_out));
                                        AppConfig2.secondCameraAlive = "off";
                                        break;
                                    case "ahd_out":
                                        showInfoToast(activity, getString(R.string.camera_ahd_out));
                                        AppConfig2.secondCameraAlive = "off";
                                        break;
                                }
                                setupPreviewPages();
                            }
                        }
                        break;
                    case 1280:
                        // Sent before parsing, so the startup chain goes on even if the listing is
                        // malformed.
                        requestAllParams();
                        JSONObject fileInfoObj = JSON.parseObject(content);
                        JSONArray arr = fileInfoObj.getJSONArray("listing");
                        // Position decides the role: index 0 is normal recordings, 1 event
                        // recordings and 2 images; further entries are ignored, and a shorter list
                        // leaves the other paths as they were.
                        for (int i = 0; i < arr.size(); i++) {
                            JSONObject listObj = arr.getJSONObject(i);
                            switch (i) {
                                case 0:
                                    DeviceClient.getInstance().setNormalPath(listObj.getString("path"));
                                    DeviceClient.getInstance().setNormalType(listObj.getString("type"));
                                    break;
                                case 1:
                                    DeviceClient.getInstance().setEventPath(listObj.getString("path"));
                                    DeviceClient.getInstance().setEventType(listObj.getString("type"));
                                    break;
                                case 2:
                                    DeviceClient.getInstance().setImgPath(listObj.getString("path"));
                                    DeviceClient.getInstance().setImgType(listObj.getString("type"));
                                    break;
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Update the audio icon on the preview windows.
     *
     * @param isSoundOn Whether live view sound is on
     */
    private void setPreviewAudio(boolean isSoundOn) {
        // Only the icon changes; AppConfig2.soundSwitch is updated separately by
        // onAudioSwitchChanged.
        for (int i = 0; i < previewFragments.size(); i++) {
            if (previewFragments.get(i) != null && previewFragments.get(i) instanceof CameraPreviewFragment) {
                CameraPreviewFragment previewFragment = (CameraPreviewFragment) previewFragments.get(i);
                previewFragment.updateAudioIcon(isSoundOn);
            }
        }
    }

    /**
     * Reset device settings to default.
     */
    private void resetDeviceSettings() {
        // Unlike clearCachedSettings, this also clears sdCardStatus and turns supportsModeSwitch
        // off.
        AppConfig2.sdCardStatus = "";
        AppConfig2.videoResolution = "";
        AppConfig2.encodeMode = "";
        AppConfig2.soundSwitch = "";
        AppConfig2.streamCount = "";
        AppConfig2.secondCameraAlive = "";
        AppConfig2.packageFormat = "";
        AppConfig2.timeZoneIndex = "";
        AppConfig2.supportsModeSwitch = false;
    }

    /**
     * Clean cached settings to default.
     */
    private void clearCachedSettings() {
        // Leaves sdCardStatus and supportsModeSwitch as they are.
        AppConfig2.videoResolution = "";
        AppConfig2.encodeMode = "";
        AppConfig2.soundSwitch = "";
        AppConfig2.streamCount = "";
        AppConfig2.secondCameraAlive = "";
        AppConfig2.packageFormat = "";
        AppConfig2.timeZoneIndex = "";
    }

    /**
     * Load capabilities from cache.
     */
    private void loadCachedCapabilities() {
        // Objects are read under getModelLanguageKey, the key the fetch chain saves them with; a
        // null object leaves its settings untouched.
        GetDeviceCapabilitiesBO deviceCapabilities = (GetDeviceCapabilitiesBO) PreferenceUtils.getObject(activity, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "device_capabilities");
        // The stream count here comes from getChanNum, while the fetch chain stores getStreamNum.
        if (deviceCapabilities != null) {
            // Get device mode capability info
            if (deviceCapabilities.getDeviceMode() != null && deviceCapabilities.getDeviceMode().size() > 1) {
                AppConfig2.supportsModeSwitch = true;
            } else {
                AppConfig2.supportsModeSwitch = false;
            }

            // Get camera stream amount
            AppConfig2.streamCount = String.valueOf(deviceCapabilities.getChanNum());
        }

        GetImageCapabilitiesBO imageCapabilities = (GetImageCapabilitiesBO) PreferenceUtils.getObject(activity, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "image_capabilities");
        if (imageCapabilities != null) {
            // Get range for horizon line
            AppConfig2.horizonLineMin = imageCapabilities.getHorizonVanishLineMin();
            AppConfig2.horizonLineMax = imageCapabilities.getHorizonVanishLineMax();
        }

        GetTimeCapabilitiesBO timeCapabilities = (GetTimeCapabilitiesBO) PreferenceUtils.getObject(activity, FirmwareUtil.getInstance(activity).getModelLanguageKey(), "time_capabilities");
        // Unlike the device and image values, time-zone sync is switched off when nothing is
        // cached.
        if (timeCapabilities != null && timeCapabilities.hasTimeZone()) {
            CalverelClient.getInstance().setTimeZoneSync(true);
        } else {
            CalverelClient.getInstance().setTimeZoneSync(false);
        }
    }

    /**
     * Save the device info as history record in database.
     *
     * @param serialNumber Serial number of device
     * @param firmName Device model
     * @param firmVersion Device model version
     * @param firmLanguage Device language version
     */
    private void saveDeviceRecord(String serialNumber, String firmName, String firmVersion, String firmLanguage) {
        // The SSID of the last joined Wi-Fi identifies the device when no serial matches, and it
        // keys the stored password.
        String deviceSsid = PreferenceUtils.getString(activity, "last_wifi");
        String devicePassword = PreferenceUtils.getString(activity, deviceSsid + "_AES");
        String originPassword = PreferenceUtils.getString(activity, deviceSsid);

        // No AES-encrypted password stored for this SSID yet
        if (StringUtils.isEmpty(devicePassword)) {
            // A plain-text password stored under the SSID key is encrypted, saved under SSID +
            // "_AES" and the plain entry removed, so this runs once per SSID; with neither entry,
            // AppConfig.wifiPassword is used and not stored.
            if (StringUtils.isEmpty(originPassword)) {
                devicePassword = AppConfig.wifiPassword;
            } else {
                String AESPassword = AESUtil.encrypt(SecretKeyUtil.getAESKey(), originPassword);
                PreferenceUtils.remove(activity, deviceSsid);
                PreferenceUtils.putString(activity, deviceSsid + "_AES", AESPassword);
                devicePassword = AESPassword;
            }
        }
        // Cleared so a new device shows its SSID as the title; a matching record puts its saved
        // name back below.
        AppConfig2.deviceName = "";

        long deviceTime = System.currentTimeMillis();
        // Kept for the rename screen, onFirmwareFound and addDeviceToPlatform, which all look
        // records up by this serial.
        this.serialNumber = serialNumber;
        DbManager db = DbHelper.getDbManager();
        try {
            // Sorted by last time in descending order, so index 0 is the most recently used
            // record; the serial match is tried first, then the SSID.
            List<DeviceInfoDBModel> deviceInfoModels = db.selector(DeviceInfoDBModel.class)
                    .where("serial_num", "=", serialNumber)
                    .orderBy("last", true)
                    .findAll();
            if (deviceInfoModels == null || deviceInfoModels.size() == 0) {
                deviceInfoModels = db.selector(DeviceInfoDBModel.class)
                        .where("ssid", "=", deviceSsid)
                        .orderBy("last", true)
                        .findAll();
            }
            // Updates that record's password, model, version, language, time and serial, but not
            // its SSID or name; the name becomes the device title.
            if (deviceInfoModels != null && deviceInfoModels.size() > 0) {
                DeviceInfoDBModel oldestInfo = deviceInfoModels.get(0);

                AppConfig2.deviceName = oldestInfo.getName();
                oldestInfo.setPassword(devicePassword);
                oldestInfo.setModel(firmName);
                oldestInfo.setVersion(firmVersion);
                oldestInfo.setLanguage(firmLanguage);
                oldestInfo.setLast(deviceTime);
                oldestInfo.setSerialNum(serialNumber);
                db.update(oldestInfo, "password", "model", "version", "language", "last", "serial_num");
            } else {
                newDeviceAdded = true;

                // Keep at most 5 records
                deviceInfoModels = db.selector(DeviceInfoDBModel.class)
                        .orderBy("last", true)
                        .findAll();
                // History holds up to five devices: with exactly five, index 4, the least recently
                // used, is deleted before the new one is saved, e.g. five records plus one new
                // device still leave five.
                if (deviceInfoModels != null && deviceInfoModels.size() == 5) {
                    DeviceInfoDBModel leastInfo = deviceInfoModels.get(4);
                    db.delete(leastInfo);
                }

                DeviceInfoDBModel newInfo = new DeviceInfoDBModel();
                newInfo.setSsid(deviceSsid);
                newInfo.setPassword(devicePassword);
                newInfo.setName("");
                newInfo.setLast(deviceTime);
                newInfo.setModel(firmName);
                newInfo.setVersion(firmVersion);
                newInfo.setLanguage(firmLanguage);
                newInfo.setSerialNum(serialNumber);
                db.save(newInfo);
            }
        } catch (DbException e) {
            // A database error is only logged; the title below is still set from whatever
            // deviceName holds.
            Logger.error("dbUtils", e.getMessage());
        }
        Logger.info(TAG, AppConfig2.deviceName);
        Logger.info(TAG, PreferenceUtils.getString(activity, "last_wifi", ""));
        // An empty device name falls back to the SSID, e.g. a new device with no saved name shows
        // its Wi-Fi name.
        titleText.setText(StringUtils.isEmpty(AppConfig2.deviceName) ? PreferenceUtils.getString(activity, "last_wifi", "") : AppConfig2.deviceName);
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        // pendingOperation picks the task that asked for storage: ACTION_UPDATE from the update
        // dialog, ACTION_REFRESH from onHttpNetworkReady for photo downloads, and any other value,
        // set by the record button, toggles recording.
        if (ACTION_UPDATE == pendingOperation) {
            AppUpdateManager.getInstance().updateIfNeeded(activity);
        } else if (ACTION_REFRESH == pendingOperation) {
            // Starts only the head of the queue; onFinished in downloadImage moves on to the next
            // photo.
            if (pendingThumbUrls.size() > 0) {
                downloadThumbnail();
            }
        } else {
            toggleRecording();
        }
    }

    @Override
    protected void onStoragePermissionDenied() {
        super.onStoragePermissionDenied();
        if (ACTION_REFRESH == pendingOperation) {
            // Without storage, only the head photo is dropped from all three queues, keeping them
            // aligned; the other entries stay queued.
            if (pendingThumbUrls.size() > 0 && pendingImageUrls.size() > 0 && pendingStartTimes.size() > 0) {
                pendingThumbUrls.remove(0);
                pendingImageUrls.remove(0);
                pendingStartTimes.remove(0);
            }
        }
    }

    /**
     * Download photo thumbnail.
     */
    private void downloadThumbnail() {
        Logger.info("httpUtils", "downloadCaptureThumb");
        // Always works on the queue head; the three lists grow and shrink together, so index 0 in
        // each refers to the same photo.
        final String thumbUrl = pendingThumbUrls.get(0);
        // thumbPath is a field because downloadImage reads this thumbnail for GPS data; it is
        // overwritten for each photo in turn.
        thumbPath = AppConfig.ROOT_DIR_SLASH + FileUtil.getFileName(thumbUrl);
        RequestParams params = new RequestParams(thumbUrl);
        params.setSaveFilePath(thumbPath);
        // With auto-resume off, each download starts fresh instead of continuing a partial file.
        params.setAutoResume(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                Logger.info("httpUtils", "thumb download onWaiting");
            }

            @Override
            public void onStarted() {
                Logger.info("httpUtils", "thumb download onStarted");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Logger.info("httpUtils", "thumb download onLoading");
            }

            @Override
            public void onSuccess(File file) {
                Logger.info("httpUtils", "thumb download onSuccess");
                // The full-size download starts only after the thumbnail request ends, so
                // thumbPath already points to this photo's thumbnail.
                downloadImage();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Logger.info("httpUtils", "thumb download onError " + throwable.getMessage());
                // When thumbnail fails to download, still continue onto full-size version anyway
                downloadImage();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Logger.info("httpUtils", "thumb download onCancelled");
            }

            @Override
            public void onFinished() {
                Logger.info("httpUtils", "thumb download onFinished");
            }
        });
    }

    /**
     * Download photo file.
     */
    public void downloadImage() {
        Logger.info("httpUtils", "downloadCaptureImage");
        // Must follow downloadThumbnail for the same head entry, since it pairs this image with
        // the current thumbPath.
        String imageUrl = pendingImageUrls.get(0);
        final String filePath = AppConfig.ROOT_DIR_SLASH + FileUtil.getFileName(imageUrl);
        RequestParams params = new RequestParams(imageUrl);
        params.setSaveFilePath(filePath);
        params.setAutoResume(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
                Logger.info("httpUtils", "image download onWaiting");
            }

            @Override
            public void onStarted() {
                Logger.info("httpUtils", "image download onStarted");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Logger.info("httpUtils", "image download onLoading");
            }

            @Override
            public void onSuccess(File file) {
                Logger.info("httpUtils", "image download onSuccess");
                // The result is used only while the fragment is attached, because activity and
                // getString are needed below.
                if (isAdded()) {
                    Logger.info("httpUtils", "onSuccess = " + filePath);
                    Logger.info("httpUtils", "onSuccess = " + thumbPath);

                    // GPS values are read from the thumbnail file and copied into the full image's
                    // EXIF, only when exactly four values come back, in the order longitude, its
                    // reference, latitude, its reference.
                    String[] location = FileUtil.parseGpsInfo(thumbPath);
                    if (null != location) {
                        try {
                            if (location.length == 4) {
                                ExifInterface exif = new ExifInterface(filePath);
                                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, location[0]);
                                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location[1]);
                                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, location[2]);
                                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location[3]);
                                exif.saveAttributes();
                            }
                        } catch (IOException e) {
                            Logger.error(TAG, e.getMessage());
                        }
                    }

                    // Add to Android media file manager
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    Uri contentUri = Uri.fromFile(new File(filePath));
                    mediaScanIntent.setData(contentUri);
                    activity.sendBroadcast(mediaScanIntent);

                    // Save in custom media file manager
                    DbManager db = DbHelper.getDbManager();
                    MediaFileDBModel newMedia = new MediaFileDBModel();
                    newMedia.setFilePath(filePath);
                    newMedia.setThumbPath(thumbPath);
                    newMedia.setGpsPath("");
                    // The start time comes from the same queue head, which onFinished removes only
                    // later, so it still matches this photo.
                    newMedia.setStartTime(pendingStartTimes.get(0));
                    newMedia.setType(4);
                    try {
                        db.save(newMedia);
                    } catch (DbException e) {
                        Logger.error(TAG, e.getMessage());
                    }

                    // A share dialog confirms each downloaded photo.
                    showShareDialog(activity, filePath, getString(R.string.preview_capture_success));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Logger.error("httpUtils", "image download onError " + throwable.getMessage());
                // An error message containing ENOSPC shows the out-of-space text; any other
                // failure shows the generic photo download failure.
                if (throwable.getMessage().contains("ENOSPC")) {
                    showErrorToast(activity, getString(R.string.download_failure_with_no_space));
                } else {
                    showErrorToast(activity, getString(R.string.download_failure_with_photo_count_zero));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Logger.info("httpUtils", "image download onCancelled");
            }

            @Override
            public void onFinished() {
                Logger.info("httpUtils", "image download onFinished");
                if (isAdded()) {
                    // onFinished runs after both success and error, so the pending count drops by
                    // one per photo either way, e.g. two queued captures go 2, 1, then 0.
                    pendingPhotoCount--;
                    // Pops the head from all three lists together, keeping them aligned.
                    if (pendingThumbUrls.size() > 0 && pendingImageUrls.size() > 0 && pendingStartTimes.size() > 0) {
                        pendingThumbUrls.remove(0);
                        pendingImageUrls.remove(0);
                        pendingStartTimes.remove(0);
                    }

                    // The next queued photo starts with its thumbnail; downloads never run in
                    // parallel.
                    if (pendingThumbUrls.size() > 0) {
                        downloadThumbnail();
                    } else {
                        Logger.info("httpUtils", "mPhotoTaken = " + pendingPhotoCount + " isResumed = " + isResumed() + " isVisible = " + isVisible());
                        // Finished downloading all photos, switch back to cellular
                        if (pendingPhotoCount == 0 && isResumed() && isVisible()) {
                            // ACTION_CAPTURE makes onInternetNetworkReady only re-enable the
                            // capture button, without repeating the startup checks.
                            pendingAction = ACTION_CAPTURE;
                            NetworkUtils.bringUpCellularNetwork(activity, CameraConnectedFragment.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Enter full screen mode.
     */
    public void enterFullScreen() {
        isFullScreen = true;
        // The orientation change leads to onConfigurationChanged, which reads isFullScreen to size
        // the preview, so the flag must be set before the request.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Hide the status bar and the title bar
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleLayout.setVisibility(View.GONE);
        ((MainActivity)activity).hideTabLayout();

        // Stop obtaining location during full screen
        stopLocationUpdates();
    }

    /**
     * Exit full screen mode.
     */
    public void exitFullScreen() {
        // Cleared before the rotation for the same reason: onConfigurationChanged reads it to
        // restore the 16:9 height.
        isFullScreen = false;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleLayout.setVisibility(View.VISIBLE);
        ((MainActivity)activity).showTabLayout();

        // Restart location updates unless location permission was denied
        if (!isStopped) {
            checkLocationPermission();
            locationListening = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, "onConfigurationChanged CameraConnectedFragment");

        // Full screen takes the whole screen height and locks paging, so a swipe cannot switch
        // cameras; portrait goes back to the height derived from the width.
        if (isFullScreen) {
            int previewHeight = ScreenUtils.getScreenHeight(activity);
            LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
            previewContainer.setLayoutParams(previewParams);
            previewPager.setNoScroll(true);
        } else {
            int previewHeight = ScreenUtils.getScreenWidth(activity) * 9 / 16;
            LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewHeight);
            previewContainer.setLayoutParams(previewParams);
            previewPager.setNoScroll(false);
        }
    }

    /**
     * Hide full screen controls of the current preview.
     */
    public void stopCurrentPreview() {
        ((CameraPreviewFragment) previewFragments.get(currentPageIndex)).hideFullscreenControls();
    }

    /**
     * Page click event handler.
     *
     * @param view Source view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_modify_name:
                // Request code 1 sends the result to onActivityResult; the current name is passed
                // as an empty string when unset, along with the SSID and serial.
                Intent intent = new Intent(activity, ModifyDeviceNameActivity.class);
                intent.putExtra("param_device_ssid", PreferenceUtils.getString(activity, "last_wifi"));
                intent.putExtra("param_device_name", (StringUtils.isEmpty(AppConfig2.deviceName) ? "" : AppConfig2.deviceName));
                intent.putExtra("param_device_serial", serialNumber);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_disconnect:
                // Three AppConfig2 flags are cleared before either disconnect path runs.
                AppConfig2.flagDn = false;
                AppConfig2.flagDm = false;
                AppConfig2.connectWifiFromApp = false;
                if (CalverelClient.getInstance().isTokenValid()) {
                    disconnectCalverel();
                } else {
                    // Without a token, the DeviceClient is stopped and the parent is told at once,
                    // with no reply to wait for.
                    DeviceClient.getInstance().stopClient();
                    ((CameraFragment) getParentFragment()).onDeviceDisconnected();
                }
                break;
            case R.id.rl_location:
                // The map opens only once a fix exists and an address has resolved; the
                // coordinates passed are those from updateLocation, converted to the map SDK's
                // system when that SDK is in use.
                if (null != lastLocation && locationAvailable) {
                    Intent mapIntent = new Intent(activity, MapLocationActivity.class);
                    mapIntent.putExtra("param_lat", latitude);
                    mapIntent.putExtra("param_lng", longitude);
                    mapIntent.putExtra("param_addr", locationText.getText().toString());
                    startActivity(mapIntent);
                }
                break;
            case R.id.btn_capture:
                takePhoto();
                break;
            case R.id.btn_record:
                // Recording waits for storage permission; onStoragePermissionGranted then calls
                // toggleRecording.
                pendingOperation = ACTION_RECORD;
                checkStoragePermission();
                break;
            case R.id.btn_playback:
                openPlayback();
                break;
        }
    }

    /**
     * Disconnect from calverel.
     */
    private void disconnectCalverel() {
        // The parent is notified whether the session stop succeeds or not, since both callbacks go
        // on to onCalverelDisconnected.
        SessionApi.stopSession(new TypedCallback<BaseBO>() {
            @Override
            public void onSuccess(BaseBO result) {
                onCalverelDisconnected();
            }

            @Override
            public void onError(BaseBO result) {
                onCalverelDisconnected();
            }
        });
    }

    private void onCalverelDisconnected() {
        // Both observer callbacks make the same parent call, so the page is left in either
        // outcome.
        CalverelClient.getInstance().disconnect(new ModelObserver() {
            @Override
            public void onAdded(StatusInfo result) {
                ((CameraFragment) getParentFragment()).onDeviceDisconnected();
            }

            @Override
            public void onRemoved(StatusInfo result) {
                ((CameraFragment) getParentFragment()).onDeviceDisconnected();
            }
        });
    }

    /**
     * Take a photo.
     */
    public void takePhoto() {
        // Raised before the request is sent. It is lowered by the 769 error reply in onMessage, by
        // the failure callback in takePhotoOnCalverel, and by each finished image download.
        pendingPhotoCount++;
        captureButton.setEnabled(false);
        // Shows a loading message with a 15 * 1000 = 15000 ms timeout and a failure text for when
        // it runs out; onPhotoTaken hides it on success.
        showMessageWithOption(getString(R.string.take_photo_loading), 15 * 1000, false, getString(R.string.take_photo_failed));
        MobclickAgent.onEvent(activity, "D_capture");
        if (CalverelClient.getInstance().isTokenValid()) {
            takePhotoOnCalverel();
        } else {
            // Without a token, code 769 is sent; a failure reply is handled in onMessage, and the
            // taken photo arrives later as a code 7 notification.
            DeviceClient.getInstance().sendMessage(769, null, null);
        }
    }

    /**
     * Take photo on CalveRel.
     */
    private void takePhotoOnCalverel() {
        TakePhotoRequest request = new TakePhotoRequest();
        // Channel 1 with the normal photo type; the file itself is announced later through onEvent
        // with the photoTaken folder path, not through this callback.
        request.setChannel(1);
        request.setTakePhotoType(TakePhotoType.NORMAL_PHOTO);
        RecordCommands.takePhoto(request, new TypedCallback() {
            @Override
            public void onSuccess(BaseBO result) {
                handleChannelParam((ChannelParam) result);
            }

            public void handleChannelParam(ChannelParam channelParam) {
            }


            @Override
            public void onError(BaseBO result) {
                pendingPhotoCount--;
                showErrorToast(activity, result.getErrorMsg());
                hideLoading();
                captureButton.setEnabled(true);
            }


        });
    }

    /**
     * Toggle recording on the current preview.
     */
    public void toggleRecording() {
        MobclickAgent.onEvent(activity, "D_record");
        // Acts on the page shown in the preview pager; an index outside the list does nothing.
        if (previewFragments != null && previewFragments.size() > currentPageIndex) {
            Fragment previewFragment = previewFragments.get(currentPageIndex);
            if (previewFragment != null && previewFragment instanceof CameraPreviewFragment) {
                ((CameraPreviewFragment) previewFragment).toggleRecord();
            }
        }
    }

    /**
     * Open playback activity.
     */
    private void openPlayback() {
        MobclickAgent.onEvent(activity, "D_cycle_playback");
        Intent intent = new Intent(activity, HikPlaybackActivity.class);
        startActivity(intent);
    }

    /**
     * Enable the capture button.
     */
    public void enableCapture() {
        captureButton.setEnabled(true);
    }

    @Override
    public void onHttpNetworkReady() {
        Logger.info(TAG, "onWifiAvailable");
        // Ignored when the fragment is no longer attached to its activity.
        if (isAdded()) {
            // STATE_INITIAL is set only in initData; onPhotoTaken switches to STATE_CONNECTED,
            // after which each Wi-Fi-ready callback means a photo download is waiting.
            if (connectState == STATE_INITIAL) {
                Logger.info(TAG, "initConnection HTTP_ACTION_INIT_CONNECTION");
                if (CalverelClient.getInstance().isTokenValid()) {
                    checkActivation();
                } else {
                    queryActiveStatus();
                }
            } else {
                // The download goes through the storage check; onStoragePermissionGranted sees
                // ACTION_REFRESH and starts with the thumbnail.
                pendingOperation = ACTION_REFRESH;
                checkStoragePermission();
            }
        }
    }

    @Override
    public void onInternetNetworkReady() {
        Logger.info(TAG, "onCellularAvailable");
        if (isAdded()) {
            // At the end of a startup chain this starts location, the firmware check through
            // FirmwareUtil with this fragment as listener, the app update check and the
            // registration on the platform server.
            if (ACTION_REFRESH == pendingAction) {
                checkLocationPermission();
                // onPause clears this listener, so firmware results that come after the page
                // pauses are not delivered here.
                FirmwareUtil.getInstance(activity).setListener(this);
                FirmwareUtil.getInstance(activity).requestUpgrade();
                checkFirmwareUpdate();
                addDeviceToPlatform(serialNumber);
            } else if (ACTION_CAPTURE == pendingAction) {
                Logger.info(TAG, "onCellularAvailable dismissCustomDialog");
                captureButton.setEnabled(true);
            }
        }
    }

    /**
     * Begin requesting for location updates.
     */
    private void startLocationUpdates() {
        if (isAdded()) {
            // Created once and reused later by stopLocationUpdates.
            if (locationManager == null) {
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            }
            List<String> providers = locationManager.getProviders(true);
            // GPS is preferred over the network provider; with neither enabled, the label shows
            // the failure text and no updates are requested.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else {
                Logger.error(TAG, "location providers null");
                showLocationFailed();
                return;
            }
            try {
                // Holding either fine or coarse location is enough.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showLocationFailed();
                } else {
                    // The last known fix, which may be null, is shown at once, so the label can
                    // fill before the first update.
                    lastLocation = locationManager.getLastKnownLocation(locationProvider);
                    updateLocation(lastLocation);
                    // Updates come at most every 2000 ms with no minimum distance and go to
                    // locationListener.
                    locationManager.requestLocationUpdates(locationProvider, 2000, 0, locationListener);
                }
            } catch (Exception e) {
                // Any exception from the provider calls is only logged; the label keeps its
                // previous text.
                Logger.error(TAG, "mLocation == null");
            }
        }
    }

    @Override
    protected void onLocationPermissionGranted() {
        super.onLocationPermissionGranted();
        // Clearing isStopped lets exitFullScreen restart location again.
        isStopped = false;
        startLocationUpdates();
    }

    @Override
    protected void onLocationPermissionDeniedForever() {
        super.onLocationPermissionDeniedForever();
        // isStopped keeps exitFullScreen from restarting location after a permanent denial.
        isStopped = true;
        showLocationFailed();
    }

    /**
     * Resolve location coordinates to address text.
     */
    private void updateLocation(final Location location) {
        // A null location, such as no last known fix, changes nothing, so the label keeps its
        // current text.
        if (location != null) {
            // If map activated, use the map SDK to get address
            if (AppConfig2.useBaiduMap) {
                // Phone GPS coordinates are converted to the map SDK's coordinate system before
                // reverse geocoding, and the converted values are stored so the map screen shows
                // the same point.
                LatLng gpsLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(gpsLatLng);
                LatLng desLatLng = converter.convert();
                if (desLatLng != null) {
                    latitude = desLatLng.latitude;
                    longitude = desLatLng.longitude;
                    // Asynchronous; the address arrives in onGetReverseGeoCodeResult.
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
                }
            }
            // Otherwise try to get address from geocode
            else {
                // Runs on a new thread; MapHelper reports back through onAddressResolved, which
                // moves to the UI thread before touching the label.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        MapHelper.requestAddressFromLatLng(CameraConnectedFragment.this, latitude, longitude);
                    }
                }).start();
            }
        }
    }

    private void showLocationFailed() {
        // locationAvailable false stops the location row from opening the map.
        locationText.setText(R.string.location_failed);
        locationAvailable = false;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        Logger.info(TAG, "onGetReverseGeoCodeResult");
        // A null result, any error code or an empty address all count as failure.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || StringUtils.isEmpty(result.getAddress())) {
            Logger.info(TAG, "onGetReverseGeoCodeResult failed");
            showLocationFailed();
        } else {
            Logger.info(TAG, "onGetReverseGeoCodeResult success");
            locationText.setText(result.getAddress());
            locationAvailable = true;
        }
    }

    @Override
    public void onAddressResolved(final String address) {
        // Skipped when the fragment has no activity, since the label update is posted to the UI
        // thread through it.
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty address shows the failure text instead.
                    if (StringUtils.isEmpty(address)) {
                        showLocationFailed();
                    } else {
                        locationText.setText(address);
                        locationAvailable = true;
                    }
                }
            });
        }
    }

    /**
     * Query for the latest app version information.
     */
    private void checkFirmwareUpdate() {
        // Checks for a newer app version; only the server-error callback acts, by showing an
        // update dialog with the version and the release notes.
        AppUpdateManager.getInstance().checkUpdate(activity, new AppUpdateManager.UpdateListener() {
            @Override
            public void onCheckResult(boolean isForceUpdate) {

            }

            @Override
            public void onForceUpdate(String latestFeature, String featureMessage) {

            }

            @Override
            public void onServerError(String latestVersion, String featureMessage) {
                // Release notes arrive as HTML and are turned into styled text for the dialog
                // body.
                Spanned textSpanned = Html.fromHtml(featureMessage);
                showDialogWithMessage(getString(R.string.dialog_title_update), getString(R.string.dialog_content_update, latestVersion) + "\n\n" + textSpanned, getString(R.string.dialog_button_update), getString(R.string.cancel),
                        new HikDialogFragment.ButtonClickCallback() {
                            @Override
                            public void onButtonClick(HikDialogFragment dialog, int which) {
                                switch (which) {
                                    case R.id.dialog_confirm:
                                        AppUpdateManager manager = AppUpdateManager.getInstance();
                                        // The download starts only when a newer version is known
                                        // and needed; it goes through the storage check with
                                        // ACTION_UPDATE.
                                        if (manager.hasLatestVersion() && manager.isNeedUpdate(activity)) {
                                            pendingOperation = ACTION_UPDATE;
                                            checkStoragePermission();
                                        }
                                        dialog.dismiss();
                                        // Each button dismisses the dialog and then finishes the
                                        // activity, whichever one is pressed.
                                        activity.finish();
                                        break;

                                    case R.id.dialog_cancel:
                                        dialog.dismiss();
                                        activity.finish();
                                        break;
                                }
                            }
                        });
            }

            @Override
            public void onRequestFailed(final Throwable exp) {
            }
        });
    }

    @Override
    public void onFirmwareFound(FirmwareJson firmJson) {
        // Show red dot
        if (null != bottomFragments && bottomFragments.size() > 0 && null != bottomFragments.get(0) && bottomFragments.get(0).isAdded()) {
            ((CameraBottomOneFragment) bottomFragments.get(0)).setRedDotVisible(true);
        }

        // Set database entry to new firmware version
        DeviceInfoDBModel deviceInfo = DbHelper.findDeviceBySerial(serialNumber);
        // Stores the found version in the history record matched by serial; with no match nothing
        // is written.
        if (null != deviceInfo) {
            deviceInfo.setNewVersion(firmJson.getVersion());
            DbManager db = DbHelper.getDbManager();
            try {
                // Only the new_version column is updated.
                db.update(deviceInfo, "new_version");
            } catch (DbException e) {
                Logger.error("dbUtils", e.getMessage());
            }
        }
    }

    /**
     * A failed firmware query hides the red dot, and only when the first status page is attached.
     */
    @Override
    public void onFailure(String exp) {
        // Hide red dot
        if (null != bottomFragments && bottomFragments.size() > 0 && null != bottomFragments.get(0) && bottomFragments.get(0).isAdded()) {
            ((CameraBottomOneFragment) bottomFragments.get(0)).setRedDotVisible(false);
        }
    }

    /**
     * Same as onFailure: the red dot is hidden only when the first status page exists and is
     * attached.
     */
    @Override
    public void onRequestError(String error) {
        // Hide red dot
        if (null != bottomFragments && bottomFragments.size() > 0 && null != bottomFragments.get(0) && bottomFragments.get(0).isAdded()) {
            ((CameraBottomOneFragment) bottomFragments.get(0)).setRedDotVisible(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hidden page stops location and a visible one restarts it, using the same flag as
        // onPause and onResume, so becoming visible twice does not request twice.
        if (!isVisibleToUser && locationListening) {
            stopLocationUpdates();
        } else if (isVisibleToUser && !locationListening) {
            checkLocationPermission();
            locationListening = true;
        }
    }

    /**
     * Stop updating location.
     */
    private void stopLocationUpdates() {
        // Does nothing until startLocationUpdates has created the manager.
        if (locationManager != null && locationListener != null) {
            // Without either location permission the removal is skipped and locationListening
            // keeps its value, so onResume does not try to restart.
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && android.support.v4.app.ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            } else {
                locationManager.removeUpdates(locationListener);
                locationListening = false;
            }
        }
    }

    @Override
    public void onEvent(MediaFileList mediaFileList) {
        // Events are ignored until the device is marked activated. This is the CalverelClient
        // counterpart of case 7 in onMessage.
        if (MainActivity.launched) {
            JSONArray fileArr = null;
            try {
                // getName2 carries the event values as a JSON array; if it does not parse, the
                // whole event is dropped, a photoTaken event included.
                fileArr = JSONArray.parseArray(mediaFileList.getName2());
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
                return;
            }

            if ("photoTaken".equalsIgnoreCase(mediaFileList.getFolderPath())) {
                // Only the first file of a photoTaken event is used; its path, file name and time
                // go to the queue as image URL, thumbnail URL and start time.
                MediaFileInfo photoTakenInfo = (MediaFileInfo) mediaFileList.getFiles().get(0);
                onPhotoTaken(photoTakenInfo.getPath(), photoTakenInfo.getFileName(), photoTakenInfo.getTime());
            } else if ("resolutionChange".equalsIgnoreCase(mediaFileList.getFolderPath())) {
                // Every object with a resolution key is applied in turn, so the last one wins.
                for (int i = 0; i < fileArr.size(); i++) {
                    if (fileArr.getJSONObject(i).containsKey("resolution")) {
                        String ratio = fileArr.getJSONObject(i).getString("resolution");
                        onResolutionChanged(ratio);
                    }
                }
            } else if ("microphone".equalsIgnoreCase(mediaFileList.getFolderPath())) {
                for (int i = 0; i < fileArr.size(); i++) {
                    if (fileArr.getJSONObject(i).containsKey("status")) {
                        // A status of 1 means on, and any other number means off.
                        boolean isAudioOn = (fileArr.getJSONObject(i).getInteger("status").intValue() == 1);
                        String switchState = (isAudioOn ? "on" : "off");
                        onAudioSwitchChanged(switchState);
                    }
                }
            }
        }
    }

    /**
     * Queue photo link URL with thumbnail URL.
     *
     * @param imgUrl Photo link URL
     * @param thumbUrl Thumbnail URL
     * @param startTime Start time string
     */
    private void onPhotoTaken(String imgUrl, String thumbUrl, String startTime) {
        // The button and the loading message are reset for every photo event, even when no capture
        // is pending.
        captureButton.setEnabled(true);
        hideLoading();
        // Photos are queued only while a capture from this app is pending; other photo events are
        // not downloaded.
        if (pendingPhotoCount > 0) {
            pendingImageUrls.add(imgUrl);
            pendingThumbUrls.add(thumbUrl);
            pendingStartTimes.add(startTime);
            // First queued photo: bring up the device network to start downloading
            if (pendingThumbUrls.size() == 1) {
                // STATE_CONNECTED makes the coming onHttpNetworkReady start downloads instead of
                // the activation check; later photos join the queue while that first download
                // cycle runs.
                connectState = STATE_CONNECTED;
                NetworkUtils.bringUpHttpNetwork(activity, CameraConnectedFragment.this);
            }
        }
    }

    /**
     * Callback for resolution change event.
     *
     * @param param Resolution
     */
    private void onResolutionChanged(String param) {
        hideLoading();
        // Stored as received, without the localizeLabel step that the settings paths apply.
        AppConfig2.videoResolution = param;
    }

    /**
     * Callback for audio on/off change event.
     *
     * @param param Audio state
     */
    private void onAudioSwitchChanged(String param) {
        hideLoading();
        AppConfig2.soundSwitch = param;
    }

    /**
     * Add the current device to platform list.
     *
     * @param serialNumber Serial number of device
     */
    private void addDeviceToPlatform(String serialNumber) {
        // Posts this phone and device to the platform's addDevice endpoint; the reply is only
        // logged.
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/device/addDevice.go");
        // A custom SSL socket factory is set when SslUtils returns one; otherwise the request
        // keeps the default.
        SSLSocketFactory socketFactory = SslUtils.createSocketFactory(activity);
        if (socketFactory != null) {
            params.setSslSocketFactory(socketFactory);
        }

        DbManager db = DbHelper.getDbManager();
        DeviceInfoDBModel deviceInfo = null;
        try {
            // Model, version and language come from the history record that saveDeviceRecord
            // wrote; with no record for this serial, no request is sent.
            List<DeviceInfoDBModel> deviceInfoModels = db.selector(DeviceInfoDBModel.class)
                    .where("serial_num", "=", serialNumber)
                    .findAll();
            if (deviceInfoModels != null && deviceInfoModels.size() > 0) {
                deviceInfo = deviceInfoModels.get(0);
            } else {
                return;
            }
        } catch (DbException e) {
            Logger.info(TAG, e.getMessage());
            return;
        }
        // The push ID from preferences, the Android ID and the fixed phone type ANDROID identify
        // the phone to the server.
        params.addBodyParameter("gtId", PreferenceUtils.getString(activity, "getui_id"));
        params.addBodyParameter("phoneId", DeviceUtils.getAndroidId(activity));
        params.addBodyParameter("phoneType", "ANDROID");
        params.addBodyParameter("deviceCode", serialNumber);
        params.addBodyParameter("deviceType", deviceInfo.getModel());
        params.addBodyParameter("firmwareVersion", deviceInfo.getVersion());
        params.addBodyParameter("language", deviceInfo.getLanguage());

        try {
            // Logging the request body is wrapped, so a failure to serialize it cannot stop the
            // request from being sent.
            Logger.info("httpUtils", "add device to platform request: " + params.toJSONString());
        } catch (Exception e) {
            Logger.info("httpUtils", "add device to platform request: " + e.getMessage());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.info("httpUtils", "add device to platform result: " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error("httpUtils", "add device to platform ex: " + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
