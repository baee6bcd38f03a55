/*
 * Shows and edits the connected camera's settings. Each call picks one of two transports by
 * checking isTokenValid: typed API calls with callbacks, or numbered DeviceClient messages whose
 * replies come back through postMessage into onMessage. Loading fills every row in one of two
 * ways: from the cached capability objects plus one get-all request (applyParamInfo), or from the
 * get-all reply (applyAllParams). Rows whose parameter is absent are hidden, and otherFlag records
 * which section headers to reveal. Option rows, toggles and action rows each have a shared click
 * listener, and screens they open return through onActivityResult. SD format, lock and reset,
 * device reset and reboot each run through confirmation dialogs, and a main-looper handler
 * advances the displayed clock once a second.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.SettingsApi;
import com.calverel.library.api.StorageApi;
import com.calverel.library.api.SystemApi;
import com.calverel.library.api.TimeApi;
import com.calverel.library.callback.EventCallback;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.ImageCapability.ResolutionType;
import com.calverel.library.enums.ImageCapability.VideoFormatType;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ChannelTypeBO;
import com.calverel.library.model.param.ChannelValueBO;
import com.calverel.library.model.param.GetDeviceCapabilitiesBO;
import com.calverel.library.model.param.GetImageCapabilitiesBO;
import com.calverel.library.model.param.GetIntelligentAlertCapabilitiesBO;
import com.calverel.library.model.param.GetIntelligentPromptCapabilitiesBO;
import com.calverel.library.model.param.GetIntelligentSensorCapabilitiesBO;
import com.calverel.library.model.param.GetNetworkCapabilitiesBO;
import com.calverel.library.model.param.GetStorageCapabilitiesBO;
import com.calverel.library.model.param.GetTimeCapabilitiesBO;
import com.calverel.library.model.param.RecordConfigParam;
import com.calverel.library.model.param.StorageInfo;
import com.calverel.library.model.param.StringListBO;
import com.calverel.library.model.param.TimeZoneBO;
import com.calverel.library.model.command.BaseCommand;
import com.calverel.library.model.command.ChannelParamCommand;
import com.calverel.library.model.command.DriverRequest;
import com.calverel.library.model.command.SdCardCommand;
import com.calverel.library.model.command.SdPasswordRequest;
import com.calverel.library.model.command.TypeRequest;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.customview.WidthRatioDialog;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.GetAllParamsJson;
import com.hikvision.automobile.model.GetOptionsJson;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.JsonParser;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.TimeZoneUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings screen for the connected camera. Every request branches on
 * CalverelClient.getInstance().isTokenValid(). With a valid token it uses the typed SettingsApi,
 * StorageApi, SystemApi and TimeApi calls with remote names such as "LCDRotate". Otherwise it
 * sends numbered messages through DeviceClient with local names such as "lcd_auto_rotate" and
 * receives replies in onMessage. Both paths fill the same views.
 */
public class SettingActivity extends BaseActivity implements EventCallback, MessageCallback, WeakHandler.HandlerCallback {
    /**
     * Also serves as the listener key: registerMessageListener registers under it, and onDestroy
     * unregisters by the same key.
     */
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * postMessage turns each device reply into a Message and sends it through this handler, which
     * calls back onMessage as the HandlerCallback.
     */
    private final WeakHandler<SettingActivity> messageHandler = new WeakHandler<>(this);

    /**
     * Section indices used as keys in otherFlag; each one maps to one header TextView. The driving
     * section (7) and the "other" section (8) have no named constant and are written as literals
     * throughout.
     */
    private final int groupBasic = 1;
    private final int groupDisplay = 2;
    private final int groupAudio = 3;
    private final int groupNetwork = 4;
    private final int groupImage = 5;
    private final int groupStorage = 6;

    /**
     * Filled only on the token path, by loadCapabilitiesFromCache. Any of them can be null; a null
     * object leaves its rows untouched in applyParamInfo, and its option list is not copied into
     * optionValues on click.
     */
    private GetImageCapabilitiesBO imageCapabilities;
    private GetDeviceCapabilitiesBO deviceCapabilities;
    private GetNetworkCapabilitiesBO networkCapabilities;
    private GetStorageCapabilitiesBO storageCapabilities;
    private GetIntelligentPromptCapabilitiesBO intelligentPromptCapabilities;
    private GetIntelligentAlertCapabilitiesBO intelligentAlertCapabilities;
    private GetIntelligentSensorCapabilitiesBO intelligentSensorCapabilities;
    private GetTimeCapabilitiesBO timeCapabilities;

    /**
     * Parallel lists: optionLabels at index i is the localized form of optionValues at index i.
     * paramClickListener may replace optionValues with a list taken directly from a capability
     * object, so removals in openParamList act on that list.
     */
    private List<String> optionValues = new ArrayList<>();
    private List<String> optionLabels = new ArrayList<>();

    /**
     * Handle returned by addNotificationListener, needed to remove the listener.
     * notificationListenerAdded records which of the two registrations onCreate made, so onDestroy
     * undoes the same one.
     */
    private int deviceHandle;
    private boolean notificationListenerAdded = false;
    /**
     * The toggle whose set request is in flight. On a failed reply it is reset to oldState. Option
     * and action clicks set it to null, so a failure from those requests never flips a toggle.
     */
    private View pendingView;

    private TextView basicText;
    private RelativeLayout languageRow;
    private TextView languageText;
    private RelativeLayout powerOffDelayRow;
    private TextView powerOffDelayText;
    private RelativeLayout carPlateRow;
    private TextView carPlateText;
    private RelativeLayout dateTimeRow;
    private TextView dateTimeText;
    private RelativeLayout trainInfoRow;
    private TextView trainInfoText;
    private RelativeLayout deviceInfoRow;
    private ToggleButton waterMarkToggle;
    private ToggleButton touchTipToggle;
    private RelativeLayout screenSaveRow;
    private TextView screenText;
    private TextView screenSaveText;
    private RelativeLayout autoPowerOffRow;
    private TextView autoPowerOffText;
    private ToggleButton autoRotateToggle;
    private TextView voiceText;
    private ToggleButton pressVoiceToggle;
    private ToggleButton speakerVoiceToggle;
    private RelativeLayout volumeRow;
    private SeekBar volumeSeekBar;
    private TextView networkText;
    private RelativeLayout wifiConfigRow;
    private RelativeLayout wifiStaConfigRow;
    private RelativeLayout wifiAutoShutdownRow;
    private TextView wifiAutoShutdownText;
    private ToggleButton mobileDataToggle;
    private ToggleButton gpsToggle;
    private RelativeLayout platformConfigRow;
    private TextView imageText;
    private RelativeLayout videoResolutionRow;
    private TextView videoResolutionText;
    private RelativeLayout videoRatioRow;
    private TextView videoRatioText;
    private RelativeLayout encodeModeRow;
    private TextView encodeModeText;
    private RelativeLayout videoQualityRow;
    private TextView videoQualityText;
    private ToggleButton distortionToggle;
    private RelativeLayout videoStandardRow;
    private TextView videoStandardText;
    private ToggleButton wdrToggle;
    private TextView storageText;
    private RelativeLayout videoDurationRow;
    private TextView videoDurationText;
    private ToggleButton soundToggle;
    private ToggleButton cycleOverToggle;
    private ToggleButton linkCaptureToggle;
    private ToggleButton subRecordToggle;
    private RelativeLayout sdInfoRow;
    private RelativeLayout sdLockRow;
    private TextView sdLockText;
    private RelativeLayout sdResetRow;
    private ToggleButton sdAbnormalToggle;
    private RelativeLayout sdFormatRow;

    private TextView driveText;
    private ToggleButton fatigueToggle;
    private ToggleButton lightToggle;
    private ToggleButton trafficLightToggle;
    private ToggleButton frontStartToggle;
    private RelativeLayout sensorRow;
    private TextView sensorText;
    private ToggleButton parkMonitorToggle;
    private RelativeLayout parkMonitorThresholdRow;
    private TextView parkMonitorThresholdText;
    private ToggleButton speedLimitToggle;
    private RelativeLayout intelligentDrivingRow;
    private TextView intelligentDrivingText;
    private RelativeLayout overspeedRow;
    private TextView overspeedText;
    private ToggleButton motionDetectToggle;
    private RelativeLayout adasModeRow;
    private TextView adasModeText;
    private RelativeLayout horizontalLineRow;
    private TextView horizontalLineText;
    private TextView otherText;
    private RelativeLayout resetRow;
    private RelativeLayout rebootRow;
    private RelativeLayout resvRow;

    private RelativeLayout timezoneRow;
    private TextView timezoneText;
    private RelativeLayout summerTimeRow;
    private TextView summerTimeText;

    /**
     * True means the date/time dialog follows the phone's clock and its pickers are disabled.
     * Being a field, the choice carries over to the next time the dialog opens.
     */
    private Boolean synSystemTime = true;
    /**
     * Filled by the local reply 103 or by the password typed for "format_sd". It pre-fills the
     * unlock and format password screens, and formatSdRemote sends it through computeCode.
     */
    private String sdPassword = "";
    /**
     * Set when a local SD reset is confirmed. Reply 102 consumes it to decide whether to offer the
     * restart dialog.
     */
    private boolean sdResetFlag = false;
    /**
     * Value of the last toggle sent. The success handlers copy it into AppConfig2.soundSwitch for
     * the sound/microphone switch.
     */
    private String mSetting = "";
    /**
     * Index taken from the local time zone reply. It is appended after the time in the local
     * date_time value.
     */
    private int timezoneIndex;
    /**
     * The checked state a toggle had before the click. It is derived from the new value because
     * the click has already flipped the toggle when the listener runs.
     */
    private boolean oldState;
    /**
     * Set after a date/time is sent. Case 2 shows the success toast for a date_time reply only
     * while it is set, then clears it, so other date_time replies stay silent.
     */
    private boolean dateFlag = false;
    /**
     * Set by replies 112 and 114 just before they request date_time again with command 1. Case 1
     * accepts a date_time reply only while it is set.
     */
    private boolean inputFlag = false;
    /**
     * Maps a section index to true once any row of that section is shown. Nothing clears it, so
     * repeated loads can only reveal headers, never hide them. The constructor argument is only
     * the initial capacity.
     */
    private SparseBooleanArray otherFlag = new SparseBooleanArray(10);
    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning screens apart
     * by these, so they must stay distinct.
     */
    private static final int REQUEST_FOR_OPTIONS = 1;
    private static final int REQUEST_FOR_INPUT = 2;
    private static final int REQUEST_FOR_SETTING = 3;
    private static final int REQUEST_FOR_LINE = 4;
    private static final int REQUEST_TIME_ZONE = 5;
    private static final int REQUEST_SUMMER_TIME = 6;
    /** The SD format's loading limit; an F model's stopped heartbeat is back after it at the latest. */
    private static final int SD_FORMAT_TIMEOUT_MS = 30000;
    /**
     * Shared by the date/time dialog, the clock timer and clockHandler. Each call to
     * showDateTimePicker replaces them with the views of the newly inflated dialog.
     */
    private DatePicker datePicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;
    private CheckBox synTimeCheckBox;
    /**
     * Background one-second tick that feeds clockHandler. stopClockTimer cancels both and sets
     * them to null, so a new timer can be started cleanly.
     */
    private Timer clockTimer;
    private TimerTask clockTask;
    /**
     * Clock shown in the pickers. The timer thread advances selectedSecond, and clockHandler
     * carries it into minute and hour.
     */
    private int selectedHour;
    private int selectedMinute;
    private int selectedSecond;

    /**
     * Views must be bound before listeners are attached, and both must happen before
     * loadSettings, whose replies write into those views. The listener added here is removed in
     * onDestroy under the same branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(getResources().getString(R.string.camera_manager));

        bindViews();
        setClickListeners();
        if (CalverelClient.getInstance().isTokenValid()) {
            deviceHandle = CalverelClient.getInstance().addNotificationListener(this);
            notificationListenerAdded = true;
        } else {
            registerMessageListener();
        }
        loadSettings();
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
        super.onDestroy();
        // Stops both clock sources: the picker timer and the self-reposting runnable that advances
        // dateTimeText. Without this they would keep touching views after destruction.
        stopClockTimer();
        clockHandler.removeCallbacks(runnable);
        if (notificationListenerAdded) {
            CalverelClient.getInstance().removeNotificationListener(deviceHandle);
        } else {
            DeviceClient.getInstance().unregisterListener(TAG);
        }
    }

    /**
     * Lists every reply number this screen wants from DeviceClient. Each one has a case in
     * onMessage. A new local reply type needs both an entry here and a case there, or it is never
     * delivered.
     */
    private void registerMessageListener() {
        List<Integer> list = new ArrayList<>();
        list.add(3);
        list.add(9);
        list.add(2);
        list.add(4);
        list.add(12);
        list.add(32);
        list.add(1555);
        list.add(101);
        list.add(102);
        list.add(103);
        list.add(7);
        list.add(1);
        list.add(113);
        list.add(114);
        list.add(112);
        DeviceClient.getInstance().registerListener(TAG, list, this);
    }

    /**
     * Every bound text or toggle must sit directly inside a RelativeLayout row. setTextParam,
     * setToggleParam and the setParam row helpers cast getParent() to RelativeLayout to hide or
     * show the whole row.
     */
    private void bindViews() {
        basicText = findViewById(R.id.tv_basic);
        languageRow = findViewById(R.id.rl_language);
        languageText = findViewById(R.id.tv_language);
        powerOffDelayRow = findViewById(R.id.rl_power_off_dalay);
        powerOffDelayText = findViewById(R.id.tv_power_off_delay);
        carPlateRow = findViewById(R.id.rl_car_plate_num);
        carPlateText = findViewById(R.id.tv_car_plate_num);
        dateTimeRow = findViewById(R.id.rl_date_time);
        dateTimeText = findViewById(R.id.tv_date_time);
        deviceInfoRow = findViewById(R.id.rl_device_info);
        trainInfoRow = findViewById(R.id.rl_train_info);
        trainInfoText = findViewById(R.id.tv_train_info);
        waterMarkToggle = findViewById(R.id.tb_water_mark);
        touchTipToggle = findViewById(R.id.tb_touch_tip);
        screenSaveRow = findViewById(R.id.rl_screen_save);
        screenText = findViewById(R.id.tv_screen);
        screenSaveText = findViewById(R.id.tv_screen_save);
        autoPowerOffRow = findViewById(R.id.rl_auto_power_off);
        autoPowerOffText = findViewById(R.id.tv_auto_power_off);
        autoRotateToggle = findViewById(R.id.tb_auto_rotate);
        voiceText = findViewById(R.id.tv_voice);
        pressVoiceToggle = findViewById(R.id.tb_press_voice);
        speakerVoiceToggle = findViewById(R.id.tb_speaker_voice);
        volumeRow = findViewById(R.id.rl_volume);
        volumeSeekBar = findViewById(R.id.sb_volume);
        networkText = findViewById(R.id.tv_network);
        wifiConfigRow = findViewById(R.id.rl_wifi_config);
        wifiStaConfigRow = findViewById(R.id.rl_wifi_sta_config);
        wifiAutoShutdownRow = findViewById(R.id.rl_wifi_auto_shutdown);
        wifiAutoShutdownText = findViewById(R.id.tv_wifi_auto_shutdown);
        mobileDataToggle = findViewById(R.id.tb_mobile_data);
        gpsToggle = findViewById(R.id.tb_gps);
        platformConfigRow = findViewById(R.id.rl_platform_config);
        imageText = findViewById(R.id.tv_image);
        videoResolutionRow = findViewById(R.id.rl_video_resolution);
        videoResolutionText = findViewById(R.id.tv_video_resolution);
        videoRatioRow = findViewById(R.id.rl_video_ratio);
        videoRatioText = findViewById(R.id.tv_video_ratio);
        encodeModeRow = findViewById(R.id.rl_video_encode_mode);
        encodeModeText = findViewById(R.id.tv_video_encode_mode);
        videoQualityRow = findViewById(R.id.rl_video_quality);
        videoQualityText = findViewById(R.id.tv_video_quality);
        distortionToggle = findViewById(R.id.tb_dist_corr);
        videoStandardRow = findViewById(R.id.rl_video_standard);
        videoStandardText = findViewById(R.id.tv_video_standard);
        wdrToggle = findViewById(R.id.tb_wdr);
        storageText = findViewById(R.id.tv_storage);
        videoDurationRow = findViewById(R.id.rl_video_duration);
        videoDurationText = findViewById(R.id.tv_video_duration);
        soundToggle = findViewById(R.id.tb_sound);
        cycleOverToggle = findViewById(R.id.tb_cycle_over);
        linkCaptureToggle = findViewById(R.id.tb_link_capture);
        subRecordToggle = findViewById(R.id.tb_sub_record);
        sdInfoRow = findViewById(R.id.rl_sd_info);
        sdLockRow = findViewById(R.id.rl_sd_lock);
        sdLockText = findViewById(R.id.tv_sd_lock);
        sdResetRow = findViewById(R.id.rl_sd_reset);
        sdAbnormalToggle = findViewById(R.id.tb_abnormal_tip);
        sdFormatRow = findViewById(R.id.rl_sd_format);

        driveText = findViewById(R.id.tv_drive);
        fatigueToggle = findViewById(R.id.tb_fatigue_driving_tip);
        lightToggle = findViewById(R.id.tb_turn_on_light_tip);
        trafficLightToggle = findViewById(R.id.tb_traffic_light_remind);
        frontStartToggle = findViewById(R.id.tb_front_start_remind);
        sensorRow = findViewById(R.id.rl_sensor);
        sensorText = findViewById(R.id.tv_sensor);
        parkMonitorToggle = findViewById(R.id.tb_park_monitor);
        parkMonitorThresholdRow = findViewById(R.id.rl_park_monitor_threshold);
        parkMonitorThresholdText = findViewById(R.id.tv_park_monitor_threshold);
        speedLimitToggle = findViewById(R.id.tb_speed_limit_recognition);
        intelligentDrivingRow = findViewById(R.id.rl_intelligent_driving);
        intelligentDrivingText = findViewById(R.id.tv_intelligent_driving);
        overspeedRow = findViewById(R.id.rl_overspeed_alarm);
        overspeedText = findViewById(R.id.tv_overspeed_alarm);
        motionDetectToggle = findViewById(R.id.tb_motion_detect);
        adasModeRow = findViewById(R.id.rl_adas_mode);
        adasModeText = findViewById(R.id.tv_adas_mode);
        horizontalLineRow = findViewById(R.id.rl_horizontal_line);
        horizontalLineText = findViewById(R.id.tv_horizontal_line);
        otherText = findViewById(R.id.tv_other);

        resetRow = findViewById(R.id.rl_reset);
        rebootRow = findViewById(R.id.rl_reboot);
        resvRow = findViewById(R.id.rl_resv);
        timezoneRow = findViewById(R.id.rl_timezone);
        timezoneText = findViewById(R.id.tv_timezone);
        summerTimeRow = findViewById(R.id.rl_summer_time);
        summerTimeText = findViewById(R.id.tv_summer_time);
    }

    /**
     * All rows share three listeners that dispatch on the view id. A new row also needs a case in
     * that listener's switch, or a click does nothing.
     */
    private void setClickListeners() {
        languageRow.setOnClickListener(paramClickListener);
        autoRotateToggle.setOnClickListener(toggleClickListener);
        powerOffDelayRow.setOnClickListener(paramClickListener);
        carPlateRow.setOnClickListener(actionClickListener);
        dateTimeRow.setOnClickListener(actionClickListener);
        autoPowerOffRow.setOnClickListener(paramClickListener);
        pressVoiceToggle.setOnClickListener(toggleClickListener);
        speakerVoiceToggle.setOnClickListener(toggleClickListener);
        deviceInfoRow.setOnClickListener(actionClickListener);
        trainInfoRow.setOnClickListener(actionClickListener);
        waterMarkToggle.setOnClickListener(toggleClickListener);
        touchTipToggle.setOnClickListener(toggleClickListener);
        screenSaveRow.setOnClickListener(paramClickListener);
        wifiConfigRow.setOnClickListener(actionClickListener);
        wifiStaConfigRow.setOnClickListener(actionClickListener);
        wifiAutoShutdownRow.setOnClickListener(paramClickListener);
        mobileDataToggle.setOnClickListener(toggleClickListener);
        gpsToggle.setOnClickListener(toggleClickListener);
        platformConfigRow.setOnClickListener(actionClickListener);
        // Only onStopTrackingTouch sends anything, so a drag results in a single request with the
        // final position.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int volume = seekBar.getProgress();
                // F1 models get 70% of the slider value, truncated: progress 10 is sent as 7.
                // applyParamInfo and applyAllParams divide by 0.7 on the way back, so a stored 7
                // shows as 10.
                if (FirmwareUtil.getInstance(SettingActivity.this).getModel().toUpperCase().endsWith("-F1")) {
                    volume = (int) (volume * 0.7);
                }
                // The remote name is "volume" and the local name is "beep_volume". Neither path
                // shows a loading dialog or rolls back the slider on failure.
                if (CalverelClient.getInstance().isTokenValid()) {
                    ChannelParamCommand command = new ChannelParamCommand();
                    command.setType("volume");
                    command.setValue(String.valueOf(volume));
                    SettingsApi.requestSetSetting(command, new TypedCallback<ChannelTypeBO>() {
                        @Override
                        public void onSuccess(ChannelTypeBO param) {
                            showSuccessToast(SettingActivity.this, getString(R.string.setting_success));
                        }

                        @Override
                        public void onError(BaseBO error) {
                            showErrorToast(SettingActivity.this, error.getErrorMsg());
                        }
                    });
                } else {
                    DeviceClient.getInstance().sendMessage(2, String.valueOf(volume), "beep_volume");
                }
            }
        });
        videoResolutionRow.setOnClickListener(paramClickListener);
        videoRatioRow.setOnClickListener(paramClickListener);
        encodeModeRow.setOnClickListener(paramClickListener);
        videoQualityRow.setOnClickListener(paramClickListener);
        distortionToggle.setOnClickListener(toggleClickListener);
        videoStandardRow.setOnClickListener(paramClickListener);
        wdrToggle.setOnClickListener(toggleClickListener);
        videoDurationRow.setOnClickListener(paramClickListener);
        soundToggle.setOnClickListener(toggleClickListener);
        cycleOverToggle.setOnClickListener(toggleClickListener);
        linkCaptureToggle.setOnClickListener(toggleClickListener);
        subRecordToggle.setOnClickListener(toggleClickListener);
        sdInfoRow.setOnClickListener(actionClickListener);
        sdLockRow.setOnClickListener(actionClickListener);
        sdResetRow.setOnClickListener(actionClickListener);
        sdAbnormalToggle.setOnClickListener(toggleClickListener);
        sdFormatRow.setOnClickListener(actionClickListener);
        fatigueToggle.setOnClickListener(toggleClickListener);
        lightToggle.setOnClickListener(toggleClickListener);
        trafficLightToggle.setOnClickListener(toggleClickListener);
        frontStartToggle.setOnClickListener(toggleClickListener);
        sensorRow.setOnClickListener(paramClickListener);
        parkMonitorToggle.setOnClickListener(toggleClickListener);
        parkMonitorThresholdRow.setOnClickListener(actionClickListener);
        speedLimitToggle.setOnClickListener(toggleClickListener);
        intelligentDrivingRow.setOnClickListener(paramClickListener);
        overspeedRow.setOnClickListener(actionClickListener);
        motionDetectToggle.setOnClickListener(toggleClickListener);
        adasModeRow.setOnClickListener(paramClickListener);
        horizontalLineRow.setOnClickListener(actionClickListener);
        resetRow.setOnClickListener(actionClickListener);
        rebootRow.setOnClickListener(actionClickListener);
        resvRow.setOnClickListener(actionClickListener);
        // The time zone row is clickable only in local mode. With a token, timezoneText is filled
        // only by queryTimezone.
        if (!CalverelClient.getInstance().isTokenValid()) {
            timezoneRow.setOnClickListener(actionClickListener);
        }
        summerTimeRow.setOnClickListener(actionClickListener);
    }

    private void loadSettings() {
        // The dialog is dismissed by applyParamInfo, by the remote onError, or by local reply 3.
        showLoadingWithDefaultTimeout(getString(R.string.get_param_loading));
        if (CalverelClient.getInstance().isTokenValid()) {
            loadCapabilitiesFromCache();
        } else {
            // AppConfig2.configFlagT is cleared before message 3 is sent. The reply arrives in
            // case 3 of onMessage and is passed to applyAllParams.
            AppConfig2.configFlagT = false;
            DeviceClient.getInstance().sendMessage(3, null, null);
        }
    }

    /**
     * Reads the eight capability objects cached under the model/language key from FirmwareUtil. A
     * missing object is only logged. It then asks for all current settings on channel 1 and hands
     * the reply to applyParamInfo.
     */
    private void loadCapabilitiesFromCache() {
        imageCapabilities = (GetImageCapabilitiesBO) PreferenceUtils.getObject(this, FirmwareUtil.getInstance(this).getModelLanguageKey(), "image_capabilities");
        if (imageCapabilities == null) {
            Logger.info(TAG, "mImageCapabilities == null");
        }
        deviceCapabilities = (GetDeviceCapabilitiesBO) PreferenceUtils.getObject(this, FirmwareUtil.getInstance(this).getModelLanguageKey(), "device_capabilities");
        if (deviceCapabilities == null) {
            Logger.info(TAG, "mDeviceCapabilities == null");
        }
        networkCapabilities = (GetNetworkCapabilitiesBO) PreferenceUtils.getObject(this, FirmwareUtil.getInstance(this).getModelLanguageKey(), "network_capabilities");
        if (networkCapabilities == null) {
            Logger.info(TAG, "mNetworkCapabilities == null");
        }
        storageCapabilities = (GetStorageCapabilitiesBO) PreferenceUtils.getObject(this, FirmwareUtil.getInstance(this).getModelLanguageKey(), "storage_capabilities");
        if (storageCapabilities == null) {
            Logger.info(TAG, "mStorageCapabilities == null");
        }
        intelligentPromptCapabilities = (GetIntelligentPromptCapabilitiesBO) PreferenceUtils.getObject(this, FirmwareUtil.getInstance(this).getModelLanguageKey(), "prompt_capabilities");
        if (intelligentPromptCapabilities == null) {
            Logger.info(TAG, "mIntelligentPromptCapabilities == null");
        }
        intelligentAlertCapabilities = (GetIntelligentAlertCapabilitiesBO) PreferenceUtils.getObject(this, FirmwareUtil.getInstance(this).getModelLanguageKey(), "alert_capabilities");
        if (intelligentAlertCapabilities == null) {
            Logger.info(TAG, "mIntelligentAlertCapabilities == null");
        }
        intelligentSensorCapabilities = (GetIntelligentSensorCapabilitiesBO) PreferenceUtils.getObject(this, FirmwareUtil.getInstance(this).getModelLanguageKey(), "sensor_capabilities");
        if (intelligentSensorCapabilities == null) {
            Logger.info(TAG, "mIntelligentSensorCapabilities == null");
        }
        timeCapabilities = (GetTimeCapabilitiesBO) PreferenceUtils.getObject(this, FirmwareUtil.getInstance(this).getModelLanguageKey(), "time_capabilities");
        if (timeCapabilities == null) {
            Logger.info(TAG, "mTimeCapabilities == null");
        }
        BaseCommand command = new BaseCommand();
        command.setChannel(1);
        // On error only the toast is shown and no row is changed, so rows keep their layout
        // visibility and section headers stay as they were.
        SettingsApi.requestGetAllCurrentSettings(command, new TypedCallback<RecordConfigParam>() {
            @Override
            public void onSuccess(RecordConfigParam param) {
                applyParamInfo(param);
            }

            @Override
            public void onError(BaseBO error) {
                dismissLoading();
                showErrorToast(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    /**
     * Fills rows on the token path. Each setParam call passes the remote name, which
     * findViewByParam maps to the view. The capability check decides visibility, and the last
     * argument marks the section for its header. Extra rows follow, then the SD state, then the
     * headers, and finally the clock tick restarts.
     */
    private void applyParamInfo(RecordConfigParam recordConfigParam) {
        dismissLoading();
        if (timeCapabilities != null) {
            if (timeCapabilities.hasTimeZone()) {
                queryTimezone();
            }
            // DST is shown as "on" only when the value is exactly "1", ignoring case. Anything
            // else, including null, shows "off".
            setParamTextRow(timeCapabilities.hasDST(), "DST", "1".equalsIgnoreCase(recordConfigParam.getDst()) ? "on" : "off", groupBasic);
            setParamTextRow(timeCapabilities.hasDateTime(), "dateTime", recordConfigParam.getDateTime(), groupBasic);
        }
        if (deviceCapabilities != null) {
            setParamTextRow(deviceCapabilities.hasPlateNumber(), "plateNumber", recordConfigParam.getPlateNumber(), groupBasic);
            // A null value becomes "" rather than null. setParamTextRow hides only on null, so a
            // supported row still appears, with empty text.
            setParamTextRow(deviceCapabilities.getLanguageList() != null, "language", recordConfigParam.resetBeatCount() == null ? "" : recordConfigParam.resetBeatCount().getDescription(), groupBasic);
            setParamTextRow(deviceCapabilities.getShutdownDelayList() != null, "shutdownDelay", recordConfigParam.getShutdownDelay() == null ? "" : recordConfigParam.getShutdownDelay().getDescription(), groupBasic);
            setParamTextRow(deviceCapabilities.hasTrainInfo(), "trainInfo", recordConfigParam.getTrainInfo(), groupBasic);
        }
        if (deviceCapabilities != null) {
            setParamTextRow(deviceCapabilities.getLCDPowerOffList() != null, "LCDPoweroff", recordConfigParam.getLcdPowerOff() == null ? "" : recordConfigParam.getLcdPowerOff().getDescription(), groupDisplay);
            setParamToggleRow(deviceCapabilities.hasLCDRotate(), "LCDRotate", recordConfigParam.isLcdRotate(), groupDisplay);
            setParamTextRow(deviceCapabilities.getScreenSaverTime() != null, "screenSaverTime", recordConfigParam.getScreenSaverTime() == null ? "" : recordConfigParam.getScreenSaverTime().getDescription(), groupDisplay);
        }
        if (deviceCapabilities != null) {
            setParamToggleRow(deviceCapabilities.hasBtnPressTip(), "btnPressTip", recordConfigParam.isBtnPressTip(), groupAudio);
            setParamToggleRow(deviceCapabilities.hasSpeakerSwitch(), "speakerSwitch", recordConfigParam.isSpeakerSwitch(), groupAudio);
            // The volume row is driven by hasVolume alone. A value that does not parse leaves 0,
            // the slider's max comes from getVolumeMax, and the F1 division undoes the 0.7 factor
            // used when sending.
            if (deviceCapabilities.hasVolume()) {
                volumeRow.setVisibility(View.VISIBLE);
                otherFlag.put(groupAudio, true);
                int volume = 0;
                try {
                    volume = Integer.parseInt(recordConfigParam.getVolume());
                    if (FirmwareUtil.getInstance(this).getModel().toUpperCase().endsWith("-F1")) {
                        volume = (int) (volume / 0.7);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
                volumeSeekBar.setMax(deviceCapabilities.getVolumeMax());
                volumeSeekBar.setProgress(volume);
            }
        }
        if (deviceCapabilities != null) {
            // Watermark sits in the audio section and touch tip in the image section. Moving a row
            // to another section means changing the index passed here.
            setParamToggleRow(deviceCapabilities.hasWaterMark(), "waterMark", recordConfigParam.isWaterMark(), groupAudio);
        }
        if (networkCapabilities != null) {
            setParamTextRow(networkCapabilities.getWifiAutoShutdownList() != null, "wifiAutoShutdown", recordConfigParam.getWifiAutoShutdown() == null ? "" : recordConfigParam.getWifiAutoShutdown().getDescription(), groupNetwork);
            setParamToggleRow(networkCapabilities.hasMobileData(), "mobileData", recordConfigParam.isMobileData(), groupNetwork);
        }
        if (intelligentSensorCapabilities != null) {
            setParamToggleRow(intelligentSensorCapabilities.hasGPS(), "gps", recordConfigParam.isGps(), groupNetwork);
        }
        if (imageCapabilities != null) {
            setParamTextRow(imageCapabilities.getResolutionList() != null, "resolution", recordConfigParam.getInstance() == null ? "" : recordConfigParam.getInstance().getDescription(), groupImage);
            setParamTextRow(imageCapabilities.getAspectRatioList() != null, "aspectRatio", recordConfigParam.getMsgCounter() == null ? "" : recordConfigParam.getMsgCounter().getDescription(), groupImage);
            setParamToggleRow(imageCapabilities.hasDistortionCalibration(), "distortionCalibration", recordConfigParam.isConnecting(), groupImage);
            setParamToggleRow(imageCapabilities.hasWDR(), "WDR", recordConfigParam.clearCallbacks(), groupImage);
        }
        if (deviceCapabilities != null) {
            setParamToggleRow(deviceCapabilities.hasTouchTip(), "touchTip", recordConfigParam.isTouchTip(), groupImage);
        }
        if (storageCapabilities != null) {
            setParamTextRow(storageCapabilities.getClipDurationList() != null, "clipDuration", recordConfigParam.getClipDuration() == null ? "" : recordConfigParam.getClipDuration().getDescription(), groupStorage);
            setParamToggleRow(storageCapabilities.hasMicrophone(), "microphone", recordConfigParam.isMicrophone(), groupStorage);
            setParamToggleRow(storageCapabilities.hasCycleRecord(), "cycleRecord", recordConfigParam.isCycleRecord(), groupStorage);
        }
        if (intelligentAlertCapabilities != null) {
            setParamToggleRow(intelligentAlertCapabilities.hasSDAbnormalTip(), "SDAbnormalTip", recordConfigParam.isSdAbnormalTip(), groupStorage);
        }
        if (imageCapabilities != null) {
            setParamToggleRow(imageCapabilities.hasLinkageRec(), "linkageRec", recordConfigParam.startHeartbeat(), groupStorage);
            setParamToggleRow(imageCapabilities.hasSubRec(), "subRec", recordConfigParam.stopHeartbeat(), groupStorage);
        }
        if (intelligentAlertCapabilities != null) {
            setParamToggleRow(intelligentAlertCapabilities.hasFatiguedDrivingAlert(), "fatiguedDrivingAlert", recordConfigParam.isFatiguedDrivingAlert(), 7);
            setParamTextRow(intelligentAlertCapabilities.hasSpeedingPrompt(), "speedingPrompt", recordConfigParam.getSpeedingPrompt(), 7);
        }
        if (intelligentPromptCapabilities != null) {
            setParamToggleRow(intelligentPromptCapabilities.hasLightOnPrompt(), "lightOnPrompt", recordConfigParam.isLightOnPrompt(), 7);
            setParamToggleRow(intelligentPromptCapabilities.hasMotionDetect(), "motionDetect", recordConfigParam.isMotionDetect(), 7);
            setParamToggleRow(intelligentPromptCapabilities.hasGreenLightPrompt(), "greenLightPrompt", recordConfigParam.isGreenLightPrompt(), 7);
            setParamToggleRow(intelligentPromptCapabilities.hasFrontVehicleStartingPrompt(), "frontVehicleStartingPrompt", recordConfigParam.isFrontVehicleStartingPrompt(), 7);
            setParamToggleRow(intelligentPromptCapabilities.hasSpeedLimitDetection(), "speedLimitDetection", recordConfigParam.isSpeedLimitDetection(), 7);
        }
        if (intelligentSensorCapabilities != null) {
            setParamTextRow(intelligentSensorCapabilities.getGSensorSensitityList() != null, "gSensorSensitity", recordConfigParam.getGSensorSensitivity() == null ? "" : recordConfigParam.getGSensorSensitivity().getDescription(), 7);
            // Both the threshold row and the surveillance toggle depend on hasParkingSurveillance,
            // so they appear or hide together.
            setParamTextRow(intelligentSensorCapabilities.hasParkingSurveillance(), "partMontorThreshold", recordConfigParam.getPartMonitorThreshold(), 7);
            setParamToggleRow(intelligentSensorCapabilities.hasParkingSurveillance(), "parkingSurveillance", recordConfigParam.isParkingSurveillance(), 7);
        }
        if (imageCapabilities != null) {
            setParamTextRow(imageCapabilities.hasHorizonVanishLine(), "horizonVanishLine", recordConfigParam.getHorizonVanishLine(), 7);
        }
        // Records in preferences that the horizontal line is unsupported whenever its row ended up
        // hidden. This code never writes true.
        if (horizontalLineRow.getVisibility() != View.VISIBLE) {
            PreferenceUtils.putBoolean(this, "horizontal_line_support", false);
        }
        // sdCardStatus is shared through AppConfig2. "no card" greys out all three SD rows. Any
        // other status asks the device for the lock state, which then sets the lock and reset
        // rows.
        if ("no card".equalsIgnoreCase(AppConfig2.sdCardStatus)) {
            sdFormatRow.setEnabled(false);
            sdFormatRow.setAlpha(0.5f);
            sdLockRow.setEnabled(false);
            sdLockRow.setAlpha(0.5f);
            sdResetRow.setEnabled(false);
            sdResetRow.setAlpha(0.5f);
            sdLockText.setText(getString(R.string.sd_card_remove));
            sdLockText.setAlpha(0.5f);
        } else {
            refreshSdStatus();
        }
        // These rows are only ever made visible here, never hidden, so they keep whatever
        // visibility the layout gave them when the capability is absent.
        if (storageCapabilities != null) {
            if (storageCapabilities.hasRemoteFormatting() || storageCapabilities.hasFormatting()) {
                sdFormatRow.setVisibility(View.VISIBLE);
                otherFlag.put(groupStorage, true);
            }
            if (storageCapabilities.hasSDInfo()) {
                sdInfoRow.setVisibility(View.VISIBLE);
                otherFlag.put(groupStorage, true);
            }
            if (storageCapabilities.hasSDEncrypt()) {
                sdLockRow.setVisibility(View.VISIBLE);
                sdResetRow.setVisibility(View.VISIBLE);
                otherFlag.put(groupStorage, true);
            }
        }
        if (networkCapabilities != null) {
            if (networkCapabilities.hasWifiSta()) {
                wifiStaConfigRow.setVisibility(View.VISIBLE);
                otherFlag.put(groupNetwork, true);
            }
            if (networkCapabilities.hasWifiPwd()) {
                wifiConfigRow.setVisibility(View.VISIBLE);
                otherFlag.put(groupNetwork, true);
            }
            if (networkCapabilities.hasAPN()) {
                platformConfigRow.setVisibility(View.VISIBLE);
                otherFlag.put(groupNetwork, true);
            }
        }
        if (deviceCapabilities != null) {
            if (deviceCapabilities.hasParamRestore()) {
                resetRow.setVisibility(View.VISIBLE);
                otherFlag.put(8, true);
            }
            if (deviceCapabilities.hasRestart()) {
                rebootRow.setVisibility(View.VISIBLE);
                otherFlag.put(8, true);
            }
            if (deviceCapabilities.hasDeviceInfo()) {
                deviceInfoRow.setVisibility(View.VISIBLE);
                otherFlag.put(groupBasic, true);
            }
        }
        // Headers are revealed from otherFlag after all rows are set. A section becomes visible
        // when at least one of its rows was shown.
        if (otherFlag.get(groupBasic)) {
            basicText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(groupDisplay)) {
            screenText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(groupAudio)) {
            voiceText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(groupNetwork)) {
            networkText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(groupImage)) {
            imageText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(groupStorage)) {
            storageText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(7)) {
            driveText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(8)) {
            otherText.setVisibility(View.VISIBLE);
        }
        // Removing before posting keeps a single tick chain. Two chains would advance dateTimeText
        // by two seconds every second.
        clockHandler.removeCallbacks(runnable);
        clockHandler.post(runnable);
    }

    /**
     * If the view is unknown or has no parent, nothing changes. If condition is false or
     * paramValue is null, the row is hidden. Otherwise the localized text is set, the row shown
     * and the section flagged. An empty string still shows the row.
     */
    private void setParamTextRow(boolean condition, String paramName, String paramValue, int index) {
        View view = findViewByParam(paramName);
        if (view != null && view.getParent() != null) {
            if (!condition) {
                ((RelativeLayout) view.getParent()).setVisibility(View.GONE);
            } else {
                if (paramValue != null) {
                    ((RelativeLayout) view.getParent()).setVisibility(View.VISIBLE);
                    ((TextView) view).setText(FormatUtils.localizeLabel(paramValue, this));
                    otherFlag.put(index, true);
                } else {
                    ((RelativeLayout) view.getParent()).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same rules as setParamTextRow, except that a boolean value cannot be null, so only the
     * capability check can hide the row.
     */
    private void setParamToggleRow(boolean condition, String paramName, boolean paramValue, int index) {
        View view = findViewByParam(paramName);
        if (view != null && view.getParent() != null) {
            if (condition) {
                ((RelativeLayout) view.getParent()).setVisibility(View.VISIBLE);
                ((ToggleButton) view).setChecked(paramValue);
                otherFlag.put(index, true);
            } else {
                ((RelativeLayout) view.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The time zone string from the device is shown as received, without localization. A failure
     * keeps the old text.
     */
    private void queryTimezone() {
        TimeApi.requestGetTimezone(new TypedCallback<TimeZoneBO>() {
            @Override
            public void onSuccess(TimeZoneBO param) {
                timezoneText.setText(param.getTimeZone());
            }

            @Override
            public void onError(BaseBO error) {
                showErrorToast(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    /**
     * Both paths end in applySdStatus: the remote one directly, the local one through reply 101 in
     * onMessage.
     */
    private void refreshSdStatus() {
        if (CalverelClient.getInstance().isTokenValid()) {
            queryRemoteSdStatus();
        } else {
            DeviceClient.getInstance().sendMessage(101, null, null);
        }
    }

    /**
     * On failure only the lock and reset rows are greyed. The format row keeps its state.
     */
    private void queryRemoteSdStatus() {
        StorageApi.sendSdInfoRequest(new DriverRequest(), new TypedCallback<StorageInfo>() {
            @Override
            public void onSuccess(StorageInfo param) {
                applySdStatus(param.getSdStatus());
            }

            @Override
            public void onError(BaseBO error) {
                sdLockRow.setEnabled(false);
                sdLockRow.setAlpha(0.5f);
                sdResetRow.setEnabled(false);
                sdResetRow.setAlpha(0.5f);
                showErrorToast(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    /**
     * The status text is always updated. "unlocked" enables locking but not reset. "locked"
     * enables both, and in local mode it also fetches the password through message 103.
     * "nonsupport" disables both. Any other status changes only the text.
     */
    private void applySdStatus(String status) {
        sdLockText.setText(FormatUtils.localizeLabel(status, this));
        sdLockText.setAlpha(1.0f);
        if ("unlocked".equals(status)) {
            sdLockRow.setEnabled(true);
            sdLockRow.setAlpha(1.0f);
            sdResetRow.setEnabled(false);
            sdResetRow.setAlpha(0.5f);

        } else if ("locked".equals(status)) {
            sdLockRow.setEnabled(true);
            sdLockRow.setAlpha(1.0f);
            sdResetRow.setEnabled(true);
            sdResetRow.setAlpha(1.0f);
            if (!CalverelClient.getInstance().isTokenValid()) {
                requestSdPassword();
            }
        } else if ("nonsupport".equals(status)) {
            sdLockRow.setEnabled(false);
            sdLockRow.setAlpha(0.5f);
            sdResetRow.setEnabled(false);
            sdResetRow.setAlpha(0.5f);
        }
    }

    private void requestSdPassword() {
        // The reply, case 103, stores the password in sdPassword.
        DeviceClient.getInstance().sendMessage(103, null, null);
    }

    /**
     * Sends one remote setting and ends the loading dialog that the caller started. On success, a
     * "microphone" reply also updates AppConfig2.soundSwitch. On error, the toggle in pendingView
     * goes back to oldState.
     */
    private void sendSetting(int channel, final String param, String value) {
        ChannelParamCommand command = new ChannelParamCommand();
        command.setChannel(channel);
        command.setType(param);
        command.setValue(value);
        SettingsApi.requestSetSetting(command, new TypedCallback<ChannelTypeBO>() {
            @Override
            public void onSuccess(ChannelTypeBO param) {
                dismissLoading();
                String type = param.getType();
                showSuccessToast(SettingActivity.this, getString(R.string.setting_success));
                if ("microphone".equalsIgnoreCase(type)) {
                    AppConfig2.soundSwitch = mSetting;
                }
            }

            @Override
            public void onError(BaseBO error) {
                dismissLoading();
                showErrorToast(SettingActivity.this, error.getErrorMsg());
                if (pendingView != null && pendingView instanceof ToggleButton) {
                    ((ToggleButton) pendingView).setChecked(oldState);
                }
            }
        });
    }

    /**
     * Called with each DeviceClient reply. It wraps the reply number and payload in a Message,
     * which messageHandler passes on to onMessage.
     */
    @Override
    public void postMessage(int what, String obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        // A null payload becomes "". handleResponse decides whether the reply counts as accepted.
        // Cases that return end here; cases 112, 113 and 114 break instead, so the time zone
        // parsing below the switch runs for them.
        int messageType = msg.what;
        String response = msg.obj == null ? "" : msg.obj.toString();
        if (handleResponse(response)) {
            switch (messageType) {
                case 1:
                    // Reply to the command 1 request sent from cases 112 and 114. It counts only
                    // while inputFlag is set and the type is date_time, then shows the device's
                    // date/time.
                    if (inputFlag && "date_time".equalsIgnoreCase(JsonParser.parseType(response))) {
                        dismissLoading();
                        inputFlag = false;
                        dateTimeText.setText(JsonParser.parseParam(response));
                    }
                    return;
                // Reply to a local set request (message 2). A date_time reply toasts only if
                // dateFlag is set, so the generic toast below is skipped for it.
                case 2:
                    dismissLoading();
                    String paramType = JsonParser.parseType(response);
                    if ("date_time".equalsIgnoreCase(paramType)) {
                        if (dateFlag) {
                            dateFlag = false;
                            showSuccessToast(SettingActivity.this, getString(R.string.setting_success));
                        }
                        return;
                    }
                    showSuccessToast(SettingActivity.this, getString(R.string.setting_success));
                    // The sound switch value is cached in soundSwitch only after the device
                    // accepts it. pendingSoundSwitch was already set when the request was sent.
                    if ("sound_switch".equalsIgnoreCase(paramType)) {
                        AppConfig2.soundSwitch = mSetting;
                    }
                    return;
                // Reply to message 3 from loadSettings. The whole payload is parsed as
                // GetAllParamsJson and handed to applyAllParams.
                case 3:
                    dismissLoading();
                    applyAllParams(JSON.parseObject(response, GetAllParamsJson.class));
                    return;
                // Format reply. Non-F models report success here. F models keep loading until
                // notification 7 brings format_success or format_error.
                case 4:
                    if (!FirmwareUtil.isFModel()) {
                        dismissLoading();
                        showSuccessToast(SettingActivity.this, getString(R.string.sd_clean_success));
                        AppConfig2.sdCardStatus = "normal";
                    }
                    return;
                // Device notifications: format results and SD insert, removal and error events.
                // Each goes to the same handlers that the token path reaches through onEvent.
                case 7:
                    NotificationJson notificationJson = DeviceClient.parseNotification(response);
                    if ("format_success".equalsIgnoreCase(notificationJson.getType())) {
                        onSdFormatSuccess();
                    } else if ("format_error".equalsIgnoreCase(notificationJson.getType())) {
                        onSdFormatError();
                    } else if ("SD_rm".equalsIgnoreCase(notificationJson.getType())) {
                        applySdEvent("SD_rm");
                    } else if (DeviceClient.isSdError(notificationJson.getType())) {
                        applySdEvent("SD_err");
                    } else if ("SD_insert".equalsIgnoreCase(notificationJson.getType())) {
                        applySdEvent("SD_insert");
                    }
                    return;
                // Reply to message 9 sent by paramClickListener. It carries the option list for
                // one local parameter and opens ParamsListActivity.
                case 9:
                    dismissLoading();
                    showOptionList(JSON.parseObject(response, GetOptionsJson.class));
                    return;
                case 12:
                    // A successful local reset goes straight on to reboot with message 32.
                    onResetSuccess();
                    return;
                case 32:
                    // Reboot accepted: the screen closes.
                    finishWithDismiss();
                    return;
                case 101:
                    dismissLoading();
                    // Reply to message 101: reads "sd_status" and updates the lock and reset rows.
                    applySdStatus(JSON.parseObject(response).getString("sd_status"));
                    return;
                case 102:
                    dismissLoading();
                    // This is a string comparison with "v1.0.0", so it is lexicographic, not
                    // numeric. When it passes, only a reset started here (sdResetFlag) leads to
                    // the restart dialog; otherwise the SD status is read again.
                    if (AppConfig2.deviceFirmwareVersion.compareTo("v1.0.0") > 0) {
                        if (sdResetFlag) {
                            sdResetFlag = false;
                            confirmRootRestart();
                        }
                        return;
                    }
                    refreshSdStatus();
                    return;
                case 103:
                    dismissLoading();
                    // Stored for the unlock and format screens. A missing key gives null.
                    sdPassword = JSON.parseObject(response).getString("sd_passwd");
                    return;
                // After these replies, the date_time value is requested again with command 1, and
                // inputFlag lets case 1 accept the answer. The break continues into the time zone
                // parsing.
                case 112:
                case 114:
                    dismissLoading();
                    inputFlag = true;
                    DeviceClient.getInstance().sendCommand(DeviceClient.getInstance().getToken(), 1, null, "date_time");
                    break;
                case 113:
                    // Reply to message 113, sent by setTextParam when a time_zone entry is found.
                    // It only needs the time zone parsing after the switch.
                    break;
                case 1555:
                    dismissLoading();
                    return;
                default:
                    return;
            }
            // The reply carries "time_zone" as "<name>,<index>"
            if (isResumed) {
                ArrayList<String> mTimeZones = TimeZoneUtils.getTimeZoneNames(this);
                String mTimeZone = JSON.parseObject(response).getString("time_zone");
                try {
                    // For a value whose part after the comma is "12", the index is 12 and the text
                    // becomes the 12th name from TimeZoneUtils. A missing comma, a non-number or
                    // an out-of-range index is caught and clears the text.
                    int index = Integer.parseInt(mTimeZone.split(",")[1]);
                    AppConfig2.timeZoneIndex = String.valueOf(index);
                    timezoneIndex = index;
                    timezoneText.setText(mTimeZones.get(index));
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                    timezoneText.setText("");
                }
            }
        } else {
            // A rejected set reply puts the pending toggle back to its state before the click.
            // Other rejected replies change nothing here.
            if (2 == messageType) {
                if (pendingView != null && pendingView instanceof ToggleButton) {
                    ((ToggleButton) pendingView).setChecked(oldState);
                }
            }
        }
    }

    /**
     * Fills rows on the local path. The payload is an array of objects, and each helper searches
     * it for one key. A missing key hides that row. If the array itself is null, nothing is filled
     * and only earlier otherFlag entries reveal headers.
     */
    private void applyAllParams(GetAllParamsJson param) {
        JSONArray other = param.getParam();
        if (other != null) {
            setTextParam(timezoneText, other, "time_zone", groupBasic);
            setTextParam(summerTimeText, other, "daylight_DST", groupBasic);
            setTextParam(dateTimeText, other, "date_time", groupBasic);
            setTextParam(carPlateText, other, "car_plate_num", groupBasic);
            setTextParam(languageText, other, "language", groupBasic);
            setTextParam(powerOffDelayText, other, "poweroff_delay", groupBasic);
            setTextParam(trainInfoText, other, "train_info", groupBasic);
            setTextParam(autoPowerOffText, other, "lcd_autopoweroff", groupDisplay);
            setToggleParam(autoRotateToggle, other, "lcd_auto_rotate", groupDisplay);
            setToggleParam(pressVoiceToggle, other, "btn_press_tip", groupAudio);
            setToggleParam(speakerVoiceToggle, other, "speaker_switch", groupAudio);
            // Uses the first object containing "beep_volume". The slider's max is not changed
            // here, and a value that does not parse leaves 0.
            for (int i = 0; i < other.size(); i++) {
                if (other.getJSONObject(i).containsKey("beep_volume")) {
                    volumeRow.setVisibility(View.VISIBLE);
                    otherFlag.put(groupAudio, true);
                    int volume = 0;
                    try {
                        volume = Integer.parseInt(other.getJSONObject(i).getString("beep_volume"));
                        if (FirmwareUtil.getInstance(this).getModel().toUpperCase().endsWith("-F1")) {
                            volume = (int) (volume / 0.7);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e.getMessage());
                    }
                    volumeSeekBar.setProgress(volume);
                    break;
                }
            }
            setTextParam(wifiAutoShutdownText, other, "wifi_auto_shutdown", groupNetwork);
            setToggleParam(mobileDataToggle, other, "mobile_data", groupNetwork);
            setToggleParam(gpsToggle, other, "gps", groupNetwork);
            setTextParam(videoResolutionText, other, "video_resolution", groupImage);
            setTextParam(videoRatioText, other, "video_aspectratio", groupImage);
            setToggleParam(distortionToggle, other, "dist_corr", groupImage);
            setToggleParam(wdrToggle, other, "wdr_switch", groupImage);
            setTextParam(videoDurationText, other, "video_log_duration", groupStorage);
            setToggleParam(soundToggle, other, "sound_switch", groupStorage);
            setToggleParam(cycleOverToggle, other, "rec_cyclecover", groupStorage);
            setToggleParam(sdAbnormalToggle, other, "sd_abnormal_tip", groupStorage);
            setToggleParam(linkCaptureToggle, other, "linkage_rec", groupStorage);
            setToggleParam(subRecordToggle, other, "b_sub_rec", groupStorage);
            setToggleParam(fatigueToggle, other, "fatigue_driving_tip", 7);
            setToggleParam(lightToggle, other, "turn_on_light_tip", 7);
            setTextParam(intelligentDrivingText, other, "intelligent_detec", 7);
            setTextParam(sensorText, other, "g_sensor_sensitity", 7);
            setToggleParam(motionDetectToggle, other, "motion_detect", 7);
            setTextParam(overspeedText, other, "overspeed_alarm", 7);
            setToggleParam(trafficLightToggle, other, "traffic_light_remind", 7);
            setToggleParam(frontStartToggle, other, "front_start_remind", 7);
            setToggleParam(speedLimitToggle, other, "speed_limit_recognition", 7);
            setToggleParam(parkMonitorToggle, other, "park_monitor", 7);
            setTextParam(parkMonitorThresholdText, other, "park_monitor_threshold", 7);
            setTextParam(horizontalLineText, other, "horizonline", 7);
            // Same rule as on the token path: a hidden horizontal line row stores false in
            // preferences.
            if (horizontalLineRow.getVisibility() != View.VISIBLE) {
                PreferenceUtils.putBoolean(this, "horizontal_line_support", false);
            }
            // findStringParam returns "" when the key is missing, so a missing "sd_card_status"
            // counts as a card present and leads to a status query.
            if (findStringParam(other, "sd_card_status").equalsIgnoreCase("no card")) {
                sdFormatRow.setEnabled(false);
                sdFormatRow.setAlpha(0.5f);
                sdLockRow.setEnabled(false);
                sdLockRow.setAlpha(0.5f);
                sdResetRow.setEnabled(false);
                sdResetRow.setAlpha(0.5f);
                sdLockText.setText(getString(R.string.sd_card_remove));
                sdLockText.setAlpha(0.5f);
            } else {
                refreshSdStatus();
            }
            // Only non-F models fill these four rows. On F models they keep their current
            // visibility and are not added to the section flags.
            if (!FirmwareUtil.isFModel()) {
                setTextParam(encodeModeText, other, "encode_mode", groupImage);
                setTextParam(videoStandardText, other, "video_standard", groupImage);
                setTextParam(videoQualityText, other, "video_quality", groupImage);
                setTextParam(adasModeText, other, "adas_mode", 7);
            }
            // Copies the resv values into AppConfig2 for ResvActivity. Each key found also makes
            // resvRow visible (see findStringParam), and a missing key stores "".
            AppConfig2.resvParam = findStringParam(other, "resv");
            AppConfig2.resvParam1 = findStringParam(other, "resv1");
            AppConfig2.resvParam2 = findStringParam(other, "resv2");
            AppConfig2.resvParam3 = findStringParam(other, "resv3");
            AppConfig2.resvParam4 = findStringParam(other, "resv4");
            AppConfig2.resvParam5 = findStringParam(other, "resv5");
            AppConfig2.resvParam6 = findStringParam(other, "resv6");
            AppConfig2.resvParam7 = findStringParam(other, "resv7");
            AppConfig2.resvParam8 = findStringParam(other, "resv8");
            AppConfig2.resvParam9 = findStringParam(other, "resv9");
            AppConfig2.resvParam10 = findStringParam(other, "resv10");
            AppConfig2.resvParam11 = findStringParam(other, "resv11");
            AppConfig2.resvParam12 = findStringParam(other, "resv12");
            AppConfig2.resvParam13 = findStringParam(other, "resv13");
            AppConfig2.resvParam14 = findStringParam(other, "resv14");
            AppConfig2.resvParam15 = findStringParam(other, "resv15");
            // Expected shape: an array in which element i holds the key "cmd" + i, for example
            // [{"cmd0":4},{"cmd1":100}]. That example shows the format row and the SD info row.
            // Each known command number reveals its row and flags its section.
            String cmdCapability = findStringParam(other, "cmd_capability");
            if (!StringUtils.isEmpty(cmdCapability)) {
                JSONArray cmd = JSON.parseArray(cmdCapability);
                if (cmd != null) {
                    for (int i = 0; i < cmd.size(); i++) {
                        if (cmd.getJSONObject(i).getInteger("cmd" + i) == 4) {
                            sdFormatRow.setVisibility(View.VISIBLE);
                            otherFlag.put(groupStorage, true);
                        } else if (cmd.getJSONObject(i).getInteger("cmd" + i) == 100) {
                            sdInfoRow.setVisibility(View.VISIBLE);
                            otherFlag.put(groupStorage, true);
                        } else if (cmd.getJSONObject(i).getInteger("cmd" + i) == 101) {
                            sdLockRow.setVisibility(View.VISIBLE);
                            sdResetRow.setVisibility(View.VISIBLE);
                            otherFlag.put(groupStorage, true);
                        } else if (cmd.getJSONObject(i).getInteger("cmd" + i) == 1552) {
                            wifiStaConfigRow.setVisibility(View.VISIBLE);
                            otherFlag.put(groupNetwork, true);
                        } else if (cmd.getJSONObject(i).getInteger("cmd" + i) == 1554) {
                            wifiConfigRow.setVisibility(View.VISIBLE);
                            otherFlag.put(groupNetwork, true);
                        } else if (cmd.getJSONObject(i).getInteger("cmd" + i) == 12) {
                            resetRow.setVisibility(View.VISIBLE);
                            otherFlag.put(8, true);
                        } else if (cmd.getJSONObject(i).getInteger("cmd" + i) == 32) {
                            rebootRow.setVisibility(View.VISIBLE);
                            otherFlag.put(8, true);
                        } else if (cmd.getJSONObject(i).getInteger("cmd" + i) == 11) {
                            deviceInfoRow.setVisibility(View.VISIBLE);
                            otherFlag.put(groupBasic, true);
                        } else if (cmd.getJSONObject(i).getInteger("cmd" + i) == 2049) {
                            platformConfigRow.setVisibility(View.VISIBLE);
                            otherFlag.put(groupNetwork, true);
                        }
                    }
                }
            } else {
                // With no capability list, a fixed set of rows is shown. The station Wi-Fi row and
                // the platform row are not part of that set.
                sdInfoRow.setVisibility(View.VISIBLE);
                sdFormatRow.setVisibility(View.VISIBLE);
                sdLockRow.setVisibility(View.VISIBLE);
                sdResetRow.setVisibility(View.VISIBLE);
                wifiConfigRow.setVisibility(View.VISIBLE);
                resetRow.setVisibility(View.VISIBLE);
                rebootRow.setVisibility(View.VISIBLE);
                deviceInfoRow.setVisibility(View.VISIBLE);
                otherFlag.put(groupNetwork, true);
                otherFlag.put(groupStorage, true);
                otherFlag.put(8, true);
            }
        }
        if (otherFlag.get(groupBasic)) {
            basicText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(groupDisplay)) {
            screenText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(groupAudio)) {
            voiceText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(groupNetwork)) {
            networkText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(groupImage)) {
            imageText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(groupStorage)) {
            storageText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(7)) {
            driveText.setVisibility(View.VISIBLE);
        }
        if (otherFlag.get(8)) {
            otherText.setVisibility(View.VISIBLE);
        }
        // As in applyParamInfo, the old tick chain is removed before posting, so the clock keeps
        // one chain.
        clockHandler.removeCallbacks(runnable);
        clockHandler.post(runnable);
    }

    /**
     * Only the first object with the key is used. The text is localized and the row shown. A
     * time_zone entry also sends message 113, whose reply sets the index and name. If the key is
     * not found, the row is hidden.
     */
    private void setTextParam(TextView textView, JSONArray other, String params, int index) {
        for (int i = 0; i < other.size(); i++) {
            if (other.getJSONObject(i).containsKey(params)) {
                textView.setText(FormatUtils.localizeLabel(other.getJSONObject(i).getString(params), this));
                ((RelativeLayout) textView.getParent()).setVisibility(View.VISIBLE);
                otherFlag.put(index, true);
                if ("time_zone".equalsIgnoreCase(params)) {
                    DeviceClient.getInstance().sendMessage(113, null, null);
                }
                return;
            }
        }
        ((RelativeLayout) textView.getParent()).setVisibility(View.GONE);
    }

    /**
     * Only the exact string "off" unchecks the toggle. Any other value, such as "on", "1" or
     * "OFF", checks it.
     */
    public void setToggleParam(ToggleButton textView, JSONArray other, String params, int index) {
        for (int i = 0; i < other.size(); i++) {
            if (other.getJSONObject(i).containsKey(params)) {
                if (other.getJSONObject(i).getString(params).equals("off")) {
                    textView.setChecked(false);
                } else {
                    textView.setChecked(true);
                }
                ((RelativeLayout) textView.getParent()).setVisibility(View.VISIBLE);
                otherFlag.put(index, true);
                return;
            }
        }
        ((RelativeLayout) textView.getParent()).setVisibility(View.GONE);
    }

    /**
     * Returns the first value for the key, or "" when no object has it. A key containing "resv"
     * also makes the resv row visible.
     */
    private String findStringParam(JSONArray other, String params) {
        String sdCardStatus = "";
        for (int i = 0; i < other.size(); i++) {
            if (other.getJSONObject(i).containsKey(params)) {
                if (params.contains("resv")) {
                    resvRow.setVisibility(View.VISIBLE);
                }
                sdCardStatus = other.getJSONObject(i).getString(params);
                return sdCardStatus;
            }
        }
        return sdCardStatus;
    }

    /**
     * Builds the option screen from reply 9. If the view is unknown, or the list is null or empty,
     * it shows the get-data-failed toast and opens nothing. The row's current text is passed so
     * the list can preselect it.
     */
    public void showOptionList(GetOptionsJson param) {
        View view = findViewByParam(param.getParam());
        if (view == null || !(view instanceof TextView)) {
            showErrorToast(this, getString(R.string.get_data_failed));
            return;
        }
        String value = ((TextView) view).getText().toString();
        optionValues.clear();
        optionLabels.clear();
        if (param.getOptions() == null || param.getOptions().size() == 0) {
            showErrorToast(this, getString(R.string.get_data_failed));
            return;
        }
        for (int i = 0; i < param.getOptions().size(); i++) {
            optionValues.add(param.getOptions().getString(i));
            optionLabels.add(FormatUtils.localizeLabel(param.getOptions().getString(i), this));
        }
        // F models drop a trailing "5minute" from the clip durations. The check only looks at the
        // last entry, so the option is removed only when it is listed last.
        if ("video_log_duration".equalsIgnoreCase(param.getParam())) {
            if (optionValues.get(optionValues.size() - 1).equalsIgnoreCase("5minute")) {
                if (FirmwareUtil.isFModel()) {
                    optionValues.remove(optionValues.size() - 1);
                    optionLabels.remove(optionLabels.size() - 1);
                }
            }
        }
        // The labels array is for display and the values array is what gets sent back.
        // ParamsListActivity returns "param_type" and "param_param", which onActivityResult
        // handles under REQUEST_FOR_OPTIONS.
        CharSequence[] dataResource2 = optionValues.toArray(new CharSequence[optionValues.size()]);
        CharSequence[] dataResource = optionLabels.toArray(new CharSequence[optionLabels.size()]);
        Bundle bundle = new Bundle();
        bundle.putCharSequenceArray("param_options_show", dataResource);
        bundle.putCharSequenceArray("param_options_request", dataResource2);
        bundle.putString("param_title", FormatUtils.localizeLabel(param.getParam(), this));
        bundle.putString("param_param", FormatUtils.localizeLabel(value, this));
        bundle.putString("param_type", param.getParam());
        Intent intent = new Intent(this, ParamsListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FOR_OPTIONS);
    }

    /**
     * Token-path counterpart of showOptionList. It uses optionValues and optionLabels as
     * paramClickListener left them, instead of a device reply. A null or unknown setting name
     * shows the failure toast.
     */
    private void openParamList(String setting) {
        View view = findViewByParam(setting);
        if (view == null || !(view instanceof TextView)) {
            showErrorToast(this, getString(R.string.get_data_failed));
            return;
        }
        String value = ((TextView) view).getText().toString();
        if ("video_log_duration".equalsIgnoreCase(setting)) {
            if (optionValues.get(optionValues.size() - 1).equalsIgnoreCase("5minute")) {
                if (FirmwareUtil.isFModel()) {
                    optionValues.remove(optionValues.size() - 1);
                    optionLabels.remove(optionLabels.size() - 1);
                }
            }
        }
        CharSequence[] dataResource2 = optionValues.toArray(new CharSequence[optionValues.size()]);
        CharSequence[] dataResource = optionLabels.toArray(new CharSequence[optionLabels.size()]);
        Bundle bundle = new Bundle();
        bundle.putCharSequenceArray("param_options_show", dataResource);
        bundle.putCharSequenceArray("param_options_request", dataResource2);
        bundle.putString("param_title", FormatUtils.localizeLabel(setting, this));
        bundle.putString("param_param", FormatUtils.localizeLabel(value, this));
        bundle.putString("param_type", setting);
        Intent intent = new Intent(this, ParamsListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FOR_OPTIONS);
    }

    private void confirmFormatSd() {
        // Only the confirm button starts formatting; cancel just closes the dialog.
        showCustomConfirmDialog(
                getString(R.string.is_clean_sd),
                getString(R.string.is_clean_sd_tip),
                getString(R.string.btn_continue),
                getString(R.string.cancel),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int which) {
                        switch (which) {
                            case R.id.dialog_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                formatSd();
                                dialog.dismiss();
                                break;
                            default:
                        }
                    }
                }
        );
    }

    /**
     * Loading lasts at most SD_FORMAT_TIMEOUT_MS. On F models in local mode the heartbeat is
     * stopped during the format, and formatTimeoutRunnable is scheduled to restart it. The earlier
     * copy is removed first, so only one restart is ever pending.
     */
    private void formatSd() {
        MobclickAgent.onEvent(this, "S_format_SD");
        showLoadingWithTimeout(getString(R.string.sd_formatting), SD_FORMAT_TIMEOUT_MS);
        if (CalverelClient.getInstance().isTokenValid()) {
            formatSdRemote();
        } else {
            if (FirmwareUtil.isFModel()) {
                DeviceClient.getInstance().stopHeartBeat();
                clockHandler.removeCallbacks(formatTimeoutRunnable);
                clockHandler.postDelayed(formatTimeoutRunnable, SD_FORMAT_TIMEOUT_MS);
            }
            // Sends the format request with "D:" as its value. The result comes back as reply 4
            // or, for F models, notification 7.
            DeviceClient.getInstance().sendMessage(4, "D:", null);
        }
    }

    /**
     * A password is attached only when the lock text equals the localized "locked" and a password
     * is known. The real outcome arrives later as an "sdFormat" event in onEvent, which is why
     * onSuccess is empty.
     */
    private void formatSdRemote() {
        SdPasswordRequest request = new SdPasswordRequest();
        if (FormatUtils.localizeLabel("locked", this).equals(sdLockText.getText().toString()) && !TextUtils.isEmpty(sdPassword)) {
            request.setSdPassword(FormatUtils.computeCode(sdPassword));
        }
        StorageApi.sendFormatRequest(request, new TypedCallback<StringListBO>() {
            @Override
            public void onSuccess(StringListBO param) {

            }

            @Override
            public void onError(BaseBO error) {
                dismissLoading();
                showErrorToast(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    private void confirmResetSd() {
        showCustomConfirmDialog(
                getString(R.string.is_reset_sd),
                getString(R.string.is_reset_sd_tip),
                getString(R.string.dialog_positive_reset),
                getString(R.string.cancel),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int which) {
                        switch (which) {
                            case R.id.dialog_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                // The loading dialog allows 15000 ms and then shows the
                                // reset-failed message.
                                showLoadingForWifi(getString(R.string.sd_resetting), 15000, false, getString(R.string.sd_reset_failed));
                                if (CalverelClient.getInstance().isTokenValid()) {
                                    resetSdRemote();
                                } else {
                                    // Local reset: the flag tells reply 102 that the restart
                                    // dialog should follow. setSdStatus sends the "unlocked" state
                                    // with the "true" flag.
                                    sdResetFlag = true;
                                    DeviceClient.getInstance().setSdStatus("unlocked", "true");
                                }
                                dialog.dismiss();
                                break;
                            default:
                        }
                    }
                }
        );
    }

    /**
     * Unlocks with an empty password and the reset flag set. On success the user is offered a
     * restart.
     */
    private void resetSdRemote() {
        SdCardCommand command = new SdCardCommand();
        command.setStatus("unlocked");
        command.setPassword("");
        command.setReset(true);
        StorageApi.sendSdLockRequest(command, new TypedCallback<StringListBO>() {
            @Override
            public void onSuccess(StringListBO param) {
                dismissLoading();
                confirmRootRestart();
            }

            @Override
            public void onError(BaseBO error) {
                dismissLoading();
                showErrorToast(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    private void confirmReset() {
        // Only confirm sends the reset, and the reply then leads on to reboot through
        // onResetSuccess.
        showCustomConfirmDialog(
                getString(R.string.dialog_title_sure),
                getString(R.string.reset_tip),
                getString(R.string.btn_continue),
                getString(R.string.cancel),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int which) {
                        switch (which) {
                            case R.id.dialog_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                MobclickAgent.onEvent(SettingActivity.this, "S_reset");
                                if (CalverelClient.getInstance().isTokenValid()) {
                                    resetDeviceRemote();
                                } else {
                                    DeviceClient.getInstance().sendMessage(12, null, null);
                                }
                                dialog.dismiss();
                                break;
                            default:
                        }
                    }
                }
        );
    }

    private void resetDeviceRemote() {
        // On error only a toast is shown and no reboot follows.
        SystemApi.requestReset(new TypedCallback<BaseBO>() {
            @Override
            public void onSuccess(BaseBO param) {
                onResetSuccess();
            }

            @Override
            public void onError(BaseBO error) {
                showErrorToast(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    /**
     * Reset is always followed by a reboot request on the same transport. The screen closes when
     * that reboot is accepted.
     */
    private void onResetSuccess() {
        dismissLoading();
        showSuccessToast(this, getString(R.string.reset_success));
        if (CalverelClient.getInstance().isTokenValid()) {
            rebootRemote();
        } else {
            DeviceClient.getInstance().sendMessage(32, null, null);
        }
    }

    private void confirmReboot() {
        // After confirm the screen closes at once, without waiting for the reboot reply.
        showCustomConfirmDialog(
                getString(R.string.dialog_title_sure),
                getString(R.string.is_restart_now),
                getString(R.string.dialog_positive_restart_now),
                getString(R.string.cancel),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int which) {
                        switch (which) {
                            case R.id.dialog_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                if (CalverelClient.getInstance().isTokenValid()) {
                                    rebootRemote();
                                } else {
                                    DeviceClient.getInstance().sendMessage(32, null, null);
                                }
                                dialog.dismiss();
                                finish();
                                break;
                            default:
                        }
                    }
                }
        );
    }

    /**
     * Same as confirmReboot, but titled as needing a restart. It is offered after SD lock or reset
     * changes on firmware whose version compares above "v1.0.0".
     */
    private void confirmRootRestart() {
        showCustomConfirmDialog(
                getString(R.string.need_to_root),
                getString(R.string.is_restart_now),
                getString(R.string.dialog_positive_restart_now),
                getString(R.string.cancel),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int which) {
                        switch (which) {
                            case R.id.dialog_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                if (CalverelClient.getInstance().isTokenValid()) {
                                    rebootRemote();
                                } else {
                                    DeviceClient.getInstance().sendMessage(32, null, null);
                                }
                                dialog.dismiss();
                                finish();
                                break;
                            default:
                        }
                    }
                }
        );
    }

    private void rebootRemote() {
        // Success closes the screen. Failure leaves it open with a toast.
        SystemApi.requestReboot(new TypedCallback<BaseBO>() {
            @Override
            public void onSuccess(BaseBO param) {
                finishWithDismiss();
            }

            @Override
            public void onError(BaseBO error) {
                showErrorToast(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    private void finishWithDismiss() {
        dismissLoading();
        finish();
    }

    /**
     * Opens the date/time dialog. When syncing with the phone, its pickers are disabled and
     * advanced by the clock timer; otherwise the user edits them. Confirm sends the value on the
     * active transport and shows it locally at once. Cancel only stops the timer.
     */
    private void showDateTimePicker() {
        View view = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_date_time_picker, null);

        datePicker = view.findViewById(R.id.date);
        Calendar calendar = Calendar.getInstance();
        // Limits the date picker to the range 2008-01-01 to 2037-12-30.
        calendar.set(2037, Calendar.DECEMBER, 30);
        datePicker.setMaxDate(calendar.getTimeInMillis());
        calendar.set(2008, Calendar.JANUARY, 1);
        datePicker.setMinDate(calendar.getTimeInMillis());
        hourPicker = view.findViewById(R.id.hour);
        minutePicker = view.findViewById(R.id.minute);
        secondPicker = view.findViewById(R.id.second);
        // Syncing with the phone and editing the pickers by hand exclude each other.
        hourPicker.setEnabled(!synSystemTime);
        minutePicker.setEnabled(!synSystemTime);
        secondPicker.setEnabled(!synSystemTime);
        datePicker.setEnabled(synSystemTime ? false : true);
        synTimeCheckBox = view.findViewById(R.id.syn_system_time);
        synTimeCheckBox.setChecked(synSystemTime);
        synTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                synSystemTime = isChecked;
                hourPicker.setEnabled(!synSystemTime);
                minutePicker.setEnabled(!synSystemTime);
                secondPicker.setEnabled(!synSystemTime);
                datePicker.setEnabled(synSystemTime ? false : true);
                // Turning sync on jumps the pickers to the phone's current date and time.
                if (isChecked) {
                    Calendar calendar = Calendar.getInstance();
                    selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
                    selectedMinute = calendar.get(Calendar.MINUTE);
                    selectedSecond = calendar.get(Calendar.SECOND);
                    hourPicker.setValue(selectedHour);
                    minutePicker.setValue(selectedMinute);
                    secondPicker.setValue(selectedSecond);
                    datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
                }
            }
        });
        datePicker.setCalendarViewShown(false);
        hourPicker.setMaxValue(23);
        minutePicker.setMaxValue(59);
        secondPicker.setMaxValue(59);

        Calendar c = Calendar.getInstance();
        selectedHour = c.get(Calendar.HOUR_OF_DAY);
        selectedMinute = c.get(Calendar.MINUTE);
        selectedSecond = c.get(Calendar.SECOND);
        hourPicker.setValue(selectedHour);
        minutePicker.setValue(selectedMinute);
        secondPicker.setValue(selectedSecond);
        // Stopping before starting keeps exactly one timer running, even if the dialog is opened
        // again.
        stopClockTimer();
        startClockTimer();
        WidthRatioDialog dialog = new WidthRatioDialog(this, R.style.CustomDialog);
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DecimalFormat df = new DecimalFormat("00");
                String yearMonthDay = "";
                // With sync on, the date comes from the phone's clock at the moment of confirming,
                // and the time comes from the pickers, which the timer has been advancing.
                if (synSystemTime) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
                    yearMonthDay = formatter.format(curDate);
                    Logger.debug(TAG, yearMonthDay);
                } else {
                    yearMonthDay = datePicker.getYear()
                            + "-" + df.format(datePicker.getMonth() + 1)
                            + "-" + df.format(datePicker.getDayOfMonth());
                }
                // DecimalFormat("00") pads every part to two digits: hour 7, minute 5, second 9
                // give "07:05:09". The month is zero-based in DatePicker, hence the +1.
                String time = yearMonthDay + " " + df.format(hourPicker.getValue())
                        + ":" + df.format(minutePicker.getValue()) + ":" + df.format(secondPicker.getValue());
                // The local value is the same text followed by a space and timezoneIndex; an index
                // of 8 appends " 8".
                String timezoneString = yearMonthDay + " " + df.format(hourPicker.getValue())
                        + ":" + df.format(minutePicker.getValue()) + ":" + df.format(secondPicker.getValue()) + " " + timezoneIndex;
                Logger.debug(TAG, "time:" + timezoneString + "month:" + datePicker.getMonth());

                MobclickAgent.onEvent(SettingActivity.this, "S_time");
                if (CalverelClient.getInstance().isTokenValid()) {
                    setRemoteDateTime(time);
                } else {
                    DeviceClient.getInstance().sendMessage(2, timezoneString, "date_time");
                }
                dateFlag = true;
                stopClockTimer();
                // The row shows the chosen time at once, and the tick chain restarts one second
                // later to keep it moving.
                dateTimeText.setText(time);
                clockHandler.removeCallbacks(runnable);
                clockHandler.postDelayed(runnable, 1000);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopClockTimer();
                dialog.dismiss();
            }
        });
        // The dialog can only be closed with its two buttons, and both stop the clock timer.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Handles the Messages sent by the clock timer. Runnables posted to this handler do not reach
     * handleMessage. When the second wraps to 0, the minute advances. At 60 minutes it returns to
     * 0 and the hour advances, and at hour 24 it returns to 0 and the date resets to today.
     */
    Handler clockHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Skips updates once the screen is finishing, so the pickers are not touched during
            // teardown.
            if (!SettingActivity.this.isFinishing()) {
                secondPicker.setValue(selectedSecond);
                // 分钟满60时重置为0
                if (selectedSecond == 0) {
                    selectedMinute = selectedMinute + 1;
                    if (selectedMinute == 60) {
                        selectedMinute = 0;
                        selectedHour = selectedHour + 1;
                        if (selectedHour == 24) {
                            selectedHour = 0;
                            final Calendar calendar = Calendar.getInstance();
                            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
                        }
                        hourPicker.setValue(selectedHour);
                    }
                    minutePicker.setValue(selectedMinute);
                }
            }
        }
    };

    /**
     * Runs on the Timer thread every 1000 ms, with the first run immediately. It only ticks while
     * the sync box is checked, and wraps the second from 60 to 0 before handing it to
     * clockHandler.
     */
    private void startClockTimer() {
        clockTimer = new Timer();
        clockTask = new TimerTask() {
            @Override
            public void run() {
                if (synTimeCheckBox.isChecked()) {
                    Message message = new Message();
                    selectedSecond = selectedSecond + 1;
                    if (selectedSecond == 60) {
                        selectedSecond = 0;
                    }
                    message.arg1 = selectedSecond;
                    clockHandler.sendMessage(message);
                }
            }
        };
        clockTimer.schedule(clockTask, 0, 1000);
    }

    /**
     * Safe to call repeatedly or before any timer exists. Both references are set to null after
     * they are cancelled.
     */
    private void stopClockTimer() {
        if (clockTask != null) {
            clockTask.cancel();
            clockTask = null;
        }
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer.purge();
            clockTimer = null;
        }
    }

    /**
     * Moves dateTimeText forward by one second and reposts itself every 1000 ms until it is
     * removed from clockHandler. Because clockHandler runs on the main looper, runOnUiThread runs
     * the update directly.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dateTimeText.setText(addOneSecond(dateTimeText.getText().toString()));
                }
            });
            clockHandler.postDelayed(this, 1000);
        }
    };

    private final Runnable formatTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Restarts the heartbeat that formatSd stopped on F models, if no format result
            // arrived within the timeout.
            DeviceClient.getInstance().startHeartBeat();
        }
    };

    /**
     * Parses with the pattern from R.string.date_time_format, adds one second through Calendar and
     * formats the result back. A time of 23:59:59 rolls to 00:00:00 of the next day. Text that
     * does not parse becomes the all-zero placeholder.
     */
    private String addOneSecond(String mData) {
        SimpleDateFormat simpleDateFormat;
        Date date;
        String value;
        try {
            simpleDateFormat = new SimpleDateFormat(getString(R.string.date_time_format), Locale.CHINA);
            date = simpleDateFormat.parse(mData);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.SECOND, 1);
            date = cal.getTime();
            value = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            value = "0000-00-00 00:00:00";
        }
        return value;
    }

    /**
     * Sends the chosen time under the remote name "dateTime". No loading dialog is shown and the
     * row is not rolled back on failure.
     */
    private void setRemoteDateTime(String param) {
        ChannelParamCommand command = new ChannelParamCommand();
        command.setType("dateTime");
        command.setValue(param);

        SettingsApi.requestSetSetting(command, new TypedCallback<ChannelTypeBO>() {
            @Override
            public void onSuccess(ChannelTypeBO param) {
                showSuccessToast(SettingActivity.this, getString(R.string.setting_success));
            }

            @Override
            public void onError(BaseBO error) {
                showErrorToast(SettingActivity.this, error.getErrorMsg());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Stops the picker timer before leaving.
        stopClockTimer();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, including cancelled screens that return none.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_FOR_SETTING:
                    if (resultCode == RESULT_OK) {
                        String param = data.getStringExtra("param_type");
                        switch (param) {
                            case "set_wifi_ap":
                                break;
                            // After locking the SD card, newer firmware asks for a restart. Older
                            // firmware refreshes the status on the token path, or reports "locked"
                            // with the "false" flag in local mode.
                            case "set_sd_psd":
                                if (AppConfig2.deviceFirmwareVersion.compareTo("v1.0.0") > 0) {
                                    confirmRootRestart();
                                } else if (CalverelClient.getInstance().isTokenValid()) {
                                    refreshSdStatus();
                                } else {
                                    DeviceClient.getInstance().setSdStatus("locked", "false");
                                }
                                break;
                            case "input_sd_psd":
                                // After unlocking, newer firmware asks for a restart and older
                                // firmware reads the SD status again.
                                if (AppConfig2.deviceFirmwareVersion.compareTo("v1.0.0") > 0) {
                                    confirmRootRestart();
                                } else {
                                    refreshSdStatus();
                                }
                                break;
                            case "format_sd":
                                // The password entered for a locked card is kept for
                                // formatSdRemote before the format confirmation is shown.
                                sdPassword = data.getStringExtra("param_param");
                                confirmFormatSd();
                                break;
                            default:
                        }
                    }
                    break;
                case REQUEST_FOR_OPTIONS:
                    if (resultCode == RESULT_OK) {
                        String param = data.getStringExtra("param_type");
                        String value = data.getStringExtra("param_param");
                        // The row text is set to the returned value first. Some parameters then
                        // trigger more work below.
                        updateParamText(value, param);
                        switch (param) {
                            case "video_standard":
                                // Changing the video standard reloads every setting.
                                loadSettings();
                                break;
                            case "video_resolution":
                                // The local name stores the resolution only. The remote name also
                                // re-reads the video format from the device, and a format change
                                // re-reads the resolution.
                                AppConfig2.videoResolution = value;
                                break;
                            case "resolution":
                                AppConfig2.videoResolution = value;
                                refreshVideoFormat();
                                break;
                            case "videoFormat":
                                refreshResolution();
                                break;
                            case "encode_mode":
                                AppConfig2.encodeMode = value;
                                break;
                            default:
                        }
                    }
                    break;
                case REQUEST_FOR_INPUT:
                    // Typed text results, such as car plate and train info, only update their row
                    // text.
                    if (resultCode == RESULT_OK) {
                        String param = data.getStringExtra("param_type");
                        String value = data.getStringExtra("param_param");
                        updateParamText(value, param);
                    }
                    break;
                case REQUEST_FOR_LINE:
                    if (resultCode == RESULT_OK) {
                        String value = data.getStringExtra("param_param");
                        horizontalLineText.setText(value);
                    }
                    break;
                // Time zone and DST screens return display text, which is shown as returned.
                case REQUEST_TIME_ZONE:
                    if (resultCode == RESULT_OK) {
                        String value = data.getStringExtra("param_param");
                        timezoneText.setText(value);
                    }
                    break;
                case REQUEST_SUMMER_TIME:
                    if (resultCode == RESULT_OK) {
                        String value = data.getStringExtra("param_param");
                        summerTimeText.setText(value);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Does nothing for names findViewByParam does not know. Otherwise it sets the text and logs an
     * analytics event; paramEventId gives "" for names it does not list.
     */
    private void updateParamText(String value, String param) {
        View view = findViewByParam(param);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(value);
            HashMap<String, String> map = new HashMap<>();
            map.put(param, value);
            MobclickAgent.onEvent(this, paramEventId(param), map);
        }
    }

    /**
     * The device returns a numeric type code, which ResolutionType turns into a description that
     * is then localized. A value that does not parse is logged. Errors from the request are
     * ignored.
     */
    private void refreshResolution() {
        TypeRequest mRequest = new TypeRequest();
        mRequest.setType("resolution");
        SettingsApi.requestGetSetting(mRequest, new TypedCallback<ChannelValueBO>() {
            @Override
            public void onSuccess(ChannelValueBO param) {
                try {
                    videoResolutionText.setText(FormatUtils.localizeLabel(ResolutionType.getDescriptionByType(Integer.parseInt(param.getValue())), SettingActivity.this));
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(BaseBO error) {

            }
        });
    }

    /**
     * Same as refreshResolution, but for the video format, using VideoFormatType.
     */
    private void refreshVideoFormat() {
        TypeRequest mRequest = new TypeRequest();
        mRequest.setType("videoFormat");
        SettingsApi.requestGetSetting(mRequest, new TypedCallback<ChannelValueBO>() {
            @Override
            public void onSuccess(ChannelValueBO param) {
                try {
                    videoStandardText.setText(FormatUtils.localizeLabel(VideoFormatType.getDescriptionByType(Integer.parseInt(param.getValue())), SettingActivity.this));
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(BaseBO error) {

            }
        });
    }

    // Maps both the local and the remote name of a parameter to the view showing its value
    private View findViewByParam(String param) {
        // Returns null for an empty or unknown name. Some parameters are listed under one name
        // only (dateTime, language, gps, waterMark, touchTip, intelligent_detec, adas_mode,
        // horizonVanishLine). The return type works for toggles because ToggleButton extends
        // TextView.
        TextView view = null;
        if (!TextUtils.isEmpty(param)) {
            switch (param) {
                case "dateTime":
                    view = dateTimeText;
                    break;
                case "language":
                    view = languageText;
                    break;
                case "lcd_auto_rotate":
                case "LCDRotate":
                    view = autoRotateToggle;
                    break;
                case "poweroff_delay":
                case "shutdownDelay":
                    view = powerOffDelayText;
                    break;
                case "lcd_autopoweroff":
                case "LCDPoweroff":
                    view = autoPowerOffText;
                    break;
                case "car_plate_num":
                case "plateNumber":
                    view = carPlateText;
                    break;
                case "train_info":
                case "trainInfo":
                    view = trainInfoText;
                    break;
                case "btn_press_tip":
                case "btnPressTip":
                    view = pressVoiceToggle;
                    break;
                case "speaker_switch":
                case "speakerSwitch":
                    view = speakerVoiceToggle;
                    break;
                case "time_zone":
                case "timeZone":
                    view = timezoneText;
                    break;
                case "daylight_DST":
                case "DST":
                    view = summerTimeText;
                    break;
                case "waterMark":
                    view = waterMarkToggle;
                    break;
                case "touchTip":
                    view = touchTipToggle;
                    break;
                case "enterScreenSaverTime":
                case "screenSaverTime":
                    view = screenSaveText;
                    break;
                case "wifi_auto_shutdown":
                case "wifiAutoShutdown":
                    view = wifiAutoShutdownText;
                    break;
                case "mobile_data":
                case "mobileData":
                    view = mobileDataToggle;
                    break;
                case "gps":
                    view = gpsToggle;
                    break;
                case "video_resolution":
                case "resolution":
                    view = videoResolutionText;
                    break;
                case "video_aspectratio":
                case "aspectRatio":
                    view = videoRatioText;
                    break;
                case "encode_mode":
                case "encodeMode":
                    view = encodeModeText;
                    break;
                case "video_quality":
                case "videoQuality":
                    view = videoQualityText;
                    break;
                case "dist_corr":
                case "distortionCalibration":
                    view = distortionToggle;
                    break;
                case "video_standard":
                case "videoFormat":
                    view = videoStandardText;
                    break;
                case "wdr_switch":
                case "WDR":
                    view = wdrToggle;
                    break;
                case "video_log_duration":
                case "clipDuration":
                    view = videoDurationText;
                    break;
                case "sound_switch":
                case "microphone":
                    view = soundToggle;
                    break;
                case "rec_cyclecover":
                case "cycleRecord":
                    view = cycleOverToggle;
                    break;
                case "linkage_rec":
                case "linkageRec":
                    view = linkCaptureToggle;
                    break;
                case "b_sub_rec":
                case "subRec":
                    view = subRecordToggle;
                    break;
                case "sd_abnormal_tip":
                case "SDAbnormalTip":
                    view = sdAbnormalToggle;
                    break;
                case "fatigue_driving_tip":
                case "fatiguedDrivingAlert":
                    view = fatigueToggle;
                    break;
                case "turn_on_light_tip":
                case "lightOnPrompt":
                    view = lightToggle;
                    break;
                case "traffic_light_remind":
                case "greenLightPrompt":
                    view = trafficLightToggle;
                    break;
                case "front_start_remind":
                case "frontVehicleStartingPrompt":
                    view = frontStartToggle;
                    break;
                case "g_sensor_sensitity":
                case "gSensorSensitity":
                    view = sensorText;
                    break;
                case "park_monitor":
                case "parkingSurveillance":
                    view = parkMonitorToggle;
                    break;
                case "park_monitor_threshold":
                case "partMontorThreshold":
                    view = parkMonitorThresholdText;
                    break;
                case "speed_limit_recognition":
                case "speedLimitDetection":
                    view = speedLimitToggle;
                    break;
                case "overspeed_alarm":
                case "speedingPrompt":
                    view = overspeedText;
                    break;
                case "motion_detect":
                case "motionDetect":
                    view = motionDetectToggle;
                    break;
                case "intelligent_detec":
                    view = intelligentDrivingText;
                    break;
                case "adas_mode":
                    view = adasModeText;
                    break;
                case "horizonVanishLine":
                    view = horizontalLineText;
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    private View.OnClickListener paramClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks closer together than pollIntervalMs after the last accepted click are
            // dropped. This keeps a double tap from opening two option screens.
            if (System.currentTimeMillis() - elapsedTime < pollIntervalMs) {
                Logger.info(TAG, "fast click");
                return;
            }
            elapsedTime = System.currentTimeMillis();
            pendingView = null;
            String param = null;
            String type = null;
            // type is the local parameter name and param the remote one. On the token path the
            // capability's option list replaces optionValues when that capability is loaded.
            switch (v.getId()) {
                case R.id.rl_language:
                    type = "language";
                    param = "language";
                    if (deviceCapabilities != null) {
                        optionValues = deviceCapabilities.getLanguageList();
                    }
                    break;
                case R.id.rl_power_off_dalay:
                    type = "poweroff_delay";
                    param = "shutdownDelay";
                    if (deviceCapabilities != null) {
                        optionValues = deviceCapabilities.getShutdownDelayList();
                    }
                    break;
                case R.id.rl_auto_power_off:
                    type = "lcd_autopoweroff";
                    param = "LCDPoweroff";
                    if (deviceCapabilities != null) {
                        optionValues = deviceCapabilities.getLCDPowerOffList();
                    }
                    break;
                case R.id.rl_screen_save:
                    type = "enterScreenSaverTime";
                    param = "screenSaverTime";
                    if (deviceCapabilities != null) {
                        optionValues = deviceCapabilities.getScreenSaverTime();
                    }
                    break;
                case R.id.rl_wifi_auto_shutdown:
                    type = "wifi_auto_shutdown";
                    param = "wifiAutoShutdown";
                    if (networkCapabilities != null) {
                        optionValues = networkCapabilities.getWifiAutoShutdownList();
                    }
                    break;
                case R.id.rl_video_resolution:
                    type = "video_resolution";
                    param = "resolution";
                    if (imageCapabilities != null) {
                        optionValues = imageCapabilities.getResolutionList();
                    }
                    break;
                case R.id.rl_video_ratio:
                    type = "video_aspectratio";
                    param = "aspectRatio";
                    if (imageCapabilities != null) {
                        optionValues = imageCapabilities.getAspectRatioList();
                    }
                    break;
                case R.id.rl_video_encode_mode:
                    type = "encode_mode";
                    param = "encodeMode";
                    if (imageCapabilities != null) {
                        optionValues = imageCapabilities.getEncodeModeList();
                    }
                    break;
                case R.id.rl_video_quality:
                    type = "video_quality";
                    param = "videoQuality";
                    if (imageCapabilities != null) {
                        optionValues = imageCapabilities.getVideoQualityList();
                    }
                    break;
                case R.id.rl_video_standard:
                    type = "video_standard";
                    param = "videoFormat";
                    if (imageCapabilities != null) {
                        optionValues = imageCapabilities.getVideoFormatList();
                    }
                    break;
                case R.id.rl_video_duration:
                    type = "video_log_duration";
                    param = "clipDuration";
                    if (storageCapabilities != null) {
                        optionValues = storageCapabilities.getClipDurationList();
                    }
                    break;
                case R.id.rl_adas_mode:
                    // Adas mode and intelligent driving have only a local name. On the token path
                    // param stays null, so openParamList shows the failure toast.
                    type = "adas_mode";
                    break;
                case R.id.rl_sensor:
                    type = "g_sensor_sensitity";
                    param = "gSensorSensitity";
                    if (intelligentSensorCapabilities != null) {
                        optionValues = intelligentSensorCapabilities.getGSensorSensitityList();
                    }
                    break;
                case R.id.rl_intelligent_driving:
                    type = "intelligent_detec";
                    break;
                default:
            }
            // On the token path, labels are rebuilt from the current optionValues and the list
            // opens without a device round trip. A null list opens nothing.
            if (CalverelClient.getInstance().isTokenValid()) {
                optionLabels.clear();
                if (optionValues != null) {
                    for (int i = 0; i < optionValues.size(); i++) {
                        optionLabels.add(FormatUtils.localizeLabel(optionValues.get(i), SettingActivity.this));
                    }
                    openParamList(param);
                }
            } else {
                // Local path: asks the device for this parameter's options. Reply 9 opens the
                // list.
                DeviceClient.getInstance().sendMessage(9, type, null);
            }
        }
    };

    /**
     * The click has already flipped the toggle, so isChecked() is the new state. The local value
     * is "on"/"off" and the remote value is "1"/"0". A toggle missing from the switch sends null
     * names.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String paramValue = null;
            String param = null;
            String remoteParam = null;
            String switchValue = null;
            switch (v.getId()) {
                case R.id.tb_auto_rotate:
                    param = "lcd_auto_rotate";
                    remoteParam = "LCDRotate";
                    paramValue = autoRotateToggle.isChecked() ? "on" : "off";
                    switchValue = autoRotateToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_press_voice:
                    param = "btn_press_tip";
                    remoteParam = "btnPressTip";
                    paramValue = pressVoiceToggle.isChecked() ? "on" : "off";
                    switchValue = pressVoiceToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_speaker_voice:
                    param = "speaker_switch";
                    remoteParam = "speakerSwitch";
                    paramValue = speakerVoiceToggle.isChecked() ? "on" : "off";
                    switchValue = speakerVoiceToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_touch_tip:
                    param = "touchTip";
                    remoteParam = "touchTip";
                    paramValue = touchTipToggle.isChecked() ? "on" : "off";
                    switchValue = touchTipToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_mobile_data:
                    param = "mobile_data";
                    remoteParam = "mobileData";
                    paramValue = mobileDataToggle.isChecked() ? "on" : "off";
                    switchValue = mobileDataToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_gps:
                    param = "gps";
                    remoteParam = "gps";
                    paramValue = gpsToggle.isChecked() ? "on" : "off";
                    switchValue = gpsToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_dist_corr:
                    param = "dist_corr";
                    remoteParam = "distortionCalibration";
                    paramValue = distortionToggle.isChecked() ? "on" : "off";
                    switchValue = distortionToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_wdr:
                    param = "wdr_switch";
                    remoteParam = "WDR";
                    paramValue = wdrToggle.isChecked() ? "on" : "off";
                    switchValue = wdrToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_water_mark:
                    param = "waterMark";
                    remoteParam = "waterMark";
                    paramValue = waterMarkToggle.isChecked() ? "on" : "off";
                    switchValue = waterMarkToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_sound:
                    param = "sound_switch";
                    remoteParam = "microphone";
                    paramValue = soundToggle.isChecked() ? "on" : "off";
                    switchValue = soundToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_link_capture:
                    param = "linkage_rec";
                    remoteParam = "linkageRec";
                    paramValue = linkCaptureToggle.isChecked() ? "on" : "off";
                    switchValue = linkCaptureToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_cycle_over:
                    param = "rec_cyclecover";
                    remoteParam = "cycleRecord";
                    paramValue = cycleOverToggle.isChecked() ? "on" : "off";
                    switchValue = cycleOverToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_sub_record:
                    param = "b_sub_rec";
                    remoteParam = "subRec";
                    paramValue = subRecordToggle.isChecked() ? "on" : "off";
                    switchValue = subRecordToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_abnormal_tip:
                    param = "sd_abnormal_tip";
                    remoteParam = "SDAbnormalTip";
                    paramValue = sdAbnormalToggle.isChecked() ? "on" : "off";
                    switchValue = sdAbnormalToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_fatigue_driving_tip:
                    param = "fatigue_driving_tip";
                    remoteParam = "fatiguedDrivingAlert";
                    paramValue = fatigueToggle.isChecked() ? "on" : "off";
                    switchValue = fatigueToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_turn_on_light_tip:
                    param = "turn_on_light_tip";
                    remoteParam = "lightOnPrompt";
                    paramValue = lightToggle.isChecked() ? "on" : "off";
                    switchValue = lightToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_traffic_light_remind:
                    param = "traffic_light_remind";
                    remoteParam = "greenLightPrompt";
                    paramValue = trafficLightToggle.isChecked() ? "on" : "off";
                    switchValue = trafficLightToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_front_start_remind:
                    param = "front_start_remind";
                    remoteParam = "frontVehicleStartingPrompt";
                    paramValue = frontStartToggle.isChecked() ? "on" : "off";
                    switchValue = frontStartToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_motion_detect:
                    param = "motion_detect";
                    remoteParam = "motionDetect";
                    paramValue = motionDetectToggle.isChecked() ? "on" : "off";
                    switchValue = motionDetectToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_speed_limit_recognition:
                    param = "speed_limit_recognition";
                    remoteParam = "speedLimitDetection";
                    paramValue = speedLimitToggle.isChecked() ? "on" : "off";
                    switchValue = speedLimitToggle.isChecked() ? "1" : "0";
                    break;
                case R.id.tb_park_monitor:
                    param = "park_monitor";
                    remoteParam = "parkingSurveillance";
                    paramValue = parkMonitorToggle.isChecked() ? "on" : "off";
                    switchValue = parkMonitorToggle.isChecked() ? "1" : "0";
                    break;
                default:
            }
            showLoadingWithDefaultTimeout(getString(R.string.set_param_loading));
            // The toggle is found through its remote name. A failed reply then resets it through
            // oldState.
            pendingView = findViewByParam(remoteParam);
            if (CalverelClient.getInstance().isTokenValid()) {
                // oldState is the opposite of the value sent: turning a toggle on sends "1" (or
                // "on") and stores false, so a failure unchecks it again.
                oldState = !"1".equalsIgnoreCase(switchValue);
                sendSetting(1, remoteParam, switchValue);
            } else {
                oldState = "on".equalsIgnoreCase(paramValue) ? false : true;
                if ("sound_switch".equalsIgnoreCase(param)) {
                    // Cached before the reply arrives; soundSwitch is updated only on success.
                    AppConfig2.pendingSoundSwitch = paramValue;
                }
                DeviceClient.getInstance().sendMessage(2, paramValue, param);
            }
            // Recorded on both paths after sending, for the sound/microphone success handlers.
            mSetting = paramValue;
            HashMap<String, String> map = new HashMap<>();
            map.put(param, paramValue);
            // The analytics event uses the local name, which is the name paramEventId knows.
            MobclickAgent.onEvent(SettingActivity.this, paramEventId(param), map);
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Action rows never roll back a toggle, so any earlier pending toggle is forgotten.
            pendingView = null;
            Intent intent;
            switch (v.getId()) {
                case R.id.rl_timezone:
                    intent = new Intent(SettingActivity.this, TimezoneActivity.class);
                    startActivityForResult(intent, REQUEST_TIME_ZONE);
                    break;
                case R.id.rl_summer_time:
                    intent = new Intent(SettingActivity.this, SummerTimeActivity.class);
                    startActivityForResult(intent, REQUEST_SUMMER_TIME);
                    break;
                case R.id.rl_date_time:
                    // Reads the preference key "time_capabilities" with a default of true. Unless
                    // it was stored as false, the user only gets a hint and no picker.
                    if (PreferenceUtils.getBoolean(SettingActivity.this, "time_capabilities", true)) {
                        showWarningToast(SettingActivity.this, getString(R.string.auto_sync_time_setting_hint));
                    } else {
                        showDateTimePicker();
                    }
                    break;
                case R.id.rl_train_info:
                    intent = new Intent(SettingActivity.this, ParamsInputActivity.class);
                    intent.putExtra("param_type", "train_info");
                    intent.putExtra("param_title", getString(R.string.train_info));
                    intent.putExtra("param_param", trainInfoText.getText().toString());
                    startActivityForResult(intent, REQUEST_FOR_INPUT);
                    break;
                case R.id.rl_car_plate_num:
                    intent = new Intent(SettingActivity.this, ParamsInputActivity.class);
                    intent.putExtra("param_type", "car_plate_num");
                    intent.putExtra("param_title", getString(R.string.car_plate_num));
                    intent.putExtra("param_param", carPlateText.getText().toString());
                    startActivityForResult(intent, REQUEST_FOR_INPUT);
                    break;
                case R.id.rl_device_info:
                    MobclickAgent.onEvent(SettingActivity.this, "S_device_information");
                    intent = new Intent(SettingActivity.this, DeviceInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_wifi_config:
                    intent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                    intent.putExtra("param_type", "set_wifi_ap");
                    intent.putExtra("param_title", getString(R.string.change_wifi_mode));
                    startActivityForResult(intent, REQUEST_FOR_SETTING);
                    break;
                case R.id.rl_wifi_sta_config:
                    intent = new Intent(SettingActivity.this, WifiListActivity.class);
                    intent.putExtra("wifiMode", 1);
                    startActivity(intent);
                    break;
                case R.id.rl_platform_config:
                    intent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                    intent.putExtra("param_type", "set_platform_info");
                    intent.putExtra("param_title", getString(R.string.platform_info));
                    startActivityForResult(intent, REQUEST_FOR_SETTING);
                    break;
                case R.id.rl_sd_info:
                    MobclickAgent.onEvent(SettingActivity.this, "S_SD_information");
                    intent = new Intent(SettingActivity.this, SDInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_sd_lock:
                    // Chooses by the shown text: unlocked opens the set-password screen and locked
                    // opens the unlock screen with the known password. Any other text, such as
                    // card removed, does nothing.
                    if (FormatUtils.localizeLabel("unlocked", SettingActivity.this).equals(sdLockText.getText().toString())) {
                        intent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                        intent.putExtra("param_type", "set_sd_psd");
                        intent.putExtra("param_title", getString(R.string.sd_lock_title));
                        startActivityForResult(intent, REQUEST_FOR_SETTING);
                    } else if (FormatUtils.localizeLabel("locked", SettingActivity.this).equals(sdLockText.getText().toString())) {
                        intent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                        intent.putExtra("param_type", "input_sd_psd");
                        intent.putExtra("param_title", getString(R.string.sd_unlock_title));
                        intent.putExtra("param_param", sdPassword);
                        startActivityForResult(intent, REQUEST_FOR_SETTING);
                    }
                    break;
                case R.id.rl_sd_reset:
                    confirmResetSd();
                    break;
                case R.id.rl_sd_format:
                    // A locked card first asks for its password. The "format_sd" result stores it
                    // and then shows the format confirmation.
                    if (FormatUtils.localizeLabel("locked", SettingActivity.this).equals(sdLockText.getText().toString())) {
                        intent = new Intent(SettingActivity.this, ParamsMultiInputActivity.class);
                        intent.putExtra("param_type", "format_sd");
                        intent.putExtra("param_title", getString(R.string.sd_unlock_title));
                        intent.putExtra("param_param", sdPassword);
                        startActivityForResult(intent, REQUEST_FOR_SETTING);
                    } else {
                        confirmFormatSd();
                    }
                    break;
                case R.id.rl_overspeed_alarm: {
                    View mSettingView = LayoutInflater.from(SettingActivity.this)
                            .inflate(R.layout.dialog_ok_cancel_with_number_picker, null);
                    showCustomDialog(mSettingView, R.style.CustomDialog, null, null, null, true);
                    TextView textView = mSettingView.findViewById(R.id.tv_title);
                    textView.setText(getText(R.string.overspeed_alarm));
                    final NumberPicker numberPicker = mSettingView.findViewById(R.id.number_picker);
                    // Range 0–255; text that is not a number starts the picker at 0. Confirm
                    // updates the text without waiting for the reply.
                    numberPicker.setMaxValue(255);
                    numberPicker.setMinValue(0);
                    try {
                        numberPicker.setValue(Integer.parseInt(overspeedText.getText().toString()));
                    } catch (Exception e) {
                        numberPicker.setValue(0);
                    }
                    mSettingView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissLoading();
                        }
                    });
                    mSettingView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The value is sent on the active transport under the remote name
                            // "speedingPrompt" or the local name "overspeed_alarm".
                            String value = String.valueOf(numberPicker.getValue());
                            if (CalverelClient.getInstance().isTokenValid()) {
                                sendSetting(1, "speedingPrompt", value);
                            } else {
                                DeviceClient.getInstance().sendMessage(2, value, "overspeed_alarm");
                            }
                            overspeedText.setText(value);
                        }
                    });
                    break;
                }
                case R.id.rl_park_monitor_threshold: {
                    View mSettingView = LayoutInflater.from(SettingActivity.this)
                            .inflate(R.layout.dialog_ok_cancel_with_number_picker, null);
                    showCustomDialog(mSettingView, R.style.CustomDialog, null, null, null, true);
                    TextView textView = mSettingView.findViewById(R.id.tv_title);
                    textView.setText(getText(R.string.park_monitor_threshold));
                    final NumberPicker numberPicker = mSettingView.findViewById(R.id.number_picker);
                    numberPicker.setMaxValue(255);
                    // The threshold range is 160 to 255. Text that is not a number starts the
                    // picker at 160. Confirm shows the value without waiting for the reply.
                    numberPicker.setMinValue(160);
                    try {
                        numberPicker.setValue(Integer.parseInt(parkMonitorThresholdText.getText().toString()));
                    } catch (Exception e) {
                        numberPicker.setValue(160);
                    }
                    mSettingView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissLoading();
                        }
                    });
                    mSettingView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String value = String.valueOf(numberPicker.getValue());
                            if (CalverelClient.getInstance().isTokenValid()) {
                                sendSetting(1, "partMontorThreshold", value);
                            } else {
                                DeviceClient.getInstance().sendMessage(2, value, "park_monitor_threshold");
                            }
                            parkMonitorThresholdText.setText(value);
                        }
                    });
                    break;
                }
                case R.id.rl_horizontal_line:
                    intent = new Intent(SettingActivity.this, HorizontalLineActivity.class);
                    startActivityForResult(intent, REQUEST_FOR_LINE);
                    break;
                case R.id.rl_reset:
                    confirmReset();
                    break;
                case R.id.rl_reboot:
                    confirmReboot();
                    break;
                case R.id.rl_resv:
                    intent = new Intent(SettingActivity.this, ResvActivity.class);
                    startActivity(intent);
                    break;
                default:
            }
        }
    };

    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        // Cancels a pending heartbeat restart from an F-model format before the screen closes.
        clockHandler.removeCallbacks(formatTimeoutRunnable);
        finish();
    }

    /**
     * Token-path device events. The name2 field holds a JSON array and folderPath names the event.
     * A payload that does not parse is logged and ignored.
     */
    @Override
    public void onEvent(MediaFileList mediaFileList) {
        JSONArray arr;
        try {
            arr = JSONArray.parseArray(mediaFileList.getName2());
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
            return;
        }
        if ("sdFormat".equalsIgnoreCase(mediaFileList.getFolderPath())) {
            // Each element with a "status" key reports one result: 0 means success, and anything
            // else is an error.
            for (int i = 0; i < arr.size(); i++) {
                if (arr.getJSONObject(i).containsKey("status")) {
                    if (arr.getJSONObject(i).getInteger("status") == 0) {
                        onSdFormatSuccess();
                    } else {
                        onSdFormatError();
                    }
                }
            }
        } else if ("SDInsert".equalsIgnoreCase(mediaFileList.getFolderPath())) {
            applySdEvent("SDInsert");
        } else if ("SDRemove".equalsIgnoreCase(mediaFileList.getFolderPath())) {
            applySdEvent("SDRemove");
        } else if ("SDErr".equalsIgnoreCase(mediaFileList.getFolderPath())) {
            applySdEvent("SDErr");
        }
    }

    /**
     * Ends the format wait. On local F models it also cancels the timeout and restarts the
     * heartbeat right away. The shared card status becomes "normal".
     */
    private void onSdFormatSuccess() {
        dismissLoading();
        if (FirmwareUtil.isFModel() && !CalverelClient.getInstance().isTokenValid()) {
            clockHandler.removeCallbacks(formatTimeoutRunnable);
            DeviceClient.getInstance().startHeartBeat();
        }
        showSuccessToast(this, getString(R.string.sd_clean_success));
        AppConfig2.sdCardStatus = "normal";
    }

    /**
     * Same cleanup as onSdFormatSuccess, but the shared card status becomes "card error".
     */
    private void onSdFormatError() {
        dismissLoading();
        if (FirmwareUtil.isFModel() && !CalverelClient.getInstance().isTokenValid()) {
            clockHandler.removeCallbacks(formatTimeoutRunnable);
            DeviceClient.getInstance().startHeartBeat();
        }
        showErrorToast(this, getString(R.string.sd_clean_error));
        AppConfig2.sdCardStatus = "card error";
    }

    /**
     * Accepts both the local and the remote event names. Insert enables format and lock, then
     * re-reads the status, which sets the reset row. Removal greys out all three rows. An error
     * keeps format usable but greys out lock and reset.
     */
    private void applySdEvent(String type) {
        switch (type) {
            case "SD_insert":
            case "SDInsert":
                dismissLoading();
                sdFormatRow.setEnabled(true);
                sdFormatRow.setAlpha(1.0f);
                sdLockRow.setEnabled(true);
                sdLockRow.setAlpha(1.0f);
                refreshSdStatus();
                break;
            case "SD_rm":
            case "SDRemove":
                dismissLoading();
                sdFormatRow.setEnabled(false);
                sdFormatRow.setAlpha(0.5f);
                sdLockRow.setEnabled(false);
                sdLockRow.setAlpha(0.5f);
                sdResetRow.setEnabled(false);
                sdResetRow.setAlpha(0.5f);
                sdLockText.setText(getString(R.string.sd_card_remove));
                sdLockText.setAlpha(0.5f);
                break;
            case "SD_err":
            case "SDErr":
                dismissLoading();
                sdFormatRow.setEnabled(true);
                sdFormatRow.setAlpha(1.0f);
                sdLockRow.setEnabled(false);
                sdLockRow.setAlpha(0.5f);
                sdResetRow.setEnabled(false);
                sdResetRow.setAlpha(0.5f);
                sdLockText.setText(getString(R.string.sd_card_remove));
                sdLockText.setAlpha(0.5f);
            default:
        }
    }

    /**
     * Maps local parameter names to analytics event ids. Empty, null or unlisted names, including
     * remote-only names, give "".
     */
    private String paramEventId(String param) {
        String result = "";
        if (TextUtils.isEmpty(param)) {
            return result;
        } else {
            switch (param) {
                case "language":
                    result = "S_language";
                    break;
                case "lcd_auto_rotate":
                    result = "S_auto_flip";
                    break;
                case "poweroff_delay":
                    result = "S_power_delay";
                    break;
                case "lcd_autopoweroff":
                    result = "S_LCD_shutdown";
                    break;
                case "car_plate_num":
                    result = "S_plate_num";
                    break;
                case "train_info":
                    result = "S_train";
                    break;
                case "btn_press_tip":
                    result = "S_btn_tip";
                    break;
                case "speaker_switch":
                    result = "S_speak";
                    break;
                case "wifi_auto_shutdown":
                    result = "S_wifi_auto_shutdown";
                    break;
                case "mobile_data":
                    result = "S_mobile_data";
                    break;
                case "gps":
                    result = "S_GPS";
                    break;
                case "video_resolution":
                    result = "S_resolution";
                    break;
                case "video_aspectratio":
                    result = "S_aspect";
                    break;
                case "encode_mode":
                    result = "S_encode";
                    break;
                case "video_quality":
                    result = "S_quality";
                    break;
                case "dist_corr":
                    result = "S_correction";
                    break;
                case "video_standard":
                    result = "S_standard";
                    break;
                case "wdr_switch":
                    result = "S_WDR";
                    break;
                case "video_log_duration":
                    result = "S_duration";
                    break;
                case "sound_switch":
                    result = "D_voice";
                    break;
                case "rec_cyclecover":
                    result = "S_override";
                    break;
                case "linkage_rec":
                    result = "S_linkred";
                    break;
                case "b_sub_rec":
                    result = "S_sub_record";
                    break;
                case "sd_abnormal_tip":
                    result = "S_sd_exception_notify";
                    break;
                case "fatigue_driving_tip":
                    result = "S_driver_fatigue";
                    break;
                case "turn_on_light_tip":
                    result = "S_light";
                    break;
                case "traffic_light_remind":
                    result = "S_red_light";
                    break;
                case "front_start_remind":
                    result = "S_startup";
                    break;
                case "g_sensor_sensitity":
                    result = "S_G_sensor";
                    break;
                case "park_monitor":
                    result = "S_park_monitor";
                    break;
                case "park_monitor_threshold":
                    result = "S_park_monitor_threshold";
                    break;
                case "speed_limit_recognition":
                    result = "S_limit_sign";
                    break;
                case "overspeed_alarm":
                    result = "S_overspeed";
                    break;
                case "motion_detect":
                    result = "S_motion_detection";
                    break;
                case "intelligent_detec":
                    result = "S_auxiliary_driving";
                    break;
                default:
            }
            return result;
        }
    }
}
