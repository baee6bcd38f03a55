/*
 * Maps each numeric error code the device returns to a Chinese and an English description. Lookup
 * by code goes through a SparseArray filled once when the class loads. The description getters
 * fall back to the entry for code 1 when a code is unknown, so they return text rather than null
 * for any code that is defined or not. getTypeByDescription does the reverse lookup by scanning
 * the constants for an exact Chinese match.
 */
package com.calverel.library.enums;

import android.util.SparseArray;

/**
 * 设备返回的错误信息
 * 状态码[1~100]：表示系统层面的错误。
 * 状态码[101~200]：表示SD卡相关的错误。
 * 状态码[201~300]：表示WIFI相关的错误。
 * 状态码[301~400]：表示RTSP协议相关的错误。
 */
public enum CalverelErrorCodesEnum {

    /********************************************************************************************************
     *   [1 ~ 100] -> 表示系统层面的错误
     ********************************************************************************************************/
    AE_SYS_NOERROR(0, "请求成功", "The request is successful."),

    AE_SYS_UNKNOWN_ERROR(1, "未知错误", "Unknown error."),

    AE_SYS_SESSION_START_FAIL(2, "建立连接失败", "Failed to establish connection."),

    AE_SYS_INVALID_TOKEN(3, "请求信令无效", "The request token is invalid."),

    AE_SYS_REACH_MAX_CLIENT(4, "客户端连接数已达到上线", "The number of client connection is maximum."),

    AE_SYS_HDMI_INSERTED(5, "设备HDMI端口被占用", "The device HDMI port is occupied."),

    AE_SYS_NO_MORE_MEMORY(6, "设备内存耗尽", "The device memory is exhausted."),

    AE_SYS_PIV_NOT_ALLOWED(7, "不支持在录像过程中抓拍图片", "Capture images during recording is not supported."),

    AE_SYS_SYSTEM_BUSY(8, "系统繁忙", "System busy."),

    AE_SYS_NOT_READY(9, "设备初始化未完成", "Device initialization is not completed."),

    AE_SYS_RESET_FAILED(10, "设备复位失败", "Device reset failed."),

    AE_SYS_GET_FILE_LIST_FAILED(11, "获取文件列表失败", "Failed to get the file list."),

    AE_DEVICE_NOT_ACTIVATED(12, "设备未激活", "Device is not activated."),

    AE_SYS_DEMON_MODE(13, "设备处于演示模式", "Device is in demo mode."),

    AE_NO_BATTERY(14, "设备未装载电池", "Device has no battery."),

    AE_NO_TRAIN_INFO(15, "未连接外部设备", "No external device connected."),
    /********************************************************************************************************
     *  [101 ~ 200] -> 表示SD卡相关的错误
     ********************************************************************************************************/
    AE_SDCARD_UNKNOWN_ERROR(101, "存储卡未知错误", "Memory card unknown error."),

    AE_SDCARD_NOT_EXIST(102, "存储卡不存在", "Memory card does not exist."),

    AE_SDCARD_DAMAGED(103, "存储卡已损坏", "Memory card is damaged."),

    AE_SDCARD_MOUNT_FAILED(104, "存储卡挂载失败", "Memory card failed to mount."),

    AE_SDCARD_LOCK_STATUS_UNKNOWN(105, "存储卡加解锁固件未知错误", "Memory card lock unknown error."),

    AE_SDCARD_FS_ERROR(106, "存储卡文件系统错误", "Memory card file system error."),

    AE_SDCARD_CREATE_FS_FAILED(107, "存储卡文件系统创建失败", "Failed to create memory card file system."),

    AE_SDCARD_CREATE_PARTITION_FAILED(108, "存储卡创建分区失败", "Failed to create partition for memory card."),

    AE_SDCARD_NO_MORE_SPACE(109, "存储卡剩余空间不足", "No enough space on memory card."),

    AE_SDCARD_PROTECTED(110, "存储卡写保护", "Memory card is protected."),

    AE_SDCARD_UNLOCK_ERROR(111, "存储卡解锁密码错误", "Password is not correct."),

    AE_FILE_NOT_EXIST(112, "文件不存在", "File is not existed."),

    /********************************************************************************************************
     *  [201 ~ 300] -> 表示WIFI相关的错误
     ********************************************************************************************************/
    AE_WIFI_UNKNOWN_ERROR(201, "Wi-Fi未知错误", "Wi-Fi unknown error."),

    /********************************************************************************************************
     *  [301 ~ 400] -> 表示RTSP协议相关的错误
     ********************************************************************************************************/
    AE_PROT_JSON_PACKAGE_ERROR(301, "请求格式不支持", "Request format is incorrect."),

    AE_PROT_JSON_PACKAGE_TIMEOUT(302, "请求格式错误", "Request format error."),

    AE_PROT_JSON_SYSTAX_ERROR(303, "请求语法错误", "Request syntax error."),

    AE_PROT_INVALID_OPTION_VALUE(304, "请求选项不支持", "Request option is not supported."),

    AE_PROT_INVALID_OPERATION(305, "请求不支持", "Request is not supported."),

    AE_PROT_INVALID_TYPE(306, "请求类型值错误", "Request type error."),

    AE_PROT_INVALID_PARAM(307, "请求参数值错误", "Request param error."),

    AE_PROT_INVALID_PATH(308, "请求文件或目录不存在", "The requested file or directory does not exist."),

    AE_TIMEZONE_INTERVAL_ERROR(309, "夏令时间隔不能小于30天", "DST interval should more than 30 days."),

    AE_TIMEZONE_WEEK_ERROR(310, "夏令时星期错误", "DST week parameter error."),

    AE_TIMEZONE_DAY_ERROR(311, "夏令时日期错误", "DST day parameter error.");


    /**
     * Filled by the static block below. Enum constants are created before that block runs, so
     * values() already holds every constant.
     */
    private static SparseArray<CalverelErrorCodesEnum> typesByValue = new SparseArray<>();
    static
    {
        for (CalverelErrorCodesEnum type : CalverelErrorCodesEnum.values()) {
            // Keyed by numeric code. If two constants shared a code, only the last one put would
            // remain.
            typesByValue.put(type.getType(), type);
        }
    }
    private int mType;
    private String mDescription;
    private String mDescriptionEN;

    CalverelErrorCodesEnum(int type, String description, String descriptionEN) {
        mType = type;
        mDescription = description;
        mDescriptionEN = descriptionEN;
    }

    public int getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDescriptionEN() {
        return mDescriptionEN;
    }

    /**
     * Returns null when no constant has the code, for example 16 or 200.
     */
    public static CalverelErrorCodesEnum getValue(int code) {
        return typesByValue.get(code);
    }

    /**
     * 获取错误码
     *
     * @param codeDescription 错误信息
     * @return 错误码
     */
    public static int getTypeByDescription(String codeDescription) {
        // Linear scan in declaration order that compares only the Chinese descriptions, exactly.
        // For example "系统繁忙" returns 8. English text never matches here, and null returns -1
        // because equals(null) is false.
        for (CalverelErrorCodesEnum type : CalverelErrorCodesEnum.values()) {
            if (type.getDescription().equals(codeDescription)) {
                return type.getType();
            }
        }
        // -1 lies outside every defined code, so callers can tell a miss from a match.
        return -1;
    }

    /**
     * 根据错误码获取错误信息中文
     *
     * @param errorCode 错误码
     */
    public static String getDescriptionByType(int errorCode) {
        // Unknown codes fall back to the entry for code 1, so 999 yields "未知错误". This relies on
        // code 1 staying defined, since the fallback dereferences that lookup directly.
        return typesByValue.get(errorCode) == null ? typesByValue.get(1).getDescription() : typesByValue.get(errorCode).getDescription();
    }

    /**
     * 根据错误码获取错误信息英文
     *
     * @param errorCode 错误码
     */
    public static String getDescriptionEnByType(int errorCode) {
        // Uses the same fallback as the Chinese variant, so 999 yields "Unknown error.".
        return typesByValue.get(errorCode) == null ? typesByValue.get(1).getDescriptionEN() : typesByValue.get(errorCode).getDescriptionEN();
    }
}
