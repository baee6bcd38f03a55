package com.calverel.library.enums;

/**
 * Entries have no explicit codes, so position alone tells them apart. Inserting, removing or
 * reordering entries changes ordinal() and values() for any code relying on them; add new entries
 * at the end.
 */
public enum CalverelConstantsEnum {
    AE_GET_ALL_CURRENT_SETTINGS,//获取设备的所有配置和状态信息

    AE_GET_BATTERY_LEVEL,       //获取电池电量

    AE_GET_CAMERA_STATUS,       // 获取拍摄状态

    AE_GET_GSENSOR_DATA,        // 获取加速度传感器侦测到的gsensor数据

    AE_GET_GPS,                 // 获取GPS信息

    AE_GET_DEVICE_INFO,         // 获取设备信息

    AE_GET_PICTURE_SETTING,     // 获取拍照配置

    AE_SET_PICTURE_SETTING,     // 设置拍照配置

    AE_GET_COMPRESS_SETTING,    // 获取视频配置

    AE_SET_COMPRESS_SETTING,    //设置视频配置

    AE_GET_IMAGE_SETTING,       // 获取图像配置

    AE_SET_IMAGE_SETTING,       // 设置图像配置

    AE_GET_GENERIC_SETTING,     // 获取通用配置

    AE_SET_GENERIC_SETTING,     // 设置通用配置

    AE_GET_PROMPT_SETTING,      // 获取提示音配置

    AE_SET_PROMPT_SETTING,      // 设置提示音配置

    AE_GET_ALERT_SETTING,       // 获取报警配置

    AE_SET_ALERT_SETTING,       // 设置报警配置

    AE_GET_SENSOR_SETTING,      // 获取传感器配置

    AE_SET_SENSOR_SETTING,      // 设置传感器配置

    AE_RECORD_START,            // 开始录像

    AE_RECORD_STOP,             // 停止录像

    AE_EVENT_RECORD_START,      // 事件录像

    AE_AUDIO_RECORD_START, //开始语音录制

    AE_AUDIO_RECORD_STOP, //停止语音录制


    /******************************************
     * Wi-Fi相关命令字
     *******************************************/

    AE_WIFI_RESTART,            // 重启Wi-Fi

    AE_GET_STA_PARAM,           // 获取Station模式 Wi-Fi配置

    AE_SET_STA_PARAM,           // 设置Station模式 Wi-Fi配置

    AE_GET_AP_PARAM,            // 获取AP模式 Wi-Fi配置

    AE_SET_AP_PARAM,            // 设置AP模式 Wi-Fi配置

    AE_GET_4G_PARAM,            // 获取4G配置

    AE_SET_4G_PARAM,            // 设置4G配置

    AE_GET_NETWORK_SETTING,     // 获取设备的网络配置

    AE_SET_NETWORK_SETTING,     // 设置设备的网络配置

    /******************************************
     * 存储相关命令字
     *******************************************/
    AE_GET_SD_LETTER,           // 获取SD卡的盘符

    AE_GET_SD_INFO,             // 获取SD卡信息

    AE_SET_SD_LOCK_STATUS,      // 设置SD卡加锁

    AE_SET_SD_PASSWORD,         //设置SD卡密码

    AE_FORMAT,                  // 格式化SD卡

    AE_GET_STORAGE_SETTING,     // 获取存储配置

    AE_SET_STORAGE_SETTING,     // 设置存储配置

    AE_GET_DAYLIGHT_TIME,       // 获取夏令时配置

    AE_SET_DAYLIGHT_TIME,       // 设置夏令时配置

    AE_GET_TIMEZONE,            // 获取时区

    AE_SET_TIMEZONE,            // 设置时区

    AE_GET_TIME_SETTING,        // 获取系统时间

    AE_SET_TIME_SETTING,        // 设置系统时间


    AE_NOTIFICATION,

    AE_GET_PLATFORM_CONN_INFO,  // 获取第三方平台接口信息

    AE_SET_PLATFORM_CONN_INFO,  // 设置第三方平台接口信息


    /******************************************
     * 能力集中的命令字(设备支持的功能)
     *******************************************/
    AE_GET_CAPABILITIES,        // 用于获取所有的能力集

    AE_GET_IMAGE_CAPABILITIES,  // Image包含的功能

    AE_GET_DEVICE_CAPABILITIES,   // Device包含的功能

    AE_GET_NETWORK_CAPABILITIES,    // Network包含的功能

    AE_GET_STORAGE_CAPABILITIES,    // Storage包含的功能

    AE_GET_INTELLIGENT_CAPABILITIES,// Intelligent包含的功能

    AE_GET_PROMPT_CAPABILITIES,     // Prompt包含的功能

    AE_GET_ALERT_CAPABILITIES,      // Alert包含的功能

    AE_GET_SENSOR_CAPABILITIES,     // Sensor包含的功能

    AE_GET_ADAS_CAPABILITIES,       // ADAS功能

    AE_GET_DBA_CAPABILITIES,        // DBA功能

    AE_GET_VSD_CAPABILITIES,

    AE_GET_TIME_CAPABILITIES,       // 时间功能

    AE_GET_IMAGE_WITHOUT_STREAM_CAPABILITIES,//不包含通道的Image功能

    AE_GET_IMAGE_WITH_STREAM_CAPABILITIES,   //包含通道的Image功能

    AE_GET_BLUETOOTH_CAPABILITIES,      //蓝牙功能

    AE_START_SESSION,

    AE_STOP_SESSION,

    AE_RESET_DEFAULT,           // 恢复出厂设置

    AE_REBOOT_SYSTEM,

    AE_SHUTDOWN_SYSTEM,

    AE_UPGRADE,                 // 设备升级

    AE_GET_UPGRADE_FILE_PATH,   // 查询升级路径

    //=================================查询文件信息=============================
    AE_GET_VIDEO_FILE_LIST,     // 获取视频文件列表

    AE_GET_IMAGE_FILE_LIST,     // 获取图片文件列表

    AE_GET_AUDIO_FILE_LIST,     // 获取音频文件列表

    AE_DELETE_FILE,             // 删除文件

    AE_GET_TOTAL_NUM,           // 查询MediaFile包含的数量

    AE_GET_RECORD_STATUS_BY_MONTH, // 按月份获取录像状态

    AE_LOCK_MEDIA_FILE,         // 锁定文件

    AE_UNLOCK_MEDIA_FILE,       // 解锁文件

    AE_GET_SETTING,

    AE_SET_SETTING,

    AE_GET_UPGRADE_PATH,

    AE_GET_ACTIVE_STATUS,          //获取设备激活状态

    AE_GET_OSD_INFO,          //OSD设置获取

    AE_SET_OSD_INFO,          //OSD设置

    AE_GET_CUSTOM,         // 获取自定义配置

    AE_SET_CUSTOM,         // 设置自定义配置

    AE_START_PREVIEW,

    AE_STOP_PREVIEW,

    AE_START_PLAYBACK,          // 开始播放视频或图像

    AE_STOP_PLAYBACK,           // 停止播放视频或图像

    AE_START_AUDIO,             // 开始音频流

    AE_STOP_AUDIO,              // 停止音频流

    AE_TAKE_PHOTO,              // 拍照

    AE_SET_RECORD_LOCK_STATUS,
}
