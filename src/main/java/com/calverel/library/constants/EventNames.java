/*
 * Holds event name strings as public constants, with no logic. Each is a compile-time constant, so
 * classes that read one get the text copied in when compiled and must be rebuilt after a change.
 * Names are matched by exact text, so case matters: most values are lower camel case, while the SD
 * and HDMI names begin with capitals.
 */
package com.calverel.library.constants;

@SuppressWarnings("unused")
public class EventNames
{
    public static final String CAMERA_STATUS = "cameraStatus";

    public static final String SD_FORMAT = "sdFormat";

    //断开连接后关机
    public static final String DISCONNECT_SHUTDOWN = "disconnectShutdown";

    //开始录像
    public static final String START_RECORD = "startRecord";

    //停止录像
    public static final String STOP_RECORD = "stopRecord";

    public static final String START_VF = "startVf";

    public static final String STOP_VF = "stopVf";

    //拍照(摄影)成功
    public static final String PHOTO_TAKEN = "photoTaken";

    //新建文件
    public static final String NEW_FILE = "newFile";

    //文件已删除
    public static final String FILE_DEL = "fileDel";

    //低电量提示
    public static final String LOW_BATTERY_WARNING = "lowBatteryWarning";

    //自动删除文件
    public static final String AUTO_FILE_DEL = "autoFileDel";

    /**
     * The value keeps the capital IO inside it, so any comparison must keep that casing.
     */
    public static final String STORAGE_IO_ERROR = "storageIOError";

    //移除SD卡
    public static final String SD_REMOVE = "SDRemove";

    //插入SD卡
    public static final String SD_INSERT = "SDInsert";

    //SD卡错误
    public static final String SD_ERR = "SDErr";

    //移除HDMI
    public static final String HDMI_REMOVE = "HDMIRemove";

    //插入HDMI
    public static final String HDMI_INSERT = "HDMIInsert";

    public static final String WIFI_SHUTDOWN = "wifiShutdown";

    //升级
    public static final String UPGRADE_STATUS = "upgradeStatus";

    //应用升级
    public static final String APP_UPGRADE = "appUpgrade";

    /**
     * Same text as SettingKeys.RECORD_STATUS, so a bare string cannot show which of the two tables
     * it came from.
     */
    public static final String RECORD_STATUS = "recordStatus";

    /**
     * 低存储提示
     */
    public static final String LOW_STORAGE_WARNING = "lowStorageWarning";

    public static final String AUDIO_TAKEN = "audioTaken";

    /**
     * Start and stop names come in pairs, here and for the burst names below; each pair differs
     * only in its last word.
     */
    public static final String CONTINUE_CAPTURE_START = "continueCaptureStart";

    public static final String CONTINUE_CAPTURE_STOP = "continueCaptureStop";

    public static final String CONTINUE_BURST_START = "continueBurstStart";

    public static final String CONTINUE_BURST_STOP = "continueBurstStop";

    /**
     * The two timelapse names differ only by Video versus Photo in the middle.
     */
    public static final String TIMELAPSE_VIDEO_STATUS = "timelapseVideoStatus";

    public static final String TIMELAPSE_PHOTO_STATUS = "timelapsePhotoStatus";

    /**
     * The value ends in capital PC, which a case-sensitive match must keep.
     */
    public static final String CAMERA_CONNECT_TO_PC = "cameraConnectToPC";

    public static final String LOG_UPLOAD = "logUpload";

    public static final String POWER_MODE_CHANGE = "powerModeChange";

    public static final String STORAGE_RUNOUT = "storageRunout";

    public static final String LOW_SPEED_CARD = "lowSpeedCard";

    public static final String MUXER_INDEX_LIMIT = "muxerIndexLimit";

    public static final String MUXER_FILE_SIZE_LIMIT = "muxerFileSizeLimit";

    public static final String CANNOT_ISSUE_PIV = "cannotIssuePiv";

    public static final String RESOLUTION_CHANGE = "resolutionChange";

    /**
     * Same text as SettingKeys.MICROPHONE_SETTING, so both constants match the same string.
     */
    public static final String MICROPHONE = "microphone";

    public static final String WIFI_RESTART = "wifiRestart";
}
