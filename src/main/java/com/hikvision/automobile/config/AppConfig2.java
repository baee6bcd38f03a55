/*
 * Central holder of string keys, tags, server URLs, API paths, numeric levels and options, and
 * mutable process-wide state, all as public static fields. Callers read and assign these fields
 * directly, so a value written by one component is seen by all others in the same process;
 * BaseFragment.openWifiSettings, for instance, clears connectWifiFromApp on API 26 and up.
 * Constants are fixed, while the non-final fields start at the defaults shown and return to them
 * only when the process starts again.
 */
package com.hikvision.automobile.config;

/**
 * No constructor is declared and every member is static, so the class is used only through its
 * fields.
 */
public class AppConfig2 {
    /**
     * train info
     */
    public static final String TRAIN_INFO = "train_info";


    /**
     * Key names for the button-press tip and speaker switch settings.
     */
    public static final String BTN_PRESS_TIP = "btn_press_tip";
    public static final String SPEAKER_SWITCH = "speaker_switch";

    /**
     * Keys for the Wi-Fi auto shutdown, mobile data and GPS settings.
     */
    public static final String WIFI_AUTO_SHUTDOWN = "wifi_auto_shutdown";
    public static final String MOBILE_DATA = "mobile_data";
    public static final String GPS = "gps";

    /**
     * Keys for the video recording settings; each value is a lowercase string compared exactly as
     * written.
     */
    public static final String VIDEO_RESOLUTION = "video_resolution";
    public static final String VIDEO_ASPECT_RATIO = "video_aspectratio";
    public static final String ENCODE_MODE = "encode_mode";
    public static final String VIDEO_QUALITY = "video_quality";
    public static final String DIST_CORR = "dist_corr";//畸变矫正
    public static final String VIDEO_STANDARD = "video_standard";
    public static final String WDR_SWITCH = "wdr_switch";
    public static final String VIDEO_LOG_DURATION = "video_log_duration";//视频录像时长
    public static final String SOUND_SWITCH = "sound_switch";
    public static final String REC_CYCLE_COVER = "rec_cyclecover";
    public static final String LINKAGE_REC = "linkage_rec";
    public static final String B_SUB_REC = "b_sub_rec";
    public static final String SD_ABNORMAL_TIP = "sd_abnormal_tip";//SD卡异常提醒

    /**
     * Keys for the driving-assist reminders and the G-sensor sensitivity setting.
     */
    public static final String FATIGUE_DRIVING_TIP = "fatigue_driving_tip";
    public static final String TURN_ON_LIGHT_TIP = "turn_on_light_tip";
    public static final String TRAFFIC_LIGHT_REMIND = "traffic_light_remind";
    public static final String FRONT_START_REMIND = "front_start_remind";
    public static final String G_SENSOR_SENSITIVITY = "g_sensor_sensitity";

    /**
     * Keys for park monitoring and its threshold.
     */
    public static final String PARK_MONITOR = "park_monitor";
    public static final String PARK_MONITOR_THRESHOLD = "park_monitor_threshold";

    /**
     * HOST is a compile-time constant, so it is folded into both base URLs below when the class
     * initializes.
     */
    public static final String HOST = "api.vendor.example";
    /**
     * Not final, so it can be reassigned at runtime; neither base URL below is built from it.
     */
    public static String SERVER_IP = "203.0.113.27";

    /**
     * Ports are kept as strings so they can be concatenated straight into URLs.
     */
    public static final String PORT_PRIMARY = "8090";
    public static final String PORT_SECONDARY = "7008";
    public static String BASE_URL_8090 = "https://"+HOST+":"+PORT_PRIMARY+"/";
    public static String BASE_URL_7008 = "https://"+HOST+":"+PORT_SECONDARY+"/";
    /**
     * Not used in either base URL in this class.
     */
    public static final String PORT_DEVICE = "18888";

    /**
     * KEY_-prefixed names for device system settings.
     */
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_DATE_TIME = "date_time";
    public static final String KEY_LCD_AUTO_ROTATE = "lcd_auto_rotate";
    public static final String KEY_POWEROFF_DELAY = "poweroff_delay";
    public static final String KEY_LCD_AUTOPOWEROFF = "lcd_autopoweroff";
    public static final String KEY_CAR_PLATE_NUM = "car_plate_num";
    /**
     * Lock state values, compared by exact string.
     */
    public static final String LOCK_STATE_LOCKED = "locked";
    public static final String LOCK_STATE_UNLOCKED = "unlocked";
    /**
     * Status values; their spelling is part of the exact string compared.
     */
    public static final String STATUS_NONSUPPORT = "nonsupport";
    public static final String STATUS_UNKNOWN = "unknow";
    /**
     * QUALITY_NORMAL and DISPLAY_NORMAL hold the same string, so a value matching one also matches
     * the other.
     */
    public static final String QUALITY_GOOD = "good";
    public static final String QUALITY_NORMAL = "normal";
    public static final String QUALITY_POOR = "poor";
    /**
     * Event names for connection changes and multi-file download results; each value here is
     * distinct.
     */
    public static final String EVENT_DISCONNECT_SHUTDOWN = "disconnect_shutdown";
    public static final String EVENT_RECONNECT_DEVICE = "reconnect_device";
    public static final String EVENT_CONNECT_SUCCESS = "connect_success";
    public static final String EVENT_CONNECT_ERROR = "connect_error";
    public static final String EVENT_MULTI_DOWNLOAD_CANCELED = "multi_download_canceled";
    public static final String EVENT_MULTI_DOWNLOAD_FAILED = "multi_download_failed";
    public static final String EVENT_MULTI_DOWNLOAD_FINISHED = "multi_download_finished";
    public static final String EVENT_MULTI_DOWNLOAD_NO_SPACE = "multi_download_no_space";

    /**
     * Names for the finished-download count and the download failure reason.
     */
    public static final String EVENT_MULTI_DOWNLOAD_FINISHED_COUNT = "multi_download_finished_count";
    public static final String EXTRA_DOWNLOAD_FAILED_REASON = "download_failed_reason";

    /**
     * Event names for upload start and feedback upload progress, success and failure.
     */
    public static final String EVENT_UPLOAD_STARTED = "upload_started";
    public static final String EVENT_UPLOAD_STARTED_COUNT = "upload_started_count";
    public static final String EVENT_FEEDBACK_UPLOADING = "feedback_uploading";
    public static final String EVENT_FEEDBACK_UPLOADING_PROGRESS = "feedback_uploading_progress";
    public static final String EVENT_FEEDBACK_UPLOADING_COUNT = "feedback_uploading_count";
    public static final String EVENT_FEEDBACK_UPLOAD_SUCCESS = "feedback_upload_success";
    public static final String EVENT_FEEDBACK_UPLOAD_FAILED = "feedback_upload_failed";

    /**
     * LEVEL_1 to LEVEL_5 are the plain integers 1 to 5.
     */
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;

    /**
     * OPTION_n equals LEVEL_n for each n, so an int alone cannot tell which set it came from.
     */
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    /**
     * Keys for speed-limit recognition, overspeed alarm, motion detection, intelligent detection
     * and SD card status.
     */
    public static final String SPEED_LIMIT_RECOGNITION = "speed_limit_recognition";
    public static final String OVERSPEED_ALARM = "overspeed_alarm";
    public static final String MOTION_DETECT = "motion_detect";
    public static final String INTELLIGENT_DETECT = "intelligent_detec";
    public static final String SD_CARD_STATUS = "sd_card_status";

    /**
     * Same string as SD_STATUS_NO_CARD, so the two constants are interchangeable in comparisons.
     */
    public static final String SD_CARD_NO_CARD_TIP = "no card";
    /**
     * Keys for command capability, stream count, second camera, package format and activation
     * status.
     */
    public static final String CMD_CAPABILITY = "cmd_capability";
    public static final String STREAM_NUM = "stream_num";
    public static final String SEC_CAMERA_ALIVE = "sec_camera_alive";
    public static final String PACKAGE_FORMAT = "package_format";
    public static final String DEV_ACTIVE_STATUS = "dev_active_status";
    /**
     * Activation status values start with a capital letter, so equals treats them differently from
     * lowercase input.
     */
    public static final String STATUS_ACTIVATED = "Activated";
    public static final String STATUS_NONACTIVATED = "Nonactivated";
    public static final String ADAS_MODE = "adas_mode";

    /**
     * Keys for horizon line, time zone, daylight saving, beep volume, mode switch, watermark,
     * touch tip and screen saver time.
     */
    public static final String HORIZON_LINE = "horizonline";
    public static final String TIME_ZONE = "time_zone";
    public static final String DAYLIGHT_DST = "daylight_DST";
    public static final String BEEP_VOLUME = "beep_volume";
    public static final String SWITCH_MODE = "switchMode";
    public static final String WATER_MARK = "waterMark";
    public static final String TOUCH_TIP = "touchTip";
    public static final String ENTER_SCREEN_SAVER_TIME = "enterScreenSaverTime";
    public static final String DISPLAY_NORMAL = "normal";
    /**
     * SD status values, written with spaces exactly as compared.
     */
    public static final String SD_STATUS_NO_CARD = "no card";
    public static final String SD_STATUS_CARD_ERROR = "card error";

    /**
     * PLAY_BUFFER names the setting, and the three suffixed keys name its values 0, 5 and 10.
     */
    public static final String LAST_WIFI = "last_wifi";
    public static final String PLAY_BUFFER = "play_buffer";
    public static final String PLAY_BUFFER_0 = "play_buffer_0";
    public static final String PLAY_BUFFER_5 = "play_buffer_5";
    public static final String PLAY_BUFFER_10 = "play_buffer_10";
    public static final String YOUKU_ACCESS_TOKEN = "youku_access_token";
    public static final String HORIZONTAL_LINE_SUPPORT = "horizontal_line_support";
    public static final String HORIZONTAL_LINE_RATIO = "horizontal_line_ratio";
    /**
     * Keys for stored device info, upload and delete options, feedback and broadcast state.
     */
    public static final String DEVICE_INFO = "device_info";
    public static final String AUTO_UPLOAD = "auto_upload";
    public static final String AUTO_DELETE = "auto_delete";
    public static final String SUGGESTION_MODEL = "suggestion_model";
    public static final String FEEDBACK_PLAN = "feedback_plan";
    public static final String MAC_ADDRESS = "mac_address";
    public static final String GETUI_ID = "getui_id";
    public static final String FEEDBACK_DIALOG = "feedback_dialog";
    public static final String FEEDBACK_GUIDE_1 = "feedback_guide_1";
    public static final String FEEDBACK_GUIDE_2 = "feedback_guide_2";
    public static final String BROADCAST_GUIDE = "broadcast_guide";
    public static final String BROADCAST_RECEIVER = "broadcast_receiver";
    /**
     * Capability group keys; each is a distinct string except for the time pair below.
     */
    public static final String IMAGE_CAPABILITIES = "image_capabilities";
    public static final String DEVICE_CAPABILITIES = "device_capabilities";
    public static final String NETWORK_CAPABILITIES = "network_capabilities";
    public static final String STORAGE_CAPABILITIES = "storage_capabilities";
    public static final String PROMPT_CAPABILITIES = "prompt_capabilities";
    public static final String ALERT_CAPABILITIES = "alert_capabilities";
    public static final String SENSOR_CAPABILITIES = "sensor_capabilities";
    public static final String TIME_CAPABILITIES = "time_capabilities";
    /**
     * Holds the same string as TIME_CAPABILITIES, so either constant reads the same entry.
     */
    public static final String TIME_CAPABILITIES_KEY = "time_capabilities";
    public static final String FIRST_V_1_5_10 = "first_v_1_5_10";
    public static final String EMPTY_STRING = "";
    /**
     * Uses http, while both base URLs above use https.
     */
    public static final String HTTP_PREFIX = "http://";
    public static final String HEX_ALL_F = "FFFFFFFF";

    /**
     * Tag strings with a D_, A_ or G_ prefix that groups them; values are case-sensitive.
     */
    public static final String TAG_D_LIVE = "D_live";
    public static final String TAG_D_VOICE = "D_voice";
    public static final String TAG_D_FULL = "D_full";
    public static final String TAG_D_CAPTURE = "D_capture";
    public static final String TAG_D_RECORD = "D_record";
    public static final String TAG_D_CYCLE_PLAYBACK = "D_cycle_playback";
    public static final String TAG_D_LAST_FILE = "D_last_file";
    public static final String TAG_D_SETTING = "D_setting";
    public static final String TAG_D_HELP = "D_help";
    public static final String TAG_A_EMERGENCY = "A_emergency";
    public static final String TAG_A_CYCLE = "A_cycle";
    public static final String TAG_A_PICTURE = "A_picture";
    public static final String TAG_A_EDIT = "A_edit";
    public static final String TAG_G_DOWNLOAD = "G_download";

    /**
     * Setting item tags begin
     */

    public static final String SETTING_WDR = "S_WDR";
    /**
     * Setting item tags all begin with "S_", which keeps them apart from the "M_" more-settings
     * tags.
     */
    public static final String SETTING_FORMAT = "S_format";
    public static final String SETTING_OVERSPEED = "S_overspeed";
    public static final String SETTING_TRAIN = "S_train";
    public static final String SETTING_RED_LIGHT = "S_red_light";
    public static final String SETTING_STARTUP = "S_startup";
    public static final String SETTING_LIMIT_SIGN = "S_limit_sign";
    public static final String SETTING_AUTO_FLIP = "S_auto_flip";
    public static final String SETTING_SD_EXCEPTION_NOTIFY = "S_sd_exception_notify";
    public static final String SETTING_WIFI_AUTO_SHUTDOWN = "S_wifi_auto_shutdown";
    public static final String SETTING_PLATE_NUM = "S_plate_num";
    public static final String SETTING_PARK_MONITOR = "S_park_monitor";
    public static final String SETTING_PARK_MONITOR_THRESHOLD = "S_park_monitor_threshold";
    public static final String SETTING_LINKRED = "S_linkred";
    public static final String SETTING_SUB_RECORD = "S_sub_record";
    public static final String SETTING_BTN_TIP = "S_btn_tip";
    public static final String SETTING_SPEAK = "S_speak";

    /**
     * moreSetting
     */
    public static final String MORE_CLEAR_CACHE = "M_clear_cache";
    /**
     * More-settings tags begin with "M_".
     */
    public static final String MORE_NTP = "M_NTP";
    public static final String MORE_FAQ = "M_FAQ";
    public static final String MORE_CHECK_UPDATE = "M_check_update";
    public static final String MORE_VERSION = "M_version";

    /**
     * Further "S_" tags for video, time, power, display and driving-assist settings.
     */
    public static final String SETTING_RESOLUTION = "S_resolution";
    public static final String SETTING_ASPECT = "S_aspect";
    public static final String SETTING_ENCODE = "S_encode";
    public static final String SETTING_QUALITY = "S_quality";
    public static final String SETTING_DURATION = "S_duration";
    public static final String SETTING_TIME = "S_time";
    public static final String SETTING_POWER_DELAY = "S_power_delay";
    public static final String SETTING_LCD_SHUTDOWN = "S_LCD_shutdown";
    public static final String SETTING_CORRECTION = "S_correction";
    public static final String SETTING_DRIVER_FATIGUE = "S_driver_fatigue";
    public static final String SETTING_LIGHT = "S_light";
    public static final String SETTING_AUXILIARY_DRIVING = "S_auxiliary_driving";
    public static final String SETTING_LDW_FCW = "S_LDW_FCW";
    public static final String SETTING_MOTION_DETECTION = "S_motion_detection";

    /**
     * "S_" tags for sensors, network, standard, language, SD card, reset and device information.
     */
    public static final String SETTING_G_SENSOR = "S_G_sensor";
    public static final String SETTING_GPS = "S_GPS";
    public static final String SETTING_MOBILE_DATA = "S_mobile_data";
    public static final String SETTING_STANDARD = "S_standard";
    public static final String SETTING_LANGUAGE = "S_language";
    public static final String SETTING_FORMAT_SD = "S_format_SD";
    public static final String SETTING_SD_INFORMATION = "S_SD_information";
    public static final String SETTING_RESET = "S_reset";
    public static final String SETTING_DEVICE_INFORMATION = "S_device_information";

    /**
     * Last "S_" tag in the settings list.
     */
    public static final String SETTING_OVERRIDE = "S_override";


    /**
     * api path
     */
    public static final String PATH_FEEDBACK_REPORT = "app/feedback/report.go";
    public static final String PATH_FIRMWARE_UPDATE = "app/firmware/updateFirmware.go";
    public static final String PATH_MEDIA_UPLOAD = "service/media/upload";
    public static final String PATH_FILE_UPLOAD = "fms/fileUpload";
    public static final String PATH_UPLOAD_GPS = "app/broadcast/uploadGpsInfo.go";
    public static final String PATH_GET_BROADCAST_LIST = "app/broadcast/getBroadcastList.go";
    public static final String PATH_BROADCAST = "app/broadcast/broadcast.go";
    public static final String PATH_SWITCH_BROADCAST = "app/broadcast/switchBroadcast.go";
    public static final String PATH_GET_BROADCAST_SWITCH = "app/broadcast/getBroadcastSwitch.go";

    /**
     * PATH_DEVICE_INFO_LEGACY and PATH_UPLOAD_DEVICE_INFO are different paths that share the file
     * name uploadDeviceInfo.go.
     */
    public static final String PATH_DEVICE_INFO_LEGACY = "device/uploadDeviceInfo.go";
    public static final String PATH_ADD_DEVICE = "app/device/addDevice.go";
    public static final String PATH_DELETE_DEVICE = "app/device/deleteDevice.go";
    public static final String PATH_UPLOAD_DEVICE_INFO = "app/device/uploadDeviceInfo.go";

    /**
     * Mutable device state that any component can assign; these strings are initialized, so they
     * are not null until someone sets them to null.
     */
    public static String deviceFirmwareVersion = "";
    public static String sdCardStatus = "";
    public static String videoResolution = "";
    public static String encodeMode = "";
    public static String soundSwitch = "";
    public static String pendingSoundSwitch = "";
    public static String streamCount = "";
    public static String secondCameraAlive = "";
    public static String packageFormat = "";
    public static String timeZoneIndex = "";
    public static boolean supportsModeSwitch = false;
    /**
     * Defaults of 45 and 75; like the other fields they can be reassigned, and nothing here checks
     * that min stays below max.
     */
    public static int horizonLineMin = 45;
    public static int horizonLineMax = 75;

    /**
     * Flags starting false; any caller may set or clear them.
     */
    public static boolean firstSdInfoQuery = false;
    public static boolean awaitingStartupDeviceInfo = false;
    public static boolean configFlagT = false;

    /**
     * These reserved strings have no initializer, so they start null, unlike the initialized
     * strings above.
     */
    public static String resvParam;
    public static String resvParam1;
    public static String resvParam2;
    public static String resvParam3;
    public static String resvParam4;
    public static String resvParam5;
    public static String resvParam6;
    public static String resvParam7;
    public static String resvParam8;

    public static String resvParam9;
    public static String resvParam10;
    public static String resvParam11;
    public static String resvParam12;
    public static String resvParam13;
    public static String resvParam14;
    public static String resvParam15;

    /**
     * Both strings start initialized, while cachedIndexDj starts at -1 rather than 0.
     */
    public static String cachedValueDh = "";
    public static String deviceName = "";
    public static int cachedIndexDj = -1;
    /**
     * Most flags in this group start false; useBaiduMap and startupFlag start true.
     */
    public static boolean useBaiduMap = true;
    public static boolean flagDl = false;
    public static boolean flagDm = false;
    public static boolean flagDn = false;
    /**
     * BaseFragment.openWifiSettings sets this to false before opening the system Wi-Fi settings on
     * API 26 and up.
     */
    public static boolean connectWifiFromApp = false;
    public static boolean returningFromWifiSettings = false;
    public static boolean deviceInfoUploaded = false;
    public static boolean flagDH = false;
    public static boolean isChinaLocale = false;
    public static boolean isDeviceWifi = false;
    /**
     * Starts true, one of two flags in this group that do.
     */
    public static boolean startupFlag = true;
    public static boolean isAutoConnectingWifi = false;
    public static boolean appHasEnteredBackground = false;
    public static boolean hasConnectedOnce = false;
    public static boolean disconnectedByBackground = false;
    /**
     * Last of the process-wide flags; like the rest, it goes back to its default only when the
     * process restarts.
     */
    public static boolean feedbackNotificationShown = false;
}
