package com.calverel.library.api;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.command.DriverRequest;
import com.calverel.library.model.command.RecordConfigCommand;
import com.calverel.library.model.command.SdCardCommand;
import com.calverel.library.model.command.SdPasswordCommand;
import com.calverel.library.model.command.SdPasswordRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.StorageConfigBO;
import com.calverel.library.model.param.StorageInfo;
import com.calverel.library.model.param.StringListBO;

import org.json.JSONObject;

/**
 * 存储相关的API
 */
public class StorageApi extends CommandHelper {
    /**
     * 发送获取SD卡盘符的命令
     *
     * @param cb 发送后的回调
     */
    public static int requestSdLetter(TypedCallback<StringListBO> cb) {
        return sendWithMsgId(401, cb);
    }

    /**
     * 处理SD卡盘符命令
     *
     * @param json 请求的返回内容
     * @param cb   处理后的回调
     */
    public static void handleSdLetter(JSONObject json, TypedCallback<StringListBO> cb) {
        StringListBO stringListBO = new StringListBO();
        // cb also goes to parseResponse. When that returns false, no further call on cb is made
        // here.
        if (parseResponse(json, stringListBO, CalverelConstantsEnum.AE_GET_SD_LETTER, cb)) {
            stringListBO.resolve(json);
            cb.onSuccess(stringListBO);
        }
    }

    /**
     * 获取SD卡信息命令
     *
     * @param cmd 驱动命令
     * @param cb  发送之后的回调
     */
    public static int sendSdInfoRequest(DriverRequest cmd, TypedCallback<StorageInfo> cb) {
        return send(cmd, cb);
    }

    /**
     * 处理SD卡信息请求
     *
     * @param json 请求的返回内容
     * @param cb   解析后的回调
     */
    public static void handleSdInfo(JSONObject json, TypedCallback<StorageInfo> cb) {
        StorageInfo bo = new StorageInfo();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_GET_SD_INFO, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * 发送SD卡加密命令
     *
     * @param cmd 命令
     * @param cb  发送后的回调
     */
    public static int sendSdLockRequest(SdCardCommand cmd, TypedCallback<StringListBO> cb) {
        // Lock and password commands both report through a StringListBO callback. Their replies
        // are checked under different constants, AE_SET_SD_LOCK_STATUS and AE_SET_SD_PASSWORD.
        return send(cmd, cb);
    }

    /**
     * 发送设置SD卡密码命令
     *
     * @param cmd 命令
     * @param cb  发送后的回调
     */
    public static int sendSdPasswordRequest(SdPasswordCommand cmd, TypedCallback<StringListBO> cb) {
        return send(cmd, cb);
    }

    /**
     * 处理SD卡加密响应
     *
     * @param json 请求返回
     * @param cb   处理后的回调
     */
    public static void handleSdLockStatus(JSONObject json, TypedCallback<StringListBO> cb) {
        StringListBO stringListBO = new StringListBO();
        if (parseResponse(json, stringListBO, CalverelConstantsEnum.AE_SET_SD_LOCK_STATUS, cb)) {
            stringListBO.resolve(json);
            cb.onSuccess(stringListBO);
        }
    }

    /**
     * 处理设置SD卡密码响应
     *
     * @param json 请求返回
     * @param cb   处理后的回调
     */
    public static void handleSdPassword(JSONObject json, TypedCallback<StringListBO> cb) {
        StringListBO stringListBO = new StringListBO();
        if (parseResponse(json, stringListBO, CalverelConstantsEnum.AE_SET_SD_PASSWORD, cb)) {
            stringListBO.resolve(json);
            cb.onSuccess(stringListBO);
        }
    }

    /**
     * 发送格式化SD卡命令
     *
     * @param cmd 命令
     * @param cb  发送后的回调
     */
    public static int sendFormatRequest(SdPasswordRequest cmd, TypedCallback<StringListBO> cb) {
        // The format command takes an SdPasswordRequest as its payload. Its reply is checked under
        // AE_FORMAT, not under either password constant.
        return send(cmd, cb);
    }

    /**
     * 处理格式化SD卡命令请求
     *
     * @param json 请求的返回内容
     * @param cb   解析后的回调
     */
    public static void handleFormat(JSONObject json, TypedCallback<StringListBO> cb) {
        StringListBO stringListBO = new StringListBO();
        if (parseResponse(json, stringListBO, CalverelConstantsEnum.AE_FORMAT, cb)) {
            stringListBO.resolve(json);
            cb.onSuccess(stringListBO);
        }
    }

    /**
     * 发送获取存储策略请求
     *
     * @param cb 发送后的回调
     */
    public static int requestStorageSetting(TypedCallback<StorageConfigBO> cb) {
        // SystemApi.requestSystemStorageSetting sends the same id 498, and both handlers check
        // AE_GET_STORAGE_SETTING; changing one alone makes the two paths diverge.
        return sendWithMsgId(498, cb);
    }

    /**
     * 处理存储策略的相应
     *
     * @param json 响应内容
     * @param cb   处理后的回调
     */
    public static void handleStorageSetting(JSONObject json, TypedCallback<StorageConfigBO> cb) {
        StorageConfigBO bo = new StorageConfigBO();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_GET_STORAGE_SETTING, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }

    /**
     * 发送存储策略的配置命令
     *
     * @param cmd 配置命令
     * @param cb  发送后的回调
     */
    public static int sendStorageSetting(RecordConfigCommand cmd, TypedCallback<BaseBO> cb) {
        // This mirrors SystemApi.sendSystemStorageSetting: both take RecordConfigCommand and both
        // handlers check AE_SET_STORAGE_SETTING.
        return send(cmd, cb);
    }

    /**
     * 处理存储策略配置命令请求
     *
     * @param json 请求的返回内容
     * @param cb   解析后的回调
     */
    public static void handleSetStorageSetting(JSONObject json, TypedCallback<BaseBO> cb) {
        BaseBO bo = new BaseBO();
        if (parseResponse(json, bo, CalverelConstantsEnum.AE_SET_STORAGE_SETTING, cb)) {
            bo.resolve(json);
            cb.onSuccess(bo);
        }
    }
}
