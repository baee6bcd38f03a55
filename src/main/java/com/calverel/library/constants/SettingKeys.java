/*
 * Holds setting key strings as public constants, with no methods or state. Each is a compile-time
 * constant, so classes that read one get the text copied in and must be recompiled after a change.
 * Keys are matched by exact text: most are lower camel case, but some begin with capitals such as
 * LCD, SD, OSD, DST and WDR, and that casing has to be kept. No two keys in this class share a
 * value, so all can be case labels in one string switch; two values repeat strings from
 * EventNames.
 */
package com.calverel.library.constants;

@SuppressWarnings("unused")
public class SettingKeys
{
    //关联录像
    public static final String LINKAGE_REC = "linkageRec";

    //水平消失线
    public static final String HORIZON_VANISH_LINE = "horizonVanishLine";

    //垂直消失线
    public static final String VERTICAL_VANISH_LINE = "verticalVanishLine";

    /**
     * The preview and playback protocol keys are the lower camel case form of their constant
     * names.
     */
    public static final String PREVIEW_PROTOCOL = "previewProtocol";

    public static final String PLAYBACK_PROTOCOL = "playbackProtocol";

    public static final String SUB_REC = "subRec";

    /**
     * CHAN_NUM and VOICE_CHAN_NUM both end in the same chanNum text (voiceChanNum), so a suffix
     * check on chanNum would match either.
     */
    public static final String CHAN_NUM = "chanNum";

    public static final String VOICE_CHAN_NUM = "voiceChanNum";

    public static final String STREAM_NUM = "streamNum";

    public static final String CFG_CHAN = "cfgChan";

    /**
     * The four stream keys join mainStream or subStream with Preview or Record, e.g. mainStream
     * plus Preview gives mainStreamPreview.
     */
    public static final String MAIN_STREAM_PREVIEW = "mainStreamPreview";

    public static final String MAIN_STREAM_RECORD = "mainStreamRecord";

    public static final String SUB_STREAM_PREVIEW = "subStreamPreview";

    public static final String SUB_STREAM_RECORD = "subStreamRecord";

    //语言
    public static final String LANGUAGE = "language";

    //屏幕旋转角度
    public static final String LCD_ROTATE = "LCDRotate";

    //关机延时
    public static final String SHUTDOWN_DELAY = "shutdownDelay";

    //车牌号码
    public static final String PLATE_NUMBER = "plateNumber";

    //远程升级
    public static final String REMOTE_UPGRADE = "remoteUpgrade";

    //本地升级
    public static final String LOCAL_UPGRADE = "localUpgrade";

    //参数恢复
    public static final String PARAM_RESTORE = "paramRestore";

    //连接平台
    public static final String PLATFORM_CONNECT = "platformConnect";

    //列车信息
    public static final String TRAIN_INFO = "trainInfo";

    //时间轴
    public static final String TIME_AXIS = "timeAxis";

    //按键提示
    public static final String BTN_PRESS_TIP = "btnPressTip";

    //扬声器开关
    public static final String SPEAKER_SWITCH = "speakerSwitch";

    //分辨率
    public static final String RESOLUTION = "resolution";

    //格式化
    public static final String FORMATTING = "formatting";

    //SD卡加密
    public static final String SD_ENCRYPT = "SDEncrypt";

    //SD卡信息
    public static final String SD_INFO = "SDInfo";

    //提示
    public static final String PROMPT = "prompt";

    //告警
    public static final String ALERT = "alert";

    //传感器
    public static final String SENSOR = "sensor";

    //开灯提醒
    public static final String LIGHT_ON_PROMPT = "lightOnPrompt";

    //绿灯提醒
    public static final String GREEN_LIGHT_PROMPT = "greenLightPrompt";

    //前车启动提醒
    public static final String FRONT_VEHICLE_STARTING_PROMPT = "frontVehicleStartingPrompt";

    //移动侦测
    public static final String MOTION_DETECT = "motionDetect";

    //限速检测
    public static final String SPEED_LIMIT_DETECTION = "speedLimitDetection";

    //疲劳驾驶报警
    public static final String FATIGUED_DRIVING_ALERT = "fatiguedDrivingAlert";

    //防撞报警
    public static final String COLLISION_PREVENTION_ALERT = "collisionPreventionAlert";

    //车道偏离预警
    public static final String LANE_DEVIATION_WARNING = "laneDeviationWarning";

    //超速提示
    public static final String SPEEDING_PROMPT = "speedingPrompt";

    //SD卡异常提示
    public static final String SD_ABNORMAL_TIP = "SDAbnormalTip";

    //G感应器灵敏度
    public static final String G_SENSOR_SENSITITY = "gSensorSensitity";

    //停车监控
    public static final String PARKING_SURVEILLANCE = "parkingSurveillance";

    public static final String PART_MONTOR_THRESHOLD = "partMontorThreshold";

    /**
     * The value is all lower-case gps, unlike OSD_GPS whose value is OSDGps.
     */
    public static final String GPS = "gps";

    public static final String DATE_TIME = "dateTime";

    public static final String TIME_ZONE = "timeZone";

    /**
     * All capitals, like WDR; an equals check against a lower-case dst would not match.
     */
    public static final String DST = "DST";

    public static final String MODE_CHANGE = "modeChange";

    /**
     * Same text as EventNames.RECORD_STATUS; a lookup by string alone cannot tell the two apart.
     */
    public static final String RECORD_STATUS = "recordStatus";

    /**
     * A short generic word naming no feature, like MIN, MAX, INDEX, STR and MAX_LEN further down.
     */
    public static final String NUM = "num";

    //音量调节
    public static final String VOLUME = "volume";

    //删除
    public static final String DELETE_FILE = "deleteFile";

    //时间水印
    public static final String WATER_MARK = "waterMark";

    //触摸屏提示音
    public static final String TOUCH_TIP = "touchTip";

    //屏幕关闭时间
    public static final String LCD_POWEROFF = "LCDPoweroff";

    /**
     * deviceMode and modeChange are distinct keys even though both contain mode.
     */
    public static final String DEVICE_MODE = "deviceMode";

    public static final String SCREEN_SAVER_TIME = "screenSaverTime";

    public static final String FIRMWARE_UPGRADE = "firmwareUpgrade";

    public static final String RESTART = "restart";

    public static final String DEVICE_INFO = "deviceInfo";

    public static final String CHARACTER_SET = "characterSet";

    //自定义命令
    public static final String CUSTOM_CMD = "customCmd";

    //人脸检测
    public static final String FACE_DETECT = "faceDetect";

    //移动数据
    public static final String MOBILE_DATA = "mobileData";

    //自动关闭WiFi热点
    public static final String WIFI_AUTO_SHUTDOWN = "wifiAutoShutdown";

    //配置WIFI密码
    public static final String CFG_WIFI_PWD = "cfgWifiPwd";

    /**
     * Shares the cfg prefix with CFG_WIFI_PWD and CFG_APN; the value ends in Sta with a capital S.
     */
    public static final String CFG_WIFI_STA = "cfgWifiSta";

    //配置APN
    public static final String CFG_APN = "cfgAPN";

    //WIFI模式设置
    public static final String WIFI_MODE = "wifiMode";

    //SD卡状态
    public static final String SD_STATUS = "SDStatus";

    //视频剪辑的时长
    public static final String CLIP_DURATION = "clipDuration";

    //麦克风
    public static final String MICROPHONE_SETTING = "microphone";

    //按时间回放
    public static final String REPLAY_BY_TIME = "replayByTime";

    //视频剪辑
    public static final String VIDEO_CLIP = "videoClip";

    //循环录像
    public static final String CYCLE_RECORD = "cycleRecord";

    //远程格式化
    public static final String REMOTE_FORMATTING = "remoteFormatting";

    public static final String ASPECT_RATIO = "aspectRatio";

    //最大长度
    public static final String MAX_LEN = "maxLen";

    /**
     * MIN, MAX, INDEX and STR are single lower-case words, so no prefix sets them apart from the
     * other keys.
     */
    public static final String MIN = "min";

    public static final String MAX = "max";

    public static final String INDEX = "index";

    public static final String STR = "str";

    /**
     * ENCODE_MODE and AUDIO_ENCODE_MODE differ only by the audio prefix, and BIT_RATE and
     * AUDIO_BIT_RATE follow the same pattern.
     */
    public static final String ENCODE_MODE = "encodeMode";

    //视频画质
    public static final String VIDEO_QUALITY = "videoQuality";

    public static final String DISTORTION_CALIBRATION = "distortionCalibration";

    public static final String VIDEO_FORMAT = "videoFormat";

    public static final String PACKAGE_FORMAT = "packageFormat";

    //比特率
    public static final String BIT_RATE = "bitRate";

    public static final String AUDIO_ENCODE_MODE = "audioEncodeMode";

    public static final String AUDIO_BIT_RATE = "audioBitRate";

    //音频采样率
    public static final String AUDIO_SAMPLING_RATE = "audioSamplingRate";

    //帧率
    public static final String FRAME_RATE = "frameRate";

    /**
     * capture is a prefix of captureAll, so a startsWith check on capture would match both keys.
     */
    public static final String CAPTURE = "capture";

    //图片分辨率
    public static final String PIC_SIZE = "picSize";

    //图片质量
    public static final String PIC_QUALITY = "picQuality";

    //码流类型
    public static final String STREAM_TYPE = "streamType";

    /**
     * The four OSD keys begin with capital OSD; OSDtimeFormat goes on in lower case while the
     * others capitalise the next word, so each must be copied exactly.
     */
    public static final String OSD_NAME = "OSDName";

    public static final String OSD_TIME_FORMAT = "OSDtimeFormat";

    public static final String OSD_GPS = "OSDGps";

    public static final String OSD_SPEED = "OSDSpeed";

    public static final String CAPTURE_ALL = "captureAll";

    //亮度
    public static final String BRIGHTNESS = "brightness";

    public static final String CONTRAST = "sontrast";

    public static final String SATURATION = "saturation";

    //色调
    public static final String HUE = "hue";

    /**
     * All capitals, like DST, so a lower-case wdr would not match under equals.
     */
    public static final String WDR = "WDR";

}
